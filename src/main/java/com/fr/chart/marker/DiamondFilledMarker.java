package com.fr.chart.marker;

import java.awt.Graphics2D;

public class DiamondFilledMarker extends Marker {

	private static final long serialVersionUID = 6734410286398401234L;

	public static final String XML_TAG = "DiamondFilledMarker";

	public String getMarkerType() {
		return XML_TAG;
	}

	/**
	 * A filled diamond reaching size from the centre.
	 */
	protected void paintMarker(Graphics2D g2d, double x, double y) {
		g2d.fill(DiamondMarker.diamond(x, y, size));
	}
}
