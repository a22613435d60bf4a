/*
 * Builds a chart from up to three optional parts (a plot, a legend and a title) inside the bounds
 * inherited from RectangleGlyph, and draws, persists, compares, clones and serializes the parts
 * together. draw paints the inherited frame first. It then runs doLayout so that ChartGlyphLayout
 * places the parts within the current bounds, and draws plot, legend and title, in that order,
 * relative to the chart's top-left corner. toImage replaces the bounds with the image size before
 * drawing, so the layout fills the whole image. XML and JSON output skip any part that is null.
 */
package com.fr.chart.core.glyph;

import com.fr.base.core.GraphHelper;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.ChartGlyphLayout;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.RectangleGlyph;
import com.fr.report.io.xml.ReportXMLUtils;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 图表图形层.
 */
public class ChartGlyph extends RectangleGlyph {
    /**
     * Outer element name that writeXML opens before the inherited attributes and the parts.
     */
    public static final String XML_TAG = "ChartGlyph";
    private static final long serialVersionUID = -4023596592305921803L;

    /**
     * 多坐标系Glyph
     */
    private PlotGlyph plotGlyph;

    /**
     * 图例glyph
     */
    private LegendGlyph legendGlyph;

    /**
     * 图表标题
     */
    private TextGlyph titleGlyph;

    /**
     * 客户端展示标记
     */
    private boolean isJSDraw = false;

    public ChartGlyph() {
        super();
    }

    /**
     * 设置多坐标系
     *
     * @param plotGlyph
     */
    public void setPlotGlyph(PlotGlyph plotGlyph) {
        this.plotGlyph = plotGlyph;
    }

    /**
     * 获得多坐标系
     *
     * @return 多坐标系图表
     */
    public PlotGlyph getPlotGlyph() {
        return plotGlyph;
    }

    /**
     * 设置图例glyph
     *
     * @param legendGlyph 图例
     */
    public void setLegendGlyph(LegendGlyph legendGlyph) {
        this.legendGlyph = legendGlyph;
    }

    /**
     * 获取图例glyph
     *
     * @return legendGlyph 图例
     */
    public LegendGlyph getLegendGlyph() {
        return legendGlyph;
    }

    /**
     * 设置图表标题
     *
     * @param titleglyph 标题
     */
    public void setTitleGlyph(TextGlyph titleglyph) {
        this.titleGlyph = titleglyph;
    }

    /**
     * 获取图表标题
     *
     * @return TextGlyph
     */
    public TextGlyph getTitleGlyph() {
        return this.titleGlyph;
    }

    public void setJSDraw(boolean isJSDraw) {
        this.isJSDraw = isJSDraw;
    }

    public boolean isJSDraw() {
        return this.isJSDraw;
    }

    /**
     * 子图元
     *
     * @return 返回迭代器
     */
    public Iterator selectableChildren() {
        // Order is plot, legend, title; null parts are skipped, so with no parts the iterator is
        // empty.
        List list = new ArrayList();
        if (plotGlyph != null) {
            list.add(plotGlyph);
        }
        if (legendGlyph != null) {
            list.add(legendGlyph);
        }
        if (titleGlyph != null) {
            list.add(titleGlyph);
        }
        return list.iterator();
    }

    public Image toImage(int width, int height) {
        // TYPE_4BYTE_ABGR carries an alpha channel, so pixels the chart does not paint keep their
        // alpha.
        BufferedImage image = GraphHelper.createBufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D g2 = image.createGraphics();

        // Overwrites this glyph's own bounds with the image size at the origin, so later draws on
        // screen also use these bounds; a round border gets 10-pixel arc width and height.
        if (isRoundBorder()) {
            this.setBounds(new RoundRectangle2D.Double(0, 0, width, height, 10, 10));
        } else {
            this.setBounds(new Rectangle2D.Double(0, 0, width, height));
        }
        this.draw(g2);
        image.flush();
        g2.dispose();

        return image;
    }

