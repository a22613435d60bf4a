package com.fr.chart.marker;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;

public class AllEqualMarker extends Marker {

	private static final long serialVersionUID = 6310526181377120541L;

	public static final String XML_TAG = "AllEqualMarker";

	public String getMarkerType() {
		return XML_TAG;
	}

	/**
	 * Three horizontal lines 2*size wide, size/1.5 apart, centred on (x, y).
	 */
	protected void paintMarker(Graphics2D g2d, double x, double y) {
		double gap = size / 1.5;
		for (int i = -1; i <= 1; i++) {
			g2d.draw(new Line2D.Double(x - size, y + i * gap, x + size, y + i * gap));
		}
	}
}
