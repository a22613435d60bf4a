package com.fr.report;

import com.fr.base.Style;
import com.fr.base.XMLable;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.CellInsertPolicyAttr;
import com.fr.report.cellElement.CellPageAttr;
import com.fr.report.cellElement.Present;
import com.fr.report.cellElement.core.EM;
import com.fr.report.highlight.HighlightGroup;
import com.fr.report.js.NameJavaScriptGroup;
import com.fr.report.web.ui.Widget;

import java.io.Serializable;
import java.util.Iterator;

/**
 * A cell of a report: its position and spans, value, style and optional attributes.
 */
public interface CellElement extends XMLable, Cloneable, Serializable {

    int getColumn();

    void setColumn(int column);

    int getRow();

    void setRow(int row);

    int getColumnSpan();

    void setColumnSpan(int columnSpan);

    int getRowSpan();

    void setRowSpan(int rowSpan);

    Object getValue();

    void setValue(Object value);

    Style getStyle();

    void setStyle(Style style);

    Iterator attributeKeyIterator();

    Object getAttribute(Object key);

    void setAttribute(Object key, Object value);

    Object removeAttribute(Object key);

    NameJavaScriptGroup getNameHyperlinkGroup();

    void setNameHyperlinkGroup(NameJavaScriptGroup group);

    HighlightGroup getHighlightGroup();

    void setHighlightGroup(HighlightGroup group);

    Present getPresent();

    void setPresent(Present present);

    CellGUIAttr getCellGUIAttr();

    void setCellGUIAttr(CellGUIAttr attr);

    CellExpandAttr getCellExpandAttr();

    void setCellExpandAttr(CellExpandAttr attr);

    CellInsertPolicyAttr getCellInsertPolicyAttr();

    void setCellInsertPolicyAttr(CellInsertPolicyAttr attr);

    Widget getWidget();

    void setWidget(Widget widget);

    CellPageAttr getCellPageAttr();

    void setCellPageAttr(CellPageAttr attr);

    String getScript();

    void setScript(String script);

    EM getOptionalAttributes();

    void setOptionalAttributes(EM attr);

    /**
     * Shallow copy at another position.
     */
    CellElement deriveCellElement(int column, int row);

    /**
     * Shallow copy at another position with other spans.
     */
    CellElement deriveCellElement(int column, int row, int columnSpan, int rowSpan);

    /**
     * Deep copy at another position with other spans.
     */
    CellElement clone(int column, int row, int columnSpan, int rowSpan) throws CloneNotSupportedException;

    Object clone() throws CloneNotSupportedException;
}
