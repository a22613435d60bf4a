/*
 * Holds chart data as plain arrays: category labels, series labels, and a value grid indexed
 * [series][category]. The label and value getters guard against null arrays and short rows. They
 * return "" for a missing label and null for a missing value, and getValueAt converts stored
 * objects to numbers on demand. writeXML emits the three arrays as nested CategoryArray,
 * SeriesArray and Series2D elements. readXML rebuilds them one element at a time as Strings, so
 * values read from XML reach charts only through getValueAt's conversion.
 */
package com.fr.data.impl;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.DateUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.core.ChartUtils;
import com.fr.data.AbstractChartData;
import com.fr.util.Utils;

import java.util.Date;

/**
 * 报表图表。
 */
public class ReportChartData extends AbstractChartData {

	private final static long serialVersionUID = 4275583151582324509L;

	/**
	 * Category labels; the length of this array is the category count that getCategoryLabelCount
	 * reports.
	 */
	private Object[] category_array;//类别集合

	private Object[] series_array;//系列集合

	/**
	 * Values as [series][category]; a row may be null or shorter than the category array, and
	 * getValueAt treats either case as no value.
	 */
	private Object[][] series_value_2D;//系列值二维数组

	public final static String XML_TAG = "ReportChartData";

	/**
	 * 构造方法。
	 */
	public ReportChartData() {
		this.category_array = null;
		this.series_array = null;
		this.series_value_2D = null;
	}

	/**
	 * 构造方法。
	 * @param category_array 类别数组
	 * @param series_array 系列数组
	 * @param series_value_2D 系列值二维数组
	 */
	public ReportChartData(Object[] category_array, Object[] series_array, Object[][] series_value_2D) {
		// The setters store the arrays by reference, so later changes the caller makes to them
		// show through here.
		this.setCategory_array(category_array);
		this.setSeries_array(series_array);
		this.setSeries_value_2D(series_value_2D);
	}

	/**
	 * 获取类别个数
	 * @return 类别个数
	 */
	public int getCategoryLabelCount() {
		return this.getCategory_array() == null ? 0 : this.getCategory_array().length;
	}

	/**
	 * 获取类别
	 * @param index 类别序号
	 * @return 类别名
	 */
	public Object getCategoryLabel(int index) {
		// An index at or past the end, or a null array, yields the empty string as the label.
		if (this.getCategory_array() != null && this.getCategory_array().length > index) {
			return this.getCategory_array()[index];
		}
		return "";
	}

	/**
	 * 设置类别数组
	 * @param category_array 类别数组
	 */
	public void setCategory_array(Object[] category_array) {
		this.category_array = category_array;
	}

	/**
	 * 获取类别数组
	 * @return 类别数组
	 */
	public Object[] getCategory_array() {
		return this.category_array;
	}

	/**
	 * 设置系列数组
	 * @param series_array 序列数组
	 */
	public void setSeries_array(Object[] series_array) {
		this.series_array = series_array;
	}

	/**
	 * 获取系列数组
	 * @return 序列数组
	 */
	public Object[] getSeries_array() {
		return this.series_array;
	}

	/**
	 * 设置系列值二维数组
	 * @param series_value_2D 系列值二维数组
	 */
	public void setSeries_value_2D(Object[][] series_value_2D) {
		this.series_value_2D = series_value_2D;
	}

	/**
	 * 获取系列值二维数组
	 * @return 系列值二维数组
	 */
	public Object[][] getSeries_value_2D() {
		return this.series_value_2D;
	}

	/**
	 * 获取系列数量
	 * @return 系列数量
	 */
	public int getSeriesCount() {
		return this.getSeries_array() == null ? 0 : this.getSeries_array().length;
	}

	/**
	 * 获取系列体
	 * @param series 索引
	 * @return 系列值
	 */
	public Object getSeriesLabel(int series) {
		if (this.getSeries_array() != null && this.getSeries_array().length > series) {
			return this.getSeries_array()[series];
		}
		return "";
	}

    /**
	 * 获取相应位置的值。
	 * @param category 类别索引
	 * @param series 系列索引
	 * @return 对应位置的值
	 */
	public Number getValueAt(int series, int category) {
		Object obj = null;
		// Returns null when the grid is null or series is out of range, and also when that row is
		// null or has no entry at category; for the grid {{1,2},{"3"}}, getValueAt(1,1) hits the
		// short row and gives null.
		if (this.getSeries_value_2D() != null && this.getSeries_value_2D().length > series && series >= 0) {
			obj = this.getSeries_value_2D()[series];
			if (obj != null && ((Object[]) obj).length > category) {
				obj = ((Object[]) obj)[category];
			} else {
				// 该系列没有对应类别的值
				return null;
			}
		} else {
			return null;
		}

		// Conversion order: a Number is returned as it is, then Utils.objectToNumber is tried,
		// then a date read by DateUtils is turned into a Double through ChartUtils.date2Int, and
		// last Double.valueOf is applied to toString, with null if that parse also fails.
		if (obj instanceof Number) {
			return (Number) obj;
		} else if (obj == null) {
			return null;
		} else {
			Number number = Utils.objectToNumber(obj, true);
			if (number != null) {
				return number;
			} else {
				Date date = DateUtils.object2Date(obj, true);
				if (date != null) {
					return new Double(ChartUtils.date2Int(date));
				} else {
					try {
						return Double.valueOf(obj.toString());
					} catch (NumberFormatException excep) {
						return null;
					}
				}
			}
		}
	}

