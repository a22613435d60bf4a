package com.fr.report.semantic;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.condition.Condition;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.CellElement;
import com.fr.report.DefaultCellElement;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.RecordGrouper;
import com.fr.report.io.xml.ReportXMLUtils;

import java.io.Serializable;

/**
 * A column of a table data picked in a wizard, with its filter condition, an optional grouper
 * and the size its cell is to get. It becomes a data column cell of the template.
 */
public class WizardCellElement implements XMLable, Cloneable, Serializable {
    private static final long serialVersionUID = 2816203984713028519L;

    private String tableDataName;
    private String columnName;
    private Condition condition;
    private RecordGrouper grouper;
    private int columnWidth = 72;
    private int rowHeight = 19;

    public WizardCellElement() {
    }

    public WizardCellElement(String tableDataName, String columnName) {
        this.tableDataName = tableDataName;
        this.columnName = columnName;
    }

    public String getTableDataName() {
        return tableDataName;
    }

    public void setTableDataName(String tableDataName) {
        this.tableDataName = tableDataName;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    public RecordGrouper getGrouper() {
        return grouper;
    }

    public void setGrouper(RecordGrouper grouper) {
        this.grouper = grouper;
    }

    public int getColumnWidth() {
        return columnWidth;
    }

    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }

    public int getRowHeight() {
        return rowHeight;
    }

    public void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
    }

    /**
     * A one by one data column cell at (column, row) expanding in the direction (0 down,
     * 1 right, 2 none).
     */
    public CellElement toCellElement(int column, int row, byte direction) {
        return toCellElement(column, row, 1, 1, direction);
    }

    /**
     * A data column cell over this wizard cell's table data and column, filtered by its condition
     * and grouped by its grouper, expanding in the direction (0 down, 1 right, 2 none).
     */
    public CellElement toCellElement(int column, int row, int columnSpan, int rowSpan, byte direction) {
        DSColumn dsColumn = new DSColumn();
        dsColumn.setDSName(tableDataName);
        dsColumn.setColumnName(columnName);
        dsColumn.setCondition(condition);
        if (grouper != null) {
            dsColumn.setGrouper(grouper);
        }
        CellElement cellElement = new DefaultCellElement(column, row, columnSpan, rowSpan, dsColumn);
        CellExpandAttr expand = new CellExpandAttr();
        expand.setDirection(direction);
        cellElement.setCellExpandAttr(expand);
        return cellElement;
    }

    /**
     * Reads the attributes of the enclosing tag, the Condition and the grouper.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String tmp;
            if ((tmp = reader.getAttr("tableDataName")) != null) {
                tableDataName = tmp;
            }
            if ((tmp = reader.getAttr("columnName")) != null) {
                columnName = tmp;
            }
            if ((tmp = reader.getAttr("columnWidth")) != null) {
                columnWidth = Integer.parseInt(tmp);
            }
            if ((tmp = reader.getAttr("rowHeight")) != null) {
                rowHeight = Integer.parseInt(tmp);
            }
        } else if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (Condition.XML_TAG.equals(tagName)) {
                condition = DataXMLUtils.readCondition(reader);
            } else if ("RG".equals(tagName)) {
                Object obj = ReportXMLUtils.readXMLable(reader);
                if (obj instanceof RecordGrouper) {
                    grouper = (RecordGrouper) obj;
                }
            }
        }
    }

    /**
     * Writes the attributes on the tag the caller has just started, then the condition and the
     * grouper.
     */
    public void writeXML(XMLPrintWriter writer) {
        if (tableDataName != null) {
            writer.attr("tableDataName", tableDataName);
        }
        if (columnName != null) {
            writer.attr("columnName", columnName);
        }
        writer.attr("columnWidth", columnWidth).attr("rowHeight", rowHeight);
        if (condition != null) {
            DataXMLUtils.writeXMLCondition(writer, condition);
        }
        if (grouper != null) {
            ReportXMLUtils.writeXMLable(writer, grouper, "RG");
        }
    }

    public Object clone() throws CloneNotSupportedException {
        WizardCellElement cloned = (WizardCellElement) super.clone();
        if (condition != null) {
            cloned.condition = (Condition) condition.clone();
        }
        if (grouper != null) {
            cloned.grouper = (RecordGrouper) grouper.clone();
        }
        return cloned;
    }
}
