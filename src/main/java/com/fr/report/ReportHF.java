package com.fr.report;

import com.fr.base.FRFont;
import com.fr.base.background.Background;
import com.fr.base.core.GraphHelper;
import com.fr.report.core.headerfooter.HFElement;
import com.fr.report.core.headerfooter.ImageHFElement;
import com.fr.report.core.headerfooter.NewLineHFElement;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A header or footer: three lists of elements, aligned left, centre and right, over an optional
 * background.
 */
public class ReportHF implements Cloneable, Serializable {
    private static final long serialVersionUID = -3098713860285416207L;

    private List leftList = new ArrayList();
    private List centerList = new ArrayList();
    private List rightList = new ArrayList();
    private Background background;
    private boolean printBackground = true;

    public ReportHF() {
    }

    public List getLeftList() {
        return leftList;
    }

    public void setLeftList(List leftList) {
        this.leftList = leftList;
    }

    public List getCenterList() {
        return centerList;
    }

    public void setCenterList(List centerList) {
        this.centerList = centerList;
    }

    public List getRightList() {
        return rightList;
    }

    public void setRightList(List rightList) {
        this.rightList = rightList;
    }

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public boolean isPrintBackground() {
        return printBackground;
    }

    public void setPrintBackground(boolean printBackground) {
        this.printBackground = printBackground;
    }

    /**
     * Paints the background (when printing only if printBackground) and the three lists inside
     * rect. Each list is laid out in lines, broken by NewLineHFElement, from the top; the left
     * list's lines start at the left edge, the centre list's are centred in width, the right
     * list's end at width.
     */
    public void paint(Graphics2D g2d, Rectangle2D rect, double width, double height,
                      int pageNumber, int totalPages, boolean isPrint) {
        if (g2d == null || rect == null) {
            return;
        }
        Graphics2D g = (Graphics2D) g2d.create();
        try {
            Shape oldClip = g.getClip();
            g.clip(rect);
            if (background != null && (!isPrint || printBackground)) {
                background.paint(g, rect);
            }
            paintList(g, leftList, rect.getX(), rect.getY(), width, 0, pageNumber, totalPages);
            paintList(g, centerList, rect.getX(), rect.getY(), width, 1, pageNumber, totalPages);
            paintList(g, rightList, rect.getX(), rect.getY(), width, 2, pageNumber, totalPages);
            g.setClip(oldClip);
        } finally {
            g.dispose();
        }
    }

    private void paintList(Graphics2D g, List list, double x, double y, double width, int align,
                           int pageNumber, int totalPages) {
        if (list == null || list.isEmpty()) {
            return;
        }
        List line = new ArrayList();
        double top = y;
        for (int i = 0; i <= list.size(); i++) {
            HFElement element = i < list.size() ? (HFElement) list.get(i) : null;
            if (element == null || element instanceof NewLineHFElement) {
                top += paintLine(g, line, x, top, width, align, pageNumber, totalPages);
                line.clear();
            } else {
                line.add(element);
            }
        }
    }

    /**
     * Paints one line and gives its height.
     */
    private double paintLine(Graphics2D g, List line, double x, double top, double width, int align,
                             int pageNumber, int totalPages) {
        int count = line.size();
        double[] widths = new double[count];
        double[] ascents = new double[count];
        String[] texts = new String[count];
        double lineWidth = 0;
        double lineHeight = 0;
        double lineAscent = 0;
        for (int i = 0; i < count; i++) {
            HFElement element = (HFElement) line.get(i);
            if (element instanceof ImageHFElement) {
                Image image = ((ImageHFElement) element).getImage();
                if (image != null) {
                    GraphHelper.waitForImage(image);
                    widths[i] = Math.max(image.getWidth(null), 0);
                    ascents[i] = Math.max(image.getHeight(null), 0);
                    lineHeight = Math.max(lineHeight, ascents[i]);
                    lineAscent = Math.max(lineAscent, ascents[i]);
                }
            } else {
                texts[i] = element.getDisplayText(pageNumber, totalPages);
                FontMetrics fm = GraphHelper.getFontMetrics(fontOf(element));
                widths[i] = fm.stringWidth(texts[i]);
                ascents[i] = fm.getAscent();
                lineHeight = Math.max(lineHeight, fm.getHeight());
                lineAscent = Math.max(lineAscent, fm.getAscent());
            }
            lineWidth += widths[i];
        }
        if (count == 0) {
            // an empty line (two line breaks in a row) takes the height of the default font
            return GraphHelper.getFontMetrics(FRFont.getInstance()).getHeight();
        }
        double left = x;
        if (align == 1) {
            left = x + (width - lineWidth) / 2;
        } else if (align == 2) {
            left = x + width - lineWidth;
        }
        for (int i = 0; i < count; i++) {
            HFElement element = (HFElement) line.get(i);
            if (element instanceof ImageHFElement) {
                Image image = ((ImageHFElement) element).getImage();
                if (image != null) {
                    g.drawImage(image, (int) left, (int) (top + lineAscent - ascents[i]), null);
                }
            } else {
                FRFont font = fontOf(element);
                g.setFont(font);
                Color color = font.getForeground();
                g.setPaint(color == null ? Color.black : color);
                GraphHelper.drawString(g, texts[i], left, top + lineAscent);
            }
            left += widths[i];
        }
        return lineHeight;
    }

    private static FRFont fontOf(HFElement element) {
        FRFont font = element.getFRFont();
        return font == null ? FRFont.getInstance() : font;
    }

    public Object clone() throws CloneNotSupportedException {
        ReportHF cloned = (ReportHF) super.clone();
        cloned.leftList = cloneList(leftList);
        cloned.centerList = cloneList(centerList);
        cloned.rightList = cloneList(rightList);
        if (background != null) {
            cloned.background = (Background) background.clone();
        }
        return cloned;
    }

    private static List cloneList(List list) throws CloneNotSupportedException {
        if (list == null) {
            return null;
        }
        List cloned = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            cloned.add(((HFElement) list.get(i)).clone());
        }
        return cloned;
    }
}
