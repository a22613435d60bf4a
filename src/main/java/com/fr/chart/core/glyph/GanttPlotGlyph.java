/*
 * Lays out and draws a Gantt chart plot, with a category axis for rows and a date axis for time.
 * layoutAxisGlyph has to run before layoutDataSeriesGlyph, because bar positions come from both
 * axes' point mappings and from the category axis unit length. Series are read by position: series
 * 0 and 1 give each bar's start and end, series 2 and 3 place two triangle markers, and series 4
 * gives the completed fraction drawn over the bar. Each computed shape is attached to a data point
 * as its draw implementation, and draw paints the axes relative to the plot corner before passing
 * on to the parent's draw.
 */
package com.fr.chart.core.glyph;

import com.fr.base.background.ColorBackground;
import com.fr.base.core.IteratorChain;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.marker.Marker;
import com.fr.chart.marker.TriangleFilledMarker;
import com.fr.chart.plot.DataPoint;
import com.fr.chart.plot.MarkerGlyph;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 甘特图绘图区
 *
 */
public class GanttPlotGlyph extends PlotGlyph {

    private static final long serialVersionUID = 7888272466260745014L;

    public static final String XML_TAG = "GanttPlotGlyph";
    private CategoryAxisGlyph categoryAxisGlyph;
    /**
     * Typed as CategoryAxisGlyph, so any subclass can be set here; readXML restores a
     * DateAxisGlyph into it.
     */
    private CategoryAxisGlyph dateAxisGlyph;

    public String getPlotGlyphType() {
        return "GanttPlotGlyph";
    }

    public void layoutAxisGlyph() {

        // The same rectangle goes to both axes, first for label space and then for geometry, and
        // afterwards becomes the plot bounds; both label steps happen before either axis computes
        // its geometry.
        Rectangle2D newBounds = getBounds();
        categoryAxisGlyph.dealPlotBoundsWithAxisLabel(newBounds);
        dateAxisGlyph.dealPlotBoundsWithAxisLabel(newBounds);

        categoryAxisGlyph.calculateAxisGlyph(newBounds);
        dateAxisGlyph.calculateAxisGlyph(newBounds);

        setBounds(newBounds);

    }

    public void layoutDataSeriesGlyph() {

        double dataStartX, dataEndX, barY, leftCircleX, rightCircleX;
        // Bars are a third of a category step wide, capped at 20; for example, a step of 45 gives
        // 15 and a step of 90 gives 20.
        double dataElementWidth = Math.min(categoryAxisGlyph.getUnitLen() / 3.0, 20.0);

        // The row count comes from series 0, and the other series are indexed with the same i, so
        // each of them needs at least that many points.
        int categoryNum = getSeries(0).getDataPointCount();

        for (int i = 0; i < categoryNum; i++) {
            // With fewer than two series, no shapes are laid out.
            if (getSeriesSize() > 1) {
                DataPoint beginPoint = getSeries(0).getDataPoint(i);
                DataPoint endPoint = getSeries(1).getDataPoint(i);

                double beginPointX = beginPoint.getValue();
                double endPointX = endPoint.getValue();

                // Only the x of each date mapping is used; the row's y comes from the category
                // axis with the index reversed, so point 0 lands on the last category position.
                dataStartX = dateAxisGlyph.getPoint2D(beginPointX).getX();
                dataEndX = dateAxisGlyph.getPoint2D(endPointX).getX();
                //y上的坐标按照categoryAxis上对应节点的y的位置做参考
                barY = categoryAxisGlyph.getPoint2DCateAxis(categoryNum - i - 1, 0.5).getY();
                //直接在矩形框里填色
                Rectangle2D.Double barBand = new Rectangle2D.Double(dataStartX, barY - dataElementWidth / 2,
                        dataEndX - dataStartX, dataElementWidth);
                // The grey bar is attached to the start point, which leaves the end point free for
                // the progress bar below.
                ShapeGlyph linkedDataElementGlyph = new ShapeGlyph(barBand);
                linkedDataElementGlyph.setBackground(ColorBackground.getInstance(new Color(200, 199, 199)));
                beginPoint.setDrawImpl(linkedDataElementGlyph);

                //左右标记的位置
                if (getSeriesSize() > 3) {
                    DataPoint leftCirclePoint = getSeries(2).getDataPoint(i);
                    DataPoint rightCirclePoint = getSeries(3).getDataPoint(i);

                    double leftCirclePointLeft = leftCirclePoint.getValue();
                    double rightCirclePointLeft = rightCirclePoint.getValue();

                    leftCircleX = dateAxisGlyph.getPoint2D(leftCirclePointLeft).getX();
                    rightCircleX = dateAxisGlyph.getPoint2D(rightCirclePointLeft).getX();
                    Marker leftCircle = new TriangleFilledMarker();
                    leftCircle.setSize(dataElementWidth / 4);
                    MarkerGlyph leftShape = new MarkerGlyph(leftCircle, new Color(113, 70, 22));
                    leftShape.setShape(new Rectangle2D.Double(leftCircleX - dataElementWidth / 4,
                            barY,
                            dataElementWidth / 2,
                            dataElementWidth / 2));
                    leftCirclePoint.setDrawImpl(leftShape);

                    Marker rightCircle = new TriangleFilledMarker();
                    rightCircle.setSize(dataElementWidth / 4);
                    MarkerGlyph rightShape = new MarkerGlyph(rightCircle, new Color(122, 190, 108));
                    rightShape.setShape(new Rectangle2D.Double(rightCircleX - dataElementWidth / 4,
                            barY,
                            dataElementWidth / 2,
                            dataElementWidth / 2));
                    rightCirclePoint.setDrawImpl(rightShape);

                    //按百分比填充的进度条
                    if (getSeriesSize() > 4) {
                        // The fifth series is read as a fraction of the bar; for example, 0.4 on a
                        // bar from x=100 to x=300 gives a blue bar 80 wide starting at 100,
                        // attached to the end point.
                        DataPoint diamondPoint = getSeries(4).getDataPoint(i);
                        double percent = diamondPoint.getValue();
                        Rectangle2D.Double diamondRect = new Rectangle2D.Double(dataStartX, barY - dataElementWidth / 2,
                                (dataEndX - dataStartX) * percent, dataElementWidth);
                        ShapeGlyph diamondShape = new ShapeGlyph(diamondRect);
                        diamondShape.setBackground(ColorBackground.getInstance(new Color(0, 107, 172)));
                        endPoint.setDrawImpl(diamondShape);
                    }
                }
            }
        }
    }


