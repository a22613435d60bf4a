/*
 * Lays out and paints a 3D area chart. layoutAxisGlyph places the inherited axes and then the 3D
 * axis. layoutDataSeriesGlyph gives each series an Area3D outline, placed along the depth axis and
 * sharing this glyph's projection, and gives each non-null point a small projected circle and
 * label bounds. draw paints the axes, then the series, then the labels, in an order that depends
 * on stacking. Depth, series interval percent and projection go through writeXML/readXML, equals
 * and toJSONObject.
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
import com.fr.chart.shape3d.Area3D;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;

/**
 * 3D面积图的绘图主体Glyph
 */
@SuppressWarnings("unused")
public class Area3DPlotGlyph extends CategoryPlotGlyph implements Plot3D {
	private static final long serialVersionUID = 823999902188932597L;
	
	/**
	 * Same text as the tag written by writeXML and returned by getPlotGlyphType.
	 */
	public static final String XML_TAG = "Area3DPlotGlyph";
	
	// 3D 面积的投影角度设置
	private Projection projection = new Projection();
	
	// 3D 面积的深度设置
	private int deep;

	// 系列与系列的间隔percent
	private double seriesIntervalPercent;

	/**
	 * 布置轴Glyph
	 */
	public void layoutAxisGlyph() {
		super.layoutAxisGlyph();
		// Runs after the inherited axis layout, so the 3D step sees axes that are already placed.
		layout3DAxisGlyph();
	}

