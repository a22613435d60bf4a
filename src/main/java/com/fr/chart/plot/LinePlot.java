package com.fr.chart.plot;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.core.glyph.LinePlotGlyph;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.legend.LineMarkerIcon;
import com.fr.data.ChartData;

/**
 * 折线图.
 */
public class LinePlot extends CategoryPlot {

	private static final long serialVersionUID = 2990735938101519727L;

	private boolean isShowLine = true;

	private boolean isShowMarker = true;

	public LinePlot() {
	}

	public boolean isShowLine() {
		return isShowLine;
	}

	public void setIsShowLine(boolean isShowLine) {
		this.isShowLine = isShowLine;
	}

	public boolean isShowMarker() {
		return isShowMarker;
	}

	public void setIsShowMarker(boolean isShowMarker) {
		this.isShowMarker = isShowMarker;
	}

	public PlotGlyph createPlotGlyph(ChartData data) {
		LinePlotGlyph glyph = new LinePlotGlyph();

		install4PlotGlyph(glyph, data);
		installAxisGlyph(glyph, data);

		return glyph;
	}

	public void install4PlotGlyph(LinePlotGlyph glyph, ChartData data) {
		super.install4PlotGlyph(glyph, data);
		glyph.setShowLine(isShowLine);
		glyph.setShowMarker(isShowMarker);
	}

	protected LineMarkerIcon getLineMarkerIconByIndex(int seriesIndex) {
		return getLineMarkerIconByIndex4Line(seriesIndex);
	}

	protected boolean showLegendLine() {
		return isShowLine;
	}

	protected boolean showLegendMarker() {
		return isShowMarker;
	}

	public boolean match4GUI(Plot p) {
		return super.match4GUI(p) && ((LinePlot) p).isShowMarker == this.isShowMarker;
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode() && "LineAttr".equals(reader.getTagName())) {
			String tmp;
			if ((tmp = reader.getAttr("isShowLine")) != null) {
				this.isShowLine = Boolean.valueOf(tmp).booleanValue();
			}
			if ((tmp = reader.getAttr("isShowMarker")) != null) {
				this.isShowMarker = Boolean.valueOf(tmp).booleanValue();
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("Plot");
		super.writeXML(writer);
		writer.startTAG("LineAttr").attr("isShowLine", isShowLine).attr("isShowMarker", isShowMarker).end();
		writer.end();
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof LinePlot) || !super.equals(obj)) {
			return false;
		}
		LinePlot plot = (LinePlot) obj;
		return plot.isShowLine == this.isShowLine && plot.isShowMarker == this.isShowMarker;
	}
}
