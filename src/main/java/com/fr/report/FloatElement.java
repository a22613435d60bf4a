package com.fr.report;

import com.fr.base.FCloneable;
import com.fr.base.Style;
import com.fr.base.core.html.Tag;
import com.fr.report.cellElement.Formula;
import com.fr.report.js.NameJavaScriptGroup;
import com.fr.report.web.ui.Widget;
import com.fr.web.Repository;
import com.fr.web.core.HTMLWriterUtils;

import java.awt.Dimension;
import java.io.Serializable;

/**
 * An element floating over the grid: anchored at the top left corner of a cell (column, row),
 * moved from there by leftDistance and topDistance pixels, with its own size.
 */
public class FloatElement implements Cloneable, Serializable {
    private static final long serialVersionUID = 7431063128016227524L;

    private String name;
    private Object value;
    private Style style = Style.DEFAULT_STYLE;
    private int column;
    private int row;
    private int leftDistance;
    private int topDistance;
    private Dimension size = new Dimension(100, 100);
    private NameJavaScriptGroup nameHyperlinkGroup;
    private Widget widget;

    public FloatElement() {
    }

    public FloatElement(Object value) {
        this.value = value;
    }

    public FloatElement(int column, int row, int leftDistance, int topDistance, Dimension size, Object value) {
        this.column = column;
        this.row = row;
        this.leftDistance = leftDistance;
        this.topDistance = topDistance;
        this.size = size;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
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

    public int getLeftDistance() {
        return leftDistance;
    }

    public void setLeftDistance(int leftDistance) {
        this.leftDistance = leftDistance;
    }

    public int getTopDistance() {
        return topDistance;
    }

    public void setTopDistance(int topDistance) {
        this.topDistance = topDistance;
    }

    public Dimension getSize() {
        return size;
    }

    public void setSize(Dimension size) {
        this.size = size;
    }

    public NameJavaScriptGroup getNameHyperlinkGroup() {
        return nameHyperlinkGroup;
    }

    public void setNameHyperlinkGroup(NameJavaScriptGroup nameHyperlinkGroup) {
        this.nameHyperlinkGroup = nameHyperlinkGroup;
    }

    public Widget getWidget() {
        return widget;
    }

    public void setWidget(Widget widget) {
        this.widget = widget;
    }

    /**
     * The float's content as an HTML tag of its size: a painter paints itself, any other value
     * (a formula's result) shows as an image.
     */
    public Tag toTag(Repository repository) {
        Tag tag = new Tag("div");
        Object v = value;
        if (v instanceof Formula) {
            v = ((Formula) v).getResult();
        }
        if (v == null || size == null) {
            return tag;
        }
        HTMLWriterUtils.value2PaintableTag(v, style == null ? Style.DEFAULT_STYLE : style,
                size.width, size.height, tag, repository, false);
        return tag;
    }

    /**
     * A shallow copy (value, style, hyperlinks and widget shared) placed elsewhere with another
     * size; report pages use it for the part of a float that falls on a page.
     */
    public FloatElement deriveFloatElement(int column, int row, int leftDistance, int topDistance,
                                           Dimension size) throws CloneNotSupportedException {
        FloatElement derived = (FloatElement) super.clone();
        derived.column = column;
        derived.row = row;
        derived.leftDistance = leftDistance;
        derived.topDistance = topDistance;
        derived.size = size == null ? null : new Dimension(size);
        return derived;
    }

    /**
     * A copy with its own size, value (when it can be cloned), hyperlinks and widget.
     */
    public Object clone() throws CloneNotSupportedException {
        FloatElement cloned = (FloatElement) super.clone();
        if (size != null) {
            cloned.size = new Dimension(size);
        }
        if (value instanceof FCloneable) {
            cloned.value = ((FCloneable) value).clone();
        }
        if (nameHyperlinkGroup != null) {
            cloned.nameHyperlinkGroup = (NameJavaScriptGroup) nameHyperlinkGroup.clone();
        }
        if (widget != null) {
            cloned.widget = (Widget) widget.clone();
        }
        return cloned;
    }
}
