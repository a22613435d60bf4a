package com.fr.report;

import com.fr.data.TableData;

import java.util.Iterator;

/**
 * A named collection of table data.
 */
public interface TableDataSource {

    TableData getTableData(String name);

    /**
     * Puts the table data under the name; null data removes the name.
     */
    void putTableData(String name, TableData tableData);

    Iterator getTableDataNameIterator();

    void removeTableData(String name);

    boolean renameTableData(String oldName, String newName);

    void clearAllTableData();
}
