package com.fr.data.core.define;

import com.fr.base.FRContext;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.data.ChartData;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.impl.NameTableData;
import com.fr.data.impl.TableChartData;
import com.fr.data.impl.TopChartData;
import com.fr.data.util.function.DataFunction;
import com.fr.data.util.function.NoneFunction;
import com.fr.report.script.Calculator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Chart data taken from a data set: the rows are grouped by the category column (and, with a
 * second group column, by the series column) and the summary columns give the values.
 */
public class ChartDataDefinition extends TopDefinition implements FilterDefinition {

	private static final long serialVersionUID = -2730563040278283545L;

	public static final String XML_TAG = "ChartDataDefinition";

	private TableData tableData;

	/**
	 * The group columns: the category column, then the series column if any.
	 */
	private SortColumn[] onChangeColumnArray = new SortColumn[0];

	private ChartSummaryColumn[] chartSummaryColumnArray = new ChartSummaryColumn[0];

	public ChartDataDefinition() {
	}

	public TableData getTableData() {
		return tableData;
	}

	public void setTableData(TableData tableData) {
		this.tableData = tableData;
	}

	public SortColumn[] getOnChangeColumnArray() {
		return onChangeColumnArray;
	}

	public void setOnChangeColumnArray(SortColumn[] onChangeColumnArray) {
		this.onChangeColumnArray = onChangeColumnArray == null ? new SortColumn[0] : onChangeColumnArray;
	}

	public ChartSummaryColumn[] getChartSummaryColumnArray() {
		return chartSummaryColumnArray;
	}

	public void setChartSummaryColumnArray(ChartSummaryColumn[] chartSummaryColumnArray) {
		this.chartSummaryColumnArray = chartSummaryColumnArray == null ? new ChartSummaryColumn[0] : chartSummaryColumnArray;
	}

	/**
	 * The chart data of this definition, from its data set as the report being computed names
	 * it, folded to the top categories and series when limits are set.
	 */
	public ChartData createChartData(Calculator calculator) {
		TableData data = resolveTableData(this.tableData, calculator);
		ChartData chartData;
		try {
			chartData = createTableChartData(data);
		} catch (TableDataException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			chartData = new TableChartData();
		}
		if (getTopCate() != -1 || getTopValue() != -1) {
			return new TopChartData(chartData, getTopCate(), getTopValue());
		}
		return chartData;
	}

	/**
	 * A data set given by name is looked up in the report first, then among the server's.
	 */
	protected static TableData resolveTableData(TableData data, Calculator calculator) {
		if (data instanceof NameTableData && calculator != null && calculator.getCurrentTableDataSource() != null) {
			TableData named = calculator.getCurrentTableDataSource().getTableData(((NameTableData) data).getName());
			if (named != null) {
				return named;
			}
		}
		return data;
	}

	/**
	 * With one group column, each summary column is a series; with two, the second column's
	 * values are the series of the first summary column.
	 */
	protected TableChartData createTableChartData(TableData data) throws TableDataException {
		String category = onChangeColumnArray.length > 0 && onChangeColumnArray[0] != null ? onChangeColumnArray[0].getName() : null;
		if (onChangeColumnArray.length >= 2 && onChangeColumnArray[1] != null) {
			ChartSummaryColumn value = chartSummaryColumnArray.length > 0 ? chartSummaryColumnArray[0] : null;
			return createTableChartData(data, category, onChangeColumnArray[1].getName(),
					value == null ? null : value.getName(), value == null ? null : value.getFunction());
		}
		return createTableChartData(data, category, chartSummaryColumnArray);
	}