	/**
	 * 布置DataSeriesGlyph
	 */
	public void layoutDataSeriesGlyph() {
		// The depth in pixels is shared out among the series as the width of each Area3D.
		double dep = getDeep();
		// 深度为-1时根据Plot的宽度设置
		if(dep == -1){
			dep = this.getBounds().getWidth();// 宽度
		}

		if (isStacked()) {
			// All stacked series share one slab: width = dep / (1 + p), start = -p * width / 2;
			// with dep 120 and p 0.2 the width is 100 and the start is -10, which leaves 10 on
			// each side.
			double area3DWidth = dep / (1 + getSeriesIntervalPercent());
			double start = -1 * getSeriesIntervalPercent() * area3DWidth *0.5;
			for (int i = 0; i < this.getSeriesSize(); i++) {
				DataSeries dataSeries = getSeries(i);
				Area3D area3D = new Area3D(start,area3DWidth);
				dataSeries.setDrawImpl(area3D);
				area3D.setProjection(projection);
				area3D.getColorInfo().dealCondition(getSeriesCollection(), i);
				
				// For each category this holds the y of the top of the stack beneath this series,
				// which becomes the lower edge of the polygon.
				double[] temp = new double[dataSeries.getDataPointCount()];
				float start_x = (float)this.getCategoryAxisGlyph().getPoint2DCateAxis(0,0).getX();
				float start_y = (float)this.getValueAxisGlyph().getPoint2D(0).getY();
				
				for (int j = 0; j < dataSeries.getDataPointCount(); j++) {
					DataPoint dataPoint = dataSeries.getDataPoint(j);
					
					if (!dataPoint.isValueIsNull()) {
						// The height is this series' percent value plus the sum for series 0..i-1
						// at the same category; with earlier values 10 and 20 and an own value of
						// 5, the base is 30 and the top is 35.
						double percentValue = getDataPointPercentValue(i, j);
						
						float x_pos = (float) (this.getCategoryAxisGlyph().getPoint2DCateAxis(j,0).getX());
						double nextValue = 0;
						for (int n = i - 1; n >= 0; n--) {
							nextValue += getDataPointPercentValue(n, j);
						}
						double value = percentValue + nextValue;
						// The value axis gives a local y, so its bounds' y is added to turn it
						// into plot coordinates.
						float y_pos = (float) (this.getValueAxisGlyph().getBounds().getY() + (float) this.getValueAxisGlyph().getPoint2D(value).getY());
						temp[j] = this.getValueAxisGlyph().getBounds().getY() + (float) this.getValueAxisGlyph().getPoint2D(nextValue).getY();
			
						// The first category starts the outline and each later non-null point
						// extends it.
						if (j == 0) {
							area3D.moveTo(x_pos,y_pos);
						} else {
							area3D.lineTo(x_pos,y_pos);
						}
		
						// The marker circle is centred on the point as projected at this series'
						// depth start, so hit shapes line up with the drawn 3D face.
						Point2D p = projection.projectee(x_pos,y_pos,start);
						
						dataPoint.setShape(new Arc2D.Double(p.getX() - 3 , p.getY() - 3, 6, 6, 0, 360, Arc2D.PIE));
						
						// 处理dataLabel的Bounds
						this.dealDataPointLabelBounds(dataPoint, i);
					} 
	
				}
				// Walks back along the lower edge so the closed path encloses only the band
				// between this series and the stack below. Null points are skipped in this pass as
				// in the forward pass.
				for (int m = temp.length-1; m >= 0; m--) {
					DataPoint dataPoint = dataSeries.getDataPoint(m);
					if (!dataPoint.isValueIsNull()) {
						area3D.lineTo((float)this.getCategoryAxisGlyph().getPoint2DCateAxis(m,0).getX(), (float) temp[m]);
					}
				}
				area3D.closePath();
			}
		} else {
			int dataCounts = this.getSeriesSize();
			// Without stacking, each series gets its own slot of (1 + p) * width along the depth;
			// with dep 120, p 0.2 and two series, the width is 50.
			double area3DWidth = dep / ((1 + getSeriesIntervalPercent()) * dataCounts);
			
			for (int i = 0; i < this.getSeriesSize(); i++) {
				DataSeries dataSeries = getSeries(i);
				// Series i starts at -(p * width * (0.5 + i) + width * i): -5 for series 0 and -65
				// for series 1 in that example, so consecutive starts differ by (1 + p) * width =
				// 60.
				double start = (-1 * getSeriesIntervalPercent() * area3DWidth *(0.5 + i))-(area3DWidth * i);
				Area3D area3D = new Area3D(start,area3DWidth);
				dataSeries.setDrawImpl(area3D);
				area3D.setProjection(projection);
				area3D.getColorInfo().dealCondition(getSeriesCollection(), i);
				
				double[] temp = new double[dataSeries.getDataPointCount()];
				float start_x = (float)this.getCategoryAxisGlyph().getPoint2DCateAxis(0,0).getX();
				float start_y = (float)this.getValueAxisGlyph().getPoint2D(0).getY();
				
				for (int j = 0; j < dataSeries.getDataPointCount(); j++) {
					DataPoint dataPoint = dataSeries.getDataPoint(j);
					
					if (!dataPoint.isValueIsNull()) {
						// Raw values are used here, whereas the stacked branch uses percent
						// values.
						double value = dataSeries.getDataPoint(j).getValue();
						float x_pos = (float) (this.getCategoryAxisGlyph().getPoint2DCateAxis(j,0).getX());
						float y_pos = (float) (this.getValueAxisGlyph().getBounds().getY() + (float)this.getValueAxisGlyph().getPoint2D(value).getY());
						// Every category's lower edge is the value axis position of 0, so each
						// area rests on the zero line.
						temp[j] = this.getValueAxisGlyph().getBounds().getY() + (float) this.getValueAxisGlyph().getPoint2D(0).getY();
						
						if (j == 0) {
							area3D.moveTo(x_pos,y_pos);
						} else {
							area3D.lineTo(x_pos,y_pos);
						}
		
						Point2D p = projection.projectee(x_pos,y_pos,start);
						
						dataPoint.setShape(new Arc2D.Double(p.getX() - 3 , p.getY() - 3, 6, 6, 0, 360, Arc2D.PIE));
						
						// 处理dataLabel的Bounds
						this.dealDataPointLabelBounds(dataPoint, i);
					} 
	
				}

				for (int m = temp.length-1; m >= 0; m--) {//重新还原到原起点
					DataPoint dataPoint= dataSeries.getDataPoint(m);
					if (!dataPoint.isValueIsNull()) {
						area3D.lineTo((float)this.getCategoryAxisGlyph().getPoint2DCateAxis(m,0).getX(), (float) temp[m]);
					}
				}
				area3D.closePath();
			}

		}
	}
	

