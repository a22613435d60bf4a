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
 * 系列的颜色属性.
 */
public class SeriesAttrColor implements DataSeriesCondition {

	private static final long serialVersionUID = 5130781207466478512L;

	public static final String XML_TAG = "SeriesAttrColor";

	private Color seriesColor = null;

	public SeriesAttrColor() {
	}

	public SeriesAttrColor(Color color) {
		this.seriesColor = color;
	}

	public void setSeriesColor(Color color) {
		this.seriesColor = color;
	}

	public Color getSeriesColor() {
		return this.seriesColor;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			if ("Attr".equals(reader.getTagName())) {
				String tmp;
				if ((tmp = reader.getAttr("color")) != null) {
					// Packed ARGB, alpha kept.
					setSeriesColor(new Color(Integer.parseInt(tmp), true));
				}
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		writer.startTAG("Attr");
		if (seriesColor != null) {
			writer.attr("color", seriesColor.getRGB());
		}
		writer.end();
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof SeriesAttrColor)) {
			return false;
		}
		return Equals.equals(((SeriesAttrColor) obj).seriesColor, this.seriesColor);
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		if (seriesColor != null) {
			jo.put("seriesColor", ChartUtils.color2JS(seriesColor));
		}
		return jo;
	}

	public String getConditionType() {
		return XML_TAG;
	}
}
