/*
 * Holds fixed sample category, series and value tables, builds one ReportChartData from each when
 * the class loads, and hands out the matching one by plot type for a chart that has no data of its
 * own. Each value table is indexed [series][category]: its row count equals the series count and
 * each row has one entry per category. Localized labels come from Inter.getLocText during class
 * initialization, so they keep that text for the life of the class. getChartData returns the
 * shared instances themselves, so every caller gets the same object.
 */
package com.fr.data;

import com.fr.base.Inter;
import com.fr.chart.plot.AreaPlot;
import com.fr.chart.plot.Bar2DPlot;
import com.fr.chart.plot.Bar3DPlot;
import com.fr.chart.plot.CustomPlot;
import com.fr.chart.plot.GanttPlot;
import com.fr.chart.plot.LinePlot;
import com.fr.chart.plot.MeterPlot;
import com.fr.chart.plot.PiePlot;
import com.fr.chart.plot.Plot;
import com.fr.chart.plot.RadarPlot;
import com.fr.chart.plot.RangePlot;
import com.fr.chart.plot.StockPlot;
import com.fr.chart.plot.XYScatterPlot;
import com.fr.data.impl.ReportChartData;

/**
 * 图表数据模型，制定图表中没有数据模式时的数据模型。
 */
public class ChartDataModel {

	/**
	 * Label and number are joined by string concatenation, giving the localized category text
	 * followed by 1, 2 and 3.
	 */
	private static final String[] categoryName = { Inter.getLocText("StyleFormat-Category") + 1,
			Inter.getLocText("StyleFormat-Category") + 2, Inter.getLocText("StyleFormat-Category") + 3,
	};
	private static final String[] seriesName = { "BC", "CA", "NY", "WA" };

	/**
	 * Four rows for the four series in seriesName and three columns for the three categories; e.g.
	 * series "BC" has 10, 20 and 30.
	 */
	private static final Object[][] values = { { "10", "20", "30" }, { "20", "30", "40" },
			{ "30", "40", "50" }, { "40", "50", "60" } };

	private static final Object[] barCategoryName = {
			"a", "b", "c", "d", "e"
	};

	private static final Object[] barSeriesName = {
			Inter.getLocText("ChartF-Series") + "1",
			Inter.getLocText("ChartF-Series") + "2",
			Inter.getLocText("ChartF-Series") + "3",
	};

	/**
	 * Negative entries give the bar sample values below zero as well as above it.
	 */
	private static final Object[][] bar2DValues = {
			{ "27", "17", "10", "-15", "20"},
			{ "40",  "-20",  "6", "22", "-18" },
			{ "32", "13",  "-4", "21", "23" }
	};

	/**
	 * Static fields initialize in textual order, so every array a ReportChartData uses must be
	 * declared above it; moving one below would hand null to the constructor.
	 */
	public static final ReportChartData defaultChartData = new ReportChartData(ChartDataModel.categoryName,
			ChartDataModel.seriesName,
			ChartDataModel.values);

	public static final ReportChartData barChartData = new ReportChartData(ChartDataModel.barCategoryName,
			ChartDataModel.barSeriesName,
			ChartDataModel.bar2DValues);

	private static final String[] bar3DCate = { "Cat", "Dog" };
	private static final String[] bar3DSeries = { "Food", "Apple" };
	private static final String[][] bar3DValue = { { "10", "10" }, { "20", "20" } };
	private static final ReportChartData bar3DData = new ReportChartData(bar3DCate, bar3DSeries, bar3DValue);

	/**
	 * Eight categories, the numbers 1 to 8 each followed by the localized month text.
	 */
	private static final Object[] lineCateName = { "1" + Inter.getLocText("Month"),
			"2" + Inter.getLocText("Month"), "3" + Inter.getLocText("Month"),
			"4" + Inter.getLocText("Month"), "5" + Inter.getLocText("Month"),
			"6" + Inter.getLocText("Month"), "7" + Inter.getLocText("Month"),
			"8" + Inter.getLocText("Month") };
	private static final Object[] lineSeriesName = { "N", "C" };
	private static final Object[][] lineValue = {
			{ "1", "7", "10", "15", "17", "24", "25", "10" },
			{ "7", "20", "24", "28", "35", "40", "36", "23" }
	};

	public static final ReportChartData lineChartData = new ReportChartData(lineCateName,
			lineSeriesName,
			lineValue);

	private static final Object[] areaCateName = { "Apple", "Banana", "Pear", "Orange", "Grape", "Plum" };
	private static final Object[] areaSeriesName = { "Jane", "King" };

	// 第二个系列的第四个值为空
	private static final Object[][] areaValue = { { "1", "2", "4", "6", "5", "2" }, { "0", "1", "3", null, "3", "1" } };

	private static final ReportChartData areaChartData = new ReportChartData(areaCateName,
			areaSeriesName,
			areaValue);

