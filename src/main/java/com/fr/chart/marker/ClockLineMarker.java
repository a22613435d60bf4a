package com.fr.chart.marker;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;

public class ClockLineMarker extends Marker {

	private static final long serialVersionUID = 2298541723366142937L;

	public static final String XML_TAG = "ClockLineMarker";

	public String getMarkerType() {
		return XML_TAG;
	}

	/**
	 * A slash from lower left to upper right.
	 */
	protected void paintMarker(Graphics2D g2d, double x, double y) {
		g2d.draw(new Line2D.Double(x - size, y + size, x + size, y - size));
	}
}