	/**
	 * Categories from one column, series from another, values summarised from a third.
	 */
	protected static TableChartData createTableChartData(TableData data, String categoryName, String seriesName,
			String valueName, DataFunction function) throws TableDataException {
		if (data == null) {
			return new TableChartData();
		}
		int categoryIndex = columnIndex(data, categoryName);
		int seriesIndex = columnIndex(data, seriesName);
		int valueIndex = columnIndex(data, valueName);
		List categories = new ArrayList();
		List series = new ArrayList();
		Map functions = new HashMap();
		for (int row = 0, rowCount = data.getRowCount(); row < rowCount; row++) {
			int c = indexOf(categories, categoryIndex < 0 ? "" : data.getValueAt(row, categoryIndex));
			int s = indexOf(series, seriesIndex < 0 ? valueName : data.getValueAt(row, seriesIndex));
			addData(functions, c + "," + s, function, valueIndex < 0 ? null : data.getValueAt(row, valueIndex));
		}
		Object[][] values = new Object[series.size()][categories.size()];
		for (int s = 0; s < series.size(); s++) {
			for (int c = 0; c < categories.size(); c++) {
				DataFunction f = (DataFunction) functions.get(c + "," + s);
				values[s][c] = f == null ? null : f.getResult();
			}
		}
		return new TableChartData(categories.toArray(), series.toArray(), values);
	}

	/**
	 * Categories from one column, one series per summary column.
	 */
	protected static TableChartData createTableChartData(TableData data, String categoryName, ChartSummaryColumn[] columns)
			throws TableDataException {
		if (data == null || columns == null) {
			return new TableChartData();
		}
		int categoryIndex = columnIndex(data, categoryName);
		int[] valueIndexes = new int[columns.length];
		Object[] series = new Object[columns.length];
		for (int i = 0; i < columns.length; i++) {
			valueIndexes[i] = columns[i] == null ? -1 : columnIndex(data, columns[i].getName());
			series[i] = columns[i] == null ? "" : columns[i].getCustomName();
		}
		List categories = new ArrayList();
		Map functions = new HashMap();
		for (int row = 0, rowCount = data.getRowCount(); row < rowCount; row++) {
			int c = indexOf(categories, categoryIndex < 0 ? "" : data.getValueAt(row, categoryIndex));
			for (int s = 0; s < columns.length; s++) {
				addData(functions, c + "," + s, columns[s] == null ? null : columns[s].getFunction(),
						valueIndexes[s] < 0 ? null : data.getValueAt(row, valueIndexes[s]));
			}
		}
		Object[][] values = new Object[columns.length][categories.size()];
		for (int s = 0; s < columns.length; s++) {
			for (int c = 0; c < categories.size(); c++) {
				DataFunction f = (DataFunction) functions.get(c + "," + s);
				values[s][c] = f == null ? null : f.getResult();
			}
		}
		return new TableChartData(categories.toArray(), series, values);
	}

	private static void addData(Map functions, String key, DataFunction prototype, Object value) {
		DataFunction f = (DataFunction) functions.get(key);
		if (f == null) {
			f = newFunction(prototype);
			functions.put(key, f);
		}
		f.addData(value);
	}

	/**
	 * A fresh function of the prototype's kind; no summary without one.
	 */
	private static DataFunction newFunction(DataFunction prototype) {
		if (prototype == null) {
			return new NoneFunction();
		}
		try {
			return (DataFunction) prototype.getClass().newInstance();
		} catch (Exception e) {
			return new NoneFunction();
		}
	}

	private static int indexOf(List list, Object value) {
		for (int i = 0; i < list.size(); i++) {
			if (Equals.equals(list.get(i), value)) {
				return i;
			}
		}
		list.add(value);
		return list.size() - 1;
	}

