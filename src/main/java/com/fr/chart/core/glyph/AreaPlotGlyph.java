/*
 * Builds and paints a 2D area chart. For each series, layoutDataSeriesGlyph traces a GeneralPath
 * up through the data points and back along a baseline, wraps it in a ShapeGlyph that becomes the
 * series' draw implementation, and gives each point a small circle and label bounds. Unstacked
 * charts also pass their non-null point coordinates to trend line fitting. The XML, equals, clone
 * and JSON methods add only the tag and type name to the inherited behaviour.
 */
package com.fr.chart.core.glyph;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.plot.DataPoint;
import com.fr.chart.plot.DataSeries;

import java.awt.Graphics;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;

/**
 * 2D面积图的绘图主体Glyph
 */
public class AreaPlotGlyph extends CategoryPlotGlyph {
	private static final long serialVersionUID = -8812027062679027417L;

	public static final String XML_TAG = "AreaPlotGlyph";

	/**
	 * 布置dataseries
	 */
	public void layoutDataSeriesGlyph() {
		for (int i = 0; i < this.getSeriesSize(); i++) {
			DataSeries dataSeries = getSeries(i);
			
			// Counts the non-null points so the trend arrays are exactly that size.
			int allDataPointCount = 0;
			for (int k = 0; k < dataSeries.getDataPointCount(); k++) {
				DataPoint dataPoint = dataSeries.getDataPoint(k);
				if (!dataPoint.isValueIsNull()) {
					allDataPointCount++;
				}
					
			}
			double[] allDataPointX = new double[allDataPointCount];
			double[] allDataPointY = new double[allDataPointCount];
			int index = 0;
			
			GeneralPath path = new GeneralPath(GeneralPath.WIND_NON_ZERO);
			
			ShapeGlyph area = new ShapeGlyph(path);
			dataSeries.setDrawImpl(area);
			area.getInfo().dealCondition(getSeriesCollection(), i);

			double[] temp = new double[dataSeries.getDataPointCount()];

			float start_x = (float) this.getCategoryAxisGlyph().getPoint2DCateAxis(0, 0).getX();
			// The y of value 0 in plot coordinates is the unstacked baseline.
			float start_y = (float) (this.getValueAxisGlyph().getBounds().getY() + (float)this.getValueAxisGlyph().getPoint2D(0).getY());
			
			//画出多边形的起始点
			path.moveTo(start_x, start_y);
			for (int j = 0; j < dataSeries.getDataPointCount(); j++) {
				DataPoint dataPoint = dataSeries.getDataPoint(j);

				// Percent values are used in both the stacked and the unstacked branch.
				double value = this.getDataPointPercentValue(i, j);
				float x_pos = 0;
				float y_pos = 0;
				// The stacked branch does not test for null values, so every category adds a
				// vertex and a marker.
				if (isStacked()){
					x_pos = (float) this.getCategoryAxisGlyph().getPoint2DCateAxis(j, 0).getX();
					double nextValue = 0;
					double v = 0;
					for (int n = i - 1; n >= 0; n--) {
						nextValue += this.getDataPointPercentValue(n, j);
					}
					v =  value + nextValue;
			
					y_pos = (float) (this.getValueAxisGlyph().getBounds().getY() + (float) this.getValueAxisGlyph().getPoint2D(v).getY());
					// Keeps the top of the stack beneath this series so the closing pass can trace
					// it back.
					temp[j] = this.getValueAxisGlyph().getBounds().getY() + (float) this.getValueAxisGlyph().getPoint2D(nextValue).getY();
				} else {
					if (dataPoint.isValueIsNull()) {
						// With null-value break on, the path drops to the baseline at the
						// previous, current and next categories, which splits the area. Otherwise
						// the point is skipped and its neighbours are joined directly. In both
						// cases the point gets no marker or label.
						if (this.isNullValueBreak()) {
							if (j>0) {
								path.lineTo((float)this.getCategoryAxisGlyph().getPoint2DCateAxis(j-1,0).getX(), start_y);
							}
							path.lineTo((float)this.getCategoryAxisGlyph().getPoint2DCateAxis(j,0).getX(), start_y);
							
							if(j<dataSeries.getDataPointCount() - 1){// 判断是否越界
								path.lineTo((float)this.getCategoryAxisGlyph().getPoint2DCateAxis(j+1,0).getX(), start_y);
							}
						}
						continue;
					}
					x_pos = (float) this.getCategoryAxisGlyph().getPoint2DCateAxis(j, 0).getX();
					y_pos = (float) (this.getValueAxisGlyph().getBounds().getY() + (float) this.getValueAxisGlyph().getPoint2D(value).getY());
				
					// Only non-null unstacked points are stored, so index never exceeds
					// allDataPointCount.
					allDataPointX[index] = x_pos;
					allDataPointY[index] = y_pos;
					index++;
				}

				path.lineTo(x_pos, y_pos);
				
				// The 6x6 circle is centred on the vertex.
				dataPoint.setShape(new Arc2D.Double(x_pos - 3, y_pos - 3, 6, 6, 0, 360, Arc2D.PIE));
				
				// 处理dataLabel的Bounds
				this.dealDataPointLabelBounds(dataPoint, i);
			}
			if(isStacked()){
				// A stacked path closes by running backwards along the top of the stack below.
				for (int m = temp.length-1; m >= 0; m--) {
					path.lineTo((float)this.getCategoryAxisGlyph().getPoint2DCateAxis(m,0).getX(), (float) temp[m]);
				}
			} else {
				// An unstacked path closes by running back along the zero baseline to the start
				// point.
				for (int j = dataSeries.getDataPointCount() - 1; j >= 0; j--) {//重新还原到原起点
					path.lineTo((float)this.getCategoryAxisGlyph().getPoint2DCateAxis(j,0).getX(), start_y);
				}
			}
			if(!isStacked()){
				trendLineFitting(allDataPointX, allDataPointY,i);
			}
		}
	}
	/**
	 * 画AreaPlotGlyph内容
	 * @param g
	 */
	public void draw(Graphics g) {
		// drawInfo runs before the inherited drawing, so whatever it paints lies underneath.
		drawInfo(g);
		super.draw(g);
	}
	
	/**
	 * 写入xml文本
	 * @param writer 输出xml
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("AreaPlotGlyph");
		super.writeXML(writer);
		writer.end();
	}
	/**
	 * 读取xml
	 * @param reader 输入流
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
	}

	/**
	 * 比较两个 AreaPlotGlyph 是否相等
	 * 
	 * @param obj
	 *            被比较的 Object
	 * @return 如果相等则返回 true
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof AreaPlotGlyph)) {
			return false;
		}
		AreaPlotGlyph s = (AreaPlotGlyph) obj;
		if (!super.equals(s)) {
			return false;
		}
		
		return true;
	}

	/**
	 * 重载 clone
	 * 
	 * @return 复制的对象
	 * @throws CloneNotSupportedException
	 *             如果不支持则抛出异常
	 */
	public Object clone() throws CloneNotSupportedException {
		AreaPlotGlyph cloned = (AreaPlotGlyph) super.clone();
		return cloned;
	}
	
	/**
	 * 返回json对象
	 * @return json对象
	 * @throws JSONException json异常
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		return jo;
	}

	public String getPlotGlyphType() {
		return "AreaPlotGlyph";
	}
}
