/*
 * Lays out and paints a range chart in which each category gets its own horizontal axis band and
 * each non-null series value becomes a thin vertical marker on that band. layoutAxisGlyph rebuilds
 * rangeAxisGlyphList from clones of the template rangeAxisGlyph, and layoutDataSeriesGlyph then
 * looks bands up by category index, so the axis layout must run first. draw paints the bands in
 * plot-local coordinates and then hands over to the superclass. Persistence, cloning, equality and
 * JSON carry the template axis, middle line and series width, while only the XML form also stores
 * the laid-out band list.
 */
package com.fr.chart.core.glyph;

import com.fr.base.core.IteratorChain;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.LineGlyph;
import com.fr.chart.plot.DataPoint;
import com.fr.report.io.xml.ReportXMLUtils;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RangePlotGlyph extends PlotGlyph {

    private static final long serialVersionUID = -3079867047500181470L;
    public static final String XML_TAG = "RangePlotGlyph";
    /**
     * Upper limit, in pixels, on the height of one category band.
     */
    public static final double RectHeight = 50;
    private LineGlyph middleLineGlyph;
    /**
     * Template axis: each category band is a clone of it, so settings made here reach every band
     * at the next layout.
     */
    private RangeAxisGlyph rangeAxisGlyph = new RangeAxisGlyph();
    private double seriesWidth = 2;
    /**
     * Laid-out bands, one per category, where the list index is the category index.
     */
    private List rangeAxisGlyphList = new ArrayList();



    public void layoutAxisGlyph() {
        // Cleared first so repeated layouts do not pile up bands from earlier passes or from
        // readXML.
        rangeAxisGlyphList.clear();
        int categoryCount = getCategoryCount(); //获得类别的个数
        for (int i = 0; i < categoryCount; i++) {
            double plotHeight = getBounds().getHeight();
            double plotWidth = getBounds().getWidth();
            //保证 类别的高度 不能大于最大值
            double rectHeight = (plotHeight / 2 / categoryCount) > RectHeight ? RectHeight : plotHeight / 2 / categoryCount;
            // Band centres sit at plotHeight*(i+1)/(n+1), so 300 with 2 categories puts them at
            // 100 and 200 (top y 75 and 175 for height 50); x starts at 0, so bounds are relative
            // to the plot origin.
            Rectangle2D bounds = new Rectangle2D.Double(0, plotHeight * (i + 1) / (categoryCount + 1) - rectHeight / 2, plotWidth, rectHeight);
            RangeAxisGlyph rag = new RangeAxisGlyph();
            try {
                // If cloning throws, the plain RangeAxisGlyph created above is used, without the
                // template's settings.
                rag = (RangeAxisGlyph) rangeAxisGlyph.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            // The band is given the full plot height as well as its own bounds, and the axis unit
            // is worked out only after this init.
            rag.init(bounds, plotHeight);
            rag.calculateAxisLengthUnit();
            rangeAxisGlyphList.add(rag);
        }
    }

    public void layoutDataSeriesGlyph() {
        // Needs layoutAxisGlyph to have run for the same category count, otherwise the list lookup
        // below throws IndexOutOfBoundsException.
        for (int i = 0; i < getCategoryCount(); i++) {
            for (int j = 0; j < getSeriesSize(); j++) {
                DataPoint dataPoint = getSeries(j).getDataPoint(i);
                // Null values get no draw implementation and no label bounds.
                if(dataPoint.isValueIsNull()){
					continue;
				}
                RangeAxisGlyph ag = (RangeAxisGlyph) rangeAxisGlyphList.get(i);
                Point2D position2D = ag.getPoint2D(dataPoint.getValue());
                double axisHeight = ag.getBounds().getHeight();
                double axisY = ag.getBounds().getY();
                // The marker is centred on the value's x with width seriesWidth: width 2 at x 120
                // spans 119 to 121; it is as tall as the band, offset by the band's top y.
                Rectangle2D dataPointBounds = new Rectangle2D.Double(position2D.getX() - (double) getSeriesWidth() / 2, axisY + position2D.getY() - axisHeight / 2, getSeriesWidth(), axisHeight);
                ShapeGlyph shapeGlyph = new ShapeGlyph(dataPointBounds);
                // Styling is resolved by series index j, so every marker of a series shares its
                // conditions.
                shapeGlyph.getInfo().dealCondition(getSeriesCollection(), j);
                dataPoint.setDrawImpl(shapeGlyph);
                // Label bounds are set after the marker is attached to the data point.
                dealDataPointLabelBounds(dataPoint, j); //dataPoint文字显示bounds设置。

            }
        }
    }

    @Override
    public Iterator selectableChildren() {
        List newList = new ArrayList();
        if (middleLineGlyph != null) {
            newList.add(middleLineGlyph);
        }
        if (rangeAxisGlyphList != null && rangeAxisGlyphList.size() > 0) {
            newList.addAll(rangeAxisGlyphList);
        }
        // Superclass children come first, then the middle line, then the bands in category order.
        return new IteratorChain(new Iterator[]{super.selectableChildren(), newList.iterator()});
    }


    public void draw(Graphics graphics) {
        drawInfo(graphics);
        Graphics2D g2d = (Graphics2D) graphics;
        // Bands hold plot-relative bounds, so the origin moves to the plot corner while they draw
        // and is restored before super.draw, which works in absolute coordinates.
        g2d.translate(getBounds().getX(), getBounds().getY());
        if (rangeAxisGlyphList != null && rangeAxisGlyphList.size() > 0) {
            for (int i = 0; i < rangeAxisGlyphList.size(); i++) {
                RangeAxisGlyph range = (RangeAxisGlyph) rangeAxisGlyphList.get(i);
                range.draw(g2d);
            }
        }
        g2d.translate(-getBounds().getX(), -getBounds().getY());
        super.draw(g2d);
    }

    public void setRangeAxisGlyph(RangeAxisGlyph rangeAxisGlyph) {
        this.rangeAxisGlyph = rangeAxisGlyph;
    }

    public RangeAxisGlyph getRangeAxisGlyph() {
        return rangeAxisGlyph;
    }

    public void setMiddleLineGlyph(LineGlyph middleLineGlyph) {
        this.middleLineGlyph = middleLineGlyph;
    }

    public LineGlyph getMiddleLineGlyph() {
        return middleLineGlyph;
    }


    public void setSeriesWidth(double seriesWidth) {
        this.seriesWidth = seriesWidth;
    }

    public double getSeriesWidth() {
        return seriesWidth;
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        // Series width is written after the superclass content, inside the same RangePlotGlyph
        // element.
        writer.startTAG("Attr").attr("seriesWidth", getSeriesWidth()).end();
        if (rangeAxisGlyph != null) {
            rangeAxisGlyph.writeXML(writer);
        }
        if (middleLineGlyph != null) {
            middleLineGlyph.writeXML(writer);
        }
        // The band list is written only when non-empty, wrapped in RangeList with each band tagged
        // AxisGlyphList, which is the shape readXML expects.
        if (rangeAxisGlyphList != null && rangeAxisGlyphList.size() > 0) {
            writer.startTAG("RangeList");
            for (int i = 0; i < rangeAxisGlyphList.size(); i++) {
                ReportXMLUtils.writeXMLable(writer, (RangeAxisGlyph) rangeAxisGlyphList.get(i), "AxisGlyphList");
            }
            writer.end();
        }
        writer.end();
    }

    /**
     * Called for each node; superclass reading runs first, then the tag decides which field is
     * filled.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("Attr")) {
                String seriesWidth;
                if ((seriesWidth = reader.getAttr("seriesWidth")) != null) {
                    // Double.valueOf throws NumberFormatException for a non-numeric attribute.
                    setSeriesWidth(Double.valueOf(seriesWidth));
                }
            } else if (tagName.equals("RangeAxisGlyph")) {
                rangeAxisGlyph = (RangeAxisGlyph) reader.readXMLObject(new RangeAxisGlyph());
            } else if (tagName.equals("LineGlyph")) {
                middleLineGlyph = (LineGlyph) reader.readXMLObject(new LineGlyph());
            } else if (tagName.equals("RangeList")) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && reader.getTagName().equals("AxisGlyphList")) {
                            RangeAxisGlyph rangeAxisGlyph = (RangeAxisGlyph) ReportXMLUtils.readXMLable(reader);
                            // Bands are appended to the current list without clearing it.
                            rangeAxisGlyphList.add(rangeAxisGlyph);
                        }
                    }
                });
            }
        }
    }


    public boolean equals(Object obj) {
        if (!(obj instanceof RangePlotGlyph)) {
            return false;
        }

        RangePlotGlyph rpg = (RangePlotGlyph) obj;
        if (!super.equals(rpg)) {
            return false;
        }
        // Exact double comparison, and rangeAxisGlyphList is not compared at all, so plots that
        // differ only in laid-out bands are equal.
        if (rpg.getSeriesWidth() != getSeriesWidth()) {
            return false;
        }
        if (!Equals.equals(rpg.rangeAxisGlyph, rangeAxisGlyph)) {
            return false;
        }
        if (!Equals.equals(rpg.middleLineGlyph, middleLineGlyph)) {
            return false;
        }
        return true;
    }

    /**
     * Deep-copies the template axis and the middle line. rangeAxisGlyphList gets its own list holding the same bands.
     */
    public Object clone() throws CloneNotSupportedException {
        RangePlotGlyph rpg = (RangePlotGlyph) super.clone();
        if (rangeAxisGlyphList != null) {
            rpg.rangeAxisGlyphList = new ArrayList(rangeAxisGlyphList);
        }
        if (rangeAxisGlyph != null) {
            rpg.rangeAxisGlyph = (RangeAxisGlyph) rangeAxisGlyph.clone();
        }
        if (middleLineGlyph != null) {
            rpg.middleLineGlyph = (LineGlyph) middleLineGlyph.clone();
        }
        return rpg;
    }

    /**
     * 转换为JSON对象
     *
     * @return 返回JSON对象
     * @throws JSONException，抛错
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        if (rangeAxisGlyph != null) {
            jo.put("rangeAxisGlyph", rangeAxisGlyph.toJSONObject());
        }
        if (middleLineGlyph != null) {
            jo.put("middleLineGlyph", middleLineGlyph.toJSONObject());
        }
        // seriesWidth is always written, while the laid-out band list never appears in the JSON.
        jo.put("seriesWidth", getSeriesWidth());
        return jo;
    }

	/**
	 * 返回PlotGlyph的类型。
	 * @return 类型
	 */
	public String getPlotGlyphType() {
		return XML_TAG;
	}
}
