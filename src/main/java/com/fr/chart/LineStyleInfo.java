package com.fr.chart;

import com.fr.base.XMLable;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.SeriesAttrAlpha;
import com.fr.chart.axis.SeriesAttrLine;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.ChartUtils;
import com.fr.chart.plot.SeriesCollection;

import java.awt.Color;

/**
 * 线的样式: 颜色, 线型和透明度.
 */
public class LineStyleInfo implements XMLable, GlyphCondition {

	private static final long serialVersionUID = 2718300385606498011L;

	public static final String XML_TAG = "LineStyleInfo";

	private SeriesAttrLine seriesAttrLine = new SeriesAttrLine(Color.black, 1);
	private SeriesAttrAlpha seriesAttrAlpha = new SeriesAttrAlpha();

	public LineStyleInfo() {
	}

	public LineStyleInfo(Color color, int lineStyle) {
		this.seriesAttrLine = new SeriesAttrLine(color, lineStyle);
	}

	public SeriesAttrLine getSeriesAttrLine() {
		return seriesAttrLine;
	}

	public void setSeriesAttrLine(SeriesAttrLine seriesAttrLine) {
		this.seriesAttrLine = seriesAttrLine;
	}

	public SeriesAttrAlpha getSeriesAttrAlpha() {
		return seriesAttrAlpha;
	}

	public void setSeriesAttrAlpha(SeriesAttrAlpha seriesAttrAlpha) {
		this.seriesAttrAlpha = seriesAttrAlpha;
	}

	public Color getSeriesLineColor() {
		return seriesAttrLine.getSeriesLineColor();
	}

	public void setSeriesLineColor(Color color) {
		seriesAttrLine.setSeriesLineColor(color);
	}

	public int getSeriesLineStyle() {
		return seriesAttrLine.getSeriesLineStyle();
	}

	public void setSeriesLineStyle(int style) {
		seriesAttrLine.setSeriesLineStyle(style);
	}

	public float getAlpha() {
		return seriesAttrAlpha.getAlpha();
	}

	public void setAlpha(float alpha) {
		seriesAttrAlpha.setAlpha(alpha);
	}

	public void dealCondition(SeriesCollection collection, int index) {
		this.seriesAttrLine = (SeriesAttrLine) collection.getSeriesCondition(new SeriesAttrLine(), index);
		this.seriesAttrAlpha = (SeriesAttrAlpha) collection.getSeriesCondition(new SeriesAttrAlpha(), index);
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (SeriesAttrLine.XML_TAG.equals(tagName)) {
				this.seriesAttrLine = (SeriesAttrLine) reader.readXMLObject(new SeriesAttrLine());
			} else if (SeriesAttrAlpha.XML_TAG.equals(tagName)) {
				this.seriesAttrAlpha = (SeriesAttrAlpha) reader.readXMLObject(new SeriesAttrAlpha());
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		seriesAttrLine.writeXML(writer);
		seriesAttrAlpha.writeXML(writer);
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		LineStyleInfo cloned = (LineStyleInfo) super.clone();
		cloned.seriesAttrLine = (SeriesAttrLine) seriesAttrLine.clone();
		cloned.seriesAttrAlpha = (SeriesAttrAlpha) seriesAttrAlpha.clone();
		return cloned;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof LineStyleInfo)) {
			return false;
		}
		LineStyleInfo lsi = (LineStyleInfo) obj;
		return Equals.equals(lsi.seriesAttrLine, this.seriesAttrLine) && Equals.equals(lsi.seriesAttrAlpha, this.seriesAttrAlpha);
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("lineStyle", getSeriesLineStyle());
		if (getSeriesLineColor() != null) {
			jo.put("lineColor", ChartUtils.color2JS(getSeriesLineColor()));
		}
		jo.put("alpha", getAlpha());
		return jo;
	}
}
