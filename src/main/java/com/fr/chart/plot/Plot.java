package com.fr.chart.plot;

import com.fr.base.core.DateUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.ChartModule;
import com.fr.chart.ColorInfo;
import com.fr.chart.GeneralInfo;
import com.fr.chart.axis.DataLabelInfo;
import com.fr.chart.axis.SeriesAttrAlpha;
import com.fr.chart.axis.SeriesAttrBackground;
import com.fr.chart.axis.SeriesAttrLine;
import com.fr.chart.axis.SeriesAttrMarkerType;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.ChartUtils;
import com.fr.chart.core.ChartXMLCompatibleUtils;
import com.fr.chart.core.glyph.LegendGlyph;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.core.glyph.TextGlyph;
import com.fr.chart.legend.Legend;
import com.fr.chart.legend.LegendItem;
import com.fr.chart.legend.LineMarkerIcon;
import com.fr.chart.marker.Marker;
import com.fr.chart.marker.MarkerFactory;
import com.fr.data.ChartData;
import com.fr.report.js.NameJavaScriptGroup;
import com.fr.util.Utils;

import java.util.Date;

/**
 * 所有图表类型的基类: 图例, 系列属性, 热点链接和提示. 把ChartData转成PlotGlyph上的系列和数据点.
 */
public abstract class Plot extends ChartModule {

	private static final long serialVersionUID = 2426823364725513432L;

	private Legend legend = new Legend();

	private SeriesCollection seriesCollection = new SeriesCollection();

	private NameJavaScriptGroup hotHyperLink;

	private String hotTooltip;

	public Plot() {
	}

	/**
	 * 根据数据生成画图的glyph
	 * @param data 图表数据
	 * @return plot glyph
	 */
	public abstract PlotGlyph createPlotGlyph(ChartData data);

	/**
	 * Puts the data on the glyph as one DataSeries per series, each holding one DataPoint per
	 * category, with its label text, and copies the plot's settings onto the glyph.
	 */
	public void install4PlotGlyph(PlotGlyph plotGlyph, ChartData data) {
		try {
			if (this.getInfo() != null) {
				plotGlyph.setInfo((GeneralInfo) this.getInfo().clone());
			}
			if (this.seriesCollection != null) {
				plotGlyph.setSeriesCollection((SeriesCollection) this.seriesCollection.clone());
			}
			if (this.hotHyperLink != null) {
				plotGlyph.setHotHyperLink((NameJavaScriptGroup) this.hotHyperLink.clone());
			}
		} catch (CloneNotSupportedException e) {
			plotGlyph.setInfo(this.getInfo());
			plotGlyph.setSeriesCollection(this.seriesCollection);
			plotGlyph.setHotHyperLink(this.hotHyperLink);
		}
		plotGlyph.setHotTooltip(this.hotTooltip);

		if (data == null) {
			return;
		}
		SeriesCollection collection = plotGlyph.getSeriesCollection();
		int seriesCount = data.getSeriesCount();
		int categoryCount = data.getCategoryLabelCount();

		// Per category, the sum of the absolute values over all series; a point's percent is its
		// share of it.
		double[] sums = new double[categoryCount];
		for (int j = 0; j < categoryCount; j++) {
			for (int i = 0; i < seriesCount; i++) {
				Number value = data.getValueAt(i, j);
				if (value != null) {
					sums[j] += Math.abs(value.doubleValue());
				}
			}
		}

		for (int i = 0; i < seriesCount; i++) {
			DataSeries series = new DataSeries(i);
			String seriesName = label2String(data.getSeriesLabel(i));
			series.setSeriesName(seriesName);

			DataLabelInfo labelInfo = new DataLabelInfo();
			if (collection != null) {
				labelInfo.dealCondition(collection, i);
			}

			for (int j = 0; j < categoryCount; j++) {
				Number value = data.getValueAt(i, j);
				double v = value == null ? 0 : value.doubleValue();
				DataPoint point = new DataPoint(j, label2String(data.getCategoryLabel(j)), seriesName, v);
				point.setValueIsNull(value == null);
				point.setPercentValue(sums[j] == 0 ? 0 : Math.abs(v) / sums[j]);

				// Every point gets a label, empty when nothing is shown; its bounds are set by the
				// glyph's layout once the point has its shape.
				point.setDataLabel(new TextGlyph(labelInfo.createLabelText(point), labelInfo.getTextAttr()));
				series.addDataPoint(point);
			}
			plotGlyph.addSeries(series);
		}
	}

	private static String label2String(Object label) {
		return label == null ? "" : label.toString();
	}

