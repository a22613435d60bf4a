/*
 * Adds bar settings (orientation, series overlap fraction and category interval fraction) on top
 * of the category plot and carries them to a BarPlotGlyph, to a BarAttr XML element, and into
 * equality. Setting the orientation also repositions the category and value axes inherited from
 * CategoryPlot, so those axes must exist when it is called. Each override runs the CategoryPlot
 * version first and then handles the bar-specific part.
 */
package com.fr.chart.plot;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.core.glyph.BarPlotGlyph;
import com.fr.data.ChartData;

abstract public class BarPlot extends CategoryPlot {

    private static final long serialVersionUID = 6388999613764540798L;
    protected boolean isHorizontal = false;
    protected double seriesOverlapPercent = -0.15;
    protected double categoryIntervalPercent = 1;

    /**
     * Category-plot setup runs first, then the three bar values are copied onto the glyph, so
     * later changes to this plot do not reach a glyph that is already installed.
     */
    public void install4PlotGlyph(BarPlotGlyph pbg, ChartData cd){
        super.install4PlotGlyph(pbg, cd);
        pbg.setIsHorizontal(isHorizontal);
        pbg.setSeriesOverlapPercent(seriesOverlapPercent);
        pbg.setCategoryIntervalPercent(categoryIntervalPercent);
    }

    /**
     * Set horizontal.
     * @param isHorizontal is horizontal
     */
    public void setIsHorizontal(boolean isHorizontal){
        this.isHorizontal = isHorizontal;
        // The two axes swap positions 2 and 3 between the orientations, so both axes must be
        // non-null. The constructor creates them, but setCategoryAxis or setValueAxis can replace
        // them.
        if (isHorizontal) {
            this.categoryAxis.setPosition(2);
            this.valueAxis.setPosition(3);
        } else {
            this.categoryAxis.setPosition(3);
            this.valueAxis.setPosition(2);
        }
    }

    /**
     * Get horizontal.
     * @return is horizontal
     */
    public boolean isHorizontal() {
        return isHorizontal;
    }

    /**
     * Set series overlap percent.
     * @param seriesOverlapPercent series overlap percent
     */
    public void setSeriesOverlapPercent(double seriesOverlapPercent) {
        this.seriesOverlapPercent = seriesOverlapPercent;
    }

    public double getSeriesOverlapPercent(){
        return this.seriesOverlapPercent;
    }

    /**
     * Set category interval percent.
     * @param categoryIntervalPercent category interval percent
     */
    public void setCategoryIntervalPercent(double categoryIntervalPercent) {
        this.categoryIntervalPercent = categoryIntervalPercent;
    }

    /**
     * Get category interval percent.
     * @return category interval percent
     */
    public double getCategoryIntervalPercent() {
        return categoryIntervalPercent;
    }

    /**
     * Check to see if the parameter is the same type, and both have relatively
     * same attribute settings.
     *
     * @param p The plot object to be checked.
     * @return Boolean the checking result.
     */
    public boolean match4GUI(Plot p) {
        // Overlap and interval are not compared, so two bar plots that differ only in those still
        // match.
        return super.match4GUI(p) && this.isHorizontal == ((BarPlot)p).isHorizontal;
    }

    /**
     * Readxml.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Attributes missing from BarAttr leave the current values as they are. Boolean.valueOf
        // turns anything but a case-insensitive "true" into false, and a non-numeric overlap or
        // interval makes Double.parseDouble throw NumberFormatException.
        if (reader.isChildNode() && "BarAttr".equals(reader.getTagName())) {
            String isHorizontal;
            if ((isHorizontal = reader.getAttr("isHorizontal")) != null) {
                // The setter is used instead of the field so that the axis positions follow the
                // orientation read from XML.
                setIsHorizontal(Boolean.valueOf(isHorizontal).booleanValue());
            }
            String overlap;
            if ((overlap = reader.getAttr("overlap")) != null) {
                setSeriesOverlapPercent(Double.parseDouble(overlap));
            }
            String interval;
            if ((interval = reader.getAttr("interval")) != null){
                setCategoryIntervalPercent(Double.parseDouble(interval));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("BarAttr")
                .attr("isHorizontal", isHorizontal)
                .attr("overlap", seriesOverlapPercent)
                .attr("interval", categoryIntervalPercent)
                .end();
    }

    public boolean equals(Object obj){
        if(!(obj instanceof BarPlot)){
            return false;
        }
        BarPlot bp = (BarPlot)obj;

        if(!super.equals(bp)) {
            return false;
        }

        // Doubles are compared with !=, so they must match exactly; 0.1 against 0.1000001 makes
        // the plots unequal.
        if(bp.getCategoryIntervalPercent() != this.getCategoryIntervalPercent()){
            return false;
        }

        if(bp.getSeriesOverlapPercent() != this.getSeriesOverlapPercent()){
            return false;
        }

        if(bp.isHorizontal() != this.isHorizontal()){
            return false;
        }

        return true;
    }
}
