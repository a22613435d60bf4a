/*
 * CustomPlot is a combined category plot in which each series carries a CustomAttr that names its
 * renderer (bar, line or area) and its axis side, LEFT or RIGHT. createPlotGlyph builds a
 * CustomPlotGlyph only when advanced charts are licensed. It first copies the display flags, then
 * builds the category or date axis, the left value axis and, when any series sits on RIGHT, a
 * second value axis, with ranges scanned from the data. readXML and writeXML persist the flags and
 * the second axis, and readXML also rebuilds per-series renderer and axis settings from map
 * entries. hasSecondValueAxis is shared state: createAxisGlyph recomputes it, and the range
 * helpers read it through isSeriesUseRight, so the flag must be set before the ranges are
 * computed.
 */
package com.fr.chart.plot;

import com.fr.base.FRContext;
import com.fr.base.background.IntervalColorBackground;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.util.vt.VT4FR;
import com.fr.base.xml.XMLObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.SeriesAttrLine;
import com.fr.chart.axis.SeriesAttrMarkerType;
import com.fr.chart.axis.ValueAxis;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.glyph.CategoryAxisGlyph;
import com.fr.chart.core.glyph.CustomPlotGlyph;
import com.fr.chart.core.glyph.DateAxisGlyph;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.core.glyph.ValueAxisGlyph;
import com.fr.chart.legend.LineMarkerIcon;
import com.fr.chart.marker.Marker;
import com.fr.chart.marker.MarkerFactory;
import com.fr.data.ChartData;

import java.util.logging.Level;

public class CustomPlot extends CategoryPlot {

	private static final long serialVersionUID = 4202124515267193546L;
	/**
	 * Renderer codes compared with CustomAttr.getRenderer(); in this class only LINE_RENDERER is
	 * tested, in getLineMarkerIconByIndex.
	 */
	public static final int BAR_RENDERER = 1;
	public static final int LINE_RENDERER = 2;
	public static final int AREA_RENDERER = 4;
	/**
	 * Axis side strings compared by equals against CustomAttr.getAxisPosition() and passed as
	 * axisPos to the range helpers.
	 */
	public static final String Axis_LEFT = "LEFT";
	public static final String Axis_RIGHT = "RIGHT";

	/**
	 * createAxisGlyph overwrites this from the series attributes whenever the series count is
	 * above zero, so a value from the setter or from XML lasts only until the next glyph build.
	 */
	private boolean hasSecondValueAxis = false;
	/**
	 * Cloned in clone(), written as SecondValueAxis by writeXML when non-null, and used to build
	 * the right-hand axis glyph.
	 */
	private ValueAxis secondValueAxis = new ValueAxis(4);
	private boolean isSimulation3D = true;
	/**
	 * Copied unchanged to the glyph in install4PlotGlyph, like the other display fields below it.
	 */
	private double seriesOverlapPercent = -0.15d;
	private double categoryIntervalPercent = 1.0;
	private boolean isShowLine = true;
	private boolean isShowMarker = true;
	private boolean isLineNullValueBreak = true;
	private boolean isAreaNullValueBreak = true;

	/**
	 * 构造函数.
	 */
	public CustomPlot() {
		// The casts to CustomAttr throughout this class assume the series attributes are
		// CustomAttr instances, which this default provides for series that have no attribute of
		// their own.
		getSeriesCollection().setDefaultSeriesAttr(new CustomAttr());
	}

	/**
	 * 设置第二个valueAxis对象.
	 * 
	 * @param secondValueAxis
	 *            valueAxis对象
	 */
	public void setSecondValueAxis(ValueAxis secondValueAxis) {
		this.secondValueAxis = secondValueAxis;
	}

	/**
	 * 得到第二个valueAxis对象.
	 * 
	 * @return valueAxis对象
	 */
	public ValueAxis getSecondValueAxis() {
		return this.secondValueAxis;
	}

