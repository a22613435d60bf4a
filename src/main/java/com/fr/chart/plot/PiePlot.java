package com.fr.chart.plot;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.core.glyph.PiePlotGlyph;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.data.ChartData;

/**
 * 饼图: 每个分类一个饼, 每个系列一块.
 */
public class PiePlot extends Plot {

	private static final long serialVersionUID = 4463622012620745458L;

	/**
	 * The angle, in degrees, where the first slice starts.
	 */
	private int startAngle = 100;

	/**
	 * How far slices are pulled out, in percent of the radius.
	 */
	private int separatePercent = 0;

	public PiePlot() {
	}

	public int getStartAngle() {
		return startAngle;
	}

	public void setStartAngle(int startAngle) {
		this.startAngle = startAngle;
	}

	public int getSeparatePercent() {
		return separatePercent;
	}

	public void setSeparatePercent(int separatePercent) {
		this.separatePercent = separatePercent;
	}

	public PlotGlyph createPlotGlyph(ChartData data) {
		PiePlotGlyph glyph = new PiePlotGlyph();
		install4PlotGlyph(glyph, data);
		return glyph;
	}

	public void install4PlotGlyph(PiePlotGlyph glyph, ChartData data) {
		super.install4PlotGlyph(glyph, data);
		glyph.setStartAngle(startAngle);
		glyph.setSeparatePercent(separatePercent);
	}

	public boolean match4GUI(Plot p) {
		return super.match4GUI(p) && ((PiePlot) p).separatePercent == this.separatePercent;
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode() && "PieAttr".equals(reader.getTagName())) {
			String tmp;
			if ((tmp = reader.getAttr("startAngle")) != null) {
				this.startAngle = Integer.parseInt(tmp);
			}
			if ((tmp = reader.getAttr("separatePercent")) != null) {
				this.separatePercent = Integer.parseInt(tmp);
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("Plot");
		writeContent(writer);
		writer.end();
	}

	/**
	 * The children of the pie, inside the element the subclass opens.
	 */
	protected void writeContent(XMLPrintWriter writer) {
		super.writeXML(writer);
		writer.startTAG("PieAttr").attr("startAngle", startAngle).attr("separatePercent", separatePercent).end();
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof PiePlot) || !super.equals(obj)) {
			return false;
		}
		PiePlot plot = (PiePlot) obj;
		return plot.startAngle == this.startAngle && plot.separatePercent == this.separatePercent;
	}
}
