/*
 * Models one report chart as an optional title, a plot and a flag for client-side JS drawing, on
 * top of the state kept by ChartModule. createGlyph turns these plus ChartData into a ChartGlyph
 * with title, plot and legend glyphs, the legend glyph being built from the plot glyph. switchPlot
 * installs a new plot and carries the legend and info of the current one across. readXML is called
 * once per node and dispatches on child tag names, while writeXML emits ChartAttr, Title and Plot
 * inside one Chart element; clone and equals cover the same fields.
 */
package com.fr.chart;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.glyph.ChartGlyph;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.legend.Legend;
import com.fr.chart.plot.CustomPlot;
import com.fr.chart.plot.MeterPlot;
import com.fr.chart.plot.Plot;
import com.fr.chart.plot.RangePlot;
import com.fr.data.ChartData;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.js.NameJavaScriptGroup;

/**
 * 报表图表
 */
public class Chart extends ChartModule {
    private static final long serialVersionUID = -2818043793300636874L;
    
    public static final String XML_TAG = "Chart";
    private Title title;
    private Plot plot;
    /**
     * Defaults to true; readXML only changes it when a ChartAttr element carries an isJSDraw
     * attribute.
     */
    private boolean isJSDraw = true;

    public Chart() {
		// Leaves the plot null, so a plot must be set or read from XML before createGlyph, which
		// dereferences it.
		this(null);
    }

    public Chart(Plot plot) {
        this.plot = plot;
    }
    

    /**
     * 返回图表标题
     *
     * @return title 标题
     */
    public Title getTitle() {
        return this.title;
    }

    /**
     * 设置图表标题
     *
     * @param title 标题
     */
    public void setTitle(Title title) {
        this.title = title;
    }

    public Plot getPlot() {
        return this.plot;
    }

    public void setPlot(Plot plot) {
        this.plot = plot;
    }
    
    /**
     * 控制是否使用前台JS绘制图表
     * 
     * @param isJSDraw 是否使用JS绘制
     */
    public void setJSDraw(boolean isJSDraw) {
		this.isJSDraw = isJSDraw;
	}
    
    /**
     * 判断图表是否使用前台JS绘制
     * 
     * @return 是否使用JS绘制
     */
    public boolean isJSDraw() {
		return isJSDraw;
	}

    /**
     * 创建图表图元
     *
     * @param data - 图表数据
     * @return ChartGlyph
     */
    public ChartGlyph createGlyph(ChartData data) {
        ChartGlyph glyph = new ChartGlyph();
        glyph.setInfo(this.getInfo());
        glyph.setJSDraw(isJSDraw());

        if(this.title != null){
        	glyph.setTitleGlyph(this.title.createGlyph());
        }
        
        // The plot glyph is built first because the legend glyph is derived from it.
        PlotGlyph plotGlyph = plot.createPlotGlyph(data);
        
        glyph.setPlotGlyph(plotGlyph);
        glyph.setLegendGlyph(plot.createLegendGlyph(plotGlyph));

        return glyph;
    }


    /**
     * 转换图表类型
     *
     * @param plot 现在的plot
     */
    public void switchPlot(Plot plot) {

        Plot currentPlot = this.getPlot();
        // With no current plot the new one is installed unchanged, keeping its own legend and
        // series map.
        if (currentPlot != null) {


            // Range and meter plots get no legend, and leaving a range or meter plot for another
            // type gives a fresh Legend; otherwise the current legend object is shared. For
            // example, bar to meter yields null, meter to pie yields a new Legend, and line to bar
            // keeps the old one.
            if ((plot instanceof RangePlot) || (plot instanceof MeterPlot)) {
                plot.setLegend(null);
            } else if ((currentPlot instanceof RangePlot) || (currentPlot instanceof MeterPlot)) {
                plot.setLegend(new Legend());
            } else {
                plot.setLegend(currentPlot.getLegend());
            }
            plot.setInfo(currentPlot.getInfo());
            
            // Per-series settings are dropped so they do not carry into the new type; a custom
            // plot then gets its two default series entries rebuilt.
            plot.getSeriesCollection().getSeriesAttrMap().clear();
            if(plot instanceof CustomPlot){
            	ChartFactory.createSeriesMap4CustomPlot(plot);
            }
        }

        this.setPlot(plot);
    }


    /**
     * 读入XML
     *
     * @param reader XMLableReader
     */
    public void readXML(XMLableReader reader) {

        super.readXML(reader);
        
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Title".equals(tagName)) {
                this.title = new Title();
                reader.readXMLObject(this.title);
            } else if ("Plot".equals(tagName)) {
                this.plot = (Plot) ReportXMLUtils.readXMLable(reader);
            } else if("NameJavaScriptGroup".equals(tagName) 
            		|| "NameHyperlinks".equals(tagName) 
        			|| "HyperlinkMap".equals(tagName))
            {
            	// All three tag names are read as a NameJavaScriptGroup on the plot, so the Plot
            	// element must already have been read.
            	plot.setHotHyperLink((NameJavaScriptGroup) reader.readXMLObject(new NameJavaScriptGroup()));
            } else if("ChartAttr".equals(tagName)){
            	String value = reader.getAttr("isJSDraw");
            	if(value != null){
            		// Boolean.valueOf yields true only for "true", ignoring case; any other text
            		// sets false.
            		this.setJSDraw(Boolean.valueOf(value));
            	}
            }
        }
    }

    /**
     * 输出XML
     *
     * @param writer XMLPrintWriter
     */
    public void writeXML(XMLPrintWriter writer) {

        // The class attribute stores the runtime class, so subclasses are written under their own
        // class name.
        writer.startTAG(XML_TAG).attr("class", this.getClass().getName());
        super.writeXML(writer);

        writer.startTAG("ChartAttr")
	        .attr("isJSDraw", isJSDraw)	
	        .end();
         
        if (this.title != null) {
        	this.title.writeXML(writer);
        }

        if (this.plot != null) {
            ReportXMLUtils.writeXMLable(writer, this.plot, "Plot");
        }
        
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies references; title and plot are replaced by their own clones so the
        // copy can be edited independently.
        Chart chart = (Chart) super.clone();

        if (this.title != null) {
            chart.title = (Title) this.title.clone();
        }
        if (this.plot != null) {
            chart.plot = (Plot) this.plot.clone();
        }
        return chart;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Chart)) {
            return false;
        }
        Chart another = (Chart) obj;
        if (!super.equals(another)) {
            return false;
        }
        if (!Equals.equals(another.getPlot(), this.getPlot())) {
            return false;
        }
        if (!Equals.equals(another.getTitle(), this.getTitle())) {
            return false;
        }
        if(another.isJSDraw != this.isJSDraw){
        	return false;
        }
        return true;
    }


}
