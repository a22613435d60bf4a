package com.fr.data.impl;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.data.AbstractChartData;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 由数据集算出的图表数据: 分类, 系列和每个系列在每个分类上的汇总值.
 */
public class TableChartData extends AbstractChartData {

	private static final long serialVersionUID = 4928360591318637621L;

	public static final String XML_TAG = "TableChartData";

	private Object[] categories = new Object[0];

	private Object[] series = new Object[0];

	/**
	 * Indexed [series][category].
	 */
	private Object[][] values = new Object[0][];

	public TableChartData() {
	}

	public TableChartData(Object[] categories, Object[] series, Object[][] values) {
		this.categories = categories == null ? new Object[0] : categories;
		this.series = series == null ? new Object[0] : series;
		this.values = values == null ? new Object[0][] : values;
	}

	public int getCategoryLabelCount() {
		return categories.length;
	}

	public Object getCategoryLabel(int index) {
		return index >= 0 && index < categories.length ? categories[index] : "";
	}

	public int getSeriesCount() {
		return series.length;
	}

	public Object getSeriesLabel(int index) {
		return index >= 0 && index < series.length ? series[index] : "";
	}

	/**
	 * The summary value as a number; null when there is none or it is not a number.
	 */
	public Number getValueAt(int seriesIndex, int categoryIndex) {
		if (seriesIndex < 0 || seriesIndex >= values.length || values[seriesIndex] == null
				|| categoryIndex < 0 || categoryIndex >= values[seriesIndex].length) {
			return null;
		}
		Object value = values[seriesIndex][categoryIndex];
		if (value == null || value instanceof Number) {
			return (Number) value;
		}
		return Utils.objectToNumber(value, true);
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("Categories".equals(tagName)) {
				categories = readObjects(reader);
			} else if ("Series".equals(tagName)) {
				series = readObjects(reader);
			} else if ("Values".equals(tagName)) {
				final List rows = new ArrayList();
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode() && "Row".equals(reader.getTagName())) {
							rows.add(readObjects(reader));
						}
					}
				});
				values = (Object[][]) rows.toArray(new Object[rows.size()][]);
			}
		}
	}

	private static Object[] readObjects(XMLableReader reader) {
		final List list = new ArrayList();
		reader.readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode() && ReportXMLUtils.OBJECT_TAG.equals(reader.getTagName())) {
					list.add(ReportXMLUtils.readObject(reader));
				}
			}
		});
		return list.toArray();
	}

	private static void writeObjects(XMLPrintWriter writer, String tag, Object[] objects) {
		writer.startTAG(tag);
		for (int i = 0; i < objects.length; i++) {
			ReportXMLUtils.writeObject(writer, objects[i]);
		}
		writer.end();
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		writeObjects(writer, "Categories", categories);
		writeObjects(writer, "Series", series);
		writer.startTAG("Values");
		for (int i = 0; i < values.length; i++) {
			writeObjects(writer, "Row", values[i] == null ? new Object[0] : values[i]);
		}
		writer.end();
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		TableChartData cloned = (TableChartData) super.clone();
		cloned.categories = (Object[]) categories.clone();
		cloned.series = (Object[]) series.clone();
		cloned.values = new Object[values.length][];
		for (int i = 0; i < values.length; i++) {
			cloned.values[i] = values[i] == null ? null : (Object[]) values[i].clone();
		}
		return cloned;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof TableChartData)) {
			return false;
		}
		TableChartData data = (TableChartData) obj;
		if (!ComparatorUtils.equals(data.categories, categories) || !ComparatorUtils.equals(data.series, series)
				|| data.values.length != values.length) {
			return false;
		}
		for (int i = 0; i < values.length; i++) {
			if (!ComparatorUtils.equals(data.values[i], values[i])) {
				return false;
			}
		}
		return true;
	}
}
