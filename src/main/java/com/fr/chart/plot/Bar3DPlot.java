/*
 * Holds a 3D bar chart's isCubic3D and isCascade flags, series interval percent, depth, projection
 * and horizontal orientation on top of BarPlot's settings. createPlotGlyph builds a
 * Bar3DPlotGlyph, installs the base plot settings and all six values into it, then calls
 * installAxisGlyph. readXML and writeXML store the values as an Attr3D child and a Projection
 * child inside a Plot element, and clone and equals cover the same fields.
 */
package com.fr.chart.plot;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.glyph.Bar3DPlotGlyph;
import com.fr.chart.core.glyph.CategoryAxis3DGlyph;
import com.fr.chart.core.glyph.CategoryAxisGlyph;
import com.fr.chart.core.glyph.DateAxis3DGlyph;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.core.glyph.ValueAxis3DGlyph;
import com.fr.chart.core.glyph.ValueAxisGlyph;
import com.fr.chart.math.Plot3D;
import com.fr.chart.math.Projection;
import com.fr.data.ChartData;

import java.awt.Insets;

public class Bar3DPlot extends BarPlot implements Plot3D {
    private static final long serialVersionUID = 3019714978415207642L;
    private boolean isCubic3D = true;
    private boolean isCascade = true;// 阶梯图
    /**
     * Defaults to 0 here, whereas Area3DPlot defaults to 1.0.
     */
    private double seriesIntervalPercent = 0;

    private int deep = -1; // -1: not set, not written to XML

    private Projection projection = new Projection();
    private boolean horizontalDrawBar = false;


    public void setIsCascade(boolean isCascade) {
        this.isCascade = isCascade;
    }

    public boolean isCascade() {
        return isCascade;
    }


    public void setSeriesIntervalPercent(double seriesIntervalPercent) {
        this.seriesIntervalPercent = seriesIntervalPercent;
    }

    public double getSeriesIntervalPercent() {
        return this.seriesIntervalPercent;
    }


    public void setIsCubic3D(boolean isCubic3D) {
        this.isCubic3D = isCubic3D;
    }

    public boolean isCubic3D() {
        return isCubic3D;
    }

    /**
     * 设置透视图类
     *
     * @param projection 透视图类
     */
    public void setProjection(Projection projection) {
        this.projection = projection;
    }

    /**
     * 返回透视图类
     *
     * @return 透视图类
     */
    public Projection getProjection() {
        return projection;
    }

    /**
     * 设置水平放置柱状图
     *
     * @param horizontalDrawBar 水平放置柱状图
     */
    public void setHorizontalDrawBar(boolean horizontalDrawBar) {
        this.horizontalDrawBar = horizontalDrawBar;
    }

    /**
     * 是否水平放置柱状图
     *
     * @return 是否水平放置柱状图
     */
    public boolean isHorizontalDrawBar() {
        return horizontalDrawBar;
    }

    public void setDeep(int deep) {
        this.deep = deep;
    }

    public int getDeep() {
        return this.deep;
    }

    public Insets createOuterIntsets() {
        // A new Insets is built on each call, so callers may change it freely; the order is top
        // 10, left 10, bottom 20, right 0.
        Insets ins = new Insets(10, 10, 20, 0);
        return ins;
    }

    public PlotGlyph createPlotGlyph(ChartData data) {
        Bar3DPlotGlyph barplot = new Bar3DPlotGlyph();

        install4PlotGlyph(barplot, data);
        installAxisGlyph(barplot, data);

        return barplot;
    }

    public void install4PlotGlyph(Bar3DPlotGlyph plotGlyph, ChartData data) {
        super.install4PlotGlyph(plotGlyph, data);
        plotGlyph.setDeep(deep);
        plotGlyph.setCascade(isCascade);
        plotGlyph.setCubic3D(isCubic3D);
        // The glyph gets this plot's own Projection instance, not a copy.
        plotGlyph.setProjection(projection);
        plotGlyph.setHorizontalDrawBar(horizontalDrawBar);
        plotGlyph.setSeriesIntervalPercent(seriesIntervalPercent);
    }

