package com.fr.report.painter;

import com.fr.base.FRFont;
import com.fr.base.Style;
import com.fr.base.core.GraphHelper;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A diagonal header: the text, split at "|", is laid out in the parts cut by lines from one
 * corner of the cell. With a slash (the default) the lines start at the top left corner; with a
 * back slash at the top right corner.
 */
public class BiasTextPainter extends AbstractPainter {
    private static final long serialVersionUID = 6183402914723650218L;

    private String text;
    private boolean isBackSlash = false;

    public BiasTextPainter() {
        this("");
    }

    public BiasTextPainter(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isBackSlash() {
        return isBackSlash;
    }

    public void setIsBackSlash(boolean isBackSlash) {
        this.isBackSlash = isBackSlash;
    }

    private String[] getTexts() {
        List list = new ArrayList();
        String s = text == null ? "" : text;
        int from = 0;
        int idx;
        while ((idx = s.indexOf('|', from)) != -1) {
            list.add(s.substring(from, idx));
            from = idx + 1;
        }
        list.add(s.substring(from));
        return (String[]) list.toArray(new String[list.size()]);
    }

    /**
     * For n parts there are n - 1 lines from the corner; their far ends walk the bottom edge and
     * then the side edge in even steps, each edge taking half the steps, so two parts are cut by
     * the diagonal. Part i is written at the middle of its wedge, the first near the bottom, the
     * last near the top.
     */
    public void paint(Graphics g, int width, int height, Style style) {
        Graphics2D g2d = (Graphics2D) g;
        if (style == null) {
            style = Style.DEFAULT_STYLE;
        }
        FRFont font = style.getFRFont();
        if (font == null) {
            font = FRFont.getInstance();
        }
        Color color = font.getForeground() == null ? Color.black : font.getForeground();
        g2d.setPaint(color);
        g2d.setFont(font);
        FontMetrics fm = GraphHelper.getFontMetrics(font);

        String[] texts = getTexts();
        int n = texts.length;
        if (n == 1) {
            GraphHelper.drawString(g2d, texts[0], (width - fm.stringWidth(texts[0])) / 2.0,
                    (height - fm.getHeight()) / 2.0 + fm.getAscent());
            return;
        }
        for (int i = 1; i < n; i++) {
            double[] p = edgePoint(width, height, (double) i / n);
            GraphHelper.drawLine(g2d, startX(width), 0, mirror(p[0], width), p[1]);
        }
        for (int i = 0; i < n; i++) {
            double t0 = (double) i / n;
            double t1 = (double) (i + 1) / n;
            double[] p0 = edgePoint(width, height, t0);
            double[] p1 = edgePoint(width, height, t1);
            // the middle of the wedge: the mean of its corners
            double sx = p0[0] + p1[0];
            double sy = p0[1] + p1[1];
            int count = 3;
            if (t0 < 0.5 && t1 > 0.5) {
                sx += width;
                sy += height;
                count++;
            }
            double x = mirror(sx / count, width);
            double y = sy / count;
            double w = fm.stringWidth(texts[i]);
            GraphHelper.drawString(g2d, texts[i], x - w / 2, y + fm.getAscent() / 2.0);
        }
    }

    /**
     * The point at fraction t of the way from the bottom left corner, along the bottom edge (first
     * half) and up the right edge (second half), to the top right corner, for a slash.
     */
    private static double[] edgePoint(int width, int height, double t) {
        if (t <= 0.5) {
            return new double[]{2 * t * width, height};
        }
        return new double[]{width, height - (2 * t - 1) * height};
    }

    private double startX(int width) {
        return isBackSlash ? width : 0;
    }

    private double mirror(double x, int width) {
        return isBackSlash ? width - x : x;
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("Attr".equals(tagName)) {
            String tmp = reader.getAttr("isBackSlash");
            if (tmp != null) {
                isBackSlash = Boolean.valueOf(tmp).booleanValue();
            }
        } else if ("Text".equals(tagName)) {
            String value = reader.getElementValue();
            text = value == null ? "" : value;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Attr").attr("isBackSlash", isBackSlash).end();
        if (text != null) {
            writer.startTAG("Text").textNode(text).end();
        }
    }
}