	/**
	 * 设置是否有第二个valueAxis.
	 * 
	 * @param hasSecondValueAxis
	 *            是否有第二个valueAxis
	 */
	public void setHasSecondValueAxis(boolean hasSecondValueAxis) {
		this.hasSecondValueAxis = hasSecondValueAxis;
	}

	/**
	 * 有第二个valueAxis否.
	 * 
	 * @return 有第二个valueAxis
	 */
	public boolean hasSecondValueAxis() {
		return hasSecondValueAxis;
	}

	/**
	 * 设置序列柱子之间的重叠百分比.
	 * 
	 * @param percent
	 *            double
	 */
	public void setSeriesOverlapPercent(double percent) {
		this.seriesOverlapPercent = percent;
	}

	/**
	 * 得到序列柱子之间的重叠百分比.
	 * 
	 * @return double
	 */
	public double getSeriesOverlapPercent() {
		return this.seriesOverlapPercent;
	}

	/**
	 * 图形外形.
	 * 
	 * @param data
	 *            图表数据
	 * @return PlotGlyph 图形外形
	 */
	public PlotGlyph createPlotGlyph(ChartData data) {

		CustomPlotGlyph customPlotGlyph = new CustomPlotGlyph();// 创建外形对象
		// Without the license the glyph is returned bare, with no plot settings and no axes.
		if (VT4FR.ADVANCED_CHART.support()) {// 授权
			install4PlotGlyph(customPlotGlyph, data);
			createAxisGlyph(customPlotGlyph, data);
		}
		return customPlotGlyph;
	}

	public void install4PlotGlyph(CustomPlotGlyph customPlotGlyph,
			ChartData data) {

		// The base class installs its settings first, then the combined-chart flags are applied on
		// top.
		super.install4PlotGlyph(customPlotGlyph, data);

		customPlotGlyph.setSimulation3D(isSimulation3D); // 设置是否3D
		customPlotGlyph.setCategoryIntervalPercent(categoryIntervalPercent);// 设置柱子宽度
		customPlotGlyph.setSeriesOverlapPercent(seriesOverlapPercent);
		customPlotGlyph.setShowMarker(isShowMarker);
		customPlotGlyph.setShowLine(isShowLine);
		customPlotGlyph.setLineNullValueBreak(isLineNullValueBreak);
		customPlotGlyph.setAreaNullValueBreak(isAreaNullValueBreak);
	}

