/*
 * Fills a disc centred on (x, y) whose bounding box is 2 * size square, so here size is the
 * radius; size 4 gives an 8 by 8 disc.
 */
package com.fr.chart.marker;

import com.fr.base.core.GraphHelper;

import java.awt.Graphics2D;

public class RoundFilledMarker extends Marker {

	private static final long serialVersionUID = 8139359253638190872L;
	public static final String XML_TAG = "RoundFilledMarker";

	public String getMarkerType() {
		return XML_TAG;
	}
	
	
	/**
	 *  画圆
	 */
	protected void paintMarker(Graphics2D graphics2D, double x, double y) {
		GraphHelper.fillArc(graphics2D, x - size, y - size, size * 2, size * 2,
				0.0, 360.0);
	}
	
}
