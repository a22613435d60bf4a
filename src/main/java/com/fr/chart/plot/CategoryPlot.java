/*
 * Holds the state shared by plots drawn against one category axis and one value axis: the two
 * axes, stacking, and an optional striped background with its colour. installAxisGlyph turns the
 * axes and a ChartData into axis glyphs. It fills in category labels from the data and a value
 * range from getMinValueFromData and getMaxValueFromData, whose results depend on isStacked and
 * the value axis's percentage flag. The same fields go to XML as a CateAttr element followed by
 * the axes' own elements, and take part in clone, equals and match4GUI. Subclasses such as BarPlot
 * call these versions first and then add their own.
 */
package com.fr.chart.plot;

import com.fr.base.background.IntervalColorBackground;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.CategoryAxis;
import com.fr.chart.axis.ValueAxis;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.glyph.CategoryAxisGlyph;
import com.fr.chart.core.glyph.CategoryPlotGlyph;
import com.fr.chart.core.glyph.DateAxisGlyph;
import com.fr.chart.core.glyph.ValueAxisGlyph;
import com.fr.data.ChartData;

import java.awt.Color;
import java.awt.Insets;

/**
 * All plot belonging to this category use the two axes: CategoryAxis and Value Axis, such as BarPlot and LinePlot.
 */
abstract public class CategoryPlot extends Plot {

    private static final long serialVersionUID = 6344220409249871761L;
    public static final double GAP_BETWEEN_PLOTS = 1;

    // chart category axis
    protected CategoryAxis categoryAxis;

    // chart value axis
    protected ValueAxis valueAxis;

    // chart x, y axis mode: normal or stacked
    protected boolean isStacked = false;

    // if the background is color interval
    protected boolean bgStagger = false;

    protected Color bgColor = Color.white;

    public CategoryPlot() {
        super();
        categoryAxis = new com.fr.chart.axis.CategoryAxis();
        valueAxis = new com.fr.chart.axis.ValueAxis();
    }

    /**
     * install the description information for the CategoryPlotGlypth initial.
     */
    public void install4PlotGlyph(CategoryPlotGlyph cpg, ChartData chData) {
        // Only stacking is added here; the axis glyphs are set up separately by installAxisGlyph.
        super.install4PlotGlyph(cpg, chData);

        cpg.setStacked(isStacked);
    }

    public void installAxisGlyph(CategoryPlotGlyph g, ChartData cData) {
        ValueAxisGlyph vg = createValueAxisGlyph();
        CategoryAxisGlyph cg;
        
        // A date axis glyph is used only when checkDate accepts the data and the category axis is
        // flagged as a date axis. It then takes its min and max from the first two elements
        // returned by getDateRange.
        if (checkDate(cData) && this.categoryAxis.isDateAxis()) {
        	cg = createDateAxisGlyph();
        	double[] d = getDateRange(cData);
            ((DateAxisGlyph)cg).initMinMaxValue(d[0], d[1]);
        } else {
        	cg = createCategoryAxisGlyph();
        }
        // Both glyphs are attached before labels are added, so the labels go into the objects the
        // plot glyph already holds.
        g.setValueAxisGlyph(vg);
        g.setCategoryAxisGlyph(cg);
        int count = cData.getCategoryLabelCount();
        String str = "";
        for (int i = 0 ; i < count; i++) {
            // Null labels become empty strings, so each category index from 0 to count - 1 still
            // adds exactly one label.
            str = cData.getCategoryLabel(i) == null ? "" : String.valueOf(cData.getCategoryLabel(i));
            cg.addCategoryLabel(str);
        }

        // initialize the information about min/max
        vg.initMinMaxValue(this.getMinValueFromData(cData), this.getMaxValueFromData(cData));
        
        // calculate the background of stagger color based on stagger color's establishment
        if (bgStagger) {
        	// The stripes take the value axis's position and the plot's bgColor. When bgStagger is
        	// false, the info background is left untouched.
        	IntervalColorBackground icb = new IntervalColorBackground();
    		icb.setColor(this.getBgColor());
    		icb.setPosition(this.valueAxis.getPosition());
        	g.getInfo().setBackground(icb);
        }
        
        // Called last, once the labels, the value range (widened when min equals max) and any
        // striped background are in place.
        g.axisExtends(cg);
    }