    /**
     * 画图表
     *
     * @param g
     */
    public void draw(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        // Paint and the antialiasing hint are saved so the caller's Graphics2D is restored after
        // the frame and the children have changed them.
        Paint orPaint = g2.getPaint();

        super.draw(g);
        Object originalHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Children are laid out and drawn in chart-relative coordinates; the matching negative
        // translate below must stay paired with this one, or later drawing on the same Graphics is
        // shifted.
        g2.translate(this.getBounds().getX(), this.getBounds().getY());
        // Layout runs on every draw, so changes to bounds or parts take effect on the next paint
        // without an extra call.
        doLayout();
        if (plotGlyph != null) {
            plotGlyph.draw(g2);
        }
        if (legendGlyph != null) {
            legendGlyph.draw(g2);
        }
        if (titleGlyph != null) {
            titleGlyph.draw(g2);
        }
        g2.translate(-this.getBounds().getX(), -this.getBounds().getY());
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, originalHint);
        g2.setPaint(orPaint);
    }

    /**
     * layout主体部分
     */
    public void doLayout() {
        // A fresh ChartGlyphLayout is used each time and is given this glyph's current bounds as
        // the area to divide.
        ChartGlyphLayout chartGlyphLayout = new ChartGlyphLayout();
        chartGlyphLayout.setLayoutBounds(this.getBounds());
        chartGlyphLayout.doLayout(this);
    }

    /**
     * 读取
     *
     * @param reader XMLableReader
     */
    public void readXML(XMLableReader reader) {
        // Inherited attributes are read first; each call then handles the one child node the
        // reader is on, matched by tag name.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("LegendGlyph".equals(tagName)) {
                legendGlyph = (LegendGlyph) reader.readXMLObject(new LegendGlyph());
            }
            if ("PlotGlyph".equals(tagName)) {
                // The plot is read through ReportXMLUtils.readXMLable, the counterpart of the
                // ReportXMLUtils.writeXMLable call in writeXML, rather than into a fixed new
                // instance.
                plotGlyph = (PlotGlyph) ReportXMLUtils.readXMLable(reader);
            }
            if ("TextGlyph".equals(tagName)) {
                titleGlyph = (TextGlyph) reader.readXMLObject(new TextGlyph());
            }

            if ("ChartGlyphAttr".equals(tagName)) {
                String isJSDraw = reader.getAttr("isJSDraw");
                // A missing attribute leaves isJSDraw at its current value (false for a new
                // glyph).
                if (isJSDraw != null) {
                    this.setJSDraw(Boolean.valueOf(isJSDraw));
                }
            }
        }
    }

    /**
     * 写
     *
     * @param writer XMLPrintWriter
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        // The flag is always written, before the parts, so readXML can restore it.
        writer.startTAG("ChartGlyphAttr").attr("isJSDraw", isJSDraw).end();
        if (plotGlyph != null) {
            ReportXMLUtils.writeXMLable(writer, plotGlyph, "PlotGlyph");
        }
        if (legendGlyph != null) {
            legendGlyph.writeXML(writer);
        }
        if (titleGlyph != null) {
            titleGlyph.writeXML(writer);
        }
        writer.end();
    }

    /**
     * 比较
     *
     * @param o 比较对象
     * @return 是否相等
     */
    public boolean equals(Object o) {
        if (!(o instanceof ChartGlyph)) {
            return false;
        }
        ChartGlyph other = (ChartGlyph) o;
        if (!super.equals(other)) {
            return false;
        }
        if (!Equals.equals(other.getPlotGlyph(), this.getPlotGlyph())) {
            return false;
        }
        if (!Equals.equals(other.getTitleGlyph(), this.getTitleGlyph())) {
            return false;
        }
        if (!Equals.equals(other.getLegendGlyph(), this.getLegendGlyph())) {
            return false;
        }
        // All three parts are compared through Equals.equals first, then the flag, so two glyphs
        // with all parts null and the same flag are equal when the inherited state matches.
        if (other.isJSDraw != this.isJSDraw) {
            return false;
        }

        return true;
    }

    /**
     * 克隆
     *
     * @return 克隆的对象
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        // Each non-null part is replaced by its own clone, so the copy's parts can be changed
        // without touching this glyph's parts.
        ChartGlyph glyph = (ChartGlyph) super.clone();
        if (legendGlyph != null) {
            glyph.legendGlyph = (LegendGlyph) legendGlyph.clone();
        }
        if (titleGlyph != null) {
            glyph.titleGlyph = (TextGlyph) titleGlyph.clone();
        }
        if (plotGlyph != null) {
            glyph.plotGlyph = (PlotGlyph) plotGlyph.clone();
        }

        return glyph;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        if (plotGlyph != null) {
            // plotType comes from getPlotGlyphType, stored next to the plot's JSON so a reader can
            // tell which plot kind the object holds.
            jo.put("plotType", plotGlyph.getPlotGlyphType());
            jo.put("plotGlyph", plotGlyph.toJSONObject());
        }
        if (legendGlyph != null) {
            jo.put("legendGlyph", legendGlyph.toJSONObject());
        }
        if (titleGlyph != null) {
            jo.put("titleGlyph", titleGlyph.toJSONObject());
        }
        return jo;
    }
}
