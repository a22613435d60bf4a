package com.fr.chart.core.glyph;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.report.io.xml.ReportXMLUtils;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * A shape painted with its general info: background, border, alpha.
 */
public class ShapeGlyph extends SoloGlyph {
	private static final long serialVersionUID = 8411745290627587466L;

	public static final String XML_TAG = "ShapeGlyph";

	private Shape shape;

	public ShapeGlyph() {
	}

	public ShapeGlyph(Shape shape) {
		this.shape = shape;
	}

	public Shape getShape() {
		return this.shape;
	}

	public void setShape(Shape shape) {
		this.shape = shape;
	}

	public void draw(Graphics g) {
		getInfo().paint(g, this.shape);
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode() && "Shape".equals(reader.getTagName())) {
			this.shape = ReportXMLUtils.readShape(reader);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		super.writeXML(writer);
		ReportXMLUtils.writeShape(writer, this.shape);
		writer.end();
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ShapeGlyph) || !super.equals(obj)) {
			return false;
		}
		return Equals.equals(((ShapeGlyph) obj).shape, this.shape);
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		if (this.shape != null) {
			Rectangle2D bounds = this.shape.getBounds2D();
			JSONObject b = new JSONObject();
			b.put("x", bounds.getX());
			b.put("y", bounds.getY());
			b.put("width", bounds.getWidth());
			b.put("height", bounds.getHeight());
			jo.put("bounds", b);
		}
		return jo;
	}
}
