package com.fr.report.cellElement;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.io.Serializable;

/**
 * Page breaks before or after a cell's row or column, and whether a cell cut by a page break
 * shows whole on each page (repeat) rather than cut.
 */
public class CellPageAttr implements XMLable, Cloneable, Serializable {
    private static final long serialVersionUID = -1206139524478307623L;

    public static final String XML_TAG = "CellPageAttr";

    /**
     * The attribute of a cell that has none; never to be changed.
     */
    public static final CellPageAttr DEFAULT_CELLPAGEATTR = new CellPageAttr();

    private boolean pageBeforeRow = false;
    private boolean pageAfterRow = false;
    private boolean pageBeforeColumn = false;
    private boolean pageAfterColumn = false;
    private boolean repeat = false;

    public CellPageAttr() {
    }

    public boolean isPageBeforeRow() {
        return pageBeforeRow;
    }

    public void setPageBeforeRow(boolean pageBeforeRow) {
        this.pageBeforeRow = pageBeforeRow;
    }

    public boolean isPageAfterRow() {
        return pageAfterRow;
    }

    public void setPageAfterRow(boolean pageAfterRow) {
        this.pageAfterRow = pageAfterRow;
    }

    public boolean isPageBeforeColumn() {
        return pageBeforeColumn;
    }

    public void setPageBeforeColumn(boolean pageBeforeColumn) {
        this.pageBeforeColumn = pageBeforeColumn;
    }

    public boolean isPageAfterColumn() {
        return pageAfterColumn;
    }

    public void setPageAfterColumn(boolean pageAfterColumn) {
        this.pageAfterColumn = pageAfterColumn;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String tmp;
            if ((tmp = reader.getAttr("pageBeforeRow")) != null) {
                pageBeforeRow = Boolean.valueOf(tmp).booleanValue();
            }
            if ((tmp = reader.getAttr("pageAfterRow")) != null) {
                pageAfterRow = Boolean.valueOf(tmp).booleanValue();
            }
            if ((tmp = reader.getAttr("pageBeforeColumn")) != null) {
                pageBeforeColumn = Boolean.valueOf(tmp).booleanValue();
            }
            if ((tmp = reader.getAttr("pageAfterColumn")) != null) {
                pageAfterColumn = Boolean.valueOf(tmp).booleanValue();
            }
            if ((tmp = reader.getAttr("repeat")) != null) {
                repeat = Boolean.valueOf(tmp).booleanValue();
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (pageBeforeRow) {
            writer.attr("pageBeforeRow", true);
        }
        if (pageAfterRow) {
            writer.attr("pageAfterRow", true);
        }
        if (pageBeforeColumn) {
            writer.attr("pageBeforeColumn", true);
        }
        if (pageAfterColumn) {
            writer.attr("pageAfterColumn", true);
        }
        if (repeat) {
            writer.attr("repeat", true);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