    public ValueAxisGlyph createValueAxisGlyph(){
        return new ValueAxisGlyph(this.valueAxis);
    }

    public CategoryAxisGlyph createCategoryAxisGlyph(){
        return new CategoryAxisGlyph(this.categoryAxis);
    }
    
    public CategoryAxisGlyph createDateAxisGlyph(){
        return new DateAxisGlyph(this.categoryAxis);
    }

    /**
     * Get category axis.
     * @return category axis
     */
    public CategoryAxis getCategoryAxis(){
        return this.categoryAxis;
    }

    /**
     * set category axis.
     * @param ca category axis
     */
    public void setCategoryAxis(CategoryAxis ca) {
        categoryAxis = ca;
    }

    /**
     * Get value axis.
     * @return value axis
     */
    public ValueAxis getValueAxis() {
        return this.valueAxis;
    }

    /**
     * set value axis.
     * @param va value axis
     */
    public void setValueAxis(ValueAxis va){
        this.valueAxis = va;
    }

    /**
     * Judge whether the chart is stacked.
     * @return isStacked
     */
    public boolean isStacked() {
        return isStacked;
    }

    /**
     * Set whether or not the plot should be stacked.
     * @param isStacked whether the plot is stacked
     */
    public void setIsStacked(boolean isStacked) {
        this.isStacked = isStacked;
    }

    /**
     * Set if the background is stagger
     * @param bgStagger whether the background is stagger
     */
	public void setBgStagger(boolean bgStagger) {
		this.bgStagger = bgStagger;
	}

	 /**
     * Judge if the background is stagger
     */
	public boolean getbgStagger() {
		return this.bgStagger;
	}

	/**
     * Set background color for chart.
     * @param bgColor background color
     */
	public void setBgColor(Color bgColor) {
		this.bgColor = bgColor;
	}

	/**
     * Get the background color of Chart.
     * @return background color
     */
	public Color getBgColor() {
		return this.bgColor;
	}

	/**
	 * create outer intsets for plot.
	 * @return outer insets
	 */
	public Insets createOuterIntsets(){
		// Fixed margins in java.awt.Insets order (top, left, bottom, right): 10 on top and 20 on
		// the other three sides.
		return new Insets(10, 20, 20, 20);
	}

    /**
     * Get max value from data.
     * @param cData chart data
     * @return max value from data
     */
    public double getMaxValueFromData(ChartData cData){
        // Starts at 0 and only grows, so the result is never below 0; unstacked data of -4 and -7
        // gives 0.
        double max = 0;
        if (isStacked) {
            // For absolute stacking, only positive values are summed per category, so a category
            // holding 3, -2 and 5 reaches 8.
            if (!valueAxis.isPercentage()) {
                for (int i = 0; i < cData.getCategoryLabelCount(); i++) {
                    double flag = 0;
                    for (int j = 0; j < cData.getSeriesCount(); j++) {
                        Number num = cData.getValueAt(j, i);
                        if (num == null || num.doubleValue() < 0) {
                            continue;
                        }
                        flag += num.doubleValue();
                    }
                    max = flag > max ? flag : max;
                }
            } else {
                double maxPercent = 0;
                for (int i = 0; i < cData.getCategoryLabelCount(); i++) {
                    double sum = 0;
                    double flag = 0;
                    for (int j = 0; j < cData.getSeriesCount(); j++) {
                        Number num = cData.getValueAt(j, i);
                        if (num == null || num.doubleValue() < 0) {
                            continue;
                        }
                        sum += num.doubleValue();
                    }
                    // Here sum is the positive total and flag the total of absolute values, so 3,
                    // -2 and 5 give 8 / 10 = 0.8. max is updated, but the method returns
                    // maxPercent, so the min-equals-max widening below never applies in percentage
                    // mode.
                    max = sum > max ? sum : max;
                    for (int j = 0; j < cData.getSeriesCount(); j++) {
                        Number num = cData.getValueAt(j, i);
                        if (num == null) {
                            continue;
                        }

                        flag += Math.abs(num.doubleValue());
                    }
                    maxPercent = sum / flag > maxPercent ? sum / flag : maxPercent;
                }
                return maxPercent;
            }
        } else {
            for (int i = 0; i < cData.getCategoryLabelCount(); i++) {
                for (int j = 0; j < cData.getSeriesCount(); j++) {
                    Number num = cData.getValueAt(j, i);
                    if (num == null) {
                        continue;
                    }

                    // Unstacked, the result is the largest single value across all series and
                    // categories.
                    max = num.doubleValue() > max ? num.doubleValue() : max;
                }
            }
        }
        // Runs getMinValueFromData, a second full pass over the data. When both ends coincide, for
        // example empty or all-zero data giving 0 and 0, the range becomes 0 to 10 so the axis has
        // a non-zero span.
        if (getMinValueFromData(cData) == max) {
        	max = max + 10;
        }
        return max;
    }
    
