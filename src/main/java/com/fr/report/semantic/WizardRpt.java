/*
 * Contract for a wizard-built report that can produce a whole workbook or write its cells into an
 * existing report at a given cell, and keeps named table data that can be listed, fetched, stored,
 * renamed and removed.
 */
package com.fr.report.semantic;

import com.fr.base.ColumnRow;
import com.fr.base.XMLable;
import com.fr.data.TableData;
import com.fr.report.TemplateReport;
import com.fr.report.WorkBook;

import java.io.Serializable;
import java.util.Iterator;

public interface WizardRpt extends XMLable, Serializable, Cloneable {
	WorkBook generateWorkBook();
	
	void insertIntoReport(TemplateReport report, ColumnRow cr);
	
	Iterator getTableDataNameIterator();
	TableData getTableData(String tableDataName);
	void putTableData(String tableDataName, TableData tableData);
	boolean renameTableData(String oldTableDataName, String newTableDataName);
	void removeTableData(String tableDataName);
	void clearAllTableData();
	
}
