package com.fr.report.painter.shape;

import com.fr.base.FRFont;
import com.fr.base.Style;
import com.fr.base.background.Background;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.painter.AbstractPainter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * A plain shape, drawn as a float's value: filled with the style's background, outlined in the
 * style's font colour. This one is a rectangle; subclasses give other shapes.
 */
public class ShapePainter extends AbstractPainter {
    private static final long serialVersionUID = -2739561083752071048L;

    public ShapePainter() {
    }

    /**
     * The shape filling a box of the given size.
     */
    protected Shape createShape(int width, int height) {
        return new Rectangle2D.Double(0, 0, Math.max(width - 1, 0), Math.max(height - 1, 0));
    }

    /**
     * Whether the shape is filled with the background.
     */
    protected boolean isFilled() {
        return true;
    }

    public void paint(Graphics g, int width, int height, Style style) {
        Graphics2D g2d = (Graphics2D) g;
        if (style == null) {
            style = Style.DEFAULT_STYLE;
        }
        Shape shape = createShape(width, height);
        Background background = style.getBackground();
        if (isFilled() && background != null) {
            background.paint(g2d, shape);
        }
        FRFont font = style.getFRFont();
        Color color = font == null || font.getForeground() == null ? Color.black : font.getForeground();
        g2d.setPaint(color);
        g2d.draw(shape);
    }

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }
}