    public double getMinValueFromData(ChartData cData){
        // Mirrors getMaxValueFromData from the negative side; it starts at 0 and only shrinks, so
        // the result is never above 0.
        double min = 0;
        if (isStacked) {
            if (!valueAxis.isPercentage()) {
                for (int i = 0; i < cData.getCategoryLabelCount(); i++) {
                    double flag = 0;
                    for (int j = 0; j < cData.getSeriesCount(); j++) {
                        Number num = cData.getValueAt(j, i);
                        // Only negative and zero values are summed, giving the downward stack
                        // depth; 3, -2 and 5 give -2.
                        if (num == null || num.doubleValue() > 0) {
                            continue;
                        }
                        flag += num.doubleValue();
                    }
                    min = flag < min ? flag : min;
                }
            } else {
                double minPercent = 0;
                for (int i = 0; i < cData.getCategoryLabelCount(); i++) {
                    double sum = 0;
                    double flag = 0;
                    for (int j = 0; j < cData.getSeriesCount(); j++) {
                        Number num = cData.getValueAt(j, i);
                        if (num == null || num.doubleValue() > 0) {
                            continue;
                        }
                        sum += num.doubleValue();
                    }
                    min = sum < min ? sum : min;
                    for (int j = 0; j < cData.getSeriesCount(); j++) {
                        Number num = cData.getValueAt(j, i);
                        if (num == null) {
                            continue;
                        }

                        flag += Math.abs(num.doubleValue());
                    }
                    minPercent = sum / flag < minPercent ? sum / flag : minPercent;
                }
                // The absolute minimum collected in min is overwritten, so the result is the
                // negative share: -2 / 10 = -0.2 for the same example.
                min = minPercent;
            }
        } else {
            for (int i = 0; i < cData.getCategoryLabelCount(); i++) {
                for (int j = 0; j < cData.getSeriesCount(); j++) {
                    Number num = cData.getValueAt(j, i);
                    if (num == null) {
                        continue;
                    }

                    min = num.doubleValue() < min ? num.doubleValue() : min;
                }
            }
        }
        return min;
    }

    /**
     * Check to see if the parameter is the same type, and both have relatively
     * same attribute settings.
     *
     * @param p the plot object to be checked.
     * @return Boolean the checking result.
     */
    public boolean match4GUI(Plot p) {
    // Besides Plot's checks, the other plot must agree on stacking and on its value axis's
    // percentage flag; a plot that is not a CategoryPlot never matches.
    if (p instanceof CategoryPlot) {

    	boolean oldPercentage = ((CategoryPlot)p).getValueAxis().isPercentage();
    	
        return super.match4GUI(p) &&
               this.isStacked == ((CategoryPlot)p).isStacked &&
               this.getValueAxis().isPercentage() == oldPercentage;
    }else {
        return false;
    }
    }
    
