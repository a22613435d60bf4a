package com.fr.chart.marker;

import com.fr.base.core.GraphHelper;

import java.awt.Graphics2D;

public class MinusSignMarker extends Marker {

	private static final long serialVersionUID = 5636837216940045675L;

	/**
	 * Draws one horizontal line 2*size wide, centred on (x, y).
	 */
	public void paintMarker(Graphics2D g2d, double x, double y) {
		GraphHelper.drawLine(g2d, x - size, y, x + size, y);
	}
	
	public String getMarkerType() {
		return "MinusSignMarker";
	}
	
}