	/**
	 * The legend glyph, or null without a legend.
	 */
	public LegendGlyph createLegendGlyph(PlotGlyph plotGlyph) {
		if (this.legend == null) {
			return null;
		}
		return this.legend.createLegendGlyph(createLegendItems(plotGlyph));
	}

	/**
	 * One legend item per series, named after it.
	 */
	public LegendItem[] createLegendItems(PlotGlyph plotGlyph) {
		int size = plotGlyph.getSeriesSize();
		LegendItem[] items = new LegendItem[size];
		for (int i = 0; i < size; i++) {
			DataSeries series = plotGlyph.getSeries(i);
			items[i] = new LegendItem(series.getSeriesName());
			items[i].setLineMarkerIcon(getLineMarkerIconByIndex(series.getSeriesIndex()));
		}
		return items;
	}

	/**
	 * The legend icon of series seriesIndex: a block in the series background.
	 */
	protected LineMarkerIcon getLineMarkerIconByIndex(int seriesIndex) {
		LineMarkerIcon icon = new LineMarkerIcon();
		dealCondition(icon, seriesIndex);
		return icon;
	}

	/**
	 * The legend icon of a line series: its line and marker, as far as they are shown, in the
	 * series line colour.
	 */
	protected LineMarkerIcon getLineMarkerIconByIndex4Line(int seriesIndex) {
		LineMarkerIcon icon = new LineMarkerIcon();
		SeriesAttrLine line = (SeriesAttrLine) getSeriesCollection().getSeriesCondition(new SeriesAttrLine(), seriesIndex);
		icon.setColor(line.getSeriesLineColor());
		if (showLegendLine()) {
			icon.setLineStyle(line.getSeriesLineStyle());
		}
		if (showLegendMarker()) {
			Marker marker = MarkerFactory.createIndexMarker(((SeriesAttrMarkerType) getSeriesCollection()
					.getSeriesCondition(new SeriesAttrMarkerType(), seriesIndex)).getMarkerTypeIndex());
			marker.setSize(marker.getSize() * 0.6);
			marker.setColor(line.getSeriesLineColor());
			icon.setMarker(marker);
		}
		if (!showLegendLine() && !showLegendMarker()) {
			dealCondition(icon, seriesIndex);
		}
		return icon;
	}

	/**
	 * Background and alpha of the series onto the icon.
	 */
	protected void dealCondition(LineMarkerIcon icon, int seriesIndex) {
		SeriesAttrBackground background = (SeriesAttrBackground) getSeriesCollection()
				.getSeriesCondition(new SeriesAttrBackground(), seriesIndex);
		icon.setBackground(background.getSeriesBackground());
		SeriesAttrAlpha alpha = (SeriesAttrAlpha) getSeriesCollection().getSeriesCondition(new SeriesAttrAlpha(), seriesIndex);
		icon.setAlpha(alpha.getAlpha());
	}

	/**
	 * The single series colour (as 3D shapes use it) onto the icon.
	 */
	protected void dealColorCondition(LineMarkerIcon icon, int seriesIndex) {
		ColorInfo colorInfo = new ColorInfo();
		colorInfo.dealCondition(getSeriesCollection(), seriesIndex);
		icon.setColor(colorInfo.getSeriesColor());
		icon.setAlpha(colorInfo.getAlpha());
	}

	protected boolean showLegendLine() {
		return true;
	}

	protected boolean showLegendMarker() {
		return true;
	}

	/**
	 * Whether every category label is a date (and not a number).
	 */
	public boolean checkDate(ChartData data) {
		int count = data.getCategoryLabelCount();
		if (count == 0) {
			return false;
		}
		for (int i = 0; i < count; i++) {
			if (label2Date(data.getCategoryLabel(i)) == null) {
				return false;
			}
		}
		return true;
	}

	private static Date label2Date(Object label) {
		if (label == null || label instanceof Number) {
			return null;
		}
		if (label instanceof Date) {
			return (Date) label;
		}
		if (Utils.string2Number(label.toString()) != null) {
			return null;
		}
		return DateUtils.object2Date(label, true);
	}

	/**
	 * The first and last date of the category labels, as day numbers (ChartUtils.date2Int).
	 */
	public double[] getDateRange(ChartData data) {
		double min = 0;
		double max = 0;
		boolean first = true;
		for (int i = 0, count = data.getCategoryLabelCount(); i < count; i++) {
			Date date = label2Date(data.getCategoryLabel(i));
			if (date == null) {
				continue;
			}
			double day = ChartUtils.date2Int(date);
			if (first) {
				min = day;
				max = day;
				first = false;
			} else {
				min = Math.min(min, day);
				max = Math.max(max, day);
			}
		}
		return new double[]{min, max};
	}

