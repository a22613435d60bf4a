/*
 * Builds and paints a radar plot. layoutAxisGlyph sizes the RadarAxisGlyph to the plot's width and
 * height at origin (0,0) and computes its pixel unit. layoutDataSeriesGlyph then turns each series
 * into a closed polygon with one vertex per category via the axis glyph's getPoint2D, and attaches
 * markers or hit shapes to the points and an outline or fill glyph to each series. The axis
 * glyph's min and max must already be set, and layoutAxisGlyph must run before series layout
 * because positions depend on the unit length it computes. draw shifts the graphics to the plot's
 * bounds so these local coordinates land in place. The fill, line and marker flags travel through
 * XML, JSON, equals and clone.
 */
package com.fr.chart.core.glyph;

import com.fr.base.core.IteratorChain;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.FoldLine;
import com.fr.chart.plot.DataPoint;
import com.fr.chart.plot.DataSeries;
import com.fr.chart.plot.MarkerGlyph;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 雷达图的绘图图形.<br>
 * 由雷达坐标轴图形和各系列的折线、填充区域组成.
 */
public class RadarPlotGlyph extends PlotGlyph {

    private static final long serialVersionUID = 2762582684044348340L;

    public static final String XML_TAG = "RadarPlotGlyph";

    private RadarAxisGlyph radarAxisGlyph;
    private boolean isFilled = false;
    private boolean showLine = true;
    private boolean showMarker = true;

    public void layoutAxisGlyph() {
        // Works in local coordinates; the offset is applied later in draw. Requires a non-null
        // axis glyph and a category count already set, since init divides 360 by it.
        radarAxisGlyph.init(new Rectangle2D.Double(0, 0, getBounds().getWidth(), getBounds().getHeight()));
        radarAxisGlyph.calculateAxisLengthUnit();
    }

    public void layoutDataSeriesGlyph() {
        //dataSeries 的图形
        for (int i = 0; i < getSeriesSize(); i++) {
            DataSeries series = getSeries(i);
            GeneralPath path = new GeneralPath();

            for (int j = 0; j < series.getDataPointCount(); j++) {
                DataPoint point = series.getDataPoint(j);
                double value = point.getValue();
                // Data point j goes on spoke j. Angles repeat every categoryCount, so extra points
                // wrap around onto the first spokes.
                Point2D pos = getRadarAxisGlyph().getPoint2D(j, value);
                // For a null value, null-break mode drops the vertex to the center; otherwise the
                // point is skipped and the polygon joins its neighbours directly.
                if (point.isValueIsNull()) {
                    if (isNullValueBreak()) {
                        pos = getRadarAxisGlyph().getOrigin();
                    } else {
                        continue;
                    }

                }
                // The first point placed starts the path; later points extend it.
                if (path.getCurrentPoint() == null) {
                    path.moveTo((float) pos.getX(), (float) pos.getY());
                } else {
                    path.lineTo((float) pos.getX(), (float) pos.getY());
                }

                // The same 10 x 10 square centered on the vertex becomes either a marker's shape
                // or, without markers, the point's own shape.
                if (isShowMarker()) {
                    MarkerGlyph glyph = new MarkerGlyph();
                    point.setDrawImpl(glyph);
                    glyph.setShape(new Rectangle2D.Double(pos.getX() - 5, pos.getY() - 5, 10, 10));
                    glyph.dealCondition4Line(getSeriesCollection(), i);
                } else {
                    point.setShape(new Rectangle2D.Double(pos.getX() - 5, pos.getY() - 5, 10, 10));
                }
                // Runs for every placed point, including those dropped to the center.
                dealDataPointLabelBounds(point, i);
            }
            // Closing joins the last vertex back to the first, so the outline and the fill share
            // one polygon. A series with no point placed has nothing to close.
            if (path.getCurrentPoint() != null) {
                path.closePath();
            }
            // The outline and the fill share one path object. When neither flag is on, the
            // composite stays empty but is still set on the series.
            CompositeGlyph glyph = new CompositeGlyph();
            if (isShowLine()) {
                FoldLine line = new FoldLine(path);
                glyph.add(line);
                line.getLineStyleInfo().dealCondition(getSeriesCollection(), i);
            }
            if (isFilled()) {
                ShapeGlyph shapeGlyph = new ShapeGlyph(path);
                shapeGlyph.getInfo().dealCondition(getSeriesCollection(), i);
                glyph.add(shapeGlyph);
            }
            series.setDrawImpl(glyph);
        }
    }

