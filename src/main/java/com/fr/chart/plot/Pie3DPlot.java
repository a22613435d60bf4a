package com.fr.chart.plot;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.glyph.Pie3DPlotGlyph;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.math.Projection;
import com.fr.data.ChartData;

/**
 * 三维饼图.
 */
public class Pie3DPlot extends PiePlot {

	private static final long serialVersionUID = -2737380745301738651L;

	private Projection projection = new Projection();

	/**
	 * Thickness of the pie.
	 */
	private int depth = 20;

	public Pie3DPlot() {
	}

	public Projection getProjection() {
		return projection;
	}

	public void setProjection(Projection projection) {
		this.projection = projection;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public PlotGlyph createPlotGlyph(ChartData data) {
		Pie3DPlotGlyph glyph = new Pie3DPlotGlyph();
		install4PlotGlyph(glyph, data);
		glyph.setProjection(projection);
		glyph.setDepth(depth);
		return glyph;
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("Pie3DAttr".equals(tagName)) {
				String tmp;
				if ((tmp = reader.getAttr("depth")) != null) {
					this.depth = Integer.parseInt(tmp);
				}
			} else if (Projection.XML_TAG.equals(tagName)) {
				this.projection = (Projection) reader.readXMLObject(new Projection());
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("Plot");
		writeContent(writer);
		writer.startTAG("Pie3DAttr").attr("depth", depth).end();
		if (projection != null) {
			projection.writeXML(writer);
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		Pie3DPlot cloned = (Pie3DPlot) super.clone();
		if (projection != null) {
			cloned.projection = (Projection) projection.clone();
		}
		return cloned;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof Pie3DPlot) || !super.equals(obj)) {
			return false;
		}
		Pie3DPlot plot = (Pie3DPlot) obj;
		return plot.depth == this.depth && Equals.equals(plot.projection, this.projection);
	}
}