	/**
	 * 创建坐标轴外形.
	 * 
	 * @param customPlotGlyph
	 *            图形外形
	 * @param data
	 *            图表数据
	 */
	private void createAxisGlyph(CustomPlotGlyph customPlotGlyph, ChartData data) {
		CategoryAxisGlyph categoryAxisGlyph;
		// A date axis is used only when the data passes checkDate and the category axis is set as
		// a date axis; getDateRange returns the minimum at index 0 and the maximum at index 1.
		if (checkDate(data) && categoryAxis.isDateAxis()) {
			categoryAxisGlyph = createDateAxisGlyph();
			double[] minMax = getDateRange(data);
			((DateAxisGlyph) categoryAxisGlyph).initMinMaxValue(minMax[0],
					minMax[1]);
		} else {
			categoryAxisGlyph = createCategoryAxisGlyph(); // 创建类别轴对象
		}
		customPlotGlyph.setCategoryAxisGlyph(categoryAxisGlyph);// 设置类别轴外形

		// The flag becomes true at the first RIGHT series and the loop stops; otherwise every pass
		// resets it to false. For sides LEFT, RIGHT it is false after i=0 and true at i=1. With no
		// series the loop does not run and the old value is kept.
		for (int i = 0; i < data.getSeriesCount(); i++) {
			if (Axis_RIGHT.equals(((CustomAttr) this
					.getSeriesCollection()
						.getSeriesAttr(i))
						.getAxisPosition())) {
				hasSecondValueAxis = true;
				break;
			}
			hasSecondValueAxis = false;
		}
		customPlotGlyph.setHasSecondValueAxis(hasSecondValueAxis);

		int categoryLabelCount = data.getCategoryLabelCount();
		for (int i = 0; i < categoryLabelCount; i++) {
			// Null labels become empty strings so that each category still gets a slot on the
			// axis.
			categoryAxisGlyph.addCategoryLabel(data.getCategoryLabel(i) == null
					? ""
					: data.getCategoryLabel(i));
		}
		ValueAxisGlyph left_ValueGlyph = this.createValueAxisGlyph();
		customPlotGlyph.setValueAxisGlyph(left_ValueGlyph);

		// The left range covers every series not counted as right-side, including RIGHT series
		// when hasSecondValueAxis is false.
		left_ValueGlyph.initMinMaxValue(getAxisMinValueFromData(data, Axis_LEFT),
				getAxisMaxValueFromData(data, Axis_LEFT));

		// The right axis glyph wraps secondValueAxis, and its range covers only the series that
		// isSeriesUseRight accepts, based on the flag just computed.
		if (hasSecondValueAxis) {
			ValueAxisGlyph right_ValueGlyph = new ValueAxisGlyph(
					getSecondValueAxis());
			customPlotGlyph.setSecondValueAxisGlyph(right_ValueGlyph);
			right_ValueGlyph.initMinMaxValue(getAxisMinValueFromData(data,
					Axis_RIGHT), getAxisMaxValueFromData(data, Axis_RIGHT));
		}
		// The alternating background takes the plot's background colour and the position of the
		// left value axis.
		if (bgStagger) {
			// 交替背景色
			IntervalColorBackground bStagger = new IntervalColorBackground();
			bStagger.setColor(this.getBgColor());
			bStagger.setPosition(this.valueAxis.getPosition());
			customPlotGlyph.getInfo().setBackground(bStagger);
		}

		// Runs last, after the category and value axes have been attached.
		customPlotGlyph.axisExtends(categoryAxisGlyph);
	}

	/**
	 * 数据中LEFT或RIGHT数据的最小
	 * 
	 * @param data
	 *            图表数据
	 * @param axisPos
	 *            LEFT or RIGHT
	 * @return double 最小值
	 */
	private double getAxisMinValueFromData(ChartData data, String axisPos) {
		// min starts at 0, so the result is never above zero: positive data such as 3 and 7 gives
		// 0. Null cells are skipped.
		double min = 0;

		for (int j = 0; j < data.getCategoryLabelCount(); j++) {
			for (int currentSeries = 0; currentSeries < data.getSeriesCount(); currentSeries++) {
				if (data.getValueAt(currentSeries, j) == null) {
					continue;
				}
				// Only one of these two tests can match for a given axisPos, so each cell is
				// counted at most once.
				if (Axis_LEFT.equals(axisPos)
						&& !isSeriesUseRight(currentSeries)) {
					min = (data.getValueAt(currentSeries, j).doubleValue() < min)
							? data.getValueAt(currentSeries, j).doubleValue()
							: min;
				}
				if (Axis_RIGHT.equals(axisPos)
						&& isSeriesUseRight(currentSeries)) {
					min = (data.getValueAt(currentSeries, j).doubleValue() < min)
							? data.getValueAt(currentSeries, j).doubleValue()
							: min;
				}
			}
		}

		return min;
	}

