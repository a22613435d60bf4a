package com.fr.chart.axis;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.DataSeriesCondition;

/**
 * 系列数据标签的位置: 0 中, 1 上, 2 左, 3 下, 4 右, 5 外, 6 顶部(饼图外侧), 7 内.
 */
public class SeriesAttrPosition implements DataSeriesCondition {

	private static final long serialVersionUID = -1186213512478923458L;

	public static final String XML_TAG = "SeriesAttrPosition";

	/**
	 * Labels go above the point by default.
	 */
	private int position = 1;

	public SeriesAttrPosition() {
	}

	public SeriesAttrPosition(int position) {
		this.position = position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return this.position;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			if ("Attr".equals(reader.getTagName())) {
				String tmp;
				if ((tmp = reader.getAttr("position")) != null) {
					setPosition(Integer.parseInt(tmp));
				}
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		writer.startTAG("Attr").attr("position", position).end();
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof SeriesAttrPosition)) {
			return false;
		}
		return ((SeriesAttrPosition) obj).position == this.position;
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("position", position);
		return jo;
	}

	public String getConditionType() {
		return XML_TAG;
	}
}