	/**
	 * 绘图主体Glyph
	 */
	public void draw(Graphics g) {
		// The cast requires a Graphics2D; the translation below shifts all later painting into
		// this glyph's bounds.
		Graphics2D g2d = (Graphics2D) g;

		// g2d 平移到 position
		g2d.translate(this.getBounds().getX(), this.getBounds().getY());
		// Axes are painted first so that the series areas lie over them.
		if (valueAxisGlyph != null) {
			valueAxisGlyph.draw(g);
		}
		if (categoryAxisGlyph != null) {
			categoryAxisGlyph.draw(g);
		}
		
		if (isStacked) {//堆积图,后画的将前面的遮住了
			int ssize = this.getSeriesSize();
			for (int i = 0; i < ssize; i++) {
				this.getSeries(i).draw(g);
			}
			// 堆积面积图，标签在所有系列之后画，不被后面的系列遮住
			int labelSize = this.getSeriesSize();
			for (int i = 0; i < labelSize; i++) {
				this.getSeries(i).drawLabel(g);
			}
		} else {//面积图，前面的系列遮住后面系列
			for (int i = this.getSeriesSize() - 1; i >= 0; i--) {
				this.getSeries(i).draw(g);
			}
			// Labels are painted after every series, in the same back-to-front order, so no area
			// covers them.
			for (int i = this.getSeriesSize() - 1; i >= 0; i--) {
				this.getSeries(i).drawLabel(g);
			}
		}
		
		// g2d 平移回来
		g2d.translate(-this.getBounds().getX(), -this.getBounds().getY());
	}
	
	/**
	 * 得到 projection 的 Projection 对象
	 * 
	 * @return Projection 对象
	 */
	public Projection getProjection() {
		return projection;
	}

	/**
	 * 设置projection 的 Projection 对象
	 * 
	 * @param projection
	 *            Projection 对象
	 */
	public void setProjection(Projection projection) {
		// Layout hands this same object to every Area3D, so replacing it takes effect only after
		// layout runs again.
		this.projection = projection;
	}

	/**
	 * 设置 seriesIntervalPercent 的值
	 * @param seriesIntervalPercent
	 * 		  seriesIntervalPercent 的值
	 */	
	public void setSeriesIntervalPercent(double seriesIntervalPercent) {
		this.seriesIntervalPercent = seriesIntervalPercent;
	}

	/**
	 * 返回 seriesIntervalPercent 的值
	 * @return seriesIntervalPercent 的值
	 */	
	public double getSeriesIntervalPercent() {
		return seriesIntervalPercent;
	}

	/**
	 * A value of -1 makes layout use the plot width as the depth.
	 */
	public void setDeep(int deep) {
		this.deep = deep;
	}

	public int getDeep(){
		return deep;
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("Area3DPlotGlyph");

		super.writeXML(writer);

		// The Attr and Projection children written here are the tag names that readXML looks for.
		writer.startTAG("Attr").attr("deep",deep)
				.attr("seriesIntervalPercent", seriesIntervalPercent).end();

		// When the projection is null it is not written, and readXML then keeps the projection the
		// object already has.
		if (projection != null) {
			projection.writeXML(writer);
		}

		writer.end();
	}

	/**
	 * 读取xml
	 * @param reader 输入流
	 */
	public void readXML(XMLableReader reader) {
		// Runs once per node. The parent class reads its own nodes first, and a missing attribute
		// leaves the current field value unchanged.
		super.readXML(reader);

		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (tagName.equals("Attr")) {
				String eles = reader.getAttr("deep");
				if(eles != null){
					// Integer.valueOf throws NumberFormatException on text that is not an integer.
					deep= Integer.valueOf(eles);
				}
				eles = reader.getAttr("seriesIntervalPercent");
				if (eles != null) {
					seriesIntervalPercent = Double.valueOf(eles);
				}
			}  else if (tagName.equals("Projection")) {
				projection = (Projection) reader.readXMLObject(new Projection());
			}
		}
	}

	/**
	 * 比较是否相等
	 * @param obj 比较的对象
	 * @return 如果相等返回true
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof Area3DPlotGlyph)) {
			return false;
		}

		Area3DPlotGlyph cp = (Area3DPlotGlyph) obj;

		if (!super.equals(cp)) {
			return false;
		}
		
		if (cp.deep != deep){
			return false;
		}

		if (cp.seriesIntervalPercent != seriesIntervalPercent) {
			return false;
		}

		if (!Equals.equals(cp.projection, projection)) {
			return false;
		}
	
		return true;
	}

	/**
	 * javascript 配置
	 * @return json 对象
	 * @throws JSONException
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		// The keys projection, seriesIntervalPercent and deep carry the same three settings that
		// writeXML stores.
		jo.put("projection", projection.toJSONObject());
		jo.put("seriesIntervalPercent", seriesIntervalPercent);
		jo.put("deep",deep);
		return jo;
	}

	public String getPlotGlyphType() {
		return "Area3DPlotGlyph";
	}
}
