/*
 * Builds and persists an XY scatter chart from an x value axis, a y value axis, line and marker
 * flags, and an optional striped background colour. createPlotGlyph first reshapes the incoming
 * data with create65Data4New. It then hands that reshaped data to both the glyph setup and the
 * axis setup, so the axis ranges match the points that are drawn. readXML and writeXML carry the
 * same flags and axes under the XYScatterAttr, XAxis and YAxis tags. equals compares every one of
 * these fields, while match4GUI adds only the line and marker flags to the base check.
 */
package com.fr.chart.plot;

import com.fr.base.background.IntervalColorBackground;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.Axis;
import com.fr.chart.axis.ValueAxis;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.core.glyph.ValueAxisGlyph;
import com.fr.chart.core.glyph.XYScatterPlotGlyph;
import com.fr.chart.legend.LineMarkerIcon;
import com.fr.data.ChartData;
import com.fr.data.impl.ReportChartData;
import com.fr.util.Utils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class XYScatterPlot extends Plot{
	private static final long serialVersionUID = 5947464168434538499L;
	
	private ValueAxis xAxis;
	private ValueAxis yAxis;
	private boolean showLine = true;
	private boolean showMarker = true;
	
	private boolean bgStagger = false; 
	private Color bgColor = Color.white;
    
	public XYScatterPlot() {
		xAxis = new ValueAxis();
		xAxis.setPosition(3);
		yAxis = new ValueAxis();
	}
	
	/**
	 * PlotGlyph工厂方法
	 */
	public PlotGlyph createPlotGlyph(ChartData data) {
		XYScatterPlotGlyph xyPlot = new XYScatterPlotGlyph();
		
		//xy数据特殊处理
		ChartData chartData = create65Data4New(data);
		// The glyph and both axes receive chartData rather than the raw data, so a non-numeric
		// category set is already converted into x values before any range is computed.
		install4PlotGlyph(xyPlot, chartData);
		
		createAxisGlyph(xyPlot, chartData);
		return xyPlot;
	}
	
	public void install4PlotGlyph(XYScatterPlotGlyph plotGlyph, ChartData data){
		super.install4PlotGlyph(plotGlyph,data);
	    
	    plotGlyph.setShowLine(showLine);
        plotGlyph.setShowMarker(showMarker);
	}
	
	/**
	 * 创建Axis Glyph
	 */
	private void createAxisGlyph(PlotGlyph figure,ChartData data) {
		// figure must be an XYScatterPlotGlyph; any other PlotGlyph fails this cast with a
		// ClassCastException.
		XYScatterPlotGlyph scatterPlot = (XYScatterPlotGlyph)figure;
		
		//x轴
		ValueAxisGlyph xValueAxis = new ValueAxisGlyph(xAxis);
		scatterPlot.setXAxisGlyph(xValueAxis);
		// The x glyph is attached first and then given its range from the category labels;
		// axisExtends runs on the glyph only after that range has been set.
		initXAxisGlyph(xValueAxis, data);
		//计算横纵坐标轴的梯度间隔
		scatterPlot.axisExtends(xValueAxis);		
		
		//y轴
		ValueAxisGlyph yValueAxis = new ValueAxisGlyph(yAxis);
		scatterPlot.setYAxisGlyph(yValueAxis);
		// The y range comes from the base class's min and max over the data values and, unlike the
		// x range, gets no increment padding here.
		yValueAxis.initMinMaxValue(getMinValueFromData(data), getMaxValueFromData(data));
		if(bgStagger){
			IntervalColorBackground backgroundStagger = new IntervalColorBackground();
			backgroundStagger.setColor(bgColor);
			// The stripes take the y axis position, so they follow whichever side that axis is
			// drawn on.
			backgroundStagger.setPosition(yAxis.getPosition());
			scatterPlot.getInfo().setBackground(backgroundStagger);
		}
	}
	
	/**
	 * 初始化x轴
	 */
	private void initXAxisGlyph(ValueAxisGlyph xValueAxis, ChartData data) {
    	// Labels that are null or do not parse as numbers count as 0, so they can pull min or max
    	// toward 0; for example, labels "2", "5" and "x" give min 0 and max 5.
    	double min = 0;
    	double max = 0;
    	int cnt = data.getCategoryLabelCount();
    	for(int i = 0; i< cnt; i++){  		    		
    		//范围
            String tmp = "";
            if(data.getCategoryLabel(i) != null) {
                tmp = data.getCategoryLabel(i).toString();
            }
            double tmpDouble = 0;
            Number number = Utils.string2Number(tmp);
    		if(number != null){
    			tmpDouble = number.doubleValue();
    		}
    		// The first label seeds both bounds; otherwise all-positive labels such as 3 and 7
    		// would keep the starting min of 0 instead of 3.
    		if (i == 0){
        		min = tmpDouble;
        		max = tmpDouble;
        	}else{	
        		min = Math.min(min, tmpDouble);
        		max = Math.max(max, tmpDouble);
        	}
    	}
    	
    	// 获得刻度值增量
        double increment = Axis.calculateIncrement(min, max);
        // Widens the range by one increment on each side; with an increment of 1 over 3..7, the
        // axis spans 2..8. With no labels, min and max both stay 0 before padding.
        min -= increment;
        max += increment;
    	xValueAxis.initMinMaxValue(min, max);
	}
	
	/**
	 * 根据数据列显示向定获得线段标识 
	 */
	protected LineMarkerIcon getLineMarkerIconByIndex(int i) {
		// The legend icon uses the line-chart variant, and showLegendLine and showLegendMarker
		// below decide which of its parts appear.
		return getLineMarkerIconByIndex4Line(i);
	}
	
	/**
	 * 线段
	 */
	protected boolean showLegendLine() {
		return showLine;
	}
	/**
	 * 点
	 */
	protected boolean showLegendMarker() {
		return showMarker;
	}
	
	public void setYAxis(ValueAxis axis) {
		this.yAxis = axis;
	}
	
	public ValueAxis getYAxis() {
		return yAxis;
	}
	
	public ValueAxis getXAxis() {
		return xAxis;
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
    
    public void setBgStagger (boolean bgStagger){
        this.bgStagger = bgStagger;
    }
    
    public boolean getBgStagger(){
        return bgStagger;
    }
    
    public void setBgColor ( Color bgColor ){
        this.bgColor = bgColor;
    }
    
    public Color getBgColor(){
        return bgColor;
    }
    
	/**
	 * new xy的特殊处理
	 */
	public ChartData create65Data4New(ChartData chartData) { 
		// Returns chartData itself when every category label converts to a number; otherwise it
		// builds a new ReportChartData in x/y form.
		int seriesCount = chartData.getSeriesCount();
		int categoryCount = chartData.getCategoryLabelCount();
		
		boolean calcu = false;
		//判断是否需要计算！category值是否是数字
		for(int i = 0; i < categoryCount; i++){
			Object value = chartData.getCategoryLabel(i);
			Number number = Utils.objectToNumber(value, true);
			if(number == null){
				calcu = true;
				break;
			}
		}
		
		// As soon as one label is non-numeric, the loop above sets calcu and stops; only an
		// all-numeric label set skips the reshaping.
		if(!calcu){
			return chartData;
		}
		
		//xyy数据,xy间转换
		//1)取第一列为x
		//2)第二列为y，类别为第一个系列的名字
		//3)系列名称依次为：从第二例开始依次为各个series的名字
		//4)其他列的data是各类别的值
		
		//第一列为x
		Object[] flatXValues = new Object[categoryCount];
		// With one series, the x values are the positions 1..n; with more series, the first
		// series' values become x. For example, series S1=[1,2,3] and S2=[4,5,6] give x=[1,2,3].
		for(int i = 0; i < categoryCount; i++){
			if(seriesCount == 1){
				//以序号代替x轴值
				flatXValues[i] = new Integer(i+1);
			} else{
				//第一个系列为x
				flatXValues[i] = chartData.getValueAt(0, i);	
			}
		}
		
		Object[] serieNames;
		// The names line up with the value rows built below: [S1] with one series, or every series
		// except the first, such as [S2], when the first series supplies x.
		if(seriesCount == 1){
			//依次用第一个系列名作为y值的系列名
			serieNames = new Object[1];
			serieNames[0] = chartData.getSeriesLabel(0);
		} else {
			//从第二个系列开始各个series的名字
			serieNames = new Object[seriesCount-1];
			for(int i = 1; i < seriesCount; i++){
				serieNames[i-1] = chartData.getSeriesLabel(i);
			}
		}
		
		List cellValuesList = new ArrayList();//一个元素为一个系列的列表
		int i = 0;
		//这里决定第一个系列是否继续使用
		if(seriesCount != 1){
			i = 1; //第一个系列做x值使用
		} 
		//依次生成各系列
		for (; i < seriesCount; i++) {
			List seriesItemList = new ArrayList();//此系列的值
			for (int j = 0; j < categoryCount; j++) {
				seriesItemList.add(chartData.getValueAt(i,j));
			}
			cellValuesList.add(seriesItemList.toArray());
		}
		// The list already holds exactly serieNames.length rows, so toArray fills the presized
		// array instead of allocating a new one.
		Object[][] flatCellValues = (Object[][])cellValuesList.toArray(new Object[serieNames.length][]);
		
		
		//生成chartData
		chartData = new ReportChartData(flatXValues,serieNames, flatCellValues);
		return chartData;
	}
	
	/**
	 * 是否相同
	 */
	public boolean match4GUI(Plot plot) {
		// Once the base check passes, plot is cast to XYScatterPlot; only the line and marker
		// flags are compared here, not the axes or background.
		if (!super.match4GUI(plot)){
			return false;
		}
		if(((XYScatterPlot)plot).showLine != this.showLine){
			return false;
		}
		if(((XYScatterPlot)plot).showMarker != this.showMarker){
			return false;
		}
		return true;
	}
	
	/**
	 * 读取
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		
		// Each call handles one child tag, so the attributes and the two axes are read in separate
		// calls.
		if (reader.isChildNode()) {
			String TagName = reader.getTagName();	
			if ("XYScatterAttr".equals(TagName)) {
				String attrname = null;
				if ((attrname = reader.getAttr("showLine")) != null) {
					setShowLine(Boolean.valueOf(attrname).booleanValue());
				}
				if ((attrname = reader.getAttr("showMarker")) != null) {
					setShowMarker(Boolean.valueOf(attrname).booleanValue());
				}
				
				if ((attrname = reader.getAttr("bgStagger")) != null) {
					setBgStagger(Boolean.valueOf(attrname).booleanValue());
				}	
				
				if ((attrname = reader.getAttr("bgColor")) != null) {
					// bgColor is read as an int with its alpha kept, which matches the getRGB
					// value that writeXML stores.
					setBgColor ( new Color(Integer.parseInt(attrname),true));
				}
			} else if ("XAxis".equals(TagName)) { 
				// The axis is replaced by a newly read ValueAxis rather than updated in place.
				xAxis = (ValueAxis)reader.readXMLObject(new ValueAxis());
		    } else if ("YAxis".equals(TagName)) { 
		    	yAxis = (ValueAxis)reader.readXMLObject(new ValueAxis());
		    } 
		}
	}

	/**
	 * 写出
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("Plot");
		
		super.writeXML(writer);
		
		//属性
		writer.startTAG("XYScatterAttr")
		.attr("showLine", showLine)
		.attr("showMarker", showMarker)
        .attr("bgStagger", bgStagger);
        // A null bgColor writes no attribute, so reading the result into a new plot keeps its
        // white default.
        if ( bgColor != null ){
            writer.attr ( "bgColor", bgColor.getRGB());
        }
        writer.end();
        
		//xAxis
		if(xAxis != null){
			writer.startTAG("XAxis");
			xAxis.writeXML(writer);
			writer.end();
		} 
		
		//yAxis
		if(yAxis != null){
			writer.startTAG("YAxis");
			yAxis.writeXML(writer);
			writer.end();
		} 
		
		writer.end();//Plot
	}
	
	/**
	 * 判断两个对象是否相等
	 * @param obj 另一个对象
     * @return   true则相等
     */
	public boolean equals(Object obj) {
		// Only XYScatterPlot instances can be equal; after the base check, the background flag,
		// both flags, both axes and the colour must all match.
		if(!(obj instanceof XYScatterPlot)){
			return false;
		}		
		XYScatterPlot xyscp = (XYScatterPlot)obj;
		 //比较plot的基本属性
        if(!super.equals(xyscp)){
            //plot如果不相等，就没必要进行下面的比较了
            return false;
        }
        
        if(xyscp.getBgStagger() != this.getBgStagger()){
            return false;
        }
        
		if(xyscp.isShowLine() != this.isShowLine()){
            return false;
        } 
		if(xyscp.isShowMarker() != this.isShowMarker()){
            return false;
        }   
        if(!Equals.equals(xyscp.getXAxis(),this.getXAxis())){
            return false;
        }
        if(!Equals.equals(xyscp.getYAxis(),this.getYAxis())){
            return false;
        }
        if(!Equals.equals(xyscp.getBgColor(),this.getBgColor())){
            return false;
        }
		return true;
	}
}
