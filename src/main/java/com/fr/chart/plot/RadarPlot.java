package com.fr.chart.plot;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.RadarAxis;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.core.glyph.RadarAxisGlyph;
import com.fr.chart.core.glyph.RadarPlotGlyph;
import com.fr.chart.legend.LineMarkerIcon;
import com.fr.data.ChartData;

/**
 * 雷达图: 每个分类一根辐条, 每个系列一圈.
 */
public class RadarPlot extends Plot {

	private static final long serialVersionUID = -1036745282738745405L;

	private RadarAxis radarAxis = new RadarAxis();

	private boolean isFilled = false;

	private boolean showLine = true;

	private boolean showMarker = true;

	public RadarPlot() {
	}

	public RadarAxis getRadarAxis() {
		return radarAxis;
	}

	public void setRadarAxis(RadarAxis radarAxis) {
		this.radarAxis = radarAxis;
	}

	public boolean isFilled() {
		return isFilled;
	}

	public void setIsFilled(boolean isFilled) {
		this.isFilled = isFilled;
	}

	public boolean isShowLine() {
		return showLine;
	}

	public void setShowLine(boolean showLine) {
		this.showLine = showLine;
	}

	public boolean isShowMarker() {
		return showMarker;
	}

	public void setShowMarker(boolean showMarker) {
		this.showMarker = showMarker;
	}

	public PlotGlyph createPlotGlyph(ChartData data) {
		RadarPlotGlyph glyph = new RadarPlotGlyph();
		install4PlotGlyph(glyph, data);

		RadarAxisGlyph axisGlyph = new RadarAxisGlyph(radarAxis);
		axisGlyph.setCategoryCount(data.getCategoryLabelCount());
		for (int i = 0, count = data.getCategoryLabelCount(); i < count; i++) {
			Object label = data.getCategoryLabel(i);
			axisGlyph.addCategoryLabel(label == null ? "" : label);
		}
		axisGlyph.initMinMaxValue(getMinValueFromData(data), getMaxValueFromData(data));
		glyph.setRadarAxisGlyph(axisGlyph);
		return glyph;
	}

	public void install4PlotGlyph(RadarPlotGlyph glyph, ChartData data) {
		super.install4PlotGlyph(glyph, data);
		glyph.setFilled(isFilled);
		glyph.setShowLine(showLine);
		glyph.setShowMarker(showMarker);
	}

	/**
	 * A filled radar shows its series as blocks, else as lines and markers.
	 */
	protected LineMarkerIcon getLineMarkerIconByIndex(int seriesIndex) {
		if (isFilled) {
			return super.getLineMarkerIconByIndex(seriesIndex);
		}
		return getLineMarkerIconByIndex4Line(seriesIndex);
	}

	protected boolean showLegendLine() {
		return showLine;
	}

	protected boolean showLegendMarker() {
		return showMarker;
	}

	public boolean match4GUI(Plot p) {
		if (!super.match4GUI(p)) {
			return false;
		}
		RadarPlot plot = (RadarPlot) p;
		return plot.isFilled == this.isFilled && plot.showMarker == this.showMarker;
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("RadarAttr".equals(tagName)) {
				String tmp;
				if ((tmp = reader.getAttr("isFilled")) != null) {
					this.isFilled = Boolean.valueOf(tmp).booleanValue();
				}
				if ((tmp = reader.getAttr("showLine")) != null) {
					this.showLine = Boolean.valueOf(tmp).booleanValue();
				}
				if ((tmp = reader.getAttr("showMarker")) != null) {
					this.showMarker = Boolean.valueOf(tmp).booleanValue();
				}
			} else if (RadarAxis.XML_TAG.equals(tagName)) {
				this.radarAxis = (RadarAxis) reader.readXMLObject(new RadarAxis());
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("Plot");
		super.writeXML(writer);
		writer.startTAG("RadarAttr").attr("isFilled", isFilled).attr("showLine", showLine)
				.attr("showMarker", showMarker).end();
		if (radarAxis != null) {
			radarAxis.writeXML(writer);
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		RadarPlot cloned = (RadarPlot) super.clone();
		if (radarAxis != null) {
			cloned.radarAxis = (RadarAxis) radarAxis.clone();
		}
		return cloned;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof RadarPlot) || !super.equals(obj)) {
			return false;
		}
		RadarPlot plot = (RadarPlot) obj;
		return plot.isFilled == this.isFilled && plot.showLine == this.showLine && plot.showMarker == this.showMarker
				&& Equals.equals(plot.radarAxis, this.radarAxis);
	}
}
