package com.fr.chart.plot;

import com.fr.base.XMLable;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.TextAttr;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.ChartUtils;
import com.fr.report.io.xml.ReportXMLUtils;

import java.awt.Color;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;

/**
 * 仪表盘的风格: 表盘形状, 值的范围, 角度, 颜色, 刻度, 单位和区间.
 */
public class MeterStyle implements XMLable {

	private static final long serialVersionUID = -6337466698063398478L;

	public static final String XML_TAG = "MeterStyle";

	private TextAttr titleTextAttr = new TextAttr();

	/**
	 * "PIE" or "CIRCLE".
	 */
	private String dialShape = "PIE";

	private double startValue = 0;

	private double endValue = 100;

	/**
	 * The sweep of the dial, in degrees.
	 */
	private int meterAngle = 180;

	private Color dialBackgroundColor = Color.gray;

	private Color needleColor = Color.darkGray;

	private Color tickColor = Color.white;

	/**
	 * The value step between major ticks.
	 */
	private double tickSize = 10;

	private Format unitFormat = null;

	private String units = "";

	private boolean tickLabelsVisible = true;

	private List intervalList = new ArrayList();

	public MeterStyle() {
	}

	public TextAttr getTitleTextAttr() {
		return titleTextAttr;
	}

	public void setTitleTextAttr(TextAttr titleTextAttr) {
		this.titleTextAttr = titleTextAttr;
	}

	public String getDialShape() {
		return dialShape;
	}

	public void setDialShape(String dialShape) {
		this.dialShape = dialShape;
	}

	public double getStartValue() {
		return startValue;
	}

	public void setStartValue(double startValue) {
		this.startValue = startValue;
	}

	public double getEndValue() {
		return endValue;
	}

	public void setEndValue(double endValue) {
		this.endValue = endValue;
	}

	public int getMeterAngle() {
		return meterAngle;
	}

	public void setMeterAngle(int meterAngle) {
		this.meterAngle = meterAngle;
	}

	public Color getDialBackgroundColor() {
		return dialBackgroundColor;
	}

	public void setDialBackgroundColor(Color dialBackgroundColor) {
		this.dialBackgroundColor = dialBackgroundColor;
	}

	public Color getNeedleColor() {
		return needleColor;
	}

	public void setNeedleColor(Color needleColor) {
		this.needleColor = needleColor;
	}

	public Color getTickColor() {
		return tickColor;
	}

	public void setTickColor(Color tickColor) {
		this.tickColor = tickColor;
	}

	public double getTickSize() {
		return tickSize;
	}

	public void setTickSize(double tickSize) {
		this.tickSize = tickSize;
	}

	public Format getUnitFormat() {
		return unitFormat;
	}

	public void setUnitFormat(Format unitFormat) {
		this.unitFormat = unitFormat;
	}

	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	public boolean isTickLabelsVisible() {
		return tickLabelsVisible;
	}

	public void setTickLabelsVisible(boolean tickLabelsVisible) {
		this.tickLabelsVisible = tickLabelsVisible;
	}

	public int getIntervalCount() {
		return intervalList.size();
	}

	public MeterInterval getInterval(int index) {
		return (MeterInterval) intervalList.get(index);
	}

	public void addInterval(MeterInterval interval) {
		if (interval != null) {
			intervalList.add(interval);
		}
	}

