package com.fr.chart.marker;

import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

public class PointMarker extends Marker {

	private static final long serialVersionUID = 3341418092402457373L;

	public static final String XML_TAG = "PointMarker";

	public String getMarkerType() {
		return XML_TAG;
	}

	/**
	 * A small filled dot of diameter 2, whatever the size.
	 */
	protected void paintMarker(Graphics2D g2d, double x, double y) {
		g2d.fill(new Ellipse2D.Double(x - 1, y - 1, 2, 2));
	}
}