	private static final String[] rangecate = { Inter.getLocText("StyleFormat-Category") + 1
	};
	private static final String[] rangeSeries = { Inter.getLocText("DataFunction-Min"),
			Inter.getLocText("DataFunction-Max"),
			Inter.getLocText("Chart_Average_Value"),
			Inter.getLocText("Chart_Current_Value") };
	/**
	 * Min 6 and max 30 bracket the average 18, which is their midpoint, and the current value 24.
	 */
	private static final Object[][] rangeValue = { { "6" }, { "30" }, { "18" }, { "24" } };

	public static final ReportChartData rangeChartData = new ReportChartData(rangecate, rangeSeries, rangeValue);

	private static final String[] meterCate = { Inter.getLocText("StyleFormat-Category") + 1 };
	private static final String[] meterSeries = { Inter.getLocText("ChartF-Meter") };
	private static final Object[][] meterValue = { { "75" } };
	public static final ReportChartData meterChartData = new ReportChartData(meterCate, meterSeries, meterValue);

	private static final String[] stockCate = {Inter.getLocText("StyleFormat-Category") + 1,
			Inter.getLocText("StyleFormat-Category") + 2,
			Inter.getLocText("StyleFormat-Category") + 3,
			Inter.getLocText("StyleFormat-Category") + 4
	};

	private static final String[] highLowSeries = { Inter.getLocText("ChartF-Stock-High"),
			Inter.getLocText("ChartF-Stock-Low"),
			Inter.getLocText("ChartF-Stock-Close") };
	/**
	 * Rows are high, low and close in the order of highLowSeries; in the first category close 23
	 * lies between low 15 and high 30.
	 */
	private static final Object[][] highLowValue = { { "30", "23", "34", "40" },
			{ "15", "8", "19", "25" }, { "23", "16", "27", "33" }
	};

	public static final ReportChartData highLowChartData = new ReportChartData(stockCate,
												highLowSeries,
												highLowValue);

	private static final String[] openHighLowSeries = {Inter.getLocText("ChartF-Stock-Open"),
			Inter.getLocText("ChartF-Stock-High"),
			Inter.getLocText("ChartF-Stock-Low"),
			Inter.getLocText("ChartF-Stock-Close") };
	/**
	 * Rows are open, high, low and close; the first category has open 15, high 35, low 10 and
	 * close 25.
	 */
	private static final Object[][] openHighLowValue = {
			{ "15", "20", "27", "24" },
			{ "35", "28", "45", "34" },
			{ "10", "3", "20", "10" },
			{ "25", "10", "37", "15" }
	};

	public static final ReportChartData openHighLowChartData = new ReportChartData(stockCate,
												openHighLowSeries,
												openHighLowValue);

	private static final String[] volumeCate = { "1", "2", "3", "4", "5" };

	private static final String[] volumeHighLowSeries = { Inter.getLocText("ChartF-Stock-Volume"),
			Inter.getLocText("ChartF-Stock-High"),
			Inter.getLocText("ChartF-Stock-Low"),
			Inter.getLocText("ChartF-Stock-Close") };
	/**
	 * The first row is volume, then high, low and close, each with five entries to match the five
	 * volumeCate labels.
	 */
	private static final Object[][] volumeHighLowValue = {
			{ "10", "25", "15", "50","15" }, { "30", "23", "34", "50" ,"37"}, { "15", "8", "19", "35","20" },
			{ "23", "16", "27", "43" ,"29"}
	};

	private static final ReportChartData volumeHighLowChartData = new ReportChartData(volumeCate,
			volumeHighLowSeries,
			volumeHighLowValue);


	private static final String[] volumeOpenSeries = { Inter.getLocText("ChartF-Stock-Volume"),
			Inter.getLocText("ChartF-Stock-Open"),
			Inter.getLocText("ChartF-Stock-High"),
			Inter.getLocText("ChartF-Stock-Low"),
			Inter.getLocText("ChartF-Stock-Close") };
	private static final Object[][] volumeOpenValue = {
			{ "10", "25", "15", "50","15" }, { "32", "12", "32", "30" ,"32"}, { "40", "28", "43", "50" ,"37"},
			{ "15",  "8", "25",  "20","18" }, { "20", "16",  "40", "40","22" }
	};

	public static final ReportChartData volumeOpenChartData = new ReportChartData(volumeCate,
			volumeOpenSeries,
			volumeOpenValue);


	private static final String[] xySeriesName = {"S"};
	/**
	 * createX supplies 13 x coordinates used as the categories, and createY the 13 y coordinates
	 * of the single series "S", paired by index.
	 */
	private static final String[] xyCategoryName = createX();
	private static final String[][] xyValue = {createY()};

	public static final ReportChartData xyPlotChartData = new ReportChartData(xyCategoryName, xySeriesName, xyValue);

	private static final String[] pieCate = {"Pie1", "Pie2"};
	private static final String[] pieSeries = {"PS1", "PS2", "PS3", "PS4"};
	private static final String[][] pieValue = {
			{"10", "20"},
			{"20", "30"},
			{"30", "40"},
			{"40", "50"},
	};
	public static final ReportChartData pieChartData = new ReportChartData(pieCate, pieSeries, pieValue);


