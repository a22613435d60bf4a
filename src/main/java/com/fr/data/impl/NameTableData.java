/*
 * Stands for a table data source referred to by name and forwards every TableData call to the
 * source that name resolves to. Resolution is lazy and cached in a transient field. The current
 * calculator's table data source is tried first, then the global datasource manager, and a
 * RuntimeException is thrown when neither yields a table. release frees the resolved source and
 * clears the cache, so the next call resolves the name again. Only the name is written to XML.
 */
package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.file.DatasourceManager;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.core.DataUtils;
import com.fr.report.TableDataSource;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;

public class NameTableData implements XMLable, TableData {

    private String name;

    /**
     * The resolved source, not serialized; null until first use and again after release.
     */
    private transient TableData _tableData;

    public NameTableData() {

    }

    public NameTableData(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    private TableData createTableData() {
        if (_tableData == null) {
            // A table with this name in the report currently being calculated takes precedence
            // over the global one.
            Calculator calculator = Calculator.currentCalculator();
            if (calculator != null){
				TableDataSource currentTable = calculator.getCurrentTableDataSource();
				if (currentTable != null) {
					_tableData = currentTable.getTableData(name);
				}
			}
        }
        if (_tableData == null) {
			DatasourceManager datasourceManager = FRContext.getDatasourceManager();
			try {
				// Falls back to the datasource manager; any failure here becomes a
				// RuntimeException.
				_tableData = DataUtils.getClonedTableData(datasourceManager, name);
			} catch (Exception e) {
				e.printStackTrace();
                throw new RuntimeException(e.getMessage(), e);
			}
        }

        if (_tableData == null) {
            throw new RuntimeException("Cannot found tableData with the name: " + name);
        }

        return _tableData;
    }

    public int getColumnCount() throws TableDataException {
        return createTableData().getColumnCount();
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        return createTableData().getColumnName(columnIndex);
    }

    public int getRowCount() throws TableDataException {
        return createTableData().getRowCount();
    }

    public Object getValueAt(int rowIndex, int columnIndex)
            throws TableDataException {
        return createTableData().getValueAt(rowIndex, columnIndex);
    }

	public Parameter[] getParameters(){
		return createTableData().getParameters();
	}

    public boolean hasRow(int rowIndex) throws TableDataException {
        return createTableData().hasRow(rowIndex);
    }

    public void release() throws Exception {
        // Resolves the source first if none is cached, so releasing an unknown name throws. The
        // cache is cleared only after the release succeeds.
        createTableData().release();
        _tableData = null;
    }

    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so the copy shares any source already resolved.
        return super.clone();
    }

    public boolean equals(Object obj) {
        // Equality depends on the name alone; a null name on this side throws
        // NullPointerException.
        return (obj instanceof NameTableData) &&
                this.name.equals(((NameTableData) obj).name);
    }


    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String value = null;

            // Only a Name child that has a value sets the name; other tags are ignored.
            if ("Name".equals(reader.getTagName())) {
                if ((value = reader.getElementValue()) != null) {
                    name = value;
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Name").textNode(getName()).end();
    }

    public String toString() {
        return "TableData[" + name + "]";
    }
}
