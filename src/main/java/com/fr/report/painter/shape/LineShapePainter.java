package com.fr.report.painter.shape;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.awt.Shape;
import java.awt.geom.Line2D;

/**
 * A line across the box: from the bottom left to the top right corner when positive, else from
 * the top left to the bottom right corner.
 */
public class LineShapePainter extends ShapePainter {
    private static final long serialVersionUID = -4218570173629415573L;

    private boolean positiveArrow = true;

    public LineShapePainter() {
    }

    public LineShapePainter(boolean positiveArrow) {
        this.positiveArrow = positiveArrow;
    }

    public boolean isPositiveArrow() {
        return positiveArrow;
    }

    public void setPositiveArrow(boolean positiveArrow) {
        this.positiveArrow = positiveArrow;
    }

    protected boolean isFilled() {
        return false;
    }

    protected Shape createShape(int width, int height) {
        int w = Math.max(width - 1, 0);
        int h = Math.max(height - 1, 0);
        return positiveArrow ? new Line2D.Double(0, h, w, 0) : new Line2D.Double(0, 0, w, h);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            String tmp = reader.getAttr("positiveArrow");
            if (tmp != null) {
                positiveArrow = Boolean.valueOf(tmp).booleanValue();
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Attr").attr("positiveArrow", positiveArrow).end();
    }
}
