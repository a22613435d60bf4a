package com.fr.base;

import com.fr.base.core.html.Tag;
import com.fr.web.Repository;

import java.awt.Graphics;

/**
 * A cell value that draws itself, on a Graphics or as HTML.
 */
public interface Painter {
	/**
	 * Paints the value in a width by height area.
	 */
	public void paint(Graphics g, int width, int height, Style style);

	/**
	 * Writes the value as HTML into the tag.
	 */
	public void paintTag(Repository repository, int width, int height, Style style, Tag tag);
}