	/**
	 * The index of the column of that name, case ignored; -1 when there is none.
	 */
	protected static int columnIndex(TableData data, String name) throws TableDataException {
		if (name == null) {
			return -1;
		}
		for (int i = 0, count = data.getColumnCount(); i < count; i++) {
			if (name.equalsIgnoreCase(data.getColumnName(i))) {
				return i;
			}
		}
		return -1;
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (DataXMLUtils.TABLEDATA_TAG.equals(tagName)) {
				this.tableData = DataXMLUtils.readXMLTableData(reader);
			} else if ("OnChangeColumns".equals(tagName)) {
				final List list = new ArrayList();
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode() && SortColumn.XML_TAG.equals(reader.getTagName())) {
							list.add(reader.readXMLObject(new SortColumn()));
						}
					}
				});
				this.onChangeColumnArray = (SortColumn[]) list.toArray(new SortColumn[list.size()]);
			} else if ("SummaryColumns".equals(tagName)) {
				this.chartSummaryColumnArray = readSummaryColumns(reader);
			}
		}
	}

	protected static ChartSummaryColumn[] readSummaryColumns(XMLableReader reader) {
		final List list = new ArrayList();
		reader.readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode() && ChartSummaryColumn.XML_TAG.equals(reader.getTagName())) {
					list.add(reader.readXMLObject(new ChartSummaryColumn()));
				}
			}
		});
		return (ChartSummaryColumn[]) list.toArray(new ChartSummaryColumn[list.size()]);
	}

	protected static void writeSummaryColumns(XMLPrintWriter writer, ChartSummaryColumn[] columns) {
		if (columns == null || columns.length == 0) {
			return;
		}
		writer.startTAG("SummaryColumns");
		for (int i = 0; i < columns.length; i++) {
			if (columns[i] != null) {
				columns[i].writeXML(writer);
			}
		}
		writer.end();
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(getXMLTag());
		writeContent(writer);
		writer.end();
	}

	protected String getXMLTag() {
		return XML_TAG;
	}

	/**
	 * The children of the definition: the data set, then the subclass's columns, then the top
	 * limits.
	 */
	protected void writeContent(XMLPrintWriter writer) {
		if (tableData != null) {
			DataXMLUtils.writeXMLTableData(writer, tableData);
		}
		writeColumns(writer);
		super.writeXML(writer);
	}

	protected void writeColumns(XMLPrintWriter writer) {
		if (onChangeColumnArray.length > 0) {
			writer.startTAG("OnChangeColumns");
			for (int i = 0; i < onChangeColumnArray.length; i++) {
				if (onChangeColumnArray[i] != null) {
					onChangeColumnArray[i].writeXML(writer);
				}
			}
			writer.end();
		}
		writeSummaryColumns(writer, chartSummaryColumnArray);
	}

	public Object clone() throws CloneNotSupportedException {
		ChartDataDefinition cloned = (ChartDataDefinition) super.clone();
		if (tableData != null) {
			cloned.tableData = (TableData) tableData.clone();
		}
		cloned.onChangeColumnArray = new SortColumn[onChangeColumnArray.length];
		for (int i = 0; i < onChangeColumnArray.length; i++) {
			cloned.onChangeColumnArray[i] = onChangeColumnArray[i] == null ? null : (SortColumn) onChangeColumnArray[i].clone();
		}
		cloned.chartSummaryColumnArray = cloneColumns(chartSummaryColumnArray);
		return cloned;
	}

	protected static ChartSummaryColumn[] cloneColumns(ChartSummaryColumn[] columns) throws CloneNotSupportedException {
		if (columns == null) {
			return null;
		}
		ChartSummaryColumn[] cloned = new ChartSummaryColumn[columns.length];
		for (int i = 0; i < columns.length; i++) {
			cloned[i] = columns[i] == null ? null : (ChartSummaryColumn) columns[i].clone();
		}
		return cloned;
	}

	public boolean equals(Object obj) {
		if (obj == null || obj.getClass() != this.getClass()) {
			return false;
		}
		ChartDataDefinition d = (ChartDataDefinition) obj;
		return d.getTopCate() == getTopCate() && d.getTopValue() == getTopValue()
				&& Equals.equals(d.tableData, tableData)
				&& Equals.equals(d.onChangeColumnArray, onChangeColumnArray)
				&& Equals.equals(d.chartSummaryColumnArray, chartSummaryColumnArray);
	}
}
