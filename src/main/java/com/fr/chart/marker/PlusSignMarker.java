package com.fr.chart.marker;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;

public class PlusSignMarker extends Marker {

	private static final long serialVersionUID = -7709563342092567085L;

	public static final String XML_TAG = "PlusSignMarker";

	public String getMarkerType() {
		return XML_TAG;
	}

	/**
	 * A plus sign drawn with two lines 2*size long.
	 */
	protected void paintMarker(Graphics2D g2d, double x, double y) {
		g2d.draw(new Line2D.Double(x - size, y, x + size, y));
		g2d.draw(new Line2D.Double(x, y - size, x, y + size));
	}
}
