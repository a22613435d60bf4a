/*
 * Draws an unfilled circle whose bounding box is size by size, centred on (x, y), so here size is
 * the diameter.
 */
package com.fr.chart.marker;

import java.awt.Graphics2D;

public class CircleMarker extends Marker {

	private static final long serialVersionUID = -8332687950805358169L;

	public void paintMarker(Graphics2D g2d, double x, double y) {
		g2d.drawArc((int) (x - size / 2), (int) (y - size / 2), (int) size,
				(int) size, 0, 360);
	}
	
	public String getMarkerType() {
		return "CircleMarker";
	}
}
