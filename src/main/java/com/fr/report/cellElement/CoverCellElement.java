package com.fr.report.cellElement;

import com.fr.report.AbstractCellElement;
import com.fr.report.Cell;
import com.fr.report.CellElement;
import com.fr.report.DefaultCellElement;

import java.awt.Rectangle;

/**
 * A cell as placed on a report page: the original cell's content at the page's position and
 * spans. A cell cut by the page carries the rectangle of the whole cell relative to the page
 * area (paint rect), the visible part of it (clip rect) and the original value.
 */
public class CoverCellElement extends DefaultCellElement implements Cell {
    private static final long serialVersionUID = -7452901682362508749L;

    private CellElement original;
    private Rectangle cellPaintRect;
    private Rectangle cellClipRect;
    private Object cellOriValue;

    public CoverCellElement(CellElement original, int column, int row, int columnSpan, int rowSpan) {
        super(column, row, columnSpan, rowSpan, original == null ? null : original.getValue());
        this.original = original;
        if (original != null) {
            this.style = original.getStyle();
            if (original instanceof AbstractCellElement) {
                this.optionalAttributes = ((AbstractCellElement) original).getOptionalAttributes();
            } else {
                setNameHyperlinkGroup(original.getNameHyperlinkGroup());
                setHighlightGroup(original.getHighlightGroup());
                setPresent(original.getPresent());
                setCellGUIAttr(original.getCellGUIAttr());
                setCellExpandAttr(original.getCellExpandAttr());
                setCellInsertPolicyAttr(original.getCellInsertPolicyAttr());
                setWidget(original.getWidget());
                setCellPageAttr(original.getCellPageAttr());
                setScript(original.getScript());
            }
        }
    }

    /**
     * The cell of the report this page cell comes from.
     */
    public CellElement getOriginal() {
        return original;
    }

    /**
     * The attributes of the original cell, unless set on this one.
     */
    public Object getAttribute(Object key) {
        Object value = super.getAttribute(key);
        if (value == null && original != null) {
            value = original.getAttribute(key);
        }
        return value;
    }

    public void setCellPaintInfo(Rectangle cellPaintRect, Rectangle cellClipRect, Object cellOriValue) {
        this.cellPaintRect = cellPaintRect;
        this.cellClipRect = cellClipRect;
        this.cellOriValue = cellOriValue;
    }

    public Rectangle getCellPaintRect() {
        return cellPaintRect;
    }

    public Rectangle getCellClipRect() {
        return cellClipRect;
    }

    public Object getCellOriValue() {
        return cellOriValue;
    }
}