	public void clearIntervals() {
		intervalList.clear();
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("Attr".equals(tagName)) {
				String tmp;
				if ((tmp = reader.getAttr("dialShape")) != null) {
					dialShape = tmp;
				}
				if ((tmp = reader.getAttr("startValue")) != null) {
					startValue = Double.parseDouble(tmp);
				}
				if ((tmp = reader.getAttr("endValue")) != null) {
					endValue = Double.parseDouble(tmp);
				}
				if ((tmp = reader.getAttr("meterAngle")) != null) {
					meterAngle = Integer.parseInt(tmp);
				}
				if ((tmp = reader.getAttr("dialBackgroundColor")) != null) {
					dialBackgroundColor = new Color(Integer.parseInt(tmp), true);
				}
				if ((tmp = reader.getAttr("needleColor")) != null) {
					needleColor = new Color(Integer.parseInt(tmp), true);
				}
				if ((tmp = reader.getAttr("tickColor")) != null) {
					tickColor = new Color(Integer.parseInt(tmp), true);
				}
				if ((tmp = reader.getAttr("tickSize")) != null) {
					tickSize = Double.parseDouble(tmp);
				}
				if ((tmp = reader.getAttr("units")) != null) {
					units = tmp;
				}
				if ((tmp = reader.getAttr("tickLabelsVisible")) != null) {
					tickLabelsVisible = Boolean.valueOf(tmp).booleanValue();
				}
			} else if ("TitleTextAttr".equals(tagName)) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode() && TextAttr.XML_TAG.equals(reader.getTagName())) {
							titleTextAttr = (TextAttr) reader.readXMLObject(new TextAttr());
						}
					}
				});
			} else if ("Format".equals(tagName)) {
				unitFormat = ReportXMLUtils.readFormat(reader);
			} else if ("Intervals".equals(tagName)) {
				intervalList.clear();
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode() && MeterInterval.XML_TAG.equals(reader.getTagName())) {
							addInterval((MeterInterval) reader.readXMLObject(new MeterInterval()));
						}
					}
				});
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		writer.startTAG("Attr").attr("dialShape", dialShape).attr("startValue", startValue).attr("endValue", endValue)
				.attr("meterAngle", meterAngle).attr("tickSize", tickSize).attr("units", units)
				.attr("tickLabelsVisible", tickLabelsVisible);
		if (dialBackgroundColor != null) {
			writer.attr("dialBackgroundColor", dialBackgroundColor.getRGB());
		}
		if (needleColor != null) {
			writer.attr("needleColor", needleColor.getRGB());
		}
		if (tickColor != null) {
			writer.attr("tickColor", tickColor.getRGB());
		}
		writer.end();
		if (titleTextAttr != null) {
			writer.startTAG("TitleTextAttr");
			titleTextAttr.writeXML(writer);
			writer.end();
		}
		if (unitFormat != null) {
			ReportXMLUtils.writeFormat(writer, unitFormat);
		}
		if (!intervalList.isEmpty()) {
			writer.startTAG("Intervals");
			for (int i = 0; i < intervalList.size(); i++) {
				getInterval(i).writeXML(writer);
			}
			writer.end();
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		MeterStyle cloned = (MeterStyle) super.clone();
		if (titleTextAttr != null) {
			cloned.titleTextAttr = (TextAttr) titleTextAttr.clone();
		}
		if (unitFormat != null) {
			cloned.unitFormat = (Format) unitFormat.clone();
		}
		cloned.intervalList = new ArrayList();
		for (int i = 0; i < intervalList.size(); i++) {
			cloned.intervalList.add(getInterval(i).clone());
		}
		return cloned;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof MeterStyle)) {
			return false;
		}
		MeterStyle ms = (MeterStyle) obj;
		return Equals.equals(ms.titleTextAttr, titleTextAttr) && Equals.equals(ms.dialShape, dialShape)
				&& ms.startValue == startValue && ms.endValue == endValue && ms.meterAngle == meterAngle
				&& Equals.equals(ms.dialBackgroundColor, dialBackgroundColor) && Equals.equals(ms.needleColor, needleColor)
				&& Equals.equals(ms.tickColor, tickColor) && ms.tickSize == tickSize
				&& Equals.equals(ms.unitFormat, unitFormat) && Equals.equals(ms.units, units)
				&& ms.tickLabelsVisible == tickLabelsVisible && Equals.equals(ms.intervalList, intervalList);
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		if (titleTextAttr != null) {
			jo.put("titleTextAttr", titleTextAttr.toJSONObject());
		}
		jo.put("dialShape", dialShape);
		jo.put("startValue", startValue);
		jo.put("endValue", endValue);
		jo.put("meterAngle", meterAngle);
		jo.put("dialBackgroundColor", ChartUtils.color2JS(dialBackgroundColor));
		jo.put("needleColor", ChartUtils.color2JS(needleColor));
		jo.put("tickColor", ChartUtils.color2JS(tickColor));
		jo.put("tickSize", tickSize);
		jo.put("unitFormat", ChartUtils.format2JS(unitFormat));
		jo.put("units", units);
		jo.put("tickLabelsVisible", tickLabelsVisible);
		List list = new ArrayList();
		for (int i = 0; i < intervalList.size(); i++) {
			list.add(getInterval(i).toJSONObject());
		}
		jo.put("intervals", list);
		return jo;
	}
}
