/*
 * Lays out a category line chart in 3D: each series becomes a FoldLine3D path through its category
 * and value points, and all of them share one Projection. Each data point gets a small circular
 * shape at its projected position. layoutAxisGlyph runs the base axis layout and then the 3D axis
 * layout. layoutDataSeriesGlyph reads the axes' point mappings, so it needs the axes laid out
 * first. Depth, series interval and projection are written to XML and JSON, compared in equals and
 * copied in clone.
 */
package com.fr.chart.core.glyph;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.math.Plot3D;
import com.fr.chart.math.Projection;
import com.fr.chart.plot.DataPoint;
import com.fr.chart.plot.DataSeries;
import com.fr.chart.shape3d.FoldLine3D;

import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;

public class Line3DPlotGlyph extends CategoryPlotGlyph implements Plot3D {

	private static final long serialVersionUID = 8357789096646931867L;

	public static final String XML_TAG = "Line3DPlotGlyph";
	
	private double seriesIntervalPercent = 0D;
	/**
	 * -1 means not set; the first series layout replaces it with the plot width, and that value is
	 * then kept and written out.
	 */
	private int deep = -1;
	private Projection projection = new Projection();

	/**
	 * 3Dplot custom layout
	 */
	public void layoutAxisGlyph() {
		super.layoutAxisGlyph();
		layout3DAxisGlyph();
	}

	/**
	 * line series layout
	 */
	public void layoutDataSeriesGlyph() {
		if (deep == -1) {
			deep = (int) this.getBounds().getWidth();
		}
		
		int seriesCount = getSeriesSize();
		DataSeries series = null;

		// Depth is split over the series plus their gaps: a depth of 300, an interval of 0.5 and 2
		// series give 300 / (1.5 * 2) = 100.
		double thickness = deep / ((1.0D + this.getSeriesIntervalPercent())* seriesCount);
		for (int i = seriesCount - 1; i >= 0; i--) {
			series = getSeries(i);
			// 系列的z坐标，暂未使用
			double z = -this.getSeriesIntervalPercent() * thickness * (i + 0.5) - thickness * i;

			FoldLine3D line3D = new FoldLine3D(0F, 100F);
			series.setDrawImpl(line3D);
			// Every series gets the same Projection instance, so changing it later affects all
			// lines.
			line3D.setProjection(projection);
			line3D.getColorInfo().dealCondition(getSeriesCollection(), i);

			double percentValue = 0D;
			float noev = 0F;
			// Line
			for (int j = 0; j < series.getDataPointCount(); j++) {
				DataPoint dp = series.getDataPoint(j);
				percentValue = getDataPointPercentValue(i, j);
				
				// x is the middle of category j on the category axis.
				float x = (float) getCategoryAxisGlyph().getPoint2DCateAxis(j,0.5).getX();
				// Stacked series sit on the sum of the percent values of series 0 to i-1. With 0.2
				// for series 0 and 0.3 for series 1, series 1 is plotted at 0.5.
				if (isStacked()) {
					double sum = 0;
					for (int ik = i - 1; ik >= 0; ik--) {
						sum += getDataPointPercentValue(ik, j);
					}

					// The value axis returns a y relative to its own bounds, so the axis top is
					// added to get plot coordinates.
					noev = (float) (getValueAxisGlyph().getBounds().getY() + (float) getValueAxisGlyph()
							.getPoint2D(sum + percentValue).getY());
				} else {
					noev = (float) (getValueAxisGlyph().getBounds().getY() + (float) getValueAxisGlyph()
							.getPoint2D(percentValue).getY());
				}

				if (j == 0) {
					line3D.moveTo(x, noev);
				} else {
					line3D.lineTo(x, noev);
				}

				
				// Points are projected with z 0, so every point's shape lies on the front plane
				// whatever the series depth.
				Point2D point2d = projection.projectee(x, noev, 0D);
				
				// A 6x6 full circle centred on the projected point.
				Arc2D shape = new Arc2D.Double(point2d.getX() - 3,
						point2d.getY() - 3, 6, 6, 0, 360, Arc2D.PIE);
				dp.setShape(shape);
				
				dealDataPointLabelBounds(dp, i);
			}
		}

	}
	
	/**
	 * 设置景深
	 *
	 * @param deep 景深
	 */
	public void setDeep(int deep) {
		this.deep = deep;
	}

	/**
	 * 返回景深
	 *
	 * @return 景深
	 */
	public int getDeep() {
		return this.deep;
	}
	
	/**
	 * 得到投影参数
	 *
	 * @return 投影参数
	 */
	public Projection getProjection() {
		return projection;
	}

	/**
	 * 设置投影参数
	 *
	 * @param projection 投影参数
	 */
	public void setProjection(Projection projection) {
		this.projection = projection;
	}

	/**
	 * 设置两个系列间的距离
	 *
	 * @param seriesIntervalPercent 两个系列间的距离比例
	 */
	public void setSeriesIntervalPercent(double seriesIntervalPercent) {
		this.seriesIntervalPercent = seriesIntervalPercent;
	}

	/**
	 * 返回两个系列间的距离比例
	 *
	 * @return 两个系列间的距离比例
	 */
	public double getSeriesIntervalPercent() {
		return this.seriesIntervalPercent;
	}
	
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);		
		super.writeXML(writer);	
		writer.startTAG("Attr")
				.attr("deep", deep)
				.attr("seriesIntervalPercent",seriesIntervalPercent)
				.end();
		if(this.projection!=null){
			this.projection.writeXML(writer);
		}
		writer.end();
	}
	
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if(reader.isChildNode()){
			String tagName = reader.getTagName();
			if("Attr".equals(tagName)){
				String deep = reader.getAttr("deep");
				if(deep!=null){
					// Integer.valueOf and Double.valueOf below throw NumberFormatException on text
					// that is not a number.
					this.deep = Integer.valueOf(deep);
				}
				String seriesIntervalPercent = reader.getAttr("seriesIntervalPercent");
				if(seriesIntervalPercent!=null){
					this.seriesIntervalPercent = Double.valueOf(seriesIntervalPercent);
				}				
			} else if("Projection".equals(tagName)){
				this.projection = (Projection)reader.readXMLObject(new Projection());
			}
		}
	}
	
	public boolean equals(Object obj) {
		if(!(obj instanceof Line3DPlotGlyph)){
			return false;
		}
		Line3DPlotGlyph pg = (Line3DPlotGlyph)obj;
		if(!super.equals(obj)){
			return false;
		}
		if(pg.deep!=this.deep){
			return false;
		}
		// Exact double comparison: intervals that differ only by rounding are unequal.
		if(pg.seriesIntervalPercent!=this.seriesIntervalPercent){
			return false;
		}
		if(!Equals.equals(pg.projection, this.projection)){
			return false;
		}
		return true;
	}
	
	public Object clone() throws CloneNotSupportedException {
		Line3DPlotGlyph lpg = (Line3DPlotGlyph)super.clone();
		// The projection is cloned so the copy and the original do not share one mutable
		// Projection.
		if(this.projection!=null){
			lpg.projection = (Projection)this.projection.clone();
		}
		return lpg;
	}
	
	public JSONObject toJSONObject() throws JSONException {
		
		JSONObject object = super.toJSONObject();

		object.put("deep", deep);

		// The projection must be non-null here, because it is read without the check used in
		// writeXML.
		object.put("projection", projection.toJSONObject());
		object.put("seriesIntervalPercent", seriesIntervalPercent);

		return object;
		
	}
	
	public String getPlotGlyphType() {
		return XML_TAG;
	}

}