	/**
	 * 数据中LEFT或RIGHT所有柱子的最大数值
	 * 
	 * @param data
	 *            图表数据
	 * @param axisPos
	 *            LEFT or RIGHT
	 * @return double 最大值
	 */
	private double getAxisMaxValueFromData(ChartData data, String axisPos) {
		double max = 0;
		// In stacked mode the values of each category on the requested side are summed, and the
		// largest sum wins. Negative values lower the sum: 4, -1 and 6 give 9.
		if (this.isStacked) {
			double sumValue;
			for (int j = 0; j < data.getCategoryLabelCount(); j++) {
				sumValue = 0;
				for (int currentSeries = 0; currentSeries < data
						.getSeriesCount(); currentSeries++) {
					if (data.getValueAt(currentSeries, j) == null) {
						continue;
					}
					if (Axis_LEFT.equals(axisPos)
							&& !isSeriesUseRight(currentSeries)) {
						sumValue += data.getValueAt(currentSeries, j)
								.doubleValue();
					}
					if (Axis_RIGHT.equals(axisPos)
							&& isSeriesUseRight(currentSeries)) {
						sumValue += data.getValueAt(currentSeries, j)
								.doubleValue();
					}
				}
				if (sumValue > max) {
					max = sumValue;
				}
			}
		} else {
			for (int j = 0; j < data.getCategoryLabelCount(); j++) {
				for (int currentSeries = 0; currentSeries < data
						.getSeriesCount(); currentSeries++) {
					if (data.getValueAt(currentSeries, j) == null) {
						continue;
					}

					if (Axis_LEFT.equals(axisPos)
							&& !isSeriesUseRight(currentSeries)) {
						max = (data.getValueAt(currentSeries, j).doubleValue() > max)
								? data.getValueAt(currentSeries, j)
										.doubleValue()
								: max;
					}

					if (Axis_RIGHT.equals(axisPos)
							&& isSeriesUseRight(currentSeries)) {
						max = (data.getValueAt(currentSeries, j).doubleValue() > max)
								? data.getValueAt(currentSeries, j)
										.doubleValue()
								: max;
					}
				}
			}
		}
		// A flat range, such as empty or all-zero data where both ends are 0, is widened to 0..10
		// so the axis still has a span. The minimum is found by scanning the data again.
		if (max == getAxisMinValueFromData(data, axisPos)) {
			max = max + 10;
		}
		return max;
	}

	/**
	 * 该序列是否属于右坐标轴.
	 * 
	 * @param seriesIndex
	 *            序列索引
	 * @return boolean 是否属于右坐标轴
	 */
	private boolean isSeriesUseRight(int seriesIndex) {

		// A RIGHT series counts as right-side only while hasSecondValueAxis is true; otherwise it
		// is measured with the left axis.
		return (Axis_RIGHT.equals(((CustomAttr) this.getSeriesCollection()
				.getSeriesAttr(seriesIndex)).getAxisPosition()) && hasSecondValueAxis());
	}

	/**
	 * 根据series索引得到LineMarkerIcon.
	 * 
	 * @param seriesIndex
	 *            序列索引
	 * @return LineMarkerIcon
	 */
	protected LineMarkerIcon getLineMarkerIconByIndex(int seriesIndex) {
		// Line series get line style 1 and a marker of their type, coloured with the series line
		// colour; all other renderers are handled by dealCondition.
		LineMarkerIcon lineMarkerIcon = new LineMarkerIcon();// 新建LineMarkerIcon对象
		int flag = ((CustomAttr) this.getSeriesCollection()
				.getSeriesAttr(seriesIndex)).getRenderer();
		if (flag == LINE_RENDERER) {
			lineMarkerIcon.setLineStyle(1);
			Marker marker = MarkerFactory
					.createIndexMarker(((SeriesAttrMarkerType)getSeriesCollection()
							.getSeriesCondition(
									new SeriesAttrMarkerType(),
									seriesIndex)).getMarkerTypeIndex());
			// The marker is shrunk to 60% for the legend icon, so a size of 10 becomes 6.
			marker.setSize(marker.getSize() * 0.6);
			SeriesAttrLine ssl = (SeriesAttrLine) getSeriesCollection()
					.getSeriesCondition(new SeriesAttrLine(), seriesIndex);
			marker.setColor(ssl.getSeriesLineColor());
			lineMarkerIcon.setColor(ssl.getSeriesLineColor());
			lineMarkerIcon.setMarker(marker);
		} else {
			dealCondition(lineMarkerIcon, seriesIndex);
		}
		return lineMarkerIcon;
	}