    public Iterator selectableChildren() {
        List list = new ArrayList();
        if (radarAxisGlyph != null) {
            list.add(radarAxisGlyph);
        }
        // The axis glyph is listed ahead of the superclass's selectable children.
        return new IteratorChain(new Iterator[]{list.iterator(), super.selectableChildren()});
    }

    public void draw(Graphics g) {
        // drawInfo runs before the shift, in outer coordinates. The shift is undone before
        // super.draw, so only the axis is drawn in local coordinates.
        drawInfo(g);
        Graphics2D g2d = (Graphics2D) g;
        g2d.translate(this.getBounds().getX(), this.getBounds().getY());

        if (radarAxisGlyph != null) {
            radarAxisGlyph.draw(g2d);
        }
        g2d.translate(-this.getBounds().getX(), -this.getBounds().getY());

        super.draw(g2d);
    }

    public void setRadarAxisGlyph(RadarAxisGlyph radarAxisGlyph) {
        this.radarAxisGlyph = radarAxisGlyph;
    }

    public RadarAxisGlyph getRadarAxisGlyph() {
        return this.radarAxisGlyph;
    }

    public void setFilled(boolean isFilled) {
        this.isFilled = isFilled;
    }

    public boolean isFilled() {
        return this.isFilled;
    }

    public void setShowLine(boolean show) {
        this.showLine = show;
    }

    public boolean isShowLine() {
        return this.showLine;
    }

    public void setShowMarker(boolean showMarker) {
        this.showMarker = showMarker;
    }

    public boolean isShowMarker() {
        return this.showMarker;
    }

    /**
     * The axis glyph is nested inside this element; readXML recognizes it by
     * RadarAxisGlyph.XML_TAG.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        writer.startTAG("Attr").
                attr("showMarker", this.showMarker).
                attr("showLine", this.showLine).
                attr("fill", this.isFilled).
                end();

        if (radarAxisGlyph != null) {
            radarAxisGlyph.writeXML(writer);
        }

        writer.end();
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tmp = reader.getTagName();
            if (tmp.equals("Attr")) {
                String value = null;
                // A missing attribute leaves the current value. Boolean.valueOf yields true only
                // for "true" in any letter case.
                if ((value = reader.getAttr("showMarker")) != null) {
                    this.showMarker = Boolean.valueOf(value).booleanValue();
                }
                if ((value = reader.getAttr("showLine")) != null) {
                    this.showLine = Boolean.valueOf(value).booleanValue();
                }
                if ((value = reader.getAttr("fill")) != null) {
                    this.isFilled = Boolean.valueOf(value).booleanValue();
                }
            } else if (tmp.equals(RadarAxisGlyph.XML_TAG)) {
                this.radarAxisGlyph = (RadarAxisGlyph) reader.readXMLObject(new RadarAxisGlyph());
            }
        }
    }

    /**
     * 判断是否相等.
     *
     * @param o 另一个
     * @return boolean 是否相等。
     */
    public boolean equals(Object o) {
        if (o instanceof RadarPlotGlyph == false) {
            return false;
        }

        RadarPlotGlyph g = (RadarPlotGlyph) o;

        if (!super.equals(g)) {
            return false;
        }

        if (g.showLine != this.showLine) {
            return false;
        }
        if (g.showMarker != this.showMarker) {
            return false;
        }
        if (g.isFilled != this.isFilled) {
            return false;
        }
        // Compares the axis glyphs through Equals.equals.
        if (!Equals.equals(g.radarAxisGlyph, this.radarAxisGlyph)) {
            return false;
        }

        return true;
    }

    /**
     * 复制对象
     *
     * @return 复制的对象
     */
    public Object clone() throws CloneNotSupportedException {
        RadarPlotGlyph glyph = (RadarPlotGlyph) super.clone();

        if (radarAxisGlyph != null) {
            // Replaces the copied reference, so the clone does not share the axis glyph's layout
            // state (origin, radian, unit length) with the original.
            glyph.radarAxisGlyph = (RadarAxisGlyph) radarAxisGlyph.clone();
        }

        return glyph;
    }

    /**
     * 重载JSONObject的toJSONObject方法
     *
     * @param - 无
     * @return JSONObject对象
     * @throws JSONException JSON异常
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();

        // The axis glyph is written only when present; the three flags are always written.
        if (this.radarAxisGlyph != null) {
            jo.put("radarAxisGlyph", radarAxisGlyph.toJSONObject());
        }

        jo.put("isFilled", this.isFilled);
        jo.put("showLine", this.showLine);
        jo.put("showMarker", this.showMarker);
        return jo;
    }

    public String getPlotGlyphType() {
        return "RadarPlotGlyph";
    }
}
