/*
 * Lays out a 2D category line chart. For each series it builds a GeneralPath through the non-null
 * data points and gives each point either a marker or a plain rectangle. It can also attach a
 * FoldLine that draws the path. Non-stacked series pass the collected point coordinates to trend
 * line fitting. Null points either break the line or are joined across, depending on
 * isNullValueBreak. The show-line and show-marker flags are written to XML and JSON and compared
 * in equals.
 */
package com.fr.chart.core.glyph;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.core.FoldLine;
import com.fr.chart.plot.DataPoint;
import com.fr.chart.plot.DataSeries;
import com.fr.chart.plot.MarkerGlyph;

import java.awt.Graphics;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * 线性图布局
 */
public class LinePlotGlyph extends CategoryPlotGlyph {

	private static final long serialVersionUID = -1824689734124193168L;

	public final static String XML_TAG = "LinePlotGlyph";
	
	private boolean isShowLine = true;
	private boolean isShowMarker = true;

	/**
	 * 布局线
	 */
	public void layoutDataSeriesGlyph() {
		int seriesCount = getSeriesSize();
		DataSeries series = null;
		for (int i = 0; i < seriesCount; i++) {
			series = getSeries(i);
			// The first pass counts non-null points so the coordinate arrays have exactly one slot
			// per plotted point.
			int valueNotNullCount = 0;
			for(int j = 0; j < series.getDataPointCount(); j++){
				DataPoint dp = series.getDataPoint(j);
				if(!dp.isValueIsNull()){
					valueNotNullCount++;
				}
			}
			// 非空数据点的位置数组
			double[] xPosition = new double[valueNotNullCount];
			double[] yPosition = new double[valueNotNullCount];
			int pointIndex = 0;

			// While true, the next plotted point starts a new subpath with moveTo instead of
			// joining the previous point.
			boolean move2 = true;
			GeneralPath path = new GeneralPath(GeneralPath.WIND_NON_ZERO);
			for (int j = 0; j < series.getDataPointCount(); j++) {
				DataPoint dp = series.getDataPoint(j);
				// 数据点为null，break
				if(dp.isValueIsNull()){
					// With breaking on, the next point starts a new subpath and leaves a gap.
					// Otherwise the null is skipped and lineTo joins its neighbours directly.
					if(isNullValueBreak()){
						move2 = true;
						continue;
					}else {
						continue;
					}
				}
				double percentValue = getDataPointPercentValue(i, j);
				float noev = 0F;
				float x = (float) getCategoryAxisGlyph().getPoint2DCateAxis(j,0.5).getX();
				// Stacked series are drawn on the summed percent values of series 0 to i-1. The
				// axis y is relative to the value axis bounds, so its top is added.
				if (isStacked()) {
					double sum = 0;
					for (int ik = i - 1; ik >= 0; ik--) {
						sum += getDataPointPercentValue(ik, j);
					}
					noev = (float) getValueAxisGlyph().getBounds().getY()
							+ (float) getValueAxisGlyph().getPoint2D(sum + percentValue).getY();
				} else {
					noev = (float) getValueAxisGlyph().getBounds().getY()
							+ (float) getValueAxisGlyph().getPoint2D(percentValue).getY();
				}
				xPosition[pointIndex] = x;
				yPosition[pointIndex] = noev;
				pointIndex++;
				if (move2) {
					move2 = false;
					path.moveTo(x, noev);
				} else {
					path.lineTo(x, noev);
				}

				// Either way the point gets a 10x10 rectangle centred on it; only the marker
				// branch gives it its own drawing.
				if (isShowMarker()) {
					MarkerGlyph marker = new MarkerGlyph();
					marker.dealCondition4Line(getSeriesCollection(), i);
					marker.setShape(new Rectangle2D.Double(x - 5F, noev - 5F,
							10F, 10F));
					dp.setDrawImpl(marker);
				}else{
					dp.setShape(new Rectangle2D.Double(x - 5F, noev - 5F,10F, 10F));
				}
				dealDataPointLabelBounds(dp, i);
			}
			// With the line hidden the path is built but never attached, so only markers or labels
			// show.
			if (isShowLine()) {
				FoldLine linefoldline = new FoldLine(path);
				series.setDrawImpl(linefoldline);
				linefoldline.getLineStyleInfo().dealCondition(getSeriesCollection(), i);
			}
			
			// Only non-stacked series are fitted, using screen coordinates of the non-null points.
			if(!this.isStacked()){
				trendLineFitting(xPosition, yPosition, i);
			}
		}
	}

	public void draw(Graphics g) {
		// drawInfo is painted before the plot, so the plot content is drawn on top of it.
		drawInfo(g);
		super.draw(g);
	}


	/**
	 * 设置是否显示线
	 *
	 * @param isShow 是否显示线
	 */
	public void setShowLine(boolean isShow) {
		this.isShowLine = isShow;
	}

	/**
	 * 是否显示线
	 *
	 * @return 是否显示线
	 */
	public boolean isShowLine() {
		return this.isShowLine;
	}

	/**
	 * 设置是否显示Markers
	 *
	 * @param isShow 否显示Markers
	 */
	public void setShowMarker(boolean isShow) {
		this.isShowMarker = isShow;
	}

	/**
	 * 是否显示Markers
	 *
	 * @return 否显示Markers
	 */
	public boolean isShowMarker() {
		return this.isShowMarker;
	}


	/**
	 * 写入XML
	 *
	 * @param writer writer
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);		
		super.writeXML(writer);	
		writer.startTAG("Attr")
				.attr("ShowLine",isShowLine)
				.attr("ShowMarker",isShowMarker)
				.end();
		writer.end();
	}
	
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if(reader.isChildNode()){
			String tagName = reader.getTagName();
			if("Attr".equals(tagName)){
				String showLine = reader.getAttr("ShowLine");
				if(showLine!=null){
					this.isShowLine = Boolean.valueOf(showLine);
				}
				String showMarker = reader.getAttr("ShowMarker");
				if(showMarker!=null){
					this.isShowMarker = Boolean.valueOf(showMarker);
				}
			}
		}
	}
	
	public boolean equals(Object obj) {
		if(!(obj instanceof LinePlotGlyph)){
			return false;
		}
		LinePlotGlyph pg = (LinePlotGlyph)obj;
		if(!super.equals(obj)){
			return false;
		}
		if(pg.isShowLine!=this.isShowLine){
			return false;
		}
		if(pg.isShowMarker!=this.isShowMarker){
			return false;
		}
		return true;
	}
	
	public Object clone() throws CloneNotSupportedException {
		// Both added fields are primitives, so the shallow copy from super.clone already holds
		// them.
		LinePlotGlyph pg = (LinePlotGlyph)super.clone();
		return pg;
	}
	
	public JSONObject toJSONObject() throws JSONException {
		
		JSONObject object = super.toJSONObject();

		object.put("isShowLine", isShowLine);
		object.put("isShowMarker", isShowMarker);

		return object;
		
	}

	public String getPlotGlyphType() {
		return XML_TAG;
	}

}