	/**
	 * 设置序列柱子宽度百分比
	 * 
	 * @param percent
	 *            double
	 */
	public void setCategoryIntervalPercent(double percent) {
		this.categoryIntervalPercent = percent;
	}

	/**
	 * 得到序列柱子宽度百分比
	 * 
	 * @return double
	 */
	public double getCategoryIntervalPercent() {
		return this.categoryIntervalPercent;
	}

	/**
	 * 设置是否显示Line.
	 * 
	 * @param isShowLine
	 *            boolean
	 */
	public void setShowLine(boolean isShowLine) {
		this.isShowLine = isShowLine;
	}

	/**
	 * 得到是否显示Line
	 * 
	 * @return boolean
	 */
	public boolean isShowLine() {
		return isShowLine;
	}

	/**
	 * 设置是否显示Marker
	 * 
	 * @param isShowMarker
	 *            boolean
	 */
	public void setShowMarker(boolean isShowMarker) {
		this.isShowMarker = isShowMarker;
	}

	/**
	 * 返回是否显示Marker.
	 * 
	 * @return boolean
	 */
	public boolean isShowMarker() {
		return isShowMarker;
	}

	/**
	 * 设置为3D显示.
	 * 
	 * @param isSimulation3D
	 *            是否3D
	 */
	public void setSimulation3D(boolean isSimulation3D) {
		this.isSimulation3D = isSimulation3D;
	}

	/**
	 * 返回是否3D显示.
	 * 
	 * @return 是否3D.
	 */
	public boolean isSimulation3D() {
		return isSimulation3D;
	}

	/**
	 * 设置Line是否Null值断开.
	 * 
	 * @param isLineNullValueBreak
	 *            boolean
	 */
	public void setLineNullValueBreak(boolean isLineNullValueBreak) {
		this.isLineNullValueBreak = isLineNullValueBreak;
	}

	/**
	 * 得到Line是否Null值断开.
	 * 
	 * @return boolean
	 */
	public boolean isLineNullValueBreak() {
		return isLineNullValueBreak;
	}

	/**
	 * 设置Area是否Null值断开.
	 * 
	 * @param isAreaNullValueBreak
	 *            boolean
	 */
	public void setAreaNullValueBreak(boolean isAreaNullValueBreak) {
		this.isAreaNullValueBreak = isAreaNullValueBreak;
	}

	/**
	 * 得到Area是否Null值断开.
	 * 
	 * @return boolean
	 */
	public boolean isAreaNullValueBreak() {
		return isAreaNullValueBreak;
	}

