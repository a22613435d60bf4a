package com.fr.chart.marker;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class TriangleMarker extends Marker {

	private static final long serialVersionUID = -3011946512937553260L;

	public static final String XML_TAG = "TriangleMarker";

	public String getMarkerType() {
		return XML_TAG;
	}

	/**
	 * The outline of an upward triangle inside the square of half-side size.
	 */
	protected void paintMarker(Graphics2D g2d, double x, double y) {
		g2d.draw(triangle(x, y, size));
	}

	static GeneralPath triangle(double x, double y, double size) {
		GeneralPath path = new GeneralPath();
		path.moveTo((float) x, (float) (y - size));
		path.lineTo((float) (x + size), (float) (y + size));
		path.lineTo((float) (x - size), (float) (y + size));
		path.closePath();
		return path;
	}
}
