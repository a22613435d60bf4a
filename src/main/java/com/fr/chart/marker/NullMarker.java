package com.fr.chart.marker;

import java.awt.Graphics2D;

public class NullMarker extends Marker {

	private static final long serialVersionUID = 1432925400337424810L;

	public static final String XML_TAG = "NullMarker";

	public String getMarkerType() {
		return XML_TAG;
	}

	/**
	 * Draws nothing.
	 */
	protected void paintMarker(Graphics2D g2d, double x, double y) {
	}
}
