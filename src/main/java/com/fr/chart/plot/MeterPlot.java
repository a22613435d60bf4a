package com.fr.chart.plot;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.glyph.MeterPlotGlyph;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.data.ChartData;

/**
 * 仪表盘: 每个数据点一个仪表. 没有图例.
 */
public class MeterPlot extends Plot {

	private static final long serialVersionUID = -1291390342738421095L;

	private MeterStyle meterStyle = new MeterStyle();

	public MeterPlot() {
		setLegend(null);
	}

	public MeterStyle getMeterStyle() {
		return meterStyle;
	}

	public void setMeterStyle(MeterStyle meterStyle) {
		this.meterStyle = meterStyle;
	}

	public PlotGlyph createPlotGlyph(ChartData data) {
		MeterPlotGlyph glyph = new MeterPlotGlyph();
		install4PlotGlyph(glyph, data);
		glyph.setMeterStyle(meterStyle);
		return glyph;
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode() && MeterStyle.XML_TAG.equals(reader.getTagName())) {
			this.meterStyle = (MeterStyle) reader.readXMLObject(new MeterStyle());
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("Plot");
		super.writeXML(writer);
		if (meterStyle != null) {
			meterStyle.writeXML(writer);
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		MeterPlot cloned = (MeterPlot) super.clone();
		if (meterStyle != null) {
			cloned.meterStyle = (MeterStyle) meterStyle.clone();
		}
		return cloned;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof MeterPlot) || !super.equals(obj)) {
			return false;
		}
		return Equals.equals(((MeterPlot) obj).meterStyle, this.meterStyle);
	}
}
