package com.fr.data.core.define;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;

/**
 * A column of a data set that the chart data is grouped by, with its sort order.
 */
public class SortColumn implements XMLable {

	private static final long serialVersionUID = 2197093306411290542L;

	public static final String XML_TAG = "SortColumn";

	public static final int NONE = 0;
	public static final int ASC = 1;
	public static final int DESC = 2;

	private String name;

	private int sort = NONE;

	public SortColumn() {
	}

	public SortColumn(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			String tmp;
			if ((tmp = reader.getAttr("name")) != null) {
				this.name = tmp;
			}
			if ((tmp = reader.getAttr("sort")) != null) {
				this.sort = Integer.parseInt(tmp);
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG).attr("name", name).attr("sort", sort).end();
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public boolean equals(Object obj) {
		return obj instanceof SortColumn && Equals.equals(((SortColumn) obj).name, name) && ((SortColumn) obj).sort == sort;
	}
}