    public void draw(Graphics g) {

        // drawInfo runs before the translation, in the caller's coordinates.
        drawInfo(g);
        Graphics2D g2d = (Graphics2D) g;
        // The origin moves to the plot corner while the axes draw and is restored before the
        // parent draws, so later painting is not shifted.
        g2d.translate(getBounds().getX(), getBounds().getY());
        if (categoryAxisGlyph != null) {
            categoryAxisGlyph.draw(g);
        }
        if (dateAxisGlyph != null) {
            dateAxisGlyph.draw(g2d);
        }
        g2d.translate(-getBounds().getX(), -getBounds().getY());
        super.draw(g2d);
    }

    /**
     * 返回可选中的子元素
     */
    public java.util.Iterator selectableChildren() {
        // Axes are listed ahead of the parent's selectable children, with the date axis first.
        List children = new ArrayList();
        if (dateAxisGlyph != null) {
            children.add(dateAxisGlyph);
        }
        if (categoryAxisGlyph != null) {
            children.add(categoryAxisGlyph);
        }
        return new IteratorChain(new Iterator[]{children.iterator(), super.selectableChildren()});
    }

    /**
     * 设置CategoryAxisGlyph
     */
    public void setCategoryAxisGlyph(CategoryAxisGlyph categoryAxisGlyph) {
        this.categoryAxisGlyph = categoryAxisGlyph;
    }

    /**
     * 返回categoryAxisGlyph
     */
    public CategoryAxisGlyph getCategoryAxisGlyph() {
        return this.categoryAxisGlyph;
    }

    /**
     * 设置DateAxisGlyph
     */
    public void setDateAxisGlyph(CategoryAxisGlyph dateAxisGlyph) {
        this.dateAxisGlyph = dateAxisGlyph;
    }

    /**
     * 返回dateAxisGlyph
     */
    public CategoryAxisGlyph getDateAxisGlyph() {
        return this.dateAxisGlyph;
    }


    /**
     * 写出XML
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        // The date axis is written before the category axis; readXML tells them apart by tag name,
        // not by order.
        if (dateAxisGlyph != null) {
            dateAxisGlyph.writeXML(writer);
        }
        if (categoryAxisGlyph != null) {
            categoryAxisGlyph.writeXML(writer);
        }
        writer.end();
    }

    /**
     * 读出数据,还原状态
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            if (tagName.equals(DateAxisGlyph.XML_TAG)) {
                // A DateAxisGlyph tag always restores a plain two-dimensional date axis glyph.
                this.dateAxisGlyph = (DateAxisGlyph) reader.readXMLObject(new DateAxisGlyph());
            }
            if (tagName.equals("CategoryAxisGlyph")) {
                this.categoryAxisGlyph = (CategoryAxisGlyph) reader.readXMLObject(new CategoryAxisGlyph());
            }

        }
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject plotJo = super.toJSONObject();
        if (categoryAxisGlyph != null) {
            plotJo.put("categoryAxisGlyph", categoryAxisGlyph.toJSONObject());
        }
        if (dateAxisGlyph != null) {
            plotJo.put("dateAxisGlyph", dateAxisGlyph.toJSONObject());
        }
        return plotJo;
    }
}
