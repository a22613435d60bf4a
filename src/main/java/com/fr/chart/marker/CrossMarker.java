package com.fr.chart.marker;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class CrossMarker extends Marker {

	private static final long serialVersionUID = -851247707313305521L;

	public static final String XML_TAG = "CrossMarker";

	public String getMarkerType() {
		return XML_TAG;
	}

	/**
	 * A filled plus-shaped cross, 2*size wide with arms size/2 thick.
	 */
	protected void paintMarker(Graphics2D g2d, double x, double y) {
		double t = size / 4;
		GeneralPath path = new GeneralPath();
		path.moveTo((float) (x - t), (float) (y - size));
		path.lineTo((float) (x + t), (float) (y - size));
		path.lineTo((float) (x + t), (float) (y - t));
		path.lineTo((float) (x + size), (float) (y - t));
		path.lineTo((float) (x + size), (float) (y + t));
		path.lineTo((float) (x + t), (float) (y + t));
		path.lineTo((float) (x + t), (float) (y + size));
		path.lineTo((float) (x - t), (float) (y + size));
		path.lineTo((float) (x - t), (float) (y + t));
		path.lineTo((float) (x - size), (float) (y + t));
		path.lineTo((float) (x - size), (float) (y - t));
		path.lineTo((float) (x - t), (float) (y - t));
		path.closePath();
		g2d.fill(path);
	}
}
