/*
 * Lays out and paints a 2D bar chart. For each series, every non-null point gets a ShapeGlyph
 * whose rectangle comes from getBarShape. That glyph receives condition styling, a shadow for
 * unstacked vertical bars and, when simulated 3D is on, a default gradient. Bar ends are collected
 * for trend fitting. Label bounds come from preferredLabelBounds and are repositioned by position
 * code for horizontal charts. The simulated-3D flag is stored in the XML Attr child and in JSON.
 */
package com.fr.chart.core.glyph;

import com.fr.base.background.GradientBackground;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.DataLabelInfo;
import com.fr.chart.axis.SeriesAttrBackground;
import com.fr.chart.axis.SeriesAttrPosition;
import com.fr.chart.core.ChartCoreConstants;
import com.fr.chart.core.Glyph;
import com.fr.chart.core.Shadow;
import com.fr.chart.plot.DataPoint;
import com.fr.chart.plot.DataSeries;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

/**
 * 2D柱形图的绘图主体 Glyph
 */
public class Bar2DPlotGlyph extends BarPlotGlyph {
	private static final long serialVersionUID = -5822126857464796926L;
	
	public static final String XML_TAG = "Bar2DPlotGlyph";
	
	// 是否将2D图形画3D图效果
	private boolean isSimulation3D = false;
	
	
	/**
	 * 设置 isSimulation3D 值
	 * @param b		设置值
	 */
	public void setSimulation3D(boolean b){
		isSimulation3D = b;
	}
	
	/**
	 * 获取 isSimulation3D 值
	 * @return 返回布尔值
	 */	
	public boolean isSimulation3D(){
		return isSimulation3D;
	}
	
	/**
	 * 布置 DataSeriesGlyph
	 */
	public void layoutDataSeriesGlyph() {
		int ssize = getSeriesSize();
		for (int i = 0; i < ssize; i++) {
			DataSeries dataSeries = getSeries(i);
			int allDataPointCount = 0;
			// 过滤空值的点
			for (int j = 0; j < dataSeries.getDataPointCount(); j++) {
				DataPoint dataPoint = dataSeries.getDataPoint(j);
				if(!dataPoint.isValueIsNull())
					allDataPointCount++;
			}
			double[] allDataPointX = new double[allDataPointCount];
			double[] allDataPointY = new double[allDataPointCount];
			int index = 0;
			for (int j = 0; j < dataSeries.getDataPointCount(); j++) {
				DataPoint dataPoint = dataSeries.getDataPoint(j);
				if(dataPoint.isValueIsNull()) continue;
				ShapeGlyph bar = new ShapeGlyph();
				dataPoint.setDrawImpl(bar);
				Rectangle2D shape = getBarShape(i,j);
				
				bar.setShape(shape);
				bar.getInfo().dealCondition(this.getSeriesCollection(), i);
				Rectangle2D rtc = (Rectangle2D)shape;
				// A positive percent value takes the bar's top edge as its trend point, and any
				// other value takes the bottom edge. For a rectangle with y 40 and height 60, that
				// gives 40 or 100 respectively.
				if(getDataPointPercentValue(i, j) > 0){
					allDataPointX[index] = rtc.getCenterX();
					allDataPointY[index] = rtc.getY();
				}else{
					allDataPointX[index] = rtc.getCenterX();
					allDataPointY[index] = rtc.getY() + rtc.getHeight();
				}
				index++;
				// Only unstacked vertical bars get a shadow.
				if (!isHorizontal && !isStacked){
					Shadow shadow = new Shadow(shape);
					bar.getInfo().setShadow(shadow);
				}
				
				// 3D效果
				if(isSimulation3D()){
					// 如果没有特殊设置就设置默认
					if(getSeriesCollection().getSeriesAttr(i).isContains(new SeriesAttrBackground()) == null){
						// The index wraps around the palette, so the series whose number equals
						// the palette length reuses the first colour. The gradient runs from the
						// brighter tint at the top to the base colour at the bottom.
						Color color = ChartCoreConstants.CHART_COLOR_ARRAY[i % ChartCoreConstants.CHART_COLOR_ARRAY.length];
						GradientBackground gradientBackground = new GradientBackground(
								color.brighter(), color, GradientBackground.TOP2BOTTOM);
						bar.getInfo().setBackground(gradientBackground);
					}
				}
				
				// 处理dataLabel的Bounds
				this.dealDataPointLabelBounds(dataPoint, i);
			}
			// Trend fitting uses the bar-end points only for unstacked vertical charts.
			if (!isStacked() && !isHorizontal) {
				trendLineFitting(allDataPointX, allDataPointY, i);
			}
		}
	}

