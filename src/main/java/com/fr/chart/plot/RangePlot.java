package com.fr.chart.plot;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.ValueAxis;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.core.glyph.RangeAxisGlyph;
import com.fr.chart.core.glyph.RangePlotGlyph;
import com.fr.data.ChartData;

/**
 * 范围图: 每个分类一条带, 每个值一条竖线. 没有图例.
 */
public class RangePlot extends Plot {

	private static final long serialVersionUID = 3106431402361858640L;

	/**
	 * The bands run across the plot, so the value axis lies along the bottom.
	 */
	private ValueAxis valueAxis = new ValueAxis(3);

	public RangePlot() {
		setLegend(null);
	}

	public ValueAxis getValueAxis() {
		return valueAxis;
	}

	public void setValueAxis(ValueAxis valueAxis) {
		this.valueAxis = valueAxis;
	}

	public PlotGlyph createPlotGlyph(ChartData data) {
		RangePlotGlyph glyph = new RangePlotGlyph();
		install4PlotGlyph(glyph, data);

		RangeAxisGlyph axisGlyph = new RangeAxisGlyph(valueAxis);
		axisGlyph.initMinMaxValue(getMinValueFromData(data), getMaxValueFromData(data));
		glyph.setRangeAxisGlyph(axisGlyph);
		return glyph;
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (ValueAxis.XML_TAG.equals(tagName)) {
				this.valueAxis = (ValueAxis) reader.readXMLObject(new ValueAxis());
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("Plot");
		super.writeXML(writer);
		if (valueAxis != null) {
			valueAxis.writeXML(writer);
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		RangePlot cloned = (RangePlot) super.clone();
		if (valueAxis != null) {
			cloned.valueAxis = (ValueAxis) valueAxis.clone();
		}
		return cloned;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof RangePlot) || !super.equals(obj)) {
			return false;
		}
		return Equals.equals(((RangePlot) obj).valueAxis, this.valueAxis);
	}
}
