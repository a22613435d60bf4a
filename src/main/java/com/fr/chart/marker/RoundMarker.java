/*
 * Outlines a circle of radius size around (x, y), with the box truncated to int: size 2.5 at (10,
 * 10) gives box (7, 7, 5, 5).
 */
package com.fr.chart.marker;

import java.awt.Graphics2D;

public class RoundMarker extends Marker {

	private static final long serialVersionUID = 8866789048909746798L;
	public static final String XML_TAG = "RoundMarker";

	public String getMarkerType() {
		return XML_TAG;
	}
	
	
	/**
	 *  画圆
	 */
	protected void paintMarker(Graphics2D graphics2D, double x, double y) {
		graphics2D.drawArc((int) (x - size), (int) (y - size),
				(int) (size * 2), (int) (size * 2), 0, 360);
	}
	
	
}