    /**
     * Readxml.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // CateAttr carries the scalar settings, while the axis elements replace whole axis
        // objects.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("CateAttr".equals(tagName)) {
                String isStacked;
                if ((isStacked = reader.getAttr("isStacked")) != null) {
                    setIsStacked(Boolean.valueOf(isStacked).booleanValue());
                }
                String bgStagger;
                if ((bgStagger = reader.getAttr("bgStagger")) != null) {
                    setBgStagger(Boolean.valueOf(bgStagger).booleanValue());
                }
                String color = null;
                if ((color = reader.getAttr("bgColor")) != null){
                	// The colour is stored as the int from getRGB, and the true flag keeps its
                	// alpha bits, so translucent colours survive the round trip. A non-integer
                	// string makes parseInt throw NumberFormatException.
                	Color bgColor = new Color(Integer.parseInt(color), true);
                	this.setBgColor(bgColor);
                }
                String percentage;
                if ((percentage = reader.getAttr("percentage")) != null) {
                    // The percentage flag lives on the value axis, not on this plot. writeXML does
                    // not emit it in CateAttr, so it is set only when the input carries it.
                    getValueAxis().setPercentage(Boolean.valueOf(percentage).booleanValue());
                }

            } else if (tagName.equals("CategoryAxis") || tagName.equals("ValueAxis") || tagName.equals("Axis") || tagName.equals("DateAxis")) {
                String className = reader.getAttr("class");
                if (className != null) {
                    // The axis kind is chosen by the suffix of the class attribute, not by the tag
                    // name. A class ending in neither suffix, or a missing class, leaves both axes
                    // unchanged.
                    if (className.endsWith(".CategoryAxis")) {
                        categoryAxis = (CategoryAxis)reader.readXMLObject(new CategoryAxis());
                    }
                    if (className.endsWith(".ValueAxis")) {
                    	// The value axis is replaced by a new object, so the percentage flag held
                    	// before is saved and, if true, set again on the new axis. A false flag
                    	// leaves whatever the read axis holds.
                    	boolean percentage = valueAxis.isPercentage();
                        valueAxis = (ValueAxis)reader.readXMLObject(new ValueAxis());
                        if (percentage) {
                        	valueAxis.setPercentage(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Writexml.
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("CateAttr")
                .attr("isStacked", isStacked)
                .attr("bgStagger", bgStagger);
        
        if (bgColor != null){
        	// Written as the ARGB int that readXML parses back with alpha.
        	writer.attr("bgColor", this.getBgColor().getRGB());
        }
        writer.end();

        // Axes are written after CateAttr is closed, and a null axis is skipped.
        if (categoryAxis != null) {
            categoryAxis.writeXML(writer);
        }

        if (valueAxis != null) {
            valueAxis.writeXML(writer);
        }
    }

    /**
     * Clone.
     */
    public Object clone() throws CloneNotSupportedException {
        // Each axis is replaced by its own clone() result so the copy does not keep the original's
        // axis references; a null axis stays null.
        CategoryPlot cp = (CategoryPlot)super.clone();

        if (categoryAxis != null) {
            cp.categoryAxis = (CategoryAxis)categoryAxis.clone();
        }

        if (valueAxis != null) {
            cp.valueAxis = (ValueAxis)valueAxis.clone();
        }

        return cp;
    }

    public boolean equals(Object obj){
        if(!(obj instanceof CategoryPlot)){
            return false;
        }

        CategoryPlot cp = (CategoryPlot)obj;

        if(!super.equals(cp)){
            return false;
        }
        
        // Unlike match4GUI, equality also requires the same stripe flag, background colour and
        // both axes.
        if(cp.getbgStagger() != this.getbgStagger()){
        	return false;
        }

        if(cp.isStacked() != this.isStacked()){
            return false;
        }

        if(!Equals.equals(cp.getBgColor(), this.getBgColor())){
        	return false;
        }
        
        if(!Equals.equals(cp.getCategoryAxis(), this.getCategoryAxis())){
            return false;
        }

        if(!Equals.equals(cp.valueAxis, this.valueAxis)){
            return false;
        }

        return true;
    }
}
