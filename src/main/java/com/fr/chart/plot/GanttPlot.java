/*
 * Configures a Gantt chart plot with two axes: a category axis for row labels, and a date axis
 * flagged with setDateAxis(true). createPlotGlyph turns chart data into a GanttPlotGlyph that
 * carries both axis glyphs. The date axis range comes from scanning data values with
 * getMinValueFromData and getMaxValueFromData. createLegendItems adds up to four legend entries,
 * depending on the series count. writeXML and readXML persist both axes inside a GanttPlot tag,
 * clone copies each axis, and equals compares the axes and the current day.
 */
package com.fr.chart.plot;

import com.fr.base.Inter;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.CategoryAxis;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.glyph.CategoryAxisGlyph;
import com.fr.chart.core.glyph.DateAxisGlyph;
import com.fr.chart.core.glyph.GanttPlotGlyph;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.legend.LegendItem;
import com.fr.chart.legend.LineMarkerIcon;
import com.fr.chart.marker.SquareFilledMarker;
import com.fr.chart.marker.TriangleFilledMarker;
import com.fr.data.ChartData;

import java.awt.Color;
import java.util.Date;

/**
 * 甘特主IPlot类
 *
 */
public class GanttPlot extends Plot{

	/**
	 * 序列化ID
	 */
	private static final long serialVersionUID = 3888739478450011607L;
	//xml标签
	public static final String XML_TAG = "GanttPlot";
	
	private CategoryAxis categoryAxis = new CategoryAxis();//分类轴
	private CategoryAxis dateAxis = new CategoryAxis();//时间轴
	/**
	 * Null by default; besides the accessors below, it is read only by equals.
	 */
	private Date currentDay = null; //设置显示当前日期竖线
	
	public GanttPlot(){
		// The category axis gets position 2 and the date axis position 1. Both axes and the plot
		// border share the same light grey colour and style 1.
		getCategoryAxis().setPosition(2);
		
		getCategoryAxis().setMainGridColor(new Color(237,237,237));
		getCategoryAxis().setMainGridStyle(1);
		
		getDateAxis().setMainGridColor(new Color(237,237,237));
		getDateAxis().setMainGridStyle(1);
		getDateAxis().setMainType(1);
		getDateAxis().setDateAxis(true);
		getDateAxis().setPosition(1);
		
		setBorderColor(new Color(237,237,237));
		setBorderStyle(1);
	}
	
	public void setDateAxis(CategoryAxis dateAxis){
		this.dateAxis = dateAxis;
	}
	
	public CategoryAxis getDateAxis(){
		return this.dateAxis;
	}
	
	/**
	 * 设置坐标轴
	 * @param axis 坐标轴
	 */
	public void setCategoryAxis(CategoryAxis axis){
		this.categoryAxis = axis;
	}
	
	/**
	 * 返回坐标轴
	 * @return 坐标轴
	 */
	public CategoryAxis getCategoryAxis(){
		return this.categoryAxis;
	}

	/**
	 * 创建IPlot生成器
	 * @param categoryData 图表分组项
	 * @return 生成器对象
	 */
	public PlotGlyph createPlotGlyph(ChartData categoryData) {
		GanttPlotGlyph ganttPlot = new GanttPlotGlyph();
		
		// Common plot settings are installed before the axes, and installAxisGlyph then attaches
		// both axis glyphs to this same glyph instance.
		install4PlotGlyph(ganttPlot, categoryData);
		installAxisGlyph(ganttPlot, categoryData);
		
		return ganttPlot;
	}
	
