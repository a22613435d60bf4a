package com.fr.chart.marker;

import com.fr.base.core.GraphHelper;

import java.awt.Graphics2D;

public class MinusSignMarker extends Marker {

	private static final long serialVersionUID = 5636837216940045675L;

	/**
	 * Draws two horizontal lines 2*size wide and size apart, centred on (x, y).
	 */
	public void paintMarker(Graphics2D g2d, double x, double y) {
		GraphHelper.drawLine(g2d, x - size, y - size / 2.0, x + size, y
				- size / 2.0);
		GraphHelper.drawLine(g2d, x - size, y + size / 2.0, x + size, y
				+ size / 2.0);
	}
	
	public String getMarkerType() {
		return "MinusSignMarker";
	}
	
}
