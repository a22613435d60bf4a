package com.fr.chart.plot;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.chart.core.glyph.AreaCategoryAxisGlyph;
import com.fr.chart.core.glyph.AreaPlotGlyph;
import com.fr.chart.core.glyph.CategoryAxisGlyph;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.data.ChartData;

/**
 * 面积图.
 */
public class AreaPlot extends CategoryPlot {

	private static final long serialVersionUID = -1851806398606000245L;

	public AreaPlot() {
	}

	public PlotGlyph createPlotGlyph(ChartData data) {
		AreaPlotGlyph glyph = new AreaPlotGlyph();

		install4PlotGlyph(glyph, data);
		installAxisGlyph(glyph, data);

		return glyph;
	}

	/**
	 * Areas run from the first category to the last, so the axis places labels on the ticks.
	 */
	public CategoryAxisGlyph createCategoryAxisGlyph() {
		return new AreaCategoryAxisGlyph(this.categoryAxis);
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("Plot");
		super.writeXML(writer);
		writer.end();
	}

	public boolean equals(Object obj) {
		return obj instanceof AreaPlot && super.equals(obj);
	}
}
