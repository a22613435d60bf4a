package com.fr.chart;

import com.fr.base.XMLable;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.SeriesAttrAlpha;
import com.fr.chart.axis.SeriesAttrBackground;
import com.fr.chart.axis.SeriesAttrColor;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.ChartCoreConstants;
import com.fr.chart.core.ChartUtils;
import com.fr.chart.plot.SeriesCollection;

import java.awt.Color;

/**
 * The single colour (and alpha) of a series, as 3D shapes fill their faces with it.
 */
public class ColorInfo implements XMLable, GlyphCondition {

	private static final long serialVersionUID = -5306716358802880349L;

	public static final String XML_TAG = "ColorInfo";

	private SeriesAttrColor seriesAttrColor = new SeriesAttrColor(ChartCoreConstants.CHART_COLOR_ARRAY[0]);
	private SeriesAttrBackground seriesAttrBackground = new SeriesAttrBackground();
	private SeriesAttrAlpha seriesAttrAlpha = new SeriesAttrAlpha();

	public ColorInfo() {
	}

	/**
	 * The series colour; without one, the colour of a colour background; else the first palette
	 * colour.
	 */
	public Color getSeriesColor() {
		if (seriesAttrColor != null && seriesAttrColor.getSeriesColor() != null) {
			return seriesAttrColor.getSeriesColor();
		}
		Background bg = seriesAttrBackground == null ? null : seriesAttrBackground.getSeriesBackground();
		if (bg instanceof ColorBackground && ((ColorBackground) bg).getColor() != null) {
			return ((ColorBackground) bg).getColor();
		}
		return ChartCoreConstants.CHART_COLOR_ARRAY[0];
	}

	public void setSeriesColor(Color color) {
		this.seriesAttrColor = new SeriesAttrColor(color);
	}

	public float getAlpha() {
		return seriesAttrAlpha == null ? 1f : seriesAttrAlpha.getAlpha();
	}

	public void setAlpha(float alpha) {
		this.seriesAttrAlpha = new SeriesAttrAlpha(alpha);
	}

	/**
	 * A colour set on the series wins over its background colour.
	 */
	public void dealCondition(SeriesCollection collection, int index) {
		SeriesAttrColor color = null;
		if (collection.getSeriesAttr(index).isContains(new SeriesAttrColor()) != null
				|| collection.getDefaultSeriesAttr().isContains(new SeriesAttrColor()) != null) {
			color = (SeriesAttrColor) collection.getSeriesCondition(new SeriesAttrColor(), index);
		}
		this.seriesAttrBackground = (SeriesAttrBackground) collection.getSeriesCondition(new SeriesAttrBackground(), index);
		Background bg = seriesAttrBackground.getSeriesBackground();
		if (color == null && !(bg instanceof ColorBackground)) {
			color = (SeriesAttrColor) collection.getSeriesCondition(new SeriesAttrColor(), index);
		}
		this.seriesAttrColor = color;
		this.seriesAttrAlpha = (SeriesAttrAlpha) collection.getSeriesCondition(new SeriesAttrAlpha(), index);
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			// writeXML leaves out a colour that is null: none written means none
			this.seriesAttrColor = null;
		}
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (SeriesAttrColor.XML_TAG.equals(tagName)) {
				this.seriesAttrColor = (SeriesAttrColor) reader.readXMLObject(new SeriesAttrColor());
			} else if (SeriesAttrBackground.XML_TAG.equals(tagName)) {
				this.seriesAttrBackground = (SeriesAttrBackground) reader.readXMLObject(new SeriesAttrBackground());
			} else if (SeriesAttrAlpha.XML_TAG.equals(tagName)) {
				this.seriesAttrAlpha = (SeriesAttrAlpha) reader.readXMLObject(new SeriesAttrAlpha());
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		if (seriesAttrColor != null) {
			seriesAttrColor.writeXML(writer);
		}
		if (seriesAttrBackground != null) {
			seriesAttrBackground.writeXML(writer);
		}
		if (seriesAttrAlpha != null) {
			seriesAttrAlpha.writeXML(writer);
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		ColorInfo cloned = (ColorInfo) super.clone();
		if (seriesAttrColor != null) {
			cloned.seriesAttrColor = (SeriesAttrColor) seriesAttrColor.clone();
		}
		if (seriesAttrBackground != null) {
			cloned.seriesAttrBackground = (SeriesAttrBackground) seriesAttrBackground.clone();
		}
		if (seriesAttrAlpha != null) {
			cloned.seriesAttrAlpha = (SeriesAttrAlpha) seriesAttrAlpha.clone();
		}
		return cloned;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ColorInfo)) {
			return false;
		}
		ColorInfo ci = (ColorInfo) obj;
		return Equals.equals(ci.getSeriesColor(), this.getSeriesColor()) && ci.getAlpha() == this.getAlpha();
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("seriesColor", ChartUtils.color2JS(getSeriesColor()));
		jo.put("alpha", getAlpha());
		return jo;
	}
}
