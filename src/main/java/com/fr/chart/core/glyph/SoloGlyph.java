package com.fr.chart.core.glyph;

import com.fr.chart.core.GeneralGlyph;

import java.awt.Shape;
import java.util.Collections;
import java.util.Iterator;

/**
 * A glyph with no children: it fills its own shape.
 */
public abstract class SoloGlyph extends GeneralGlyph {
	private static final long serialVersionUID = -2247283476436462727L;

	public SoloGlyph() {
	}

	public Shape getOutline4Fill() {
		return getShape();
	}

	/**
	 * 没有子glyph
	 */
	public Iterator selectableChildren() {
		return Collections.EMPTY_LIST.iterator();
	}
}
