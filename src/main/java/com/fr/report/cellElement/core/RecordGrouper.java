package com.fr.report.cellElement.core;

import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.core.list.IntList;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.report.script.Calculator;

import java.util.logging.Level;

/**
 * Divides the records of a table data into groups. This base lists every record as a group of
 * its own; subclasses group otherwise.
 */
public abstract class RecordGrouper implements XMLable {

	/**
	 * @param data the table data
	 * @param columnIndex the column whose values are grouped (below 0: no column, values null)
	 * @param rows the records to group, null for all
	 * @param cal the calculator
	 * @return the groups, in record order
	 */
	public Group[] group(TableData data, int columnIndex, int[] rows, Calculator cal) {
		rows = allRowsIfNull(data, rows);
		Group[] groups = new Group[rows.length];
		for (int i = 0; i < rows.length; i++) {
			groups[i] = new Group(valueAt(data, rows[i], columnIndex), new int[]{rows[i]});
		}
		return groups;
	}

	protected static int[] allRowsIfNull(TableData data, int[] rows) {
		if (rows != null) {
			return rows;
		}
		try {
			return IntList.range(data.getRowCount());
		} catch (TableDataException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			return new int[0];
		}
	}

	protected static Object valueAt(TableData data, int row, int columnIndex) {
		if (columnIndex < 0) {
			return null;
		}
		try {
			return data.getValueAt(row, columnIndex);
		} catch (TableDataException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			return null;
		}
	}

	public void readXML(XMLableReader reader) {
	}

	public void writeXML(XMLPrintWriter writer) {
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