	/**
	 * The smallest value, or 0 when none is below 0.
	 */
	public double getMinValueFromData(ChartData data) {
		double min = 0;
		for (int i = 0; i < data.getCategoryLabelCount(); i++) {
			for (int j = 0; j < data.getSeriesCount(); j++) {
				Number num = data.getValueAt(j, i);
				if (num != null && num.doubleValue() < min) {
					min = num.doubleValue();
				}
			}
		}
		return min;
	}

	/**
	 * The largest value, or 0 when none is above 0; widened by 10 when it equals the minimum.
	 */
	public double getMaxValueFromData(ChartData data) {
		double max = 0;
		for (int i = 0; i < data.getCategoryLabelCount(); i++) {
			for (int j = 0; j < data.getSeriesCount(); j++) {
				Number num = data.getValueAt(j, i);
				if (num != null && num.doubleValue() > max) {
					max = num.doubleValue();
				}
			}
		}
		if (max == getMinValueFromData(data)) {
			max += 10;
		}
		return max;
	}

	public Legend getLegend() {
		return this.legend;
	}

	public void setLegend(Legend legend) {
		this.legend = legend;
	}

	public SeriesCollection getSeriesCollection() {
		return this.seriesCollection;
	}

	public void setSeriesCollection(SeriesCollection seriesCollection) {
		this.seriesCollection = seriesCollection;
	}

	public NameJavaScriptGroup getHotHyperLink() {
		return this.hotHyperLink;
	}

	public void setHotHyperLink(NameJavaScriptGroup hotHyperLink) {
		this.hotHyperLink = hotHyperLink;
	}

	public String getHotTooltip() {
		return this.hotTooltip;
	}

	public void setHotTooltip(String hotTooltip) {
		this.hotTooltip = hotTooltip;
	}

	/**
	 * Whether p is a plot of the same kind, as the chart type chooser matches them.
	 */
	public boolean match4GUI(Plot p) {
		return p != null && p.getClass() == this.getClass();
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (Legend.XML_TAG.equals(tagName)) {
				this.legend = (Legend) reader.readXMLObject(new Legend());
			} else if ("NullLegend".equals(tagName)) {
				this.legend = null;
			} else if (SeriesCollection.XML_TAG.equals(tagName)) {
				this.seriesCollection = (SeriesCollection) reader.readXMLObject(new SeriesCollection());
			} else if ("SeriesCollection".equals(tagName)) {
				// 6.5 format
				this.seriesCollection = ChartXMLCompatibleUtils.read65DataSeriesCollection(reader, this.seriesCollection);
			} else if ("NameJavaScriptGroup".equals(tagName) || "NameHyperlinks".equals(tagName) || "HyperlinkMap".equals(tagName)) {
				this.hotHyperLink = (NameJavaScriptGroup) reader.readXMLObject(new NameJavaScriptGroup());
			} else if ("Attr".equals(tagName)) {
				String tooltip = reader.getAttr("hotTooltip");
				if (tooltip != null) {
					this.hotTooltip = tooltip;
				}
			}
		}
	}

	/**
	 * Writes the plot's children into the element its subclass opens.
	 */
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		if (this.legend != null) {
			this.legend.writeXML(writer);
		} else {
			writer.startTAG("NullLegend").end();
		}
		if (this.seriesCollection != null) {
			this.seriesCollection.writeXML(writer);
		}
		if (this.hotHyperLink != null) {
			this.hotHyperLink.writeXML(writer);
		}
		if (this.hotTooltip != null) {
			writer.startTAG("Attr").attr("hotTooltip", this.hotTooltip).end();
		}
	}

	public Object clone() throws CloneNotSupportedException {
		Plot cloned = (Plot) super.clone();
		if (this.legend != null) {
			cloned.legend = (Legend) this.legend.clone();
		}
		if (this.seriesCollection != null) {
			cloned.seriesCollection = (SeriesCollection) this.seriesCollection.clone();
		}
		if (this.hotHyperLink != null) {
			cloned.hotHyperLink = (NameJavaScriptGroup) this.hotHyperLink.clone();
		}
		return cloned;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof Plot) || !super.equals(obj)) {
			return false;
		}
		Plot plot = (Plot) obj;
		return Equals.equals(plot.legend, this.legend)
				&& Equals.equals(plot.seriesCollection, this.seriesCollection)
				&& Equals.equals(plot.hotHyperLink, this.hotHyperLink)
				&& Equals.equals(plot.hotTooltip, this.hotTooltip);
	}
}
