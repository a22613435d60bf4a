package com.fr.report;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * A sparse grid of cell elements: a list of rows, each a list of cells indexed by column, holding
 * every cell at its anchor.
 */
public class DefaultCellCase implements CellCase {
    private static final long serialVersionUID = -2839178262218004593L;

    // rows.get(r) is null or a List whose index c holds the cell anchored at (c, r) or null
    private ArrayList rows = new ArrayList();

    // the largest spans seen, so that intersect knows how far up and left to look
    private int maxColumnSpan = 1;
    private int maxRowSpan = 1;

    public DefaultCellCase() {
    }

    public void add(CellElement cellElement, boolean notify) {
        if (cellElement == null) {
            return;
        }
        int column = Math.max(cellElement.getColumn(), 0);
        int row = Math.max(cellElement.getRow(), 0);
        List rowList = ensureRow(row);
        while (rowList.size() <= column) {
            rowList.add(null);
        }
        rowList.set(column, cellElement);
        maxColumnSpan = Math.max(maxColumnSpan, cellElement.getColumnSpan());
        maxRowSpan = Math.max(maxRowSpan, cellElement.getRowSpan());
    }

    private List ensureRow(int row) {
        while (rows.size() <= row) {
            rows.add(null);
        }
        List rowList = (List) rows.get(row);
        if (rowList == null) {
            rowList = new ArrayList();
            rows.set(row, rowList);
        }
        return rowList;
    }

    public Object get(int column, int row) {
        if (row < 0 || column < 0 || row >= rows.size()) {
            return null;
        }
        List rowList = (List) rows.get(row);
        if (rowList == null || column >= rowList.size()) {
            return null;
        }
        return rowList.get(column);
    }

    public Object removeCell(int column, int row) {
        Object cell = get(column, row);
        if (cell != null) {
            ((List) rows.get(row)).set(column, null);
        }
        return cell;
    }

    public void clear() {
        rows.clear();
        maxColumnSpan = 1;
        maxRowSpan = 1;
    }

    /**
     * Cells at or below the row move down one; cells above it that span across it grow by one.
     */
    public void insertRow(int row) {
        if (row < 0) {
            return;
        }
        for (Iterator it = cellIterator(); it.hasNext();) {
            CellElement ce = (CellElement) it.next();
            if (ce.getRow() >= row) {
                ce.setRow(ce.getRow() + 1);
            } else if (ce.getRow() + ce.getRowSpan() > row) {
                ce.setRowSpan(ce.getRowSpan() + 1);
            }
        }
        if (row < rows.size()) {
            rows.add(row, null);
        }
        maxRowSpan = computeMaxRowSpan();
    }

    /**
     * Cells anchored on the row go, unless they span further down: then they lose the row and keep
     * the rest. Cells below move up one; cells above spanning across it shrink by one.
     */
    public void removeRow(int row) {
        if (row < 0) {
            return;
        }
        List anchored = row < rows.size() ? (List) rows.get(row) : null;
        List keep = new ArrayList();
        if (anchored != null) {
            for (int i = 0; i < anchored.size(); i++) {
                CellElement ce = (CellElement) anchored.get(i);
                if (ce != null && ce.getRowSpan() > 1) {
                    keep.add(ce);
                }
            }
        }
        if (row < rows.size()) {
            rows.remove(row);
        }
        for (Iterator it = cellIterator(); it.hasNext();) {
            CellElement ce = (CellElement) it.next();
            if (ce.getRow() > row) {
                ce.setRow(ce.getRow() - 1);
            } else if (ce.getRow() + ce.getRowSpan() > row) {
                ce.setRowSpan(ce.getRowSpan() - 1);
            }
        }
        for (int i = 0; i < keep.size(); i++) {
            CellElement ce = (CellElement) keep.get(i);
            ce.setRowSpan(ce.getRowSpan() - 1);
            add(ce, false);
        }
        maxRowSpan = computeMaxRowSpan();
    }

    public void insertColumn(int column) {
        if (column < 0) {
            return;
        }
        for (Iterator it = cellIterator(); it.hasNext();) {
            CellElement ce = (CellElement) it.next();
            if (ce.getColumn() >= column) {
                ce.setColumn(ce.getColumn() + 1);
            } else if (ce.getColumn() + ce.getColumnSpan() > column) {
                ce.setColumnSpan(ce.getColumnSpan() + 1);
            }
        }
        for (int r = 0; r < rows.size(); r++) {
            List rowList = (List) rows.get(r);
            if (rowList != null && column < rowList.size()) {
                rowList.add(column, null);
            }
        }
        maxColumnSpan = computeMaxColumnSpan();
    }

    public void removeColumn(int column) {
        if (column < 0) {
            return;
        }
        List keep = new ArrayList();
        for (int r = 0; r < rows.size(); r++) {
            List rowList = (List) rows.get(r);
            if (rowList != null && column < rowList.size()) {
                CellElement ce = (CellElement) rowList.remove(column);
                if (ce != null && ce.getColumnSpan() > 1) {
                    keep.add(ce);
                }
            }
        }
        for (Iterator it = cellIterator(); it.hasNext();) {
            CellElement ce = (CellElement) it.next();
            if (ce.getColumn() > column) {
                ce.setColumn(ce.getColumn() - 1);
            } else if (ce.getColumn() + ce.getColumnSpan() > column) {
                ce.setColumnSpan(ce.getColumnSpan() - 1);
            }
        }
        for (int i = 0; i < keep.size(); i++) {
            CellElement ce = (CellElement) keep.get(i);
            ce.setColumnSpan(ce.getColumnSpan() - 1);
            add(ce, false);
        }
        maxColumnSpan = computeMaxColumnSpan();
    }

