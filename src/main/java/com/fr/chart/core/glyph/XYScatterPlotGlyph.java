/*
 * Lays out and draws an XY scatter plot in which each data point is placed by two numeric axes:
 * the point's category name is parsed as its x value and its value is its y. layoutAxisGlyph fits
 * both axes into the plot bounds. layoutDataSeriesGlyph then maps each non-null point through
 * those axes into a connecting path, a marker or hit shape, a label position and the pixel arrays
 * used for trend fitting. The two axes and the showLine and showMarker flags are carried through
 * drawing, child selection, XML, JSON, cloning and equality.
 */
package com.fr.chart.core.glyph;

import com.fr.base.background.Background;
import com.fr.base.background.IntervalColorBackground;
import com.fr.base.core.IteratorChain;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.FoldLine;
import com.fr.chart.plot.DataPoint;
import com.fr.chart.plot.DataSeries;
import com.fr.chart.plot.MarkerGlyph;
import com.fr.util.Utils;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <code>XYScatterPlotGlyph</code> 是XY散点图的plot glyph,
 * 由x数值轴和y数值轴定位各数据点.
 */
public class XYScatterPlotGlyph extends PlotGlyph {
	private static final long serialVersionUID = 64495889773358205L;

	public static final String XML_TAG = "XYScatterPlotGlyph";

	/**
	 * May be null for drawing, selection, XML, JSON and cloning, which all skip it, but both
	 * layout methods dereference it and so need it set.
	 */
	private ValueAxisGlyph xAxisGlyph;
    //xAxisGlyph用来画相关的x横坐标.

	private ValueAxisGlyph yAxisGlyph;
    //yAxisGlyph用来画相关的y纵坐标.

	private boolean showLine = true;
    //看是否显示点与点之间的连线, 由FoldLine画出.

	private boolean showMarker = true;
    //看是否显示marker.

	
	/**
	 * 设置XY散点图的坐标轴布局
	 */
	public void layoutAxisGlyph() {		
		// The same rectangle goes to both axes and is then stored back with setBounds, so any
		// change the axes make to it becomes the plot's bounds.
		Rectangle2D bounds = getBounds();					
		xAxisGlyph.dealPlotBoundsWithAxisLabel(bounds);
		yAxisGlyph.dealPlotBoundsWithAxisLabel(bounds);
		xAxisGlyph.calculateAxisGlyph(bounds);
		yAxisGlyph.calculateAxisGlyph(bounds);					
		setBounds(bounds);
		//设置改背景的网格间隔.
		Background background = getInfo().getBackground();
		// Only an interval-colour background gets a band length, which is the y axis unit times
		// its unit length; a unit of 20 and a unit length of 3 give bands 60 long.
		if (background instanceof IntervalColorBackground) {
			IntervalColorBackground ib = (IntervalColorBackground)background;
			double interval = yAxisGlyph.getUnit()*yAxisGlyph.getUnitLen();
			ib.setIntervalLength(interval);
		}
	}
	
