package com.fr.chart.plot;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.chart.core.glyph.Bar2DPlotGlyph;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.data.ChartData;

/**
 * 二维柱形图(纵向为柱形图, 横向为条形图).
 */
public class Bar2DPlot extends BarPlot {

	private static final long serialVersionUID = -6532400717372226283L;

	public Bar2DPlot() {
	}

	public PlotGlyph createPlotGlyph(ChartData data) {
		Bar2DPlotGlyph glyph = new Bar2DPlotGlyph();

		install4PlotGlyph(glyph, data);
		installAxisGlyph(glyph, data);

		return glyph;
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("Plot");
		super.writeXML(writer);
		writer.end();
	}

	public boolean equals(Object obj) {
		return obj instanceof Bar2DPlot && super.equals(obj);
	}
}
