package com.fr.chart.marker;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class DiamondMarker extends Marker {

	private static final long serialVersionUID = 4401357306006434421L;

	public static final String XML_TAG = "DiamondMarker";

	public String getMarkerType() {
		return XML_TAG;
	}

	/**
	 * The outline of a diamond reaching size from the centre.
	 */
	protected void paintMarker(Graphics2D g2d, double x, double y) {
		g2d.draw(diamond(x, y, size));
	}

	static GeneralPath diamond(double x, double y, double size) {
		GeneralPath path = new GeneralPath();
		path.moveTo((float) x, (float) (y - size));
		path.lineTo((float) (x + size), (float) y);
		path.lineTo((float) x, (float) (y + size));
		path.lineTo((float) (x - size), (float) y);
		path.closePath();
		return path;
	}
}
