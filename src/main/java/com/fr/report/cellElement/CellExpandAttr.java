package com.fr.report.cellElement;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.io.Serializable;

/**
 * How a cell expands: its direction (0 down, 1 right, 2 none), its left and up parent cells
 * (a default parent is worked out from the layout when the flag is set), and extendable
 * (0 both ways, 1 down only, 2 right only, 3 neither).
 */
public class CellExpandAttr implements XMLable, Cloneable, Serializable {
    private static final long serialVersionUID = -6212740216232738264L;

    public static final String XML_TAG = "Expand";

    public static final byte DOWN_TO_UP = 0;
    public static final byte LEFT_TO_RIGHT = 1;
    public static final byte NONE = 2;

    private byte direction = DOWN_TO_UP;
    private ColumnRow leftParentColumnRow;
    private boolean leftParentDefault = true;
    private ColumnRow upParentColumnRow;
    private boolean upParentDefault = true;
    private byte extendable = 0;

    public CellExpandAttr() {
    }

    public byte getDirection() {
        return direction;
    }

    public void setDirection(byte direction) {
        this.direction = direction;
    }

    public ColumnRow getLeftParentColumnRow() {
        return leftParentColumnRow;
    }

    public void setLeftParentColumnRow(ColumnRow leftParentColumnRow) {
        this.leftParentColumnRow = leftParentColumnRow;
    }

    public boolean isLeftParentDefault() {
        return leftParentDefault;
    }

    public void setLeftParentDefault(boolean leftParentDefault) {
        this.leftParentDefault = leftParentDefault;
    }

    public ColumnRow getUpParentColumnRow() {
        return upParentColumnRow;
    }

    public void setUpParentColumnRow(ColumnRow upParentColumnRow) {
        this.upParentColumnRow = upParentColumnRow;
    }

    public boolean isUpParentDefault() {
        return upParentDefault;
    }

    public void setUpParentDefault(boolean upParentDefault) {
        this.upParentDefault = upParentDefault;
    }

    public byte getExtendable() {
        return extendable;
    }

    public void setExtendable(byte extendable) {
        this.extendable = extendable;
    }

    /**
     * Reads the attributes of the Expand tag; a given parent cell clears that side's default flag.
     */
    public void readXML(XMLableReader reader) {
        if (!reader.isAttr()) {
            return;
        }
        String tmp;
        if ((tmp = reader.getAttr("dir")) != null || (tmp = reader.getAttr("direction")) != null) {
            direction = Byte.parseByte(tmp);
        }
        if ((tmp = reader.getAttr("extendable")) != null) {
            extendable = Byte.parseByte(tmp);
        }
        if ((tmp = reader.getAttr("leftParentDefault")) != null) {
            leftParentDefault = Boolean.valueOf(tmp).booleanValue();
        }
        if ((tmp = reader.getAttr("left")) != null) {
            leftParentColumnRow = BaseUtils.convertCellStringToColumnRow(tmp);
            leftParentDefault = false;
        }
        if ((tmp = reader.getAttr("upParentDefault")) != null) {
            upParentDefault = Boolean.valueOf(tmp).booleanValue();
        }
        if ((tmp = reader.getAttr("up")) != null) {
            upParentColumnRow = BaseUtils.convertCellStringToColumnRow(tmp);
            upParentDefault = false;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (direction != DOWN_TO_UP) {
            writer.attr("dir", direction);
        }
        if (extendable != 0) {
            writer.attr("extendable", extendable);
        }
        if (!leftParentDefault) {
            writer.attr("leftParentDefault", false);
        }
        if (!leftParentDefault && ColumnRow.validate(leftParentColumnRow)) {
            writer.attr("left", leftParentColumnRow.toString());
        }
        if (!upParentDefault) {
            writer.attr("upParentDefault", false);
        }
        if (!upParentDefault && ColumnRow.validate(upParentColumnRow)) {
            writer.attr("up", upParentColumnRow.toString());
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
