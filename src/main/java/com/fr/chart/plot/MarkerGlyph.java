package com.fr.chart.plot;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.SeriesAttrLine;
import com.fr.chart.axis.SeriesAttrMarkerType;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.ChartUtils;
import com.fr.chart.core.glyph.SoloGlyph;
import com.fr.chart.marker.Marker;
import com.fr.chart.marker.MarkerFactory;
import com.fr.report.io.xml.ReportXMLUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * A marker drawn at the centre of a shape; the shape is also the point's hot area.
 */
public class MarkerGlyph extends SoloGlyph {
	private static final long serialVersionUID = -4062383627318812286L;

	public static final String XML_TAG = "MarkerGlyph";

	private Marker marker;

	private Color color;

	private Shape shape;

	public MarkerGlyph() {
	}

	public MarkerGlyph(Marker marker, Color color) {
		this.marker = marker;
		this.color = color;
	}

	public Marker getMarker() {
		return this.marker;
	}

	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	public Color getColor() {
		return this.color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public Shape getShape() {
		return this.shape;
	}

	public void setShape(Shape shape) {
		this.shape = shape;
	}

	/**
	 * Marker kind and colour of a line series: its marker type and its line colour.
	 */
	public void dealCondition4Line(SeriesCollection collection, int index) {
		SeriesAttrMarkerType type = (SeriesAttrMarkerType) collection.getSeriesCondition(new SeriesAttrMarkerType(), index);
		this.marker = MarkerFactory.createIndexMarker(type.getMarkerTypeIndex());
		SeriesAttrLine line = (SeriesAttrLine) collection.getSeriesCondition(new SeriesAttrLine(), index);
		this.color = line.getSeriesLineColor();
	}

	public void draw(Graphics g) {
		if (marker == null || shape == null) {
			return;
		}
		Rectangle2D bounds = shape.getBounds2D();
		Color old = marker.getColor();
		if (this.color != null) {
			marker.setColor(this.color);
		}
		marker.paint((Graphics2D) g, bounds.getCenterX(), bounds.getCenterY());
		marker.setColor(old);
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("Shape".equals(tagName)) {
				this.shape = ReportXMLUtils.readShape(reader);
			} else if ("Marker".equals(tagName)) {
				this.marker = BaseXMLUtils.readMarker(reader);
			} else if ("Attr".equals(tagName)) {
				String tmp;
				if ((tmp = reader.getAttr("color")) != null) {
					this.color = new Color(Integer.parseInt(tmp), true);
				}
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		super.writeXML(writer);
		ReportXMLUtils.writeShape(writer, this.shape);
		if (this.marker != null) {
			BaseXMLUtils.writeMarker(writer, this.marker);
		}
		if (this.color != null) {
			writer.startTAG("Attr").attr("color", this.color.getRGB()).end();
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		MarkerGlyph cloned = (MarkerGlyph) super.clone();
		if (marker != null) {
			cloned.marker = (Marker) marker.clone();
		}
		return cloned;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof MarkerGlyph) || !super.equals(obj)) {
			return false;
		}
		MarkerGlyph mg = (MarkerGlyph) obj;
		return Equals.equals(mg.marker, this.marker) && Equals.equals(mg.color, this.color)
				&& Equals.equals(mg.shape, this.shape);
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		if (marker != null) {
			jo.put("marker", marker.toJSONObject());
		}
		if (color != null) {
			jo.put("color", ChartUtils.color2JS(color));
		}
		return jo;
	}
}
