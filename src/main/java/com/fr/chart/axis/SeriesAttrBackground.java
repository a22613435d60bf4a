package com.fr.chart.axis;

import com.fr.base.background.Background;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.DataSeriesCondition;
import com.fr.chart.base.equals.Equals;

/**
 * 系列的背景属性.
 */
public class SeriesAttrBackground implements DataSeriesCondition {

	private static final long serialVersionUID = -6180934462567396434L;

	public static final String XML_TAG = "SeriesAttrBackground";

	/**
	 * Null paints no background.
	 */
	private Background seriesBackground = null;

	public SeriesAttrBackground() {
	}

	public SeriesAttrBackground(Background background) {
		this.seriesBackground = background;
	}

	public void setSeriesBackground(Background background) {
		this.seriesBackground = background;
	}

	public Background getSeriesBackground() {
		return this.seriesBackground;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			if ("Background".equals(reader.getTagName())) {
				setSeriesBackground(BaseXMLUtils.readBackground(reader));
			}
		}
	}

	/**
	 * A null background is written as a NullBackground, which reads back as null.
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		BaseXMLUtils.writeBackground(writer, seriesBackground);
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		SeriesAttrBackground cloned = (SeriesAttrBackground) super.clone();
		if (seriesBackground != null) {
			cloned.seriesBackground = (Background) seriesBackground.clone();
		}
		return cloned;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof SeriesAttrBackground)) {
			return false;
		}
		return Equals.equals(((SeriesAttrBackground) obj).seriesBackground, this.seriesBackground);
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		if (seriesBackground != null) {
			jo.put("seriesBackground", seriesBackground.toJSONObject());
		}
		return jo;
	}

	public String getConditionType() {
		return XML_TAG;
	}
}
