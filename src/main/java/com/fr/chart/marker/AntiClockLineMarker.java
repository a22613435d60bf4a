package com.fr.chart.marker;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;

public class AntiClockLineMarker extends Marker {

	private static final long serialVersionUID = -3392061757261178612L;

	public static final String XML_TAG = "AntiClockLineMarker";

	public String getMarkerType() {
		return XML_TAG;
	}

	/**
	 * A backslash from upper left to lower right.
	 */
	protected void paintMarker(Graphics2D g2d, double x, double y) {
		g2d.draw(new Line2D.Double(x - size, y - size, x + size, y + size));
	}
}
