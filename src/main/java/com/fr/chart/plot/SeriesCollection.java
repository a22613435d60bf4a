package com.fr.chart.plot;

import com.fr.base.XMLable;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.DataSeriesCondition;
import com.fr.chart.axis.SeriesAttrBackground;
import com.fr.chart.axis.SeriesAttrColor;
import com.fr.chart.axis.SeriesAttrLine;
import com.fr.chart.axis.SeriesAttrMarkerType;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.ChartCoreConstants;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 所有系列的属性: 一个默认属性, 加上按系列序号的属性.
 */
public class SeriesCollection implements XMLable {

	private static final long serialVersionUID = -1497536620318532281L;

	public static final String XML_TAG = "NewSeriesCollection";

	private SeriesAttr defaultSeriesAttr = new SeriesAttr();

	/**
	 * Integer series index -> SeriesAttr.
	 */
	private Map seriesAttrMap = new HashMap();

	public SeriesCollection() {
	}

	public SeriesAttr getDefaultSeriesAttr() {
		return this.defaultSeriesAttr;
	}

	public void setDefaultSeriesAttr(SeriesAttr defaultSeriesAttr) {
		this.defaultSeriesAttr = defaultSeriesAttr;
	}

	public Map getSeriesAttrMap() {
		return this.seriesAttrMap;
	}

	/**
	 * The attribute set for series index, or the default attribute; never null while the default
	 * is set.
	 */
	public SeriesAttr getSeriesAttr(int index) {
		SeriesAttr attr = (SeriesAttr) seriesAttrMap.get(new Integer(index));
		return attr == null ? defaultSeriesAttr : attr;
	}

	public void putSeriesAttr(int index, SeriesAttr attr) {
		if (attr == null) {
			seriesAttrMap.remove(new Integer(index));
		} else {
			seriesAttrMap.put(new Integer(index), attr);
		}
	}

	/**
	 * The condition of the prototype's type that applies to series index: the series' own, else
	 * the default's, else for colours the palette colour of the index (and the index as marker
	 * type), else the prototype itself. A copy is returned, so a glyph that changes what it gets
	 * leaves the collection unchanged.
	 */
	public DataSeriesCondition getSeriesCondition(DataSeriesCondition proto, int index) {
		DataSeriesCondition condition = null;
		SeriesAttr attr = (SeriesAttr) seriesAttrMap.get(new Integer(index));
		if (attr != null) {
			condition = attr.isContains(proto);
		}
		if (condition == null && defaultSeriesAttr != null) {
			condition = defaultSeriesAttr.isContains(proto);
		}
		if (condition != null) {
			DataSeriesCondition copy;
			try {
				copy = (DataSeriesCondition) condition.clone();
			} catch (CloneNotSupportedException e) {
				copy = condition;
			}
			// A line set without a colour (only its style) is drawn in the palette colour.
			if (copy instanceof SeriesAttrLine && ((SeriesAttrLine) copy).getSeriesLineColor() == null) {
				return dealPaletteCondition(copy, index);
			}
			return copy;
		}
		return dealPaletteCondition(proto, index);
	}

	private DataSeriesCondition dealPaletteCondition(DataSeriesCondition proto, int index) {
		Color[] palette = ChartCoreConstants.CHART_COLOR_ARRAY;
		Color color = palette[Math.abs(index) % palette.length];
		if (proto instanceof SeriesAttrBackground) {
			((SeriesAttrBackground) proto).setSeriesBackground(ColorBackground.getInstance(color));
		} else if (proto instanceof SeriesAttrColor) {
			((SeriesAttrColor) proto).setSeriesColor(color);
		} else if (proto instanceof SeriesAttrLine) {
			if (((SeriesAttrLine) proto).getSeriesLineColor() == null) {
				((SeriesAttrLine) proto).setSeriesLineColor(color);
			}
		} else if (proto instanceof SeriesAttrMarkerType) {
			((SeriesAttrMarkerType) proto).setMarkerTypeIndex(index);
		}
		return proto;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("DefaultAttr".equals(tagName)) {
				SeriesAttr attr = createSeriesAttr(reader.getAttr("class"));
				reader.readXMLObject(attr);
				this.defaultSeriesAttr = attr;
			} else if ("SeriesMap".equals(tagName)) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode() && "Entry".equals(reader.getTagName())) {
							String index = reader.getAttr("index");
							if (index == null) {
								return;
							}
							SeriesAttr attr = createSeriesAttr(reader.getAttr("class"));
							reader.readXMLObject(attr);
							putSeriesAttr(Integer.parseInt(index), attr);
						}
					}
				});
			}
		}
	}

	private static SeriesAttr createSeriesAttr(String className) {
		if (className != null && className.endsWith(".CustomAttr")) {
			return new CustomAttr();
		}
		return new SeriesAttr();
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		if (defaultSeriesAttr != null) {
			writer.startTAG("DefaultAttr").attr("class", defaultSeriesAttr.getClass().getName());
			defaultSeriesAttr.writeXML(writer);
			writer.end();
		}
		if (!seriesAttrMap.isEmpty()) {
			writer.startTAG("SeriesMap");
			List keys = new ArrayList(seriesAttrMap.keySet());
			Collections.sort(keys);
			for (int i = 0; i < keys.size(); i++) {
				Integer key = (Integer) keys.get(i);
				SeriesAttr attr = (SeriesAttr) seriesAttrMap.get(key);
				writer.startTAG("Entry").attr("index", key.intValue()).attr("class", attr.getClass().getName());
				attr.writeXML(writer);
				writer.end();
			}
			writer.end();
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		SeriesCollection cloned = (SeriesCollection) super.clone();
		if (defaultSeriesAttr != null) {
			cloned.defaultSeriesAttr = (SeriesAttr) defaultSeriesAttr.clone();
		}
		cloned.seriesAttrMap = new HashMap();
		Object[] keys = seriesAttrMap.keySet().toArray();
		for (int i = 0; i < keys.length; i++) {
			cloned.seriesAttrMap.put(keys[i], ((SeriesAttr) seriesAttrMap.get(keys[i])).clone());
		}
		return cloned;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof SeriesCollection)) {
			return false;
		}
		SeriesCollection sc = (SeriesCollection) obj;
		return Equals.equals(sc.defaultSeriesAttr, this.defaultSeriesAttr)
				&& Equals.equals(sc.seriesAttrMap, this.seriesAttrMap);
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		if (defaultSeriesAttr != null) {
			jo.put("defaultSeriesAttr", defaultSeriesAttr.toJSONObject());
		}
		JSONObject map = new JSONObject();
		Object[] keys = seriesAttrMap.keySet().toArray();
		for (int i = 0; i < keys.length; i++) {
			map.put(keys[i].toString(), ((SeriesAttr) seriesAttrMap.get(keys[i])).toJSONObject());
		}
		jo.put("seriesAttrMap", map);
		return jo;
	}
}
