package com.fr.chart.axis;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.DataSeriesCondition;

/**
 * 系列的透明度属性.
 */
public class SeriesAttrAlpha implements DataSeriesCondition {

	private static final long serialVersionUID = 2914447011389893187L;

	public static final String XML_TAG = "SeriesAttrAlpha";

	/**
	 * 1 is fully opaque.
	 */
	private float alpha = 1f;

	public SeriesAttrAlpha() {
	}

	public SeriesAttrAlpha(float alpha) {
		this.alpha = alpha;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public float getAlpha() {
		return this.alpha;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			if ("Attr".equals(reader.getTagName())) {
				String tmp;
				if ((tmp = reader.getAttr("alpha")) != null) {
					setAlpha(Float.parseFloat(tmp));
				}
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		writer.startTAG("Attr").attr("alpha", alpha).end();
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof SeriesAttrAlpha)) {
			return false;
		}
		return ((SeriesAttrAlpha) obj).alpha == this.alpha;
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("alpha", this.alpha);
		return jo;
	}

	public String getConditionType() {
		return XML_TAG;
	}
}