	public void installAxisGlyph(GanttPlotGlyph ganttPlot, ChartData categoryData){
		CategoryAxisGlyph categoryAxisGlyph = new CategoryAxisGlyph(getCategoryAxis());
		ganttPlot.setCategoryAxisGlyph(categoryAxisGlyph);
		int labelCount = categoryData.getCategoryLabelCount();
		for(int i = 0; i < labelCount; i++){
			// Each category label becomes one row label. A null label is replaced by an empty
			// string, so the label count still matches the category count.
			categoryAxisGlyph.addCategoryLabel(categoryData.getCategoryLabel(i) == null ? "" : categoryData.getCategoryLabel(i));
		}
		categoryAxisGlyph.setGantt(true);
		
		DateAxisGlyph dateAxisGlyph = new DateAxisGlyph(getDateAxis());
		
		ganttPlot.setDateAxisGlyph(dateAxisGlyph);
		
		// getMaxValueFromData calls getMinValueFromData itself, so the minimum is scanned twice
		// here before the pair sets the date axis range.
		double minValue = getMinValueFromData(categoryData);
		double maxValue = getMaxValueFromData(categoryData);
		
		dateAxisGlyph.initMinMaxValue(minValue, maxValue);
	}
	
	/**
	 * 返回中所有数据中的最大值
	 * @param categoryData 图表分组项
	 * @return 最大值
	 */
	public double getMaxValueFromData(ChartData categoryData){
		double maxValue = 0;
		
		int count = categoryData.getSeriesCount();
		// With exactly five series the fifth is left out; with any other count every series is
		// scanned, e.g. four series scan indices 0 to 3.
		if(count == 5){//当有5个值的时候，不要最后面一个值
			count --;
		}
		int categoryNum = categoryData.getCategoryLabelCount();
		for(int categoryIndex = 0; categoryIndex < categoryNum; categoryIndex++){
			for(int i = 0; i < count; i++){
				Number num = categoryData.getValueAt(i, categoryIndex);
				if(num == null){
					continue;
				}
				// Only the value at series 0, category 0 seeds the maximum; every later non-null
				// value replaces it only when larger.
				if(categoryIndex == 0 && i == 0){
					maxValue = num.doubleValue();
				}else{
					maxValue = num.doubleValue() > maxValue ? num.doubleValue() : maxValue;
				}
			}
		}
		
		
		// Equal bounds would give a zero-width range, so 10 is added: if every value is 100, min
		// is 100 and max becomes 110.
		if(maxValue == getMinValueFromData(categoryData)){//当最大值和最小值相等时
			maxValue += 10;//在最大值上加上10，增加宽度
		}
		
		return maxValue;
	}
	
	/**
	 * 返回中所有数据中的最小值
	 * @param categoryData 图表分组项
	 * @return 最小值
	 */
	public double getMinValueFromData(ChartData categoryData){
		// Stays 0 when there are no categories or every value is null, because the first flag
		// never clears.
		double minValue = 0;
		boolean first = true;
		
		int categoryNum = categoryData.getCategoryLabelCount();
		for(int categoryIndex = 0; categoryIndex < categoryNum; categoryIndex++){
			// The last series is always skipped here, while the maximum skips it only at a count
			// of five; with four series this scans indices 0 to 2 and the maximum scans 0 to 3.
			for(int i = 0; i < categoryData.getSeriesCount() - 1; i++){
				Number num = categoryData.getValueAt(i, categoryIndex);
				if(num == null){
					continue;
				}
				if(first){
					minValue = num.doubleValue();
					first = false;
				}else{
					minValue = num.doubleValue() < minValue ? num.doubleValue() : minValue;
				}
			}
		}
		
		return minValue;
	}
	
