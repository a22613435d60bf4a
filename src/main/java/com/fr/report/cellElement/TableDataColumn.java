package com.fr.report.cellElement;

import com.fr.base.FRContext;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.report.script.Calculator;

import java.io.Serializable;
import java.util.logging.Level;

/**
 * A column of a table data, by name or by position. The text "#n" (n from 1) names the n-th
 * column; any other text a column name (matched ignoring case).
 */
public abstract class TableDataColumn implements Cloneable, Serializable {
    private static final long serialVersionUID = -4062981743524869310L;

    /**
     * The index of the column in the data (from 0), or -1 when the data has no such column.
     */
    public abstract int getColumnIndex(TableData data, Calculator calculator);

    /**
     * The column as text: its name, or "#n" for a column by position.
     */
    public abstract String getColumnName();

    public static TableDataColumn createColumn(String columnName) {
        if (columnName == null) {
            return null;
        }
        if (columnName.length() > 1 && columnName.charAt(0) == '#') {
            try {
                return new IndexColumn(Integer.parseInt(columnName.substring(1)) - 1);
            } catch (NumberFormatException e) {
                // not a number: a column name that starts with #
            }
        }
        return new NameColumn(columnName);
    }

    public static String getColumnName(TableDataColumn column) {
        return column == null ? null : column.getColumnName();
    }

    public String toString() {
        return getColumnName();
    }

    public boolean equals(Object obj) {
        return obj instanceof TableDataColumn && getColumnName().equals(((TableDataColumn) obj).getColumnName());
    }

    public int hashCode() {
        return getColumnName().hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    private static class NameColumn extends TableDataColumn {
        private static final long serialVersionUID = 5406734128632102453L;

        private String name;

        NameColumn(String name) {
            this.name = name;
        }

        public String getColumnName() {
            return name;
        }

        public int getColumnIndex(TableData data, Calculator calculator) {
            if (data == null) {
                return -1;
            }
            try {
                for (int i = 0, count = data.getColumnCount(); i < count; i++) {
                    if (name.equalsIgnoreCase(data.getColumnName(i))) {
                        return i;
                    }
                }
            } catch (TableDataException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
            return -1;
        }
    }

    private static class IndexColumn extends TableDataColumn {
        private static final long serialVersionUID = -2378901538462014893L;

        private int index;

        IndexColumn(int index) {
            this.index = index;
        }

        public String getColumnName() {
            return "#" + (index + 1);
        }

        public int getColumnIndex(TableData data, Calculator calculator) {
            if (data == null || index < 0) {
                return -1;
            }
            try {
                return index < data.getColumnCount() ? index : -1;
            } catch (TableDataException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                return -1;
            }
        }
    }
}
