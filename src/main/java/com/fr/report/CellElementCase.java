package com.fr.report;

import java.util.Iterator;

/**
 * Cell operations of a report.
 */
public interface CellElementCase {

    void addCellElement(CellElement cellElement);

    void addCellElement(CellElement cellElement, boolean notify);

    CellElement getCellElement(int column, int row);

    Object getCellValue(int column, int row);

    void setCellValue(int column, int row, Object value);

    boolean removeCellElement(CellElement cellElement);

    CellElement removeCellElement(int column, int row);

    void removeAllCellElements();

    Iterator getColumn(int column);

    Iterator intersect(int column, int row, int columnSpan, int rowSpan);

    void insertRow(int row);

    void insertColumn(int column);

    void removeRow(int row);

    void removeColumn(int column);

    /**
     * Merges the rectangle row1..row2 x column1..column2 (both inclusive) into one cell.
     */
    void merge(int row1, int row2, int column1, int column2);
}
