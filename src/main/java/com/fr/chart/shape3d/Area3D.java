package com.fr.chart.shape3d;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.ColorInfo;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.glyph.SoloGlyph;
import com.fr.chart.math.Object3D;
import com.fr.chart.math.Projection;
import com.fr.report.io.xml.ReportXMLUtils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * An area outline extruded in depth: the outline lies in the plane z = start and reaches back to
 * z = start - width.
 */
public class Area3D extends SoloGlyph implements Object3D {
	private static final long serialVersionUID = 6082436715281101213L;

	public static final String XML_TAG = "Area3D";

	private float start;

	private float width;

	private GeneralPath path = new GeneralPath();

	private Projection projection = new Projection();

	private ColorInfo colorInfo = new ColorInfo();

	public Area3D() {
	}

	public Area3D(double start, double width) {
		this.start = (float) start;
		this.width = (float) width;
	}

	public void moveTo(float x, float y) {
		path.moveTo(x, y);
	}

	public void lineTo(float x, float y) {
		// an outline whose first points are null values starts at its first drawn point
		if (path.getCurrentPoint() == null) {
			path.moveTo(x, y);
		} else {
			path.lineTo(x, y);
		}
	}

	public void closePath() {
		path.closePath();
	}

	public float getStart() {
		return start;
	}

	public float getWidth() {
		return width;
	}

	public GeneralPath getPath() {
		return path;
	}

	public Projection getProjection() {
		return projection;
	}

	public void setProjection(Projection projection) {
		this.projection = projection;
	}

	public ColorInfo getColorInfo() {
		return colorInfo;
	}

	public void setColorInfo(ColorInfo colorInfo) {
		this.colorInfo = colorInfo;
	}

	/**
	 * The vertices of each subpath of the outline.
	 */
	static List subPaths(GeneralPath path) {
		List result = new ArrayList();
		List current = null;
		float[] coords = new float[6];
		for (PathIterator it = path.getPathIterator(null); !it.isDone(); it.next()) {
			int type = it.currentSegment(coords);
			if (type == PathIterator.SEG_MOVETO || current == null) {
				current = new ArrayList();
				result.add(current);
			}
			if (type != PathIterator.SEG_CLOSE) {
				current.add(new Point2D.Float(coords[0], coords[1]));
			}
		}
		return result;
	}

	static GeneralPath project(Projection projection, List points, double z, boolean close) {
		GeneralPath gp = new GeneralPath();
		for (int i = 0; i < points.size(); i++) {
			Point2D p = (Point2D) points.get(i);
			Point2D pp = projection.projectee(p.getX(), p.getY(), z);
			if (i == 0) {
				gp.moveTo((float) pp.getX(), (float) pp.getY());
			} else {
				gp.lineTo((float) pp.getX(), (float) pp.getY());
			}
		}
		if (close) {
			gp.closePath();
		}
		return gp;
	}

	static GeneralPath quad(Projection projection, Point2D p1, Point2D p2, double z1, double z2) {
		GeneralPath gp = new GeneralPath();
		Point2D a = projection.projectee(p1.getX(), p1.getY(), z1);
		Point2D b = projection.projectee(p2.getX(), p2.getY(), z1);
		Point2D c = projection.projectee(p2.getX(), p2.getY(), z2);
		Point2D d = projection.projectee(p1.getX(), p1.getY(), z2);
		gp.moveTo((float) a.getX(), (float) a.getY());
		gp.lineTo((float) b.getX(), (float) b.getY());
		gp.lineTo((float) c.getX(), (float) c.getY());
		gp.lineTo((float) d.getX(), (float) d.getY());
		gp.closePath();
		return gp;
	}

	/**
	 * Back face first, then the sides, then the front face over them.
	 */
	public void draw(Graphics g) {
		if (projection == null) {
			return;
		}
		Graphics2D g2d = (Graphics2D) g;
		Paint oldPaint = g2d.getPaint();
		Composite oldComposite = g2d.getComposite();
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, colorInfo.getAlpha()));
		Color color = colorInfo.getSeriesColor();
		double back = start - width;

		List paths = subPaths(path);
		for (int k = 0; k < paths.size(); k++) {
			List points = (List) paths.get(k);
			if (points.size() < 2) {
				continue;
			}
			g2d.setColor(color.darker());
			g2d.fill(project(projection, points, back, true));
			for (int i = 0; i < points.size(); i++) {
				Point2D p1 = (Point2D) points.get(i);
				Point2D p2 = (Point2D) points.get((i + 1) % points.size());
				GeneralPath side = quad(projection, p1, p2, start, back);
				g2d.setColor(color.brighter());
				g2d.fill(side);
				g2d.setColor(color.darker());
				g2d.draw(side);
			}
			GeneralPath front = project(projection, points, start, true);
			g2d.setColor(color);
			g2d.fill(front);
			g2d.setColor(color.darker());
			g2d.draw(front);
		}
		g2d.setComposite(oldComposite);
		g2d.setPaint(oldPaint);
	}

	/**
	 * The projected front face.
	 */
	public Shape getShape() {
		GeneralPath gp = new GeneralPath();
		if (projection == null) {
			return gp;
		}
		List paths = subPaths(path);
		for (int k = 0; k < paths.size(); k++) {
			gp.append(project(projection, (List) paths.get(k), start, true), false);
		}
		return gp;
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("Attr".equals(tagName)) {
				String tmp;
				if ((tmp = reader.getAttr("start")) != null) {
					start = Float.parseFloat(tmp);
				}
				if ((tmp = reader.getAttr("width")) != null) {
					width = Float.parseFloat(tmp);
				}
			} else if ("Shape".equals(tagName)) {
				Shape shape = ReportXMLUtils.readShape(reader);
				if (shape != null) {
					path = new GeneralPath(shape);
				}
			} else if (Projection.XML_TAG.equals(tagName)) {
				projection = (Projection) reader.readXMLObject(new Projection());
			} else if (ColorInfo.XML_TAG.equals(tagName)) {
				colorInfo = (ColorInfo) reader.readXMLObject(new ColorInfo());
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(getClass().getName().substring(getClass().getName().lastIndexOf('.') + 1));
		super.writeXML(writer);
		writer.startTAG("Attr").attr("start", start).attr("width", width).end();
		ReportXMLUtils.writeShape(writer, path);
		if (projection != null) {
			projection.writeXML(writer);
		}
		if (colorInfo != null) {
			colorInfo.writeXML(writer);
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		Area3D cloned = (Area3D) super.clone();
		cloned.path = (GeneralPath) path.clone();
		if (projection != null) {
			cloned.projection = (Projection) projection.clone();
		}
		if (colorInfo != null) {
			cloned.colorInfo = (ColorInfo) colorInfo.clone();
		}
		return cloned;
	}

	public boolean equals(Object obj) {
		if (obj == null || obj.getClass() != this.getClass() || !super.equals(obj)) {
			return false;
		}
		Area3D a = (Area3D) obj;
		return a.start == this.start && a.width == this.width && Equals.equals(a.path, this.path)
				&& Equals.equals(a.projection, this.projection) && Equals.equals(a.colorInfo, this.colorInfo);
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		jo.put("start", start);
		jo.put("width", width);
		if (projection != null) {
			jo.put("projection", projection.toJSONObject());
		}
		if (colorInfo != null) {
			jo.put("colorInfo", colorInfo.toJSONObject());
		}
		return jo;
	}
}
