/*
 * Builds preconfigured Chart prototypes for every supported plot type. allChartNames holds twelve
 * localized category names and allChartTypes holds twelve matching rows of variants, so row i of
 * the table belongs to name i. Both arrays are filled when the class is first loaded, which runs
 * Inter.getLocText and every create method at that point. Most create methods follow one pattern:
 * build the plot, set its stacking or display flags, give the value axis a "0" or "0%"
 * DecimalFormat, give the legend a rounded gray border, and wrap the plot in a new Chart.
 * createSeriesMap4CustomPlot is shared with Chart.switchPlot, so switched and newly created custom
 * plots get the same series map.
 */
package com.fr.chart;

import com.fr.base.Inter;
import com.fr.chart.axis.SeriesAttrAlpha;
import com.fr.chart.axis.SeriesAttrLine;
import com.fr.chart.core.ChartCoreConstants;
import com.fr.chart.legend.Legend;
import com.fr.chart.plot.Area3DPlot;
import com.fr.chart.plot.AreaPlot;
import com.fr.chart.plot.Bar2DPlot;
import com.fr.chart.plot.Bar3DPlot;
import com.fr.chart.plot.CustomAttr;
import com.fr.chart.plot.CustomPlot;
import com.fr.chart.plot.GanttPlot;
import com.fr.chart.plot.Line3DPlot;
import com.fr.chart.plot.LinePlot;
import com.fr.chart.plot.MeterPlot;
import com.fr.chart.plot.Pie3DPlot;
import com.fr.chart.plot.PiePlot;
import com.fr.chart.plot.Plot;
import com.fr.chart.plot.RadarPlot;
import com.fr.chart.plot.RangePlot;
import com.fr.chart.plot.SeriesAttr;
import com.fr.chart.plot.SeriesCollection;
import com.fr.chart.plot.StockPlot;
import com.fr.chart.plot.XYScatterPlot;

import java.awt.Color;
import java.text.DecimalFormat;

/**
 * 生成图表工厂
 */
public abstract class ChartFactory {

    //chart名字
    public static String[] allChartNames = new String[]{
            Inter.getLocText("ChartF-Column"),
            Inter.getLocText("ChartF-Line"),
            Inter.getLocText("ChartF-Bar"),
            Inter.getLocText("ChartF-Pie"),
            Inter.getLocText("ChartF-Area"),
            Inter.getLocText("ChartF-XYScatter"),
            Inter.getLocText("ChartF-Radar"),
            Inter.getLocText("ChartF-Stock"),
            Inter.getLocText("ChartF-Meter"),
            Inter.getLocText("ChartF-Range_Chart"),
            Inter.getLocText("ChartF-Comb_Chart"),
            Inter.getLocText("ChartF-Gantt")
    };

    //所有图表
    public static Chart[][] allChartTypes = new Chart[][]{
            {   // column
                    ChartFactory.createBar2DChart(false, false, false),
                    ChartFactory.createBar2DChart(false, true, false),
                    ChartFactory.createBar2DChart(false, true, true),
                    ChartFactory.createBar3DChart(false, false, false, false),
                    ChartFactory.createBar3DChart(false, false, false, true),
                    ChartFactory.createBar3DChart(false, true, false, false),
                    ChartFactory.createBar3DChart(false, true, true, false)
            },
            {   // line
                    ChartFactory.createLineChart(false, false, false),
                    ChartFactory.createLineChart(true, false, false),
                    ChartFactory.createLineChart(true, false, true),
                    ChartFactory.createLineChart(false, true, false),
                    ChartFactory.createLineChart(true, true, false),
                    ChartFactory.createLineChart(true, true, true),
                    ChartFactory.createLine3DChart()
            },
            {   //  bar
                    ChartFactory.createBar2DChart(true, false, false),
                    ChartFactory.createBar2DChart(true, true, false),
                    ChartFactory.createBar2DChart(true, true, true),
                    ChartFactory.createBar3DChart(true, false, false, false),
                    ChartFactory.createBar3DChart(true, false, false, true),
                    ChartFactory.createBar3DChart(true, true, false, false),
                    ChartFactory.createBar3DChart(true, true, true, false)
            },

            {   //pie 0,1,2,3
                    ChartFactory.createPieChart(0),
                    ChartFactory.createPieChart(6),
                    ChartFactory.createPie3DChart(0),
                    ChartFactory.createPie3DChart(15)
            },


            {
                    ChartFactory.createAreaChart(false, false),
                    ChartFactory.createAreaChart(true, false),
                    ChartFactory.createAreaChart(true, true),
                    ChartFactory.createArea3DChart(false, false),
                    ChartFactory.createArea3DChart(true, false),
                    ChartFactory.createArea3DChart(true, true)
            },

            {   // xy_scatter
                    ChartFactory.createXYScatterChart(true, false),
                    ChartFactory.createXYScatterChart(true, true),
                    ChartFactory.createXYScatterChart(false, true)
            },

            {
                    ChartFactory.createRadarChart(true, false, false),
                    ChartFactory.createRadarChart(true, true, false),
                    ChartFactory.createRadarChart(true, false, true),
                    ChartFactory.createRadarChart(true, true, true),
            },

            {
                    ChartFactory.createStockChart(0),
                    ChartFactory.createStockChart(1),
                    ChartFactory.createStockChart(2),
                    ChartFactory.createStockChart(3)
            },

            {
                    ChartFactory.createMeterChart()
            },

            {
                    ChartFactory.createRangeChart()
            },

            {
            		createCustomChart()
            },
            
            {
            	ChartFactory.createGanttChart()
            }
    };

