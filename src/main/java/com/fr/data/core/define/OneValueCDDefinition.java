package com.fr.data.core.define;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.impl.TableChartData;
import com.fr.data.util.function.DataFunction;
import com.fr.data.util.function.NoneFunction;

/**
 * Chart data from a data set with one value column: categories from one column, series from
 * another (or the value column alone), the values summarised by a function.
 */
public class OneValueCDDefinition extends ChartDataDefinition {

	private static final long serialVersionUID = 1566300451413389237L;

	public static final String XML_TAG = "OneValueCDDefinition";

	private String categoryName;

	private String seriesColumnName;

	private String valueColumnName;

	private DataFunction dataFunction = new NoneFunction();

	public OneValueCDDefinition() {
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getSeriesColumnName() {
		return seriesColumnName;
	}

	public void setSeriesColumnName(String seriesColumnName) {
		this.seriesColumnName = seriesColumnName;
	}

	public String getValueColumnName() {
		return valueColumnName;
	}

	public void setValueColumnName(String valueColumnName) {
		this.valueColumnName = valueColumnName;
	}

	public DataFunction getDataFunction() {
		return dataFunction;
	}

	public void setDataFunction(DataFunction dataFunction) {
		this.dataFunction = dataFunction;
	}

	protected TableChartData createTableChartData(TableData data) throws TableDataException {
		return createTableChartData(data, categoryName, seriesColumnName, valueColumnName, dataFunction);
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode() && "OneValue".equals(reader.getTagName())) {
			String tmp;
			if ((tmp = reader.getAttr("categoryName")) != null) {
				categoryName = tmp;
			}
			if ((tmp = reader.getAttr("seriesName")) != null) {
				seriesColumnName = tmp;
			}
			if ((tmp = reader.getAttr("valueName")) != null) {
				valueColumnName = tmp;
			}
			if ((tmp = reader.getAttr("function")) != null) {
				dataFunction = ChartSummaryColumn.createFunction(tmp);
			}
		}
	}

	protected String getXMLTag() {
		return XML_TAG;
	}

	protected void writeColumns(XMLPrintWriter writer) {
		writer.startTAG("OneValue").attr("categoryName", categoryName).attr("seriesName", seriesColumnName)
				.attr("valueName", valueColumnName);
		if (dataFunction != null) {
			writer.attr("function", dataFunction.getClass().getName());
		}
		writer.end();
	}

	public boolean equals(Object obj) {
		if (!super.equals(obj)) {
			return false;
		}
		OneValueCDDefinition d = (OneValueCDDefinition) obj;
		return Equals.equals(d.categoryName, categoryName) && Equals.equals(d.seriesColumnName, seriesColumnName)
				&& Equals.equals(d.valueColumnName, valueColumnName)
				&& Equals.equals(d.dataFunction == null ? null : d.dataFunction.getClass(), dataFunction == null ? null : dataFunction.getClass());
	}
}
