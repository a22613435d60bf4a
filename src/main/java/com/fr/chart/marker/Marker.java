package com.fr.chart.marker;

import com.fr.base.XMLable;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.ChartUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;

/**
 * A small symbol drawn at a data point or legend item, centred on a point.
 */
public abstract class Marker implements XMLable {

	private static final long serialVersionUID = 1887371617470474412L;

	/**
	 * Half the extent of the symbol for most kinds.
	 */
	protected double size = 4;

	/**
	 * Null keeps the paint of the Graphics.
	 */
	private Color color = null;

	public double getSize() {
		return this.size;
	}

	public void setSize(double size) {
		this.size = size;
	}

	public Color getColor() {
		return this.color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	/**
	 * Paints the marker centred on (x, y) in its colour, leaving the paint of the Graphics as it
	 * was.
	 */
	public void paint(Graphics2D g2d, double x, double y) {
		Paint oldPaint = g2d.getPaint();
		if (color != null) {
			g2d.setPaint(color);
		}
		paintMarker(g2d, x, y);
		g2d.setPaint(oldPaint);
	}

	protected abstract void paintMarker(Graphics2D g2d, double x, double y);

	public abstract String getMarkerType();

	public void readXML(XMLableReader reader) {
		if (reader.isAttr() || (reader.isChildNode() && "Attr".equals(reader.getTagName()))) {
			String tmp;
			if ((tmp = reader.getAttr("size")) != null) {
				setSize(Double.parseDouble(tmp));
			}
			if ((tmp = reader.getAttr("color")) != null) {
				setColor(new Color(Integer.parseInt(tmp), true));
			}
		}
	}

	/**
	 * Writes an Attr element into the element the caller has opened for the marker.
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("Attr").attr("size", size);
		if (color != null) {
			writer.attr("color", color.getRGB());
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public boolean equals(Object obj) {
		if (obj == null || obj.getClass() != this.getClass()) {
			return false;
		}
		Marker m = (Marker) obj;
		return m.size == this.size && Equals.equals(m.color, this.color);
	}

	public int hashCode() {
		return getClass().hashCode();
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("markerType", getMarkerType());
		jo.put("size", size);
		if (color != null) {
			jo.put("color", ChartUtils.color2JS(color));
		}
		return jo;
	}
}