	/**
	 * 读取XML文件,并赋予这个类实例.
	 * 
	 * @param reader
	 *            XML读取器
	 */
	public void readXML(XMLableReader reader) {
		// The superclass reads its own tags first, and then the child tags handled here are
		// checked.
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("SecondValueAxis".equals(tagName)) {
				String className;
				// A SecondValueAxis node is read only when its class attribute ends with
				// ".ValueAxis"; otherwise the current second axis is kept.
				if ((className = reader.getAttr("class")) != null
						&& className.endsWith(".ValueAxis")) {

					this.secondValueAxis = ((ValueAxis) reader
							.readXMLObject(new ValueAxis()));
				}
			} else if ("Attr".equals(tagName)) {
				String valueStr = null;
				if ((valueStr = reader.getAttr("value")) != null) {

					// The "value" attribute maps to hasSecondValueAxis, matching the name used by
					// writeXML.
					this.hasSecondValueAxis = ((Boolean) Boolean
							.valueOf(valueStr)).booleanValue();
				}
				if ((valueStr = reader.getAttr("isShowLine")) != null) {
					this.isShowLine = ((Boolean) Boolean.valueOf(valueStr))
							.booleanValue();
				}
				if ((valueStr = reader.getAttr("isShowMarker")) != null) {
					this.isShowMarker = ((Boolean) Boolean.valueOf(valueStr))
							.booleanValue();
				}
				if ((valueStr = reader.getAttr("isAreaNullValueBreak")) != null) {
					this.isAreaNullValueBreak = ((Boolean) Boolean
							.valueOf(valueStr)).booleanValue();
				}
				if ((valueStr = reader.getAttr("isLineNullValueBreak")) != null) {
					this.isLineNullValueBreak = ((Boolean) Boolean
							.valueOf(valueStr)).booleanValue();
				}
				if ((valueStr = reader.getAttr("categoryIntervalPercent")) != null) {
					// Double.valueOf throws NumberFormatException on malformed text, and nothing
					// here catches it.
					this.categoryIntervalPercent = ((Double) Double
							.valueOf(valueStr)).doubleValue();
				}
				if ((valueStr = reader.getAttr("seriesOverlapPercent")) != null) {
					this.seriesOverlapPercent = ((Double) Double
							.valueOf(valueStr)).doubleValue();
				}
				if ((valueStr = reader.getAttr("isSimulation3D")) != null) {
					this.isSimulation3D = ((Boolean) Boolean
							.valueOf(valueStr)).booleanValue();
				}
			} else if ("Plot".equals(tagName)) {
				String plotStr;
				if ((plotStr = reader.getAttr("class")) != null) {
					// If the named class cannot be loaded or instantiated, the Bar2DPlot default
					// stays in place; the plot then becomes the renderer of the default series
					// attribute.
					Plot plot = new Bar2DPlot();
					try {
						plot = (Plot) FRCoreContext.classForName(plotStr)
								.newInstance();
					} catch (Exception e) {
					}
					((CustomAttr) this
							.getSeriesCollection()
							.getDefaultSeriesAttr()).setRenderer(plot);
				}
			} else if ("PlotMap".equals(tagName)) {

				// Each Entry child with an index attribute is handled; children without one are
				// ignored.
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (!reader.isChildNode()) {
							return;
						}

						int index = -1;
						String indexStr;
						if ("Entry".equals(reader.getTagName())
								&& (indexStr = reader.getAttr("index")) != null) {
							index = Integer.parseInt(indexStr);
						}
						if (index == -1) {
							return;
						}

						// The index travels inside the XMLObject, and the nested reader reads it
						// back from obj.
						reader.readXMLObject(new XMLObject(new Integer(index)) {
							public void readXML(XMLableReader reader) {
								String plotStr;
								if (!reader.isChildNode()
										|| !"Plot".equals(reader.getTagName())
										|| (plotStr = reader.getAttr("class")) == null) {
									return;
								}
								Plot plot;
								try {
									plot = ((Plot) FRCoreContext.classForName(
											plotStr).newInstance());
								} catch (Exception e) {
									// When the class cannot be instantiated, a Bar2DPlot is used
									// and a warning is logged.
									plot = new Bar2DPlot();
									FRContext.getLogger().log(Level.WARNING,
											e.getMessage(), e);
								}

								int index = Integer.parseInt(obj.toString());
								// A clone of the series attribute is changed and stored under the
								// index, so the object returned by getSeriesAttr is left
								// untouched. If cloning fails, a fresh CustomAttr is stored with
								// only the renderer set.
								CustomAttr ca = (CustomAttr) getSeriesCollection()
										.getSeriesAttr(index);
								CustomAttr c_ca = new CustomAttr();
								try {
									c_ca = (CustomAttr) ca.clone();
								} catch (CloneNotSupportedException e) {
									e.printStackTrace();
								}
								c_ca.setRenderer(plot);
								getSeriesCollection().putSeriesAttr(index, c_ca);
							}
						});
					}
				});
			} else if ("SeriesAxisMap".equals(tagName)) {
				// Entries that have no index or no axisPos are skipped; the others follow the same
				// clone-and-put pattern, setting the axis side.
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (!reader.isChildNode()
								|| !"Entry".equals(reader.getTagName())) {
							return;
						}

						int index = -1;
						String indexStr;
						if ((indexStr = reader.getAttr("index")) != null) {
							index = Integer.parseInt(indexStr);
						}
						String axis = null;
						if ((axis = reader.getAttr("axisPos")) == null
								|| index == -1) {
							return;
						}

						CustomAttr ca = (CustomAttr) getSeriesCollection()
								.getSeriesAttr(index);
						CustomAttr c_ca = new CustomAttr();
						try {
							c_ca = (CustomAttr) ca.clone();
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						}
						c_ca.setAxisPosition(axis);
						getSeriesCollection().putSeriesAttr(index, c_ca);
					}
				});
			}
		}
	}

	/**
	 * 输出这个类所有属性值到XML.
	 * 
	 * @param writer
	 *            XML输出器
	 */
	public void writeXML(XMLPrintWriter writer) {
		// The superclass output and this class's attributes are wrapped together in one Plot
		// element.
		writer.startTAG("Plot");
		super.writeXML(writer);
		// The attribute names match those read in the Attr branch of readXML.
		writer.startTAG("Attr").attr("value", hasSecondValueAxis)
				.attr("isShowLine", isShowLine)
				.attr("isShowMarker", isShowMarker)
				.attr("isLineNullValueBreak", isLineNullValueBreak)
				.attr("isAreaNullValueBreak", isAreaNullValueBreak)
				.attr("seriesOverlapPercent", seriesOverlapPercent)
				.attr("categoryIntervalPercent", categoryIntervalPercent)
				.attr("isSimulation3D", isSimulation3D).end();
		if (this.secondValueAxis != null) {
			this.secondValueAxis.writeXML(writer, "SecondValueAxis");
		}
		writer.end();
	}

	/**
	 * 是否相等.
	 * 
	 * @param obj
	 *            对象
	 * @return 是否相等
	 */
	public boolean equals(Object obj) {
		// instanceof also rejects null, so the comparison never fails on a null argument.
		if (!(obj instanceof CustomPlot)) {
			return false;
		}

		CustomPlot that = (CustomPlot) obj;
		if (!super.equals(that)) {
			return false;
		}

		// Every flag and both percentages must match exactly, compared as primitives.
		if (that.hasSecondValueAxis != this.hasSecondValueAxis
				|| that.isAreaNullValueBreak != this.isAreaNullValueBreak
				|| that.isLineNullValueBreak != this.isLineNullValueBreak
				|| that.isShowLine != this.isShowLine
				|| that.isShowMarker != this.isShowMarker
				|| that.seriesOverlapPercent != this.seriesOverlapPercent
				|| that.categoryIntervalPercent != this.categoryIntervalPercent
				|| that.isSimulation3D != this.isSimulation3D) {
			return false;
		}

		if (!Equals.equals(that.getSecondValueAxis(), this.getSecondValueAxis())) {
			return false;
		}
		return true;
	}

	/**
	 * 复制一个新的CustomPlot.
	 * 
	 * @return CustomPlot 新的CustomPlot
	 * @throws CloneNotSupportedException
	 *             复制异常
	 */
	public Object clone() throws CloneNotSupportedException {
		// The copy from super.clone() still shares both value axes, so each is replaced with its
		// own clone; edits to the copy's axes then leave the original unchanged.
		CustomPlot newCustomPlot = (CustomPlot) super.clone();
		if (this.valueAxis != null) {
			newCustomPlot.valueAxis = (ValueAxis) this.valueAxis.clone();
		}
		if (this.secondValueAxis != null) {
			newCustomPlot.secondValueAxis = (ValueAxis) this.secondValueAxis.clone();
		}
		return newCustomPlot;
	}

}
