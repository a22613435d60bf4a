package com.fr.report.core;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.cellElement.TableDataColumn;

/**
 * A column of a named table data, used as the value a condition compares with (a join between
 * two table datas).
 */
public class AnDSColumn implements XMLable {
	public static final String XML_TAG = "AnDSColumn";

	private String dsName;
	private TableDataColumn column;

	public AnDSColumn() {
	}

	public AnDSColumn(String dsName, TableDataColumn column) {
		this.dsName = dsName;
		this.column = column;
	}

	public String getDsName() {
		return dsName;
	}

	public void setDsName(String dsName) {
		this.dsName = dsName;
	}

	public TableDataColumn getColumn() {
		return column;
	}

	public void setColumn(TableDataColumn column) {
		this.column = column;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			String attr;
			if ((attr = reader.getAttr("dsName")) != null) {
				this.dsName = attr;
			}
			if ((attr = reader.getAttr("columnName")) != null) {
				this.column = TableDataColumn.createColumn(attr);
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		if (dsName != null) {
			writer.attr("dsName", dsName);
		}
		if (column != null) {
			writer.attr("columnName", TableDataColumn.getColumnName(column));
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String toString() {
		return dsName + "." + (column == null ? "" : TableDataColumn.getColumnName(column));
	}
}
