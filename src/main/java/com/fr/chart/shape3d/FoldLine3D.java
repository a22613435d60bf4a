package com.fr.chart.shape3d;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.List;

/**
 * A polyline drawn as a ribbon reaching from z = start back to z = start - width.
 */
public class FoldLine3D extends Area3D {
	private static final long serialVersionUID = -5526458219218698817L;

	public static final String XML_TAG = "FoldLine3D";

	public FoldLine3D() {
	}

	public FoldLine3D(double start, double width) {
		super(start, width);
	}

	/**
	 * One face per segment, from the back of the chart to its front.
	 */
	public void draw(Graphics g) {
		if (getProjection() == null) {
			return;
		}
		Graphics2D g2d = (Graphics2D) g;
		Paint oldPaint = g2d.getPaint();
		Composite oldComposite = g2d.getComposite();
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getColorInfo().getAlpha()));
		Color color = getColorInfo().getSeriesColor();
		double back = getStart() - getWidth();

		List paths = subPaths(getPath());
		for (int k = 0; k < paths.size(); k++) {
			List points = (List) paths.get(k);
			for (int i = 0; i + 1 < points.size(); i++) {
				GeneralPath face = quad(getProjection(), (Point2D) points.get(i), (Point2D) points.get(i + 1), getStart(), back);
				g2d.setColor(color);
				g2d.fill(face);
				g2d.setColor(color.darker());
				g2d.draw(face);
			}
		}
		g2d.setComposite(oldComposite);
		g2d.setPaint(oldPaint);
	}

	/**
	 * The projected front edge of the ribbon.
	 */
	public java.awt.Shape getShape() {
		GeneralPath gp = new GeneralPath();
		if (getProjection() == null) {
			return gp;
		}
		List paths = subPaths(getPath());
		for (int k = 0; k < paths.size(); k++) {
			gp.append(project(getProjection(), (List) paths.get(k), getStart(), false), false);
		}
		return gp;
	}
}