    /**
	 * 写xml
	 *
	 * @param writer xml输出流
	 */
	public void writeXML(XMLPrintWriter writer) {
		// Output nests as ReportChartData > CategoryArray/Cate, SeriesArray/Series and
		// Series2D/Row/Line, and each leaf carries its text in a value attribute; an empty or null
		// array omits its whole section.
		writer.startTAG(XML_TAG);
		if (this.getCategory_array() != null && this.getCategory_array().length > 0) {
			writer.startTAG("CategoryArray");
			for (int i = 0, len = this.getCategory_array().length; i < len; i++) {
				writer.startTAG("Cate").attr("value", this.getCategory_array()[i].toString()).end();
			}
			writer.end();
		}
		if (this.getSeries_array() != null && this.getSeries_array().length > 0) {
			writer.startTAG("SeriesArray");
			for (int i = 0, len = this.getSeries_array().length; i < len; i++) {
				writer.startTAG("Series").attr("value", this.getSeries_array()[i].toString()).end();
			}
			writer.end();
		}
		if (this.getSeries_value_2D() != null && this.getSeries_value_2D().length > 0) {
			writer.startTAG("Series2D");
			for (int i = 0, len1 = this.getSeries_value_2D().length; i < len1; i++) {
				writer.startTAG("Row");
				// A null row is written as an empty Row and a null cell as an empty value, so the
				// row count and the positions of later rows survive the round trip.
				for (int j = 0, len2 = this.getSeries_value_2D()[i] == null ? 0 : this.getSeries_value_2D()[i].length; j < len2; j++) {
					writer.startTAG("Line").attr("value", this.getSeries_value_2D()[i][j] == null ? "" : this.getSeries_value_2D()[i][j].toString()).end();
				}
				writer.end();
			}
			writer.end();
		}
		writer.end();
	}

	/**
	 * 读xml
	 *
	 * @param reader xml读取流
	 */
	public void readXML(XMLableReader reader) {
		// Called once per child element; each section gets its own XMLReadable that appends to the
		// field, so values add to whatever the arrays already hold. Each array grows by one full
		// copy per element, so n items cost about n²/2 element copies.
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (tagName.equals("CategoryArray")) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode() && reader.getTagName().equals("Cate")) {
							String value = reader.getAttr("value");
							if (value != null) {
								if (ReportChartData.this.category_array == null) {
									ReportChartData.this.category_array = new Object[]{value};
								} else {
									Object[] tmp = ReportChartData.this.category_array;
									ReportChartData.this.category_array = new Object[tmp.length + 1];
									System.arraycopy(tmp, 0, ReportChartData.this.category_array, 0, tmp.length);
									ReportChartData.this.category_array[tmp.length] = value;
								}
							}
						}
					}
				});
			} else if (tagName.equals("SeriesArray")) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode() && reader.getTagName().equals("Series")) {
							String value = reader.getAttr("value");
							if (value != null) {
								if (ReportChartData.this.series_array == null) {
									ReportChartData.this.series_array = new Object[]{value};
								} else {
									Object[] tmp = ReportChartData.this.series_array;
									ReportChartData.this.series_array = new Object[tmp.length + 1];
									System.arraycopy(tmp, 0, ReportChartData.this.series_array, 0, tmp.length);
									ReportChartData.this.series_array[tmp.length] = value;
								}
							}
						}
					}
				});
			} else if (tagName.equals("Series2D")) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode() && reader.getTagName().equals("Row")) {
							// The row slot is added before its Line children are read, so a Row
							// with no Line stays a null row, which matches how writeXML writes
							// one.
							if (ReportChartData.this.series_value_2D == null) {
								ReportChartData.this.series_value_2D = new Object[1][];
							} else {
								Object[][] tmp = ReportChartData.this.series_value_2D;
								ReportChartData.this.series_value_2D = new Object[tmp.length + 1][];
								System.arraycopy(tmp, 0, ReportChartData.this.series_value_2D, 0, tmp.length);
							}

							reader.readXMLObject(new XMLReadable() {
								public void readXML(XMLableReader reader) {
									String value;
									if (reader.getTagName().equals("Line") && ((value = reader.getAttr("value")) != null)) {
										// Each Line goes into the last row, which is the one just
										// allocated for the enclosing Row.
										int index = ReportChartData.this.series_value_2D.length - 1;
										if (ReportChartData.this.series_value_2D[index] == null) {
											ReportChartData.this.series_value_2D[index] = new Object[]{value};
										} else {
											Object[] tmp = ReportChartData.this.series_value_2D[index];
											ReportChartData.this.series_value_2D[index] = new Object[tmp.length + 1];
											System.arraycopy(tmp, 0, ReportChartData.this.series_value_2D[index], 0, tmp.length);
											ReportChartData.this.series_value_2D[index][tmp.length] = value;
										}
									}
								}
							});
						}
					}
				});
			}
		}
	}

    /**
	 * 比较相等
	 *
	 * @param obj 报表图表
	 * @return 当数据相等时则返回true,否则返回false
	 */
	public boolean equals(Object obj) {
		// The label arrays are compared with ComparatorUtils.equals; the value grids match when
		// both are null, or when they have the same number of rows and each pair of rows passes
		// ComparatorUtils.equals.
		if (!(obj instanceof ReportChartData)) {
			return false;
		}
		ReportChartData tmp = (ReportChartData) obj;
		if (!ComparatorUtils.equals(tmp.category_array, this.category_array)) {
			return false;
		}
		if (!ComparatorUtils.equals(tmp.series_array, this.series_array)) {
			return false;
		}
		if (tmp.series_value_2D == null || this.series_value_2D == null) {
			return tmp.series_value_2D == this.series_value_2D;
		}
		if (tmp.series_value_2D.length != this.series_value_2D.length) {
			return false;
		}
		for (int i = 0; i < tmp.series_value_2D.length; i++) {
			if (!ComparatorUtils.equals(tmp.series_value_2D[i], this.series_value_2D[i])) {
				return false;
			}
		}
		return true;
	}
}
