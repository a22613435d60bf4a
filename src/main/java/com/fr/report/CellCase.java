package com.fr.report;

import java.io.Serializable;
import java.util.Iterator;

/**
 * The store of a report's cell elements, keyed by each cell's anchor (column, row).
 */
public interface CellCase extends Cloneable, Serializable {

    /**
     * Puts the cell at its anchor, replacing any cell anchored there.
     */
    void add(CellElement cellElement, boolean notify);

    /**
     * The cell anchored at (column, row), or null.
     */
    Object get(int column, int row);

    /**
     * Removes and returns the cell anchored at (column, row), or null.
     */
    Object removeCell(int column, int row);

    void clear();

    void insertRow(int row);

    void removeRow(int row);

    void insertColumn(int column);

    void removeColumn(int column);

    /**
     * One more than the last column any cell covers, spans included.
     */
    int getColumnCount();

    /**
     * One more than the last row any cell covers, spans included.
     */
    int getRowCount();

    /**
     * Every cell in row-major order of the anchors.
     */
    Iterator cellIterator();

    /**
     * The cells whose area meets the given rectangle, in row-major order of the anchors.
     */
    Iterator intersect(int column, int row, int width, int height);

    /**
     * The cells anchored in the column, top to bottom.
     */
    Iterator getColumn(int column);

    /**
     * The cells anchored in the row, left to right.
     */
    Iterator getRow(int row);

    /**
     * Puts every cell back under its current position and spans, after they were changed in place.
     */
    void recalculate();

    void toCache(int depleted, int serializable, boolean bool);

    void releaseCache();

    Object clone() throws CloneNotSupportedException;
}