	private static final String[] radarCateName = { "1", "2", "3", "4", "5", "6", "7"};
	private static final Object[] radarSeriesName = { "NA"};
	private static final Object[][]radarValue={
		{"35","35","35","35","40","50","40"}
	};
	public static final ReportChartData radarChartData = new ReportChartData(radarCateName, radarSeriesName, radarValue);

	private static final String[] customCate = {"Mon","Tom","Cat","Dog","Mouse","Woo"};
	private static final String[] customSeries = {"Rect","Line"};
	private static final String[][] customValue = {{"4","7","6","8","9.5","9"},{"5","8","7","9","10","9.5"}};
	private static final ReportChartData customChartData = new ReportChartData(customCate,customSeries,customValue);

	/**
	 * Three steps, each the localized step text followed by its number.
	 */
	private static final String[] ganttCate = {Inter.getLocText("D-Step")+"1",Inter.getLocText("D-Step")+"2",Inter.getLocText("D-Step")+"3"};
	private static final String[] ganttSeries = {
			Inter.getLocText("ChartF-Gannt-PlanStartTime"),
			Inter.getLocText("ChartF-Gannt-PlanEndTime"),
			Inter.getLocText("ChartF-Gantt-RealStart"),
			Inter.getLocText("ChartF-Gantt-RealEndTime"),
			Inter.getLocText("ChartF-Gantt-Progress")};
	/**
	 * Rows follow ganttSeries: planned start, planned end, actual start and actual end as date
	 * strings, then a progress row with one number per step.
	 */
	private static final String[][] ganttValue = {
			{"2009/01/01","2009/01/06","2009/01/10"},
			{"2009/01/03","2009/01/09","2009/01/16"},
			{"2009/01/02","2009/01/05","2009/01/10"},
			{"2009/01/03","2009/01/09","2009/01/15"},
			{"1","1","0.3"}};
	private static final ReportChartData ganttChartData = new ReportChartData(ganttCate,ganttSeries,ganttValue);

	/**
	 * 获取ChartData
	 * @return ChartData 数据
	 */
	public static final ChartData getChartData() {
		return defaultChartData;
	}

	/**
	 * 根据plot获ChartData
	 * @param plot 图表绘图对象
	 * @return ChartData 数据
	 */
	public static final ChartData getChartData(Plot plot) {
		// Checks run top to bottom and the first matching type wins, so a plot that is an instance
		// of more than one listed class gets the earliest branch's data; a null plot matches none
		// and gets the default data.
		if (plot instanceof MeterPlot) {
			return meterChartData;
		}  else if(plot instanceof RangePlot) {
			return rangeChartData;
		}  else if(plot instanceof StockPlot) {
			// 子类型: 0 高低收, 1 开高低收, 2 量高低收, 3 量开高低收
			int type = ((StockPlot)plot).getSubType();
			// Subtypes outside 0 to 3 fall back to the high-low data.
			if (type == 0) {
				return highLowChartData;
			} else if (type == 1) {
				return openHighLowChartData;
			} else if (type == 2) {
				return volumeHighLowChartData;
			} else if(type == 3) {
				return volumeOpenChartData;
			} else {
				return highLowChartData;
			}
		} else if(plot instanceof XYScatterPlot){
			return xyPlotChartData;
		} else if(plot instanceof RadarPlot) {
			return radarChartData;
		} else if(plot instanceof Bar3DPlot) {
			return bar3DData;
		} else if (plot instanceof Bar2DPlot) {
			return barChartData;
		} else if(plot instanceof AreaPlot) {
			return areaChartData;
		} else if (plot instanceof LinePlot) {
			return lineChartData;
		} else if (plot instanceof CustomPlot){
			return customChartData;
		} else if (plot instanceof GanttPlot){
			return ganttChartData;
		} else if (plot instanceof PiePlot){
			return pieChartData;
		}else {
			return ChartDataModel.defaultChartData;
		}
	}

	/**
	 * Point i sits at 30 degrees times i on a circle of radius 10, so i = 0 gives "10.0" and i =
	 * 12 closes the circle back near (10, 0); values that are mathematically zero, such as cosine
	 * at 90 degrees for i = 3, come out as tiny floating-point numbers rather than "0.0".
	 * Concatenating with "" turns each double into text.
	 */
	private static String[] createX(){
		String[] returnValue = new String[13];
		for(int i = 0; i < returnValue.length; i++){
			returnValue[i] = "" + 10 * Math.cos(Math.PI / 6 * i);
		}
		return returnValue;
	}

	/**
	 * Uses the same angles as createX with sine instead of cosine, so index i of both arrays gives
	 * one point; i = 3 gives y = 10.0.
	 */
	private static String[] createY(){
		String[] returnValue = new String[13];
		for(int i = 0; i < returnValue.length; i++){
			returnValue[i] ="" +  10 * Math.sin(Math.PI / 6 * i);
		}
		return returnValue;
	}
}