    public ValueAxisGlyph createValueAxisGlyph() {
        // The three factory methods wrap the inherited axes in 3D glyph variants; the value and
        // date glyphs are the same classes Area3DPlot uses.
        return new ValueAxis3DGlyph(valueAxis);
    }

    public CategoryAxisGlyph createCategoryAxisGlyph() {
        return new CategoryAxis3DGlyph(categoryAxis);
    }
    
    public CategoryAxisGlyph createDateAxisGlyph(){
    	return new DateAxis3DGlyph(categoryAxis);
    }

    /**
     * Reads the xml.
     *
     * @param reader the xml reader.
     */
    public void readXML(XMLableReader reader) {
        // The parent reads first; this method handles only Attr3D and Projection children and
        // ignores other tags.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            String attrValue;
            if (("Attr3D").equals(tagName)) {
                // Boolean.valueOf yields true only for the text true in any case, so any other
                // value, such as yes, reads as false.
                if ((attrValue = reader.getAttr("horizontalDrawBar")) != null) {
                    this.horizontalDrawBar = Boolean.valueOf(attrValue);
                }
                if ((attrValue = reader.getAttr("isCubic3D")) != null) {
                    this.setIsCubic3D(Boolean.valueOf(attrValue));
                }
                if ((attrValue = reader.getAttr("isCascade")) != null) {
                    this.setIsCascade(Boolean.valueOf(attrValue));
                }
                // Double.valueOf and Integer.parseInt throw NumberFormatException on non-numeric
                // text; absent attributes keep their current values, so deep stays -1.
                if ((attrValue = reader.getAttr("seriesIntervalPercent")) != null) {
                    this.setSeriesIntervalPercent(Double.valueOf(attrValue));
                }
                if ((attrValue = reader.getAttr("deep")) != null) {
                    this.setDeep(Integer.parseInt(attrValue));
                }
            } else if (Projection.XML_TAG.equals(tagName)) {
                // A new Projection starts from defaults, so attributes absent from the element
                // take Projection's defaults rather than the previous values.
                this.setProjection((Projection) reader.readXMLObject(new Projection()));
            }
        }
    }

    /**
     * Writes the xml.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Plot");
        super.writeXML(writer);
        // The four Attr3D values are always written, so reading them back restores each one; only
        // deep is conditional.
        writer.startTAG("Attr3D").attr("horizontalDrawBar", this.horizontalDrawBar).attr("isCubic3D", this.isCubic3D)
                .attr("isCascade", this.isCascade).attr("seriesIntervalPercent", this.seriesIntervalPercent);
        if (this.deep != -1) {
            writer.attr("deep", this.deep);
        }
        writer.end();
        // The projection is written after Attr3D closes, as a sibling inside Plot; the final end()
        // closes Plot.
        if (getProjection() != null) {
            getProjection().writeXML(writer);
        }
        writer.end();
    }


    /**
     * 克隆
     */
    public Object clone() throws CloneNotSupportedException {
        Bar3DPlot plot = (Bar3DPlot) super.clone();
        // Cloning the Projection keeps the copy's projection separate from this plot's; the other
        // fields are primitives copied by super.clone.
        if (projection != null) {
            plot.projection = (Projection) projection.clone();
        }

        return plot;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Bar3DPlot)) {
            return false;
        }

        Bar3DPlot plot = (Bar3DPlot) obj;
        if (!super.equals(plot)) {
            return false;
        }
        // Every field this class adds must match after the parent's own comparison;
        // seriesIntervalPercent uses exact double equality.
        if (plot.horizontalDrawBar != this.horizontalDrawBar)
            return false;
        if ((plot.isCascade() == this.isCascade()) == false)
            return false;
        if ((plot.isCubic3D() == this.isCubic3D()) == false)
            return false;
        if ((plot.getDeep() == this.getDeep()) == false)
            return false;
        if ((plot.getSeriesIntervalPercent() == this.getSeriesIntervalPercent()) == false)
            return false;
        if (!Equals.equals(plot.getProjection(), this.getProjection()))
            return false;
        return true;
    }


}
