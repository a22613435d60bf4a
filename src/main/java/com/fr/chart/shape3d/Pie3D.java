package com.fr.chart.shape3d;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.glyph.SoloGlyph;
import com.fr.chart.math.Object3D;
import com.fr.chart.math.Projection;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A 3D pie: the cylinder slices of one category, drawn from back to front.
 */
public class Pie3D extends SoloGlyph implements Object3D {
	private static final long serialVersionUID = 1093866298946557187L;

	public static final String XML_TAG = "Pie3D";

	private List cylinderList = new ArrayList();

	private Projection projection = new Projection();

	public Pie3D() {
	}

	public void addCylinder(Cylinder cylinder) {
		if (cylinder != null) {
			cylinderList.add(cylinder);
		}
	}

	public int getCylinderCount() {
		return cylinderList.size();
	}

	public Cylinder getCylinder(int index) {
		return (Cylinder) cylinderList.get(index);
	}

	public Projection getProjection() {
		return projection;
	}

	public void setProjection(Projection projection) {
		this.projection = projection;
	}

	/**
	 * The slice sides are painted first, the side furthest back first, then the slices
	 * themselves, the back ones first.
	 */
	public void draw(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		Paint oldPaint = g2d.getPaint();

		List sides = new ArrayList();
		for (int i = 0; i < cylinderList.size(); i++) {
			sides.add(new Cylinder.CylinderSide(getCylinder(i), true));
			sides.add(new Cylinder.CylinderSide(getCylinder(i), false));
		}
		Collections.sort(sides);
		for (int i = 0; i < sides.size(); i++) {
			Cylinder.CylinderSide side = (Cylinder.CylinderSide) sides.get(i);
			g2d.setColor(side.cylinder.getColorInfo().getSeriesColor().darker());
			g2d.fill(side.isStart ? side.cylinder.getStartSide() : side.cylinder.getEndSide());
		}

		List slices = new ArrayList(cylinderList);
		Collections.sort(slices, new java.util.Comparator() {
			public int compare(Object o1, Object o2) {
				return Double.compare(backDistance((Cylinder) o1), backDistance((Cylinder) o2));
			}
		});
		for (int i = 0; i < slices.size(); i++) {
			((Cylinder) slices.get(i)).draw(g2d);
		}
		g2d.setPaint(oldPaint);
	}

	/**
	 * How far the middle of a slice is from the back of the pie (90 degrees), in 0..180.
	 */
	private static double backDistance(Cylinder cylinder) {
		double mid = cylinder.getStart() + cylinder.getExtent() / 2;
		double d = Math.abs(mid - 90) % 360;
		return d > 180 ? 360 - d : d;
	}

	public Shape getShape() {
		GeneralPath gp = new GeneralPath();
		for (int i = 0; i < cylinderList.size(); i++) {
			gp.append(getCylinder(i).getShape(), false);
		}
		return gp;
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (Cylinder.XML_TAG.equals(tagName)) {
				addCylinder((Cylinder) reader.readXMLObject(new Cylinder()));
			} else if (Projection.XML_TAG.equals(tagName)) {
				projection = (Projection) reader.readXMLObject(new Projection());
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		super.writeXML(writer);
		if (projection != null) {
			projection.writeXML(writer);
		}
		for (int i = 0; i < cylinderList.size(); i++) {
			getCylinder(i).writeXML(writer);
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		Pie3D cloned = (Pie3D) super.clone();
		cloned.cylinderList = new ArrayList();
		for (int i = 0; i < cylinderList.size(); i++) {
			cloned.cylinderList.add(getCylinder(i).clone());
		}
		if (projection != null) {
			cloned.projection = (Projection) projection.clone();
		}
		return cloned;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof Pie3D) || !super.equals(obj)) {
			return false;
		}
		Pie3D pie = (Pie3D) obj;
		return Equals.equals(pie.cylinderList, this.cylinderList) && Equals.equals(pie.projection, this.projection);
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		List list = new ArrayList();
		for (int i = 0; i < cylinderList.size(); i++) {
			list.add(getCylinder(i).toJSONObject());
		}
		jo.put("cylinders", list);
		if (projection != null) {
			jo.put("projection", projection.toJSONObject());
		}
		return jo;
	}
}