	/**
	 * 创建说明
	 * @param glyph IPlotGlyph对象
	 * @return 说明项
	 */
	public LegendItem[] createLegendItems(PlotGlyph glyph){
		int seriesSize = glyph.getSeriesSize();
		// The array has one slot fewer than the series count. A count of 1 returns an empty array.
		// A count of 0 also returns an empty array.
		LegendItem[] items = new LegendItem[Math.max(seriesSize - 1, 0)];
		if(seriesSize <= 1){
			return items;
		}else{
			// Entries are filled in a fixed order: plan time, real start, real end, progress.
			// Filling stops once the series count is used up, so five series give all four
			// entries.
			items[0] = new LegendItem(Inter.getLocText("ChartF-Gantt-PlanTime"));
			items[0].setLineMarkerIcon(new LineMarkerIcon(new Color(200, 199, 199), 0, new SquareFilledMarker()));
		}
			
		if(seriesSize <= 2){
			return items;
		}else{
			items[1] = new LegendItem(Inter.getLocText("ChartF-Gantt-RealStart"));
			items[1].setLineMarkerIcon(new LineMarkerIcon(new Color(113, 70, 22), 0, new TriangleFilledMarker()));
		}
		
		if(seriesSize <= 3){
			return items;
		}else{
			items[2] = new LegendItem(Inter.getLocText("ChartF-Gantt-RealEndTime"));
			items[2].setLineMarkerIcon(new LineMarkerIcon(new Color(122, 190, 108), 0, new TriangleFilledMarker()));
		}
		
		if(seriesSize <= 4){
			return items;
		}else{
			items[3] = new LegendItem(Inter.getLocText("ChartF-Gantt-Progress"));
			items[3].setLineMarkerIcon(new LineMarkerIcon(new Color(0, 107, 172), 0, new SquareFilledMarker()));
		}
		
		
		
		return items;
	}
	
	public void setCurrentDay(Date currentDay) {
		this.currentDay = currentDay;
	}
	
	public Date getCurrentDay(){
		return this.currentDay;
	}
	
    /**
     * 写入xml.
     * @param writer xml的writer接口
     */
    public void writeXML(XMLPrintWriter writer) {
    	writer.startTAG(XML_TAG);
    	// Parent plot content is written inside the GanttPlot tag before the axes, and a null axis
    	// is simply omitted.
    	super.writeXML(writer);
        if(this.categoryAxis != null) {
        	this.categoryAxis.writeXML(writer);
        }
        
        if(this.dateAxis != null){
        	this.dateAxis.writeXML(writer);
        }
        
        writer.end();
	}
    
    /**
     * 读取xml.
     * @param reader xml的reader接口
     */
    public void readXML(XMLableReader reader) {
    	super.readXML(reader);
    	// Handles one child node per call: a CategoryAxis or DateAxis tag replaces the matching
    	// field with a freshly read CategoryAxis.
    	if(reader.isChildNode()) {
    		String tagName = reader.getTagName();
    		if (tagName.equals("CategoryAxis")){    	  
    	       	this.categoryAxis = (CategoryAxis) reader.readXMLObject(new CategoryAxis());
    	    }
    		if (tagName.equals("DateAxis")){
    			this.dateAxis = (CategoryAxis) reader.readXMLObject(new CategoryAxis());
    		}
    	}
    	
    }
    
    /**
     * 克隆方法
     * @return 克隆的对象
     */
    public Object clone() throws CloneNotSupportedException{
    	// Each axis is cloned so that changes to the copy's axes do not reach this plot.
    	GanttPlot gp = (GanttPlot) super.clone();
    	if(this.getDateAxis() != null){
    		gp.setDateAxis((CategoryAxis)this.dateAxis.clone());
    	}
    	
    	if(this.categoryAxis != null){
    		gp.categoryAxis = (CategoryAxis) this.categoryAxis.clone();
    	}
    	return gp;
    }

    /**
     * 判断是否相等
     * @param object 另一个甘特图对象
     * @return 若相等则返回true,否则返回false
     */
    public boolean equals(Object object){
    	if(! (object instanceof GanttPlot)){
    		return false;
    	}
    	
    	GanttPlot ganttPlot =(GanttPlot) object;
    	if(!super.equals(ganttPlot)){
    		return false;
    	}
    	
    	// Both axes and the current day are compared only after the parent state matches, and any
    	// mismatch returns false.
    	if(!Equals.equals(ganttPlot.getCategoryAxis(),this.getCategoryAxis())){
    		return false;
    	}
    	
    	if(!Equals.equals(ganttPlot.getDateAxis(),this.getDateAxis())){
    		return false;
    	}
    	if(!Equals.equals(ganttPlot.currentDay,this.currentDay)){
    		return false;
    	}
    	return true;
    }
}
