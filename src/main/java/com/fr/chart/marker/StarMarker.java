package com.fr.chart.marker;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class StarMarker extends Marker {

	private static final long serialVersionUID = 5150406380474208843L;

	public static final String XML_TAG = "StarMarker";

	public String getMarkerType() {
		return XML_TAG;
	}

	/**
	 * A filled five-pointed star with outer radius size, one point upward.
	 */
	protected void paintMarker(Graphics2D g2d, double x, double y) {
		GeneralPath path = new GeneralPath();
		double inner = size * 0.4;
		for (int i = 0; i < 10; i++) {
			double r = i % 2 == 0 ? size : inner;
			double angle = Math.PI / 2 + i * Math.PI / 5;
			float px = (float) (x + r * Math.cos(angle));
			float py = (float) (y - r * Math.sin(angle));
			if (i == 0) {
				path.moveTo(px, py);
			} else {
				path.lineTo(px, py);
			}
		}
		path.closePath();
		g2d.fill(path);
	}
}