    /**
     * Gives the plot's legend a rounded border of style 1 in gray; a plot without a legend is left
     * unchanged. The meter and range creators do not call it.
     */
    private static void setLegendRoundBorder( Plot plot){
    	Legend legend = plot.getLegend();
    	
    	if(legend != null){
    		legend.setRoundBorder(true);
    		legend.setBorderStyle(1);
    		legend.setBorderColor(Color.GRAY);
    	}
  
    }

    
    /**
     * isHorizon picks the table row: false builds the column variants and true the bar variants,
     * each with stacked and percentage forms.
     */
    public static Chart createBar2DChart(boolean isHorizon, boolean isStacked, boolean isPercentage) {

        Bar2DPlot plot = new Bar2DPlot();
        plot.setIsHorizontal(isHorizon);
        plot.setIsStacked(isStacked);
        // Stacked bars get a series overlap of 1.00; unstacked ones keep the plot's default.
        if (isStacked) {
            plot.setSeriesOverlapPercent(1.00);
        }
        // The percentage flag goes with a 0% pattern, which multiplies by 100, so 0.25 shows as
        // 25%; the 0 pattern rounds to whole numbers, so 12.6 shows as 13.
        if (isPercentage) {
            plot.getValueAxis().setPercentage(isPercentage);
            plot.getValueAxis().setFormat(new DecimalFormat("0%"));
        } else {
            plot.getValueAxis().setFormat(new DecimalFormat("0"));
        }
        // The 2D bar, line and area creators hide the value axis; their 3D counterparts leave it
        // as the plot made it.
        plot.getValueAxis().setAxisShow(false);

        setLegendRoundBorder(plot);
        
        return new Chart(plot);
    }

    public static Chart createBar3DChart(boolean isHorizon, boolean isStacked, boolean isPercentage, boolean flag) {
        Bar3DPlot plot = new Bar3DPlot();

        plot.setIsHorizontal(isHorizon);
        plot.setIsStacked(isStacked);
        // flag drives horizontal bar drawing and the overlap: true sets -0.50, and false sets 1.00
        // whatever isStacked is. In the table it is true only when the other three options are
        // false, e.g. createBar3DChart(false, false, false, true) in the column row.
        plot.setHorizontalDrawBar(flag);

        if (flag) {
            plot.setSeriesOverlapPercent(-0.50);
        } else {
            plot.setSeriesOverlapPercent(1.00);
        }

        if (isPercentage) {
            plot.getValueAxis().setPercentage(true);
            plot.getValueAxis().setFormat(new DecimalFormat("0%"));
        } else {
            plot.getValueAxis().setFormat(new DecimalFormat("0"));
        }

        setLegendRoundBorder(plot);
        return new Chart(plot);
    }


    public static Chart createPieChart(int pecent) {
        PiePlot plot = new PiePlot();
        // The argument goes to the separate percent; the table uses 0 and 6 for flat pies and 0
        // and 15 for 3D pies.
        plot.setSeparatePercent(pecent);

        setLegendRoundBorder(plot);
        return new Chart(plot);
    }

    public static Chart createPie3DChart(int pecent) {
        // Declared as PiePlot because Pie3DPlot is a subtype configured through the same setter.
        PiePlot plot = new Pie3DPlot();
        plot.setSeparatePercent(pecent);

        setLegendRoundBorder(plot);
        return new Chart(plot);
    }

    public static Chart createLineChart(boolean isStacked, boolean isShowMarker, boolean isPercentage) {
        LinePlot plot = new LinePlot();
        // The table covers plain, stacked and stacked-percentage lines, each with and without
        // markers; percentage is never used unstacked there.
        plot.setIsStacked(isStacked);
        plot.setIsShowMarker(isShowMarker);

        if (isPercentage) {
            plot.getValueAxis().setPercentage(true);
            plot.getValueAxis().setFormat(new DecimalFormat("0%"));
        } else {
            plot.getValueAxis().setFormat(new DecimalFormat("0"));
        }
        plot.getValueAxis().setAxisShow(false);

        setLegendRoundBorder(plot);
        return new Chart(plot);
    }

    /**
     * 创建3D折线图
     *
     * @return 图表
     */
    public static Chart createLine3DChart() {
        // The 3D line offers no stacking, marker or percentage options; only the value format is
        // set.
        Line3DPlot plot = new Line3DPlot();
        plot.getValueAxis().setFormat(new DecimalFormat("0"));

        setLegendRoundBorder(plot);
        return new Chart(plot);
    }

