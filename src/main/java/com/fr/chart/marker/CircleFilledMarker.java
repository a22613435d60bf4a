package com.fr.chart.marker;

import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

public class CircleFilledMarker extends Marker {

	private static final long serialVersionUID = 7473640939458186220L;

	public static final String XML_TAG = "CircleFilledMarker";

	public String getMarkerType() {
		return XML_TAG;
	}

	/**
	 * A filled circle of diameter size, as CircleMarker draws its outline.
	 */
	protected void paintMarker(Graphics2D g2d, double x, double y) {
		g2d.fill(new Ellipse2D.Double(x - size / 2, y - size / 2, size, size));
	}
}