	/**
	 * 处理DataPointLabel的Bounds
	 * @param dataPoint 数据点
	 * @param index 索引
	 */
	protected void dealDataPointLabelBounds(DataPoint dataPoint, int index) {
		Glyph labelGlyph = dataPoint.getDataLabel();
		// Only TextGlyph labels get bounds; any other label glyph is left as it is.
		if(labelGlyph instanceof TextGlyph){
			TextGlyph textGlyph = (TextGlyph)labelGlyph; 
			SeriesAttrPosition sap = (SeriesAttrPosition) getSeriesCollection().
			getSeriesCondition(new SeriesAttrPosition(), index);			
			textGlyph.setBounds(DataLabelInfo.preferredLabelBounds(
					textGlyph,
					dataPoint,
					sap.getPosition()));

			// The preferred bounds set above stay in place unless the chart is horizontal.
			if(getIsHorizontal()){// 横向时重新调整标签位置
				resetDataLabelBounds(textGlyph, sap.getPosition(), dataPoint.getShape().getBounds2D());
			}
		}
	}
	
	// 按标签位置把标签放在柱子的左端、右端内侧或右端外侧，纵向居中
	private void resetDataLabelBounds(TextGlyph textGlyph, int position, Rectangle2D shapeBounds) {
		Dimension2D ds = textGlyph.preferredDimension();
		// Codes 7, 5 and 6 place the label at the left end inside the bar, the right end inside
		// it, or just past the right end, and any other code keeps the earlier bounds. For
		// example, a bar with y 20 and height 30 and a label 10 high gives a label y of 30.
		if(position == 7){
			Rectangle2D r2d = new Rectangle2D.Double(shapeBounds .getX(),shapeBounds.getY() + (shapeBounds.getHeight() - ds.getHeight()) / 2 ,ds.getWidth(),ds.getHeight());
			textGlyph.setBounds(r2d);
		}else if(position == 5){
			Rectangle2D r2d = new Rectangle2D.Double(shapeBounds.getX() +  shapeBounds.getWidth() - ds.getWidth(),shapeBounds.getY() + (shapeBounds.getHeight() - ds.getHeight()) / 2,ds.getWidth(),ds.getHeight());
			textGlyph.setBounds(r2d);
		}else if(position == 6){
			Rectangle2D r2d = new Rectangle2D.Double(shapeBounds.getX() +  shapeBounds.getWidth(),shapeBounds.getY() + (shapeBounds.getHeight() - ds.getHeight()) / 2 ,ds.getWidth(),ds.getHeight());
			textGlyph.setBounds(r2d);
		}
	}
	
	/**
	 * 画Bar2DPlotGlyph内容
	 * @param g
	 */
	public void draw(Graphics g) {
		// drawInfo runs before the inherited drawing, so whatever it paints lies beneath the bars.
		drawInfo(g);
		super.draw(g);
	}
	
	/**
	 * 写入xml文本
	 * @param writer 输出xml
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("Bar2DPlotGlyph");
		super.writeXML(writer);
		// The Attr child is written after the inherited content and is the child that readXML
		// reads back.
		writer.startTAG("Attr").attr("isSimulation3D", isSimulation3D).end();
		writer.end();
	}
	/**
	 * 读取xml
	 * @param reader 输入流
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode() && reader.getTagName().equals("Attr")) {
			String value = reader.getAttr("isSimulation3D");
			if (value != null) {
				// Boolean.valueOf yields true only for the text "true", ignoring case; any other
				// text gives false.
				isSimulation3D = Boolean.valueOf(value).booleanValue();
			}
		}
	}

	/**
	 * 比较两个 Bar2DPlotGlyph 是否相等
	 * 
	 * @param obj
	 *            被比较的 Object
	 * @return 如果相等则返回 true
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof Bar2DPlotGlyph)) {
			return false;
		}
		Bar2DPlotGlyph s = (Bar2DPlotGlyph) obj;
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
		Bar2DPlotGlyph cloned = (Bar2DPlotGlyph) super.clone();
		return cloned;
	}
	
	/**
	 * 返回json对象
	 * @return json对象
	 * @throws JSONException json异常
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		// The JSON key matches the XML attribute name.
		jo.put("isSimulation3D", isSimulation3D);
		return jo;
	}
	
	public String getPlotGlyphType() {
		return "Bar2DPlotGlyph";
	}
}
