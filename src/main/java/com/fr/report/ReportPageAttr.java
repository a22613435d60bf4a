package com.fr.report;

import com.fr.base.ColumnRow;
import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.io.Serializable;

/**
 * The rows and columns repeated on every page as header and footer (from and to both inclusive,
 * -1 for none) and the frozen cell of the web view.
 */
public class ReportPageAttr implements XMLable, Cloneable, Serializable {
    private static final long serialVersionUID = -4536547279542458741L;

    private int repeatHeaderRowFrom = -1;
    private int repeatHeaderRowTo = -1;
    private int repeatFooterRowFrom = -1;
    private int repeatFooterRowTo = -1;
    private int repeatHeaderColumnFrom = -1;
    private int repeatHeaderColumnTo = -1;
    private int repeatFooterColumnFrom = -1;
    private int repeatFooterColumnTo = -1;

    private ColumnRow freezeColumnRow;

    public ReportPageAttr() {
    }

    public int getRepeatHeaderRowFrom() {
        return repeatHeaderRowFrom;
    }

    public void setRepeatHeaderRowFrom(int repeatHeaderRowFrom) {
        this.repeatHeaderRowFrom = repeatHeaderRowFrom;
    }

    public int getRepeatHeaderRowTo() {
        return repeatHeaderRowTo;
    }

    public void setRepeatHeaderRowTo(int repeatHeaderRowTo) {
        this.repeatHeaderRowTo = repeatHeaderRowTo;
    }

    public int getRepeatFooterRowFrom() {
        return repeatFooterRowFrom;
    }

    public void setRepeatFooterRowFrom(int repeatFooterRowFrom) {
        this.repeatFooterRowFrom = repeatFooterRowFrom;
    }

    public int getRepeatFooterRowTo() {
        return repeatFooterRowTo;
    }

    public void setRepeatFooterRowTo(int repeatFooterRowTo) {
        this.repeatFooterRowTo = repeatFooterRowTo;
    }

    public int getRepeatHeaderColumnFrom() {
        return repeatHeaderColumnFrom;
    }

    public void setRepeatHeaderColumnFrom(int repeatHeaderColumnFrom) {
        this.repeatHeaderColumnFrom = repeatHeaderColumnFrom;
    }

    public int getRepeatHeaderColumnTo() {
        return repeatHeaderColumnTo;
    }

    public void setRepeatHeaderColumnTo(int repeatHeaderColumnTo) {
        this.repeatHeaderColumnTo = repeatHeaderColumnTo;
    }

    public int getRepeatFooterColumnFrom() {
        return repeatFooterColumnFrom;
    }

    public void setRepeatFooterColumnFrom(int repeatFooterColumnFrom) {
        this.repeatFooterColumnFrom = repeatFooterColumnFrom;
    }

    public int getRepeatFooterColumnTo() {
        return repeatFooterColumnTo;
    }

    public void setRepeatFooterColumnTo(int repeatFooterColumnTo) {
        this.repeatFooterColumnTo = repeatFooterColumnTo;
    }

    public ColumnRow getFreezeColumnRow() {
        return freezeColumnRow;
    }

    public void setFreezeColumnRow(ColumnRow freezeColumnRow) {
        this.freezeColumnRow = freezeColumnRow;
    }

    /**
     * True when no row or column is set to repeat, so pages are cut by size only.
     */
    public boolean isUnUsed() {
        return repeatHeaderRowFrom < 0 && repeatHeaderRowTo < 0
                && repeatFooterRowFrom < 0 && repeatFooterRowTo < 0
                && repeatHeaderColumnFrom < 0 && repeatHeaderColumnTo < 0
                && repeatFooterColumnFrom < 0 && repeatFooterColumnTo < 0;
    }

    /**
     * Reads the attributes of the ReportPageAttr tag and its FreezeColumnRow child.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            repeatHeaderRowFrom = readInt(reader, "repeatHeaderRowFrom", repeatHeaderRowFrom);
            repeatHeaderRowTo = readInt(reader, "repeatHeaderRowTo", repeatHeaderRowTo);
            repeatFooterRowFrom = readInt(reader, "repeatFooterRowFrom", repeatFooterRowFrom);
            repeatFooterRowTo = readInt(reader, "repeatFooterRowTo", repeatFooterRowTo);
            repeatHeaderColumnFrom = readInt(reader, "repeatHeaderColumnFrom", repeatHeaderColumnFrom);
            repeatHeaderColumnTo = readInt(reader, "repeatHeaderColumnTo", repeatHeaderColumnTo);
            repeatFooterColumnFrom = readInt(reader, "repeatFooterColumnFrom", repeatFooterColumnFrom);
            repeatFooterColumnTo = readInt(reader, "repeatFooterColumnTo", repeatFooterColumnTo);
        } else if (reader.isChildNode() && "FreezeColumnRow".equals(reader.getTagName())) {
            String tmp = reader.getAttr("columnrow");
            if (tmp != null) {
                ColumnRow cr = ColumnRow.valueOf(tmp);
                if (ColumnRow.validate(cr)) {
                    freezeColumnRow = cr;
                }
            }
        }
    }

    private static int readInt(XMLableReader reader, String name, int defaultValue) {
        String tmp = reader.getAttr(name);
        if (tmp == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(tmp);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Writes the attributes that are set (the caller writes the ReportPageAttr tag).
     */
    public void writeXML(XMLPrintWriter writer) {
        writeInt(writer, "repeatHeaderRowFrom", repeatHeaderRowFrom);
        writeInt(writer, "repeatHeaderRowTo", repeatHeaderRowTo);
        writeInt(writer, "repeatFooterRowFrom", repeatFooterRowFrom);
        writeInt(writer, "repeatFooterRowTo", repeatFooterRowTo);
        writeInt(writer, "repeatHeaderColumnFrom", repeatHeaderColumnFrom);
        writeInt(writer, "repeatHeaderColumnTo", repeatHeaderColumnTo);
        writeInt(writer, "repeatFooterColumnFrom", repeatFooterColumnFrom);
        writeInt(writer, "repeatFooterColumnTo", repeatFooterColumnTo);
        if (ColumnRow.validate(freezeColumnRow)) {
            writer.startTAG("FreezeColumnRow").attr("columnrow", freezeColumnRow.toString()).end();
        }
    }

    private static void writeInt(XMLPrintWriter writer, String name, int value) {
        if (value != -1) {
            writer.attr(name, value);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
