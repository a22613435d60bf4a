package com.fr.chart.axis;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.DataSeriesCondition;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.ChartUtils;

import java.awt.Color;

/**
 * 系列的线属性: 线的颜色和线型.
 */
public class SeriesAttrLine implements DataSeriesCondition {

	private static final long serialVersionUID = -4412394616862938574L;

	public static final String XML_TAG = "SeriesAttrLine";

	private Color seriesLineColor = null;

	/**
	 * Line style as GraphHelper draws it; 1 is a thin solid line.
	 */
	private int seriesLineStyle = 1;

	public SeriesAttrLine() {
	}

	public SeriesAttrLine(Color color, int lineStyle) {
		this.seriesLineColor = color;
		this.seriesLineStyle = lineStyle;
	}

	public void setSeriesLineColor(Color color) {
		this.seriesLineColor = color;
	}

	public Color getSeriesLineColor() {
		return this.seriesLineColor;
	}

	public void setSeriesLineStyle(int lineStyle) {
		this.seriesLineStyle = lineStyle;
	}

	public int getSeriesLineStyle() {
		return this.seriesLineStyle;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			if ("Attr".equals(reader.getTagName())) {
				String tmp;
				if ((tmp = reader.getAttr("lineStyle")) != null) {
					setSeriesLineStyle(Integer.parseInt(tmp));
				}
				if ((tmp = reader.getAttr("lineColor")) != null) {
					setSeriesLineColor(new Color(Integer.parseInt(tmp), true));
				}
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		writer.startTAG("Attr").attr("lineStyle", seriesLineStyle);
		if (seriesLineColor != null) {
			writer.attr("lineColor", seriesLineColor.getRGB());
		}
		writer.end();
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof SeriesAttrLine)) {
			return false;
		}
		SeriesAttrLine sal = (SeriesAttrLine) obj;
		return sal.seriesLineStyle == this.seriesLineStyle && Equals.equals(sal.seriesLineColor, this.seriesLineColor);
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("lineStyle", seriesLineStyle);
		if (seriesLineColor != null) {
			jo.put("lineColor", ChartUtils.color2JS(seriesLineColor));
		}
		return jo;
	}

	public String getConditionType() {
		return XML_TAG;
	}
}
