package com.fr.chart.marker;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;

public class XMarker extends Marker {

	private static final long serialVersionUID = -6028436113904211577L;

	public static final String XML_TAG = "XMarker";

	public String getMarkerType() {
		return XML_TAG;
	}

	/**
	 * An x drawn with two diagonal lines.
	 */
	protected void paintMarker(Graphics2D g2d, double x, double y) {
		g2d.draw(new Line2D.Double(x - size, y - size, x + size, y + size));
		g2d.draw(new Line2D.Double(x - size, y + size, x + size, y - size));
	}
}
