/*
 * Describes a 3D line chart plot built on CategoryPlot. createPlotGlyph produces a Line3DPlotGlyph
 * and pushes the projection, line thickness and series spacing onto it before the axis setup runs.
 * The axis factory methods return 3D axis glyph types, and createOuterIntsets supplies fixed
 * margins for the 3D view. readXML, writeXML, clone and equals handle the three extra fields on
 * top of the parent's state.
 */
package com.fr.chart.plot;

import com.fr.base.background.ColorBackground;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.glyph.CategoryAxis3DGlyph;
import com.fr.chart.core.glyph.CategoryAxisGlyph;
import com.fr.chart.core.glyph.DateAxis3DGlyph;
import com.fr.chart.core.glyph.Line3DPlotGlyph;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.core.glyph.ValueAxis3DGlyph;
import com.fr.chart.core.glyph.ValueAxisGlyph;
import com.fr.chart.legend.LineMarkerIcon;
import com.fr.chart.math.Plot3D;
import com.fr.chart.math.Projection;
import com.fr.data.ChartData;

import java.awt.Color;
import java.awt.Insets;

/**
 * 3D折线图
 */
public class Line3DPlot extends CategoryPlot implements Plot3D {
	
	private static final long serialVersionUID = -4538377327051227336L;
	
	private Projection projection = new Projection();

    private double seriesIntervalPercent = 0d;//序列间隔百分比
	/**
	 * -1 means the system default. writeXML omits the attribute for that value, so reading back a
	 * file without a deep attribute keeps -1.
	 */
	private int deep = -1;//折线图厚度。-1为系统默认。
	
	public Line3DPlot(){
		// Only the background differs from the parent defaults; projection, spacing and thickness
		// keep their field initialisers.
		setBackground(ColorBackground.getInstance(new Color(171, 222, 239)));
	}
	
    /**
     * 创建plot glyph,用于描述如何绘制plot
     * @param data Category分组数据
     *           
     */
	public PlotGlyph createPlotGlyph(ChartData data){
		Line3DPlotGlyph lineGlyph = new Line3DPlotGlyph();
		
		// lineGlyph's static type is Line3DPlotGlyph, so this call picks the overload below, which
		// adds the 3D values after the parent's install.
		install4PlotGlyph(lineGlyph, data);
		installAxisGlyph(lineGlyph, data);
		
    	return lineGlyph;
	}
	
    /**
     * 安装Glyph
     * @param lineGlyph glyph
     * @param data 数据集
     */
	public void install4PlotGlyph(Line3DPlotGlyph lineGlyph, ChartData data){
		// The parent install runs first, and then projection, thickness and spacing are set on the
		// glyph in addition to the shared category-plot settings.
		super.install4PlotGlyph(lineGlyph, data);
        lineGlyph.setProjection(projection);
        lineGlyph.setDeep(deep);
        lineGlyph.setSeriesIntervalPercent(seriesIntervalPercent);
	}
	
	/**
     * 处理条件
     * @param icon 说明
     * @param seriesIndex 序号
     */
	protected void dealCondition(LineMarkerIcon icon, int seriesIndex){
    	// Only colour conditions are applied to legend icons for this plot type.
    	dealColorCondition(icon, seriesIndex);
    }
	
    /**
     * 创建3D的ValueAxisGlyph、CategoryAxisGlyph
     */
    public ValueAxisGlyph createValueAxisGlyph(){
    	// The 3D axis glyphs wrap the inherited valueAxis and categoryAxis fields, and the date
    	// axis glyph is built on categoryAxis as well.
    	return new ValueAxis3DGlyph(this.valueAxis);
    }

    public CategoryAxisGlyph createCategoryAxisGlyph(){
    	return new CategoryAxis3DGlyph(this.categoryAxis);
    }
    
    public CategoryAxisGlyph createDateAxisGlyph(){
    	return new DateAxis3DGlyph(this.categoryAxis);
    }
    
    /**
     * 设置投影
     * @param proj 投影 
     */
    public void setProjection(Projection proj) {
    	projection = proj;
    }
    
