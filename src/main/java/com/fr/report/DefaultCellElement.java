package com.fr.report;

/**
 * The ordinary cell element: an AbstractCellElement with its own position and spans.
 */
public class DefaultCellElement extends AbstractCellElement {
    private static final long serialVersionUID = 3594815389226735146L;

    private int column;
    private int row;
    private int columnSpan = 1;
    private int rowSpan = 1;

    public DefaultCellElement() {
    }

    public DefaultCellElement(int column, int row) {
        this(column, row, null);
    }

    public DefaultCellElement(int column, int row, Object value) {
        this(column, row, 1, 1, value);
    }

    public DefaultCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        this.column = column;
        this.row = row;
        this.columnSpan = columnSpan;
        this.rowSpan = rowSpan;
        this.setValue(value);
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumnSpan() {
        return columnSpan;
    }

    /**
     * A span below 1 is taken as 1.
     */
    public void setColumnSpan(int columnSpan) {
        this.columnSpan = Math.max(columnSpan, 1);
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = Math.max(rowSpan, 1);
    }

    public String toString() {
        return "CellElement[" + column + "," + row + "," + columnSpan + "," + rowSpan + ": " + getValue() + "]";
    }
}