	/**
	 * 设置XY散点图的数据展现模式（由序列连接线、marker点构成）
	 */	
	public void layoutDataSeriesGlyph() {
		// Each series is handled on its own, and its index i selects its line style, marker
		// conditions, label layout and trend line.
		int seriesSize = getSeriesSize();
		for (int i = 0; i < seriesSize; i++) {
			DataSeries series = getSeries(i);
			//只统计非空值的点.
			int count = 0;
			// This first pass counts the non-null points so the coordinate arrays fit exactly: 5
			// points with 2 nulls give arrays of length 3.
			for (int j = 0; j < series.getDataPointCount(); j++) {
				DataPoint dp = series.getDataPoint(j);
				boolean valueIsNull = dp.isValueIsNull();
				if(!valueIsNull) {
					count++;
				}
			}
			double[] xData = new double[count];
			double[] yData = new double[count];
			int dataIndex = 0;
			GeneralPath generalPath = new GeneralPath();
			
			// This flag decides between moveTo and lineTo, so setting it again after a null starts
			// a new sub-path.
			boolean isFirstPoint = true;//记录这次是否是第一个点

			for (int j = 0; j < series.getDataPointCount(); j++) {
				DataPoint dp = series.getDataPoint(j);
				//如果值是null且设置了空值断开的话，就另起一条线，也就是说,不连起来.
				boolean valueIsNull = dp.isValueIsNull();
				// A null point is always skipped. With null-break on, values 1, null, 3 give two
				// separate pieces; with it off, one line joins point 1 directly to point 3.
				if(valueIsNull) {
					if(isNullValueBreak()) {
						isFirstPoint = true;
					}
					continue;
				}
				// The category name supplies the x value. When it parses to null, the point is
				// placed where the x axis puts 0.
				Number value = Utils.string2Number(dp.getCategoryName());
				double x = 0;
				if(value == null) {
					x = xAxisGlyph.getPoint2D(0).getX();
				} else {
					x = xAxisGlyph.getPoint2D(value.doubleValue()).getX();
				}				
				double y = dp.getValue();
				// The axis-relative y from getPoint2D is shifted by the y axis glyph's top edge; x
				// gets no such offset.
				y = yAxisGlyph.getBounds().getY()+ yAxisGlyph.getPoint2D(y).getY();
				
				if (isFirstPoint) {
					generalPath.moveTo((float) x, (float) y);
					isFirstPoint = false;
				} else {
					generalPath.lineTo((float) x, (float) y);
				}

				// The arrays hold mapped pixel coordinates, not raw data values, so trend fitting
				// works in plot space.
				xData[dataIndex] = x;
				yData[dataIndex] = y;
				dataIndex++;

				// marker在这个地方一并处理.
				if (showMarker) {      
					// Each point gets its own marker, styled from the series at index i, on a
					// 10×10 square centred on the point: at (100, 50) that is x 95 to 105 and y 45
					// to 55.
					MarkerGlyph markerGlyph = new MarkerGlyph();
					markerGlyph.dealCondition4Line(getSeriesCollection(), i);
					markerGlyph.setShape(new Rectangle2D.Double(x - 5, y - 5,
							10, 10));
					dp.setDrawImpl(markerGlyph);
					
				} else {
					// Without markers the point still gets the same centred 10×10 square as its
					// shape.
					dp.setShape(new Rectangle2D.Double(x - 5, y - 5, 10, 10));
				}				
				
				dealDataPointLabelBounds(dp, i);
				
			}			
			
			// The path is built whether or not lines are shown; it is only attached to the series
			// as a FoldLine when showLine is set.
			if (showLine) {
				FoldLine lineGlyph = new FoldLine();
				series.setDrawImpl(lineGlyph);
				lineGlyph.setGeneralPath(generalPath);
				lineGlyph.getLineStyleInfo().dealCondition(
						getSeriesCollection(), i);
			}
		
			//自定义的趋势线在这儿		
			trendLineFitting(xData, yData, i);
		}
	}

	/**
	 * 遍历子节点
	 */
	public Iterator selectableChildren() {
		// The parent's selectable children come first, followed by whichever axes are set.
		List children = new ArrayList();
		if (xAxisGlyph != null) {
			children.add(xAxisGlyph);
		}
		if (yAxisGlyph != null) {
			children.add(yAxisGlyph);
		}
		return new IteratorChain(new Iterator[] { super.selectableChildren(),
				children.iterator() });
	}

	/**
	 * 画画
     * @param g 画布.
	 */
	public void draw(Graphics g) {// 先画了xy轴.然后便是plot里面的一些东西了.
		// The axes are drawn in plot-local coordinates by translating to the bounds origin. The
		// translation is undone before super.draw, which therefore gets the original coordinate
		// space.
		drawInfo(g);
		Rectangle2D bounds = getBounds();
		Graphics2D g2d = (Graphics2D) g;
		g2d.translate(bounds.getX(), bounds.getY());
		// 画XY轴
		if (xAxisGlyph != null) {
			xAxisGlyph.draw(g2d);
		}
		if (yAxisGlyph != null) {
			yAxisGlyph.draw(g2d);
		}
		g2d.translate(-bounds.getX(), -bounds.getY());
		super.draw(g2d);
	}

	public void setXAxisGlyph(ValueAxisGlyph xAxisGlyph) {
		this.xAxisGlyph = xAxisGlyph;
	}

	public ValueAxisGlyph getXAxisGlyph() {
		return xAxisGlyph;
	}

	public void setYAxisGlyph(ValueAxisGlyph yAxisGlyph) {
		this.yAxisGlyph = yAxisGlyph;
	}

	public ValueAxisGlyph getYAxisGlyph() {
		return yAxisGlyph;
	}
	
