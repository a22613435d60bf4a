package com.fr.data.core.define;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.impl.TableChartData;

/**
 * Chart data from a data set with several value columns: categories from one column, one series
 * per summary column.
 */
public class MoreNameCDDefinition extends ChartDataDefinition {

	private static final long serialVersionUID = -4017405563404434187L;

	public static final String XML_TAG = "MoreNameCDDefinition";

	private String categoryName;

	private ChartSummaryColumn[] chartSummaryColumn = new ChartSummaryColumn[0];

	public MoreNameCDDefinition() {
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public ChartSummaryColumn[] getChartSummaryColumn() {
		return chartSummaryColumn;
	}

	public void setChartSummaryColumn(ChartSummaryColumn[] chartSummaryColumn) {
		this.chartSummaryColumn = chartSummaryColumn == null ? new ChartSummaryColumn[0] : chartSummaryColumn;
	}

	protected TableChartData createTableChartData(TableData data) throws TableDataException {
		return createTableChartData(data, categoryName, chartSummaryColumn);
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("MoreName".equals(tagName)) {
				String tmp;
				if ((tmp = reader.getAttr("categoryName")) != null) {
					categoryName = tmp;
				}
			} else if ("NameColumns".equals(tagName)) {
				chartSummaryColumn = readSummaryColumns(reader);
			}
		}
	}

	protected String getXMLTag() {
		return XML_TAG;
	}

	protected void writeColumns(XMLPrintWriter writer) {
		writer.startTAG("MoreName").attr("categoryName", categoryName).end();
		if (chartSummaryColumn.length > 0) {
			writer.startTAG("NameColumns");
			for (int i = 0; i < chartSummaryColumn.length; i++) {
				if (chartSummaryColumn[i] != null) {
					chartSummaryColumn[i].writeXML(writer);
				}
			}
			writer.end();
		}
	}

	public Object clone() throws CloneNotSupportedException {
		MoreNameCDDefinition cloned = (MoreNameCDDefinition) super.clone();
		cloned.chartSummaryColumn = cloneColumns(chartSummaryColumn);
		return cloned;
	}

	public boolean equals(Object obj) {
		if (!super.equals(obj)) {
			return false;
		}
		MoreNameCDDefinition d = (MoreNameCDDefinition) obj;
		return Equals.equals(d.categoryName, categoryName) && Equals.equals(d.chartSummaryColumn, chartSummaryColumn);
	}
}
