package com.fr.chart.marker;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;

public class DowJonesMarker extends Marker {

	private static final long serialVersionUID = -2519950617417617437L;

	public static final String XML_TAG = "DowJonesMarker";

	public String getMarkerType() {
		return XML_TAG;
	}

	/**
	 * The close tick of a stock bar: a line of length size to the right of the point.
	 */
	protected void paintMarker(Graphics2D g2d, double x, double y) {
		g2d.draw(new Line2D.Double(x, y, x + size, y));
	}
}
