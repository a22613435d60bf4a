package com.fr.chart.axis;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.DataSeriesCondition;

/**
 * 系列的标记点类型, 为MarkerFactory.createIndexMarker的序号.
 */
public class SeriesAttrMarkerType implements DataSeriesCondition {

	private static final long serialVersionUID = 4893015720376214389L;

	public static final String XML_TAG = "SeriesAttrMarkerType";

	private int markerTypeIndex = 0;

	public SeriesAttrMarkerType() {
	}

	public SeriesAttrMarkerType(int markerTypeIndex) {
		this.markerTypeIndex = markerTypeIndex;
	}

	public void setMarkerTypeIndex(int markerTypeIndex) {
		this.markerTypeIndex = markerTypeIndex;
	}

	public int getMarkerTypeIndex() {
		return this.markerTypeIndex;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			if ("Attr".equals(reader.getTagName())) {
				String tmp;
				if ((tmp = reader.getAttr("markerType")) != null) {
					setMarkerTypeIndex(Integer.parseInt(tmp));
				}
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		writer.startTAG("Attr").attr("markerType", markerTypeIndex).end();
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof SeriesAttrMarkerType)) {
			return false;
		}
		return ((SeriesAttrMarkerType) obj).markerTypeIndex == this.markerTypeIndex;
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("markerType", markerTypeIndex);
		return jo;
	}

	public String getConditionType() {
		return XML_TAG;
	}
}