    /**
     * 创建一个自定义图表。
     */
    public static Chart createCustomChart() {
        CustomPlot plot = new CustomPlot();
        plot.getValueAxis().setFormat(new DecimalFormat("0"));
        // Unlike the other creators, the custom chart also gets a per-series attribute map.
        createSeriesMap4CustomPlot(plot);
        setLegendRoundBorder(plot);
        return new Chart(plot);
    }

    public static Chart createAreaChart(boolean isStacked, boolean isPercentage) {
        AreaPlot plot = new AreaPlot();
        // The table builds plain, stacked and stacked-percentage variants, in both 2D and 3D.
        plot.setIsStacked(isStacked);

        if (isPercentage) {
            plot.getValueAxis().setPercentage(true);
            plot.getValueAxis().setFormat(new DecimalFormat("0%"));
        } else {
            plot.getValueAxis().setFormat(new DecimalFormat("0"));
        }
        plot.getValueAxis().setAxisShow(false);
        setLegendRoundBorder(plot);
        return new Chart(plot);
    }


    public static Chart createArea3DChart(boolean isStacked, boolean isPercentage) {
        Area3DPlot plot = new Area3DPlot();

        plot.setIsStacked(isStacked);
        if (isPercentage) {
            plot.getValueAxis().setPercentage(true);
            plot.getValueAxis().setFormat(new DecimalFormat("0%"));
        } else {
            plot.getValueAxis().setFormat(new DecimalFormat("0"));
        }

        setLegendRoundBorder(plot);
        return new Chart(plot);
    }

    public static Chart createMeterChart() {
        // Meter charts get no axis format and no legend styling; Chart.switchPlot also strips the
        // legend from meter and range plots.
        MeterPlot plot = new MeterPlot();

        return new Chart(plot);
    }


    public static Chart createRangeChart() {
        RangePlot plot = new RangePlot();
        // Range charts format the value axis but skip the legend styling.
        plot.getValueAxis().setFormat(new DecimalFormat("0"));

        return new Chart(plot);
    }
    
    public static Chart createGanttChart(){
    	GanttPlot plot = new GanttPlot();
    	setLegendRoundBorder(plot);
    	return new Chart(plot);
    }
    

    public static Chart createXYScatterChart(boolean isLineStrip, boolean isMark) {

        XYScatterPlot plot = new XYScatterPlot();

        // isLineStrip controls markers and isMark controls the line, so (false, true) gives a line
        // without markers; the table omits (false, false), which would show neither.
        plot.setShowMarker(isLineStrip);
        plot.setShowLine(isMark);

        // Both the X and Y axes get the 0 pattern instead of a single value axis.
        plot.getXAxis().setFormat(new DecimalFormat("0"));
        plot.getYAxis().setFormat(new DecimalFormat("0"));

        setLegendRoundBorder(plot);
        return new Chart(plot);
    }

    public static Chart createRadarChart(boolean isShowLine, boolean isShowMarker, boolean isFilled) {

        RadarPlot plot = new RadarPlot();

        plot.setShowLine(isShowLine);
        plot.setShowMarker(isShowMarker);
        // The table always passes isShowLine true and varies markers and filling over four
        // combinations.
        plot.setIsFilled(isFilled);

        // Every series defaults to alpha 0.6, and only series 0 gets a line condition, built with
        // the first color of CHART_COLOR_ARRAY and the value 2.
        plot.getSeriesCollection().getDefaultSeriesAttr().addCondition(new SeriesAttrAlpha(0.6f));
        
        SeriesAttr seriesAttr = new SeriesAttr();
        seriesAttr.addCondition(new SeriesAttrLine(ChartCoreConstants.CHART_COLOR_ARRAY[0], 2));
        plot.getSeriesCollection().putSeriesAttr(0, seriesAttr);

        setLegendRoundBorder(plot);
        return new Chart(plot);
    }


    public static Chart createStockChart(int type) {
        // The type is handed to the StockPlot constructor, and the table uses 0 to 3. The price
        // and volume axes are formatted separately.
        StockPlot plot = new StockPlot(type);

        plot.getPriceAxis().setFormat(new DecimalFormat("0"));
        plot.getVolumeAxis().setFormat(new DecimalFormat("0"));
        setLegendRoundBorder(plot);
        return new Chart(plot);
    }
    
    public static void createSeriesMap4CustomPlot(Plot plot){
    	SeriesCollection collection = plot.getSeriesCollection();
    	// A new CustomAttr becomes the default, and only indexes 0 and 1 get explicit CustomAttr
    	// entries, built with 1 and 2. Chart.switchPlot calls this after clearing the map, so a
    	// switched custom plot ends up with the same entries as a new one.
    	collection.setDefaultSeriesAttr(new CustomAttr());
    	CustomAttr attr = new CustomAttr(1);
    	CustomAttr attr1 = new CustomAttr(2);
    	collection.putSeriesAttr(0, attr);
    	collection.putSeriesAttr(1, attr1);
    }
}