    /**
     * 获得投影
     * @return 投影
     */
    public Projection getProjection() {
    	return projection;
    }
    
    /**
     * 设置折线图厚度
     * @param deep 厚度
     */
    public void setDeep(int deep){
    	this.deep = deep;
    }
    
    /**
     * 得到折线图厚度
     *
     */
    public int getDeep(){
    	return deep;
    }

    /**
     * 设置序列间隔百分比
     * @param seriesIntervalPercent 序列间隔百分比
     */
    public void setSeriesIntervalPercent(double seriesIntervalPercent){
    	this.seriesIntervalPercent = seriesIntervalPercent;
    } 
    
    /**
     * 得到序列间隔百分比
     *
     */
    public double getSeriesIntervalPercent(){
    	return this.seriesIntervalPercent;
    }
    
    /**
     * 3D下plot到坐标系的内部空间
     *
     */
    public Insets createOuterIntsets() {
    	// Fixed margins in Insets order (top 30, left 20, bottom 20, right 50), independent of
    	// data or projection.
    	return new Insets(30, 20, 20, 50);
    }
    
    /**
     * 读取
     * @param reader xml读取流
     */
    public void readXML(XMLableReader reader) {
    	
    	super.readXML(reader);
    	if(reader.isChildNode()) {
    		String tagName = reader.getTagName();
    		// Each call handles one child node. A Projection tag replaces the projection, and a
    		// Line3DAttr tag sets whichever attributes are present while leaving absent ones
    		// unchanged.
    		if ("Projection".equals(tagName)){ // 读取投影信息         	  
    			projection = (Projection) reader.readXMLObject(new Projection());
            }
    		
    		if ("Line3DAttr".equals(tagName)) {  
    			String stmp = reader.getAttr("seriesIntervalPercent"); 
    			if(stmp!=null) {
	    			// A malformed number makes Double.parseDouble or Integer.parseInt throw
	    			// NumberFormatException out of readXML.
	    			seriesIntervalPercent = Double.parseDouble(stmp);
    			} 
    			
    			String str = reader.getAttr("deep");   	   
    			if(str != null){
    				setDeep(Integer.parseInt(str));
    			}
    			
    		}
            
    	}
    }
    
    /**
     * 写出
     * @param writer xml写出流
     */
    public void writeXML(XMLPrintWriter writer) {
    	writer.startTAG("Line3DPlot");
        super.writeXML(writer);
        // Line3DAttr is written before the projection, both nested inside the Line3DPlot tag after
        // the parent content. seriesIntervalPercent is always written.
        writer.startTAG("Line3DAttr"); 
        writer.attr("seriesIntervalPercent", seriesIntervalPercent); 
        if(getDeep() != -1){
        	writer.attr("deep", getDeep());
        }
        writer.end(); 
        if(projection != null){
            projection.writeXML(writer); // 写出投影信息
        }
        
        writer.end();  
    }
    
    /**
     * 克隆
     * @return 克隆后对象
     */
    public Object clone() throws CloneNotSupportedException {
		Line3DPlot line3DPlot = (Line3DPlot)super.clone();
		
		if (projection != null) {
			// The projection is cloned so the copy gets its own instance; deep and
			// seriesIntervalPercent are primitives.
			line3DPlot.projection = (Projection)projection.clone();
		}
		
		return line3DPlot;
	}

    /**
     * 等于
     * @param obj 对象
     * @return 是则返回真
     */
    public boolean equals(Object obj) {
    	if(!(obj instanceof Line3DPlot)) {
    		return false;
    	}
    	
    	Line3DPlot p = (Line3DPlot)obj;
    	
        if(!super.equals(p)) {
            return false;
        }
        
        // Spacing and thickness must match exactly, and only then are the projections compared
        // with Equals.equals.
        if(p.getSeriesIntervalPercent() != getSeriesIntervalPercent()) {
        	return false;
        }
        
        if(p.getDeep() != getDeep()) {
        	return false;
        }
        
        if(!Equals.equals(p.getProjection(), getProjection())) {
        	return false;
        }
        
        return true;
    }
}
