/*
 * Outlines the same 1.5 * size square as the filled variant, centred on (x, y); size 2 gives a 3
 * by 3 outline.
 */
package com.fr.chart.marker;

import com.fr.base.core.GraphHelper;

import java.awt.Graphics2D;

public class SquareMarker extends Marker {

	private static final long serialVersionUID = -6304299012901718784L;

	public void paintMarker(Graphics2D g2d, double x, double y) {
		GraphHelper.drawRect(g2d, x - 0.75 * size, y - 0.75 * size, 1.5 * size,
				1.5 * size);
	}
	
	public String getMarkerType() {
		return "SquareMarker";
	}

	
}