    private int computeMaxRowSpan() {
        int max = 1;
        for (Iterator it = cellIterator(); it.hasNext();) {
            max = Math.max(max, ((CellElement) it.next()).getRowSpan());
        }
        return max;
    }

    private int computeMaxColumnSpan() {
        int max = 1;
        for (Iterator it = cellIterator(); it.hasNext();) {
            max = Math.max(max, ((CellElement) it.next()).getColumnSpan());
        }
        return max;
    }

    /**
     * Also refreshes the largest column span, in case spans were changed in place.
     */
    public int getColumnCount() {
        int count = 0;
        int maxSpan = 1;
        for (Iterator it = cellIterator(); it.hasNext();) {
            CellElement ce = (CellElement) it.next();
            count = Math.max(count, ce.getColumn() + ce.getColumnSpan());
            maxSpan = Math.max(maxSpan, ce.getColumnSpan());
        }
        maxColumnSpan = maxSpan;
        return count;
    }

    /**
     * Also refreshes the largest row span, in case spans were changed in place.
     */
    public int getRowCount() {
        int count = 0;
        int maxSpan = 1;
        for (Iterator it = cellIterator(); it.hasNext();) {
            CellElement ce = (CellElement) it.next();
            count = Math.max(count, ce.getRow() + ce.getRowSpan());
            maxSpan = Math.max(maxSpan, ce.getRowSpan());
        }
        maxRowSpan = maxSpan;
        return count;
    }

    public Iterator cellIterator() {
        return new AreaIterator(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE, false);
    }

    /**
     * The cells are collected first, so the caller may add and remove cells while walking them.
     */
    public Iterator intersect(int column, int row, int width, int height) {
        if (width <= 0 || height <= 0) {
            return Collections.EMPTY_LIST.iterator();
        }
        List list = new ArrayList();
        for (Iterator it = new AreaIterator(column, row, width, height, true); it.hasNext();) {
            list.add(it.next());
        }
        return list.iterator();
    }

    public Iterator getColumn(int column) {
        List list = new ArrayList();
        for (int r = 0; r < rows.size(); r++) {
            Object ce = get(column, r);
            if (ce != null) {
                list.add(ce);
            }
        }
        return list.iterator();
    }

    public Iterator getRow(int row) {
        List list = new ArrayList();
        if (row >= 0 && row < rows.size() && rows.get(row) != null) {
            List rowList = (List) rows.get(row);
            for (int c = 0; c < rowList.size(); c++) {
                if (rowList.get(c) != null) {
                    list.add(rowList.get(c));
                }
            }
        }
        return list.iterator();
    }

    public void recalculate() {
        List all = new ArrayList();
        for (Iterator it = cellIterator(); it.hasNext();) {
            all.add(it.next());
        }
        clear();
        for (int i = 0; i < all.size(); i++) {
            add((CellElement) all.get(i), false);
        }
    }

    /**
     * Every cell is held in memory, so there is nothing to move out.
     */
    public void toCache(int depleted, int serializable, boolean bool) {
    }

    public void releaseCache() {
    }

    public Object clone() throws CloneNotSupportedException {
        DefaultCellCase cloned = (DefaultCellCase) super.clone();
        cloned.rows = new ArrayList();
        for (Iterator it = cellIterator(); it.hasNext();) {
            cloned.add((CellElement) ((CellElement) it.next()).clone(), false);
        }
        return cloned;
    }

    /**
     * Walks the anchors row by row. With filter set, only the rows and columns from which a cell
     * can reach the area are visited, and each cell is checked against the area.
     */
    private class AreaIterator implements Iterator {
        private int column, row, width, height;
        private boolean filter;
        private int r, c, rEnd;
        private Object next;

        AreaIterator(int column, int row, int width, int height, boolean filter) {
            this.column = column;
            this.row = row;
            this.width = width;
            this.height = height;
            this.filter = filter;
            this.r = filter ? Math.max(0, row - maxRowSpan + 1) : 0;
            this.rEnd = filter ? (int) Math.min((long) row + height, (long) Integer.MAX_VALUE) : Integer.MAX_VALUE;
            this.c = startColumn();
            findNext();
        }

        private int startColumn() {
            return filter ? Math.max(0, column - maxColumnSpan + 1) : 0;
        }

        private void findNext() {
            next = null;
            int rowLimit = Math.min(rEnd, rows.size());
            while (r < rowLimit) {
                List rowList = (List) rows.get(r);
                if (rowList != null) {
                    int colLimit = filter ? (int) Math.min((long) column + width, (long) rowList.size()) : rowList.size();
                    while (c < colLimit) {
                        CellElement ce = (CellElement) rowList.get(c);
                        c++;
                        if (ce != null && (!filter || meets(ce))) {
                            next = ce;
                            return;
                        }
                    }
                }
                r++;
                c = startColumn();
            }
        }

        private boolean meets(CellElement ce) {
            return ce.getColumn() < (long) column + width && ce.getColumn() + ce.getColumnSpan() > column
                    && ce.getRow() < (long) row + height && ce.getRow() + ce.getRowSpan() > row;
        }

        public boolean hasNext() {
            return next != null;
        }

        public Object next() {
            if (next == null) {
                throw new NoSuchElementException();
            }
            Object result = next;
            findNext();
            return result;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
