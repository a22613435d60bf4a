/*
 * Fills a square of side 1.5 * size centred on (x, y); size 4 at (10, 10) covers 7 to 13 on each
 * axis.
 */
package com.fr.chart.marker;

import com.fr.base.core.GraphHelper;

import java.awt.Graphics2D;

public class SquareFilledMarker extends Marker {

	private static final long serialVersionUID = -1895809052881779349L;

	public void paintMarker(Graphics2D g2d, double x, double y) {
		GraphHelper.fillRect(g2d, x - 0.75 * size, y - 0.75 * size,
				1.5 * size, 1.5 * size);
	}
	
	public String getMarkerType() {
		return "SquareFilledMarker";
	}
}
