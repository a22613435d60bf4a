package com.fr.chart.marker;

import java.awt.Graphics2D;

public class TriangleFilledMarker extends Marker {

	private static final long serialVersionUID = 8845071236605917316L;

	public static final String XML_TAG = "TriangleFilledMarker";

	public String getMarkerType() {
		return XML_TAG;
	}

	/**
	 * A filled upward triangle inside the square of half-side size.
	 */
	protected void paintMarker(Graphics2D g2d, double x, double y) {
		g2d.fill(TriangleMarker.triangle(x, y, size));
	}
}