	public void setShowLine(boolean showLine) {
		this.showLine = showLine;
	}

	public boolean isShowLine() {
		return showLine;
	}

	public void setShowMarker(boolean showMarker) {
		this.showMarker = showMarker;
	}

	public boolean isShowMarker() {
		return showMarker;
	}

	/**
	 * 写xml
     * @param writer 写Xml的Writer.
	 */
	public void writeXML(XMLPrintWriter writer) {
			// The element holds the parent's XML, an Attr tag with the two flags, and then
			// optional XAxisGlyph and YAxisGlyph wrappers, matching what readXML looks for.
			writer.startTAG(XML_TAG);
			super.writeXML(writer);
			writer.startTAG("Attr").attr("showLine", showLine).attr("showMarker", showMarker).end();
			if (xAxisGlyph != null) {
				writer.startTAG("XAxisGlyph");
				xAxisGlyph.writeXML(writer);
				writer.end();
			}
			if (yAxisGlyph != null) {
				writer.startTAG("YAxisGlyph");
				yAxisGlyph.writeXML(writer);
				writer.end();
			}
			writer.end();
	}

	/**
	 * 读xml
     * @param reader 读Xml的Reader.
	 */
	public void readXML(XMLableReader reader) {		
		// Each child node is dispatched by tag name; an attribute that is absent leaves the
		// field's current value.
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (tagName.equals("Attr")) {
				String value = null;
				if ((value = reader.getAttr("showLine")) != null) {
					// Boolean.valueOf gives true only for "true", ignoring case; any other text
					// gives false.
					showLine = Boolean.valueOf(value).booleanValue();
				}
				if ((value = reader.getAttr("showMarker")) != null) {
					showMarker = Boolean.valueOf(value).booleanValue();
				}
			} else if (tagName.equals("XAxisGlyph")) {
				xAxisGlyph = (ValueAxisGlyph) reader
						.readXMLObject(new ValueAxisGlyph());
			} else if (tagName.equals("YAxisGlyph")) {
				yAxisGlyph = (ValueAxisGlyph) reader
						.readXMLObject(new ValueAxisGlyph());
			}
		}
	}

	/**
	 * 判断两个XYScatterPlotGlyph是否相等
     * @param obj 比较的对象.
     * @return 如果相等, 那返回真
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof XYScatterPlotGlyph)) {
			return false;
		}
		XYScatterPlotGlyph xyPlotGlyph = (XYScatterPlotGlyph) obj;
		// Equality uses the parent's state and the two axes, compared through Equals.equals.
		if (!super.equals(xyPlotGlyph)) {
			return false;
		}
		if (!Equals.equals(xyPlotGlyph.xAxisGlyph, xAxisGlyph)) {
			return false;
		}
		if (!Equals.equals(xyPlotGlyph.yAxisGlyph, yAxisGlyph)) {
			return false;
		}
		return true;
	}


	/**
	 * 实现复制
     * @return 复制的对象
	 */
	public Object clone() throws CloneNotSupportedException {
		// Both axes are cloned so that laying out the copy does not change the original's axes.
		XYScatterPlotGlyph glyph = (XYScatterPlotGlyph) super.clone();
		if (xAxisGlyph != null) {
			glyph.xAxisGlyph = (ValueAxisGlyph) xAxisGlyph.clone();
		}
		if (yAxisGlyph != null) {
			glyph.yAxisGlyph = (ValueAxisGlyph) yAxisGlyph.clone();
		}
		return glyph;
	}

	/**
	 * 转成JO类型
     * @return 返回JO
     * @throws JSONException
	 */
	public JSONObject toJSONObject() throws JSONException {
		// The axes are added only when set, while the two flags are always written.
		JSONObject jo = super.toJSONObject();
		if (xAxisGlyph != null) {
			jo.put("xAxisGlyph", xAxisGlyph.toJSONObject());
		}
		if (yAxisGlyph != null) {
			jo.put("yAxisGlyph", yAxisGlyph.toJSONObject());
		}
		jo.put("showLine", showLine);
		jo.put("showMarker", showMarker);
		return jo;
	}

	/**
	 * 返回GlyphType, 返回字符串而非对象
     * @return 得到PLotGlyph的类型.
	 */
	public String getPlotGlyphType() {
		// The type string is the same as the XML tag.
		return XML_TAG;
	}
}
