/*
 * Lays out and draws a category chart that mixes renderers per series. Each series' CustomAttr
 * picks bars (renderer 1), a line (2) or an area (4), and picks the second value axis when its
 * axis position is "RIGHT", otherwise the primary one. layoutAxisGlyph reserves room for axis
 * labels and computes axis positions. layoutDataSeriesGlyph then reads point coordinates from
 * those axes, so it depends on them being computed first. It attaches shapes to data points or
 * series and hands the collected coordinates of each series to trendLineFitting. draw paints the
 * second axis and then delegates to the superclass; the extra settings are kept in one Attr XML
 * element and in JSON.
 */
package com.fr.chart.core.glyph;

import com.fr.base.background.GradientBackground;
import com.fr.base.core.IteratorChain;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.util.vt.VT4FR;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.SeriesAttrBackground;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.ChartCoreConstants;
import com.fr.chart.core.FoldLine;
import com.fr.chart.plot.CustomAttr;
import com.fr.chart.plot.DataPoint;
import com.fr.chart.plot.DataSeries;
import com.fr.chart.plot.MarkerGlyph;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CustomPlotGlyph extends CategoryPlotGlyph {

    private static final long serialVersionUID = -717908304255012814L;
    public static final String XML_TAG = "CustomPlotGlyph";

    /**
     * The second axis is laid out, drawn and offered as a child only when this flag is true and
     * secondValueAxisGlyph is non-null; XML stores the flag as attribute "value".
     */
    private boolean hasSecondValueAxis = false;
    private ValueAxisGlyph secondValueAxisGlyph;
    /**
     * When true, bars of a series without its own SeriesAttrBackground get a gradient fill in
     * layoutDataSeriesGlyph.
     */
    private boolean isSimulation3D = true;
    private double seriesOverlapPercent = -0.15;
    private double categoryIntervalPercent = 1.0;
    private boolean isShowLine = true;
    private boolean isShowMarker = true;
    private boolean isLineNullValueBreak = true;
    private boolean isAreaNullValueBreak = true;

    public CustomPlotGlyph() {
        super();
    }

    /**
     * 布局坐标轴
     */
    public void layoutAxisGlyph() {
        Rectangle2D bounds = this.getBounds();
        // Without both a category axis and a primary value axis nothing is laid out and the bounds
        // stay unchanged.
        if (categoryAxisGlyph == null || valueAxisGlyph == null) {
            return;
        }

        // Every label step runs before any calculate step, all on one shared bounds object that is
        // stored back at the end, so each axis is calculated against bounds already adjusted for
        // all axes' labels.
        if (hasSecondValueAxis && secondValueAxisGlyph != null) {
            secondValueAxisGlyph.dealPlotBoundsWithAxisLabel(bounds);
        }
        categoryAxisGlyph.dealPlotBoundsWithAxisLabel(bounds);
        valueAxisGlyph.dealPlotBoundsWithAxisLabel(bounds);
        categoryAxisGlyph.calculateAxisGlyph(bounds);
        valueAxisGlyph.calculateAxisGlyph(bounds);
        if (hasSecondValueAxis && secondValueAxisGlyph != null) {
            secondValueAxisGlyph.calculateAxisGlyph(bounds);
        }
        this.setBounds(bounds);
    }

    /**
     * 布局数据序列
     */
    public void layoutDataSeriesGlyph() {
        // No series shapes are built unless VT4FR.ADVANCED_CHART.support() returns true.
        if (!VT4FR.ADVANCED_CHART.support()) {
            return;
        }
        DataPoint dataPoint = null;
        int barSeriesSize = 0;
        // First pass counts bar series so each bar knows how many bar series share a category; for
        // renderers 1, 2, 1 the count is 2 and the two bar series get slots 0 and 1.
        for (int i = 0; i < this.getSeriesSize(); i++) {
            CustomAttr seriesAttr = (CustomAttr) this.getSeriesCollection().getSeriesAttr(i);
            int renderer = seriesAttr.getRenderer();
            // 柱形
            if (renderer == 1) {
                barSeriesSize++;
            }
        }
        int currentBarSeriesNo = 0;
        for (int i = 0; i < this.getSeriesSize(); i++) {
            DataSeries series = this.getSeries(i);
            // Arrays are sized to the non-null points only; values 5, null, 7 give length 2, and
            // count is reset to fill them.
            int count = 0;
            for (int j = 0; j < series.getDataPointCount(); j++) {
                dataPoint = series.getDataPoint(j);
                if (!dataPoint.isValueIsNull()) {
                    count++;
                }
            }
            double[] xtemp = new double[count];
            double[] ytemp = new double[count];
            count = 0;
            CustomAttr attr = (CustomAttr) this.getSeriesCollection().getSeriesAttr(i);
            int renderer = attr.getRenderer();
            String axisLocation = attr.getAxisPosition();
            ValueAxisGlyph axisGlyph;
            // Exactly "RIGHT" selects the second value axis; any other position uses the primary
            // one.
            if (axisLocation.equals("RIGHT")) {
                axisGlyph = this.getSecondValueAxisGlyph();
            } else {
                axisGlyph = this.getValueAxisGlyph();
            }
            // 柱形
            if (renderer == 1) {
                for (int j = 0; j < series.getDataPointCount(); j++) {
                    dataPoint = series.getDataPoint(j);
                    if (dataPoint.isValueIsNull()) {
                        continue;
                    }
                    // A temporary Bar2DPlotGlyph only computes this bar's shape from series index,
                    // point index, bar series total and this series' bar slot.
                    Bar2DPlotGlyph bpg = new Bar2DPlotGlyph();
                    Shape shape = bpg.getBarShape4CustomPlot(i, j, this.getCategoryAxisGlyph(),
                            axisGlyph, this, barSeriesSize, currentBarSeriesNo);
                    ShapeGlyph barShape = new ShapeGlyph(shape);
                    dataPoint.setDrawImpl(barShape);
                    //添加条件的绘制,需要在shape之后
                    barShape.getInfo().dealCondition(this.getSeriesCollection(), i);//处理dataSeries自定义属性
                    // The gradient color is chosen by series index, cycling through
                    // CHART_COLOR_ARRAY (index equal to the array length wraps to the first
                    // color), and runs from a brighter top to the base color at the bottom.
                    if (this.isSimulation3D() && (this.getSeriesCollection().getSeriesAttr(i).isContains(new SeriesAttrBackground()) == null)) {
                        Color color = ChartCoreConstants.CHART_COLOR_ARRAY[i % ChartCoreConstants.CHART_COLOR_ARRAY.length];
                        barShape.getInfo().setBackground(new GradientBackground(color.brighter(), color,
                                GradientBackground.TOP2BOTTOM));
                    }

                    // The trend point is the bar's top edge for positive values and its bottom
                    // edge otherwise; for y 40 and height 60 that is 40 or 100, with x at the
                    // bar's horizontal center.
                    double valueY = getDataPointPercentValue(i, j);
                    Rectangle2D rect = (Rectangle2D) barShape.getShape();
                    if (valueY > 0) {
                        xtemp[count] = rect.getCenterX();
                        ytemp[count] = rect.getY();
                    } else {
                        xtemp[count] = rect.getCenterX();
                        ytemp[count] = rect.getY() + rect.getHeight();
                    }
                    count++;

                    dealDataPointLabelBounds(dataPoint, i);
                }
                // Only bar series advance the slot, so line and area series between them do not
                // leave gaps.
                currentBarSeriesNo++;
            }
            // 面积
            if (renderer == 4) {
                double valueY;
                // One path per series forms the whole area and is drawn through the series, not
                // through its data points.
                GeneralPath areaPath = new GeneralPath(GeneralPath.WIND_NON_ZERO);
                ShapeGlyph areaShape = new ShapeGlyph(areaPath);
                series.setDrawImpl(areaShape);

                areaShape.getInfo().dealCondition(this.getSeriesCollection(), i);

                // Every x below is the category axis point plus half of categoryHalfWidth; an axis
                // x of 100 with unit length 40 gives 120. The closing edge runs along the y of
                // value 0.
                float basePointX = (float) (getCategoryAxisGlyph().getPoint2DCateAxis(0, 0).getX());
                float basePointY = (float) (axisGlyph.getPoint2D(axisGlyph.getCrossValue()).getY());
                float basePointY2 = (float) axisGlyph.getPoint2D(0).getY();
                float categoryHalfWidth = (float) getCategoryAxisGlyph().getUnitLen();

                // 将基准点设置为第1条垂直坐标线和零值线的交集点
                areaPath.moveTo(basePointX + categoryHalfWidth / 2, basePointY2);
                for (int j = 0; j < series.getDataPointCount(); j++) {
                    dataPoint = series.getDataPoint(j);
                    if (dataPoint.isValueIsNull()) {
                        // With breaking on, a null point pulls the outline down to the zero line
                        // at the previous, current and next category x, so the area splits into
                        // separate pieces; with it off the null is skipped and its neighbors are
                        // joined.
                        if (isAreaNullValueBreak()) {
                            if (j > 0) {
                                areaPath.lineTo((float) (getCategoryAxisGlyph().getPoint2DCateAxis(j - 1, 0).getX()
                                        + categoryHalfWidth / 2), basePointY2);
                            }
                            areaPath.lineTo((float) (getCategoryAxisGlyph().getPoint2DCateAxis(j, 0).getX()
                                    + categoryHalfWidth / 2), basePointY2);
                            if (j < series.getDataPointCount()) {
                                areaPath.lineTo((float) (getCategoryAxisGlyph().getPoint2DCateAxis(j + 1, 0).getX()
                                        + categoryHalfWidth / 2), basePointY2);
                            }
                        }
                        continue;
                    }
                    valueY = getDataPointPercentValue(i, j);
                    float nextPointX = (float) (getCategoryAxisGlyph().getPoint2DCateAxis(j, 0).getX() + categoryHalfWidth / 2);
                    float nextPointY = (float) axisGlyph.getPoint2D(valueY).getY();
                    xtemp[count] = nextPointX;
                    ytemp[count] = nextPointY;
                    count++;
                    areaPath.lineTo(nextPointX, nextPointY);
                    // Each non-null point also gets a 6x6 circle centered on it as its own shape.
                    dataPoint.setShape(new Arc2D.Double(nextPointX - 3.0F, nextPointY - 3.0F, 6.0, 6.0, 0, 360, Arc2D.PIE));

                    dealDataPointLabelBounds(dataPoint, i);
                }
                //关闭 封闭path
                for (int j = series.getDataPointCount() - 1; j >= 0; j--) {
                    // Returns along the zero line only below non-null points, in reverse order, so
                    // the outline closes back toward the start.
                    if (!series.getDataPoint(j).isValueIsNull()) {
                        areaPath.lineTo(
                                (float) (getCategoryAxisGlyph().getPoint2DCateAxis(j, 0).getX() + categoryHalfWidth / 2),
                                basePointY2);
                    }
                }
            }
            // 折线
            if (renderer == 2) {
                GeneralPath lineShape = new GeneralPath(GeneralPath.WIND_NON_ZERO);
                // needMoveTo makes the first non-null point start a subpath. With line breaking
                // on, a null point sets it again so the next value starts a new subpath; values 3,
                // null, 5 then give two unconnected pieces, and with breaking off the 3 and 5 are
                // joined.
                boolean needMoveTo = true;
                for (int j = 0; j < series.getDataPointCount(); j++) {
                    dataPoint = series.getDataPoint(j);
                    if (!dataPoint.isValueIsNull()) {
                        double value = this.getDataPointPercentValue(i, j);
                        // Line points sit at fraction 0.5 of each category, while area points use
                        // the half-unit offset.
                        float x = (float) this.getCategoryAxisGlyph().getPoint2DCateAxis(j, 0.5).getX();
                        float y = (float) axisGlyph.getPoint2D(value).getY();
                        if (needMoveTo) {
                            lineShape.moveTo(x, y);
                            needMoveTo = false;
                        } else {
                            lineShape.lineTo(x, y);
                        }
                        xtemp[count] = x;
                        ytemp[count] = y;
                        count++;

                        // Either way the point gets a 10x10 square centered on it; with markers on
                        // it is wrapped in a MarkerGlyph styled by the series conditions,
                        // otherwise it is stored as the point's plain shape.
                        if (this.isShowMarker()) {
                            // 生成标识点
                            MarkerGlyph mg = new MarkerGlyph();
                            mg.dealCondition4Line(this.getSeriesCollection(), i);
                            mg.setShape(new Rectangle2D.Double(x - 5.0F, y - 5.0F, 10.0, 10.0));
                            dataPoint.setDrawImpl(mg);
                        } else {
                            dataPoint.setShape(new Rectangle2D.Double(x - 5.0F, y - 5.0F, 10.0, 10.0));
                        }

                        dealDataPointLabelBounds(dataPoint, i);
                    } else {
                        if (isLineNullValueBreak()) {
                            needMoveTo = true;
                        }
                    }
                }
                // 折线添加到系列上
                if (this.isShowLine()) {
                    // With isShowLine false the series gets no line drawing, but its points keep
                    // their markers or shapes.
                    FoldLine shape4Path = new FoldLine(lineShape);
                    series.setDrawImpl(shape4Path);
                    shape4Path.getLineStyleInfo().dealCondition(this.getSeriesCollection(), i);
                }
            }
            // Called once per series with the coordinates gathered above, whatever the renderer.
            trendLineFitting(xtemp, ytemp, i);
        }
    }

    /**
     * 获取子节点的迭代器
     *
     * @return 子节点的迭代器
     */
    public Iterator selectableChildren() {
        // Superclass children come first, followed by the second value axis only when it is
        // enabled and present.
        List iteratorList = new ArrayList();
        if (hasSecondValueAxis && secondValueAxisGlyph != null) {
            iteratorList.add(secondValueAxisGlyph);
        }
        return new IteratorChain(
                new Iterator[]{super.selectableChildren(), iteratorList.iterator()});
    }

    /**
     * 绘制
     *
     * @param g 图形管理对象
     */
    public void draw(Graphics g) {
        drawInfo(g);//绘制坐标轴前景色等信息
        Graphics2D g2d = (Graphics2D) g;
        // The second axis is drawn relative to the plot's top-left corner; the translate is undone
        // before super.draw so the superclass starts from the caller's coordinates.
        g2d.translate(this.getBounds().getX(), this.getBounds().getY());
        if (hasSecondValueAxis && secondValueAxisGlyph != null) {
            secondValueAxisGlyph.draw(g2d);
        }
        g2d.translate(-this.getBounds().getX(), -this.getBounds().getY());
        //需要在确定所有坐标轴的位置之后
        super.draw(g2d);
    }

    /**
     * 设置是否有第二坐标轴
     *
     * @param hasSecondValueAxis 是否有第二坐标轴
     */
    public void setHasSecondValueAxis(boolean hasSecondValueAxis) {
        this.hasSecondValueAxis = hasSecondValueAxis;
    }

    /**
     * 获取是否有第二坐标轴
     *
     * @return 是否有第二坐标轴
     */
    public boolean getHasSecondValueAxis() {
        return this.hasSecondValueAxis;
    }

    /**
     * 设置第二坐标轴
     *
     * @param secondValueAxisGlyph 第二坐标轴对象
     */
    public void setSecondValueAxisGlyph(ValueAxisGlyph secondValueAxisGlyph) {
        this.secondValueAxisGlyph = secondValueAxisGlyph;
    }

    /**
     * 获取第二坐标轴对象
     *
     * @return 第二坐标轴对象
     */
    public ValueAxisGlyph getSecondValueAxisGlyph() {
        return this.secondValueAxisGlyph;
    }

    /**
     * 设置是否模拟3D
     *
     * @param isSimulation3D 模拟3D
     */
    public void setSimulation3D(boolean isSimulation3D) {
        this.isSimulation3D = isSimulation3D;
    }

    /**
     * 获取是否模拟3D
     *
     * @return 是否模拟3D
     */
    public boolean isSimulation3D() {
        return this.isSimulation3D;
    }

    /**
     * 设置两相邻序列作用于同一个category的间距
     *
     * @param seriesOverlapPercent 两相邻序列作用于同一个category的间距
     */
    public void setSeriesOverlapPercent(double seriesOverlapPercent) {
        this.seriesOverlapPercent = seriesOverlapPercent;
    }

    /**
     * 返回两相邻序列作用于同一个category的间距
     *
     * @return 两相邻序列作用于同一个category的间距
     */
    public double getSeriesOverlapPercent() {
        return this.seriesOverlapPercent;
    }

    /**
     * 设置两个category之间的间隔比例
     *
     * @param categoryIntervalPercent 两个category之间间隔的比例
     */
    public void setCategoryIntervalPercent(double categoryIntervalPercent) {
        this.categoryIntervalPercent = categoryIntervalPercent;
    }

    /**
     * 返回两个category之间的间隔比例
     *
     * @return 两个category之间间隔的比例
     */
    public double getCategoryIntervalPercent() {
        return this.categoryIntervalPercent;
    }

    /**
     * 设置是否显示线
     *
     * @param showLine 是否显示线
     */
    public void setShowLine(boolean showLine) {
        this.isShowLine = showLine;
    }

    /**
     * 返回是否显示线
     *
     * @return 是否显示线
     */
    public boolean isShowLine() {
        return this.isShowLine;
    }

    /**
     * 设置是否显示节点标识
     *
     * @param b 是否显示
     */
    public void setShowMarker(boolean b) {
        isShowMarker = b;
    }

    /**
     * 是否显示节点标识
     *
     * @return 是否显示
     */
    public boolean isShowMarker() {
        return isShowMarker;
    }

    /**
     * 设置是否折线null值
     *
     * @param lineNullValueBreak 折线null值
     */
    public void setLineNullValueBreak(boolean lineNullValueBreak) {
        this.isLineNullValueBreak = lineNullValueBreak;
    }

    /**
     * 获取是否折线null值
     *
     * @return 是否折线null值
     */
    public boolean isLineNullValueBreak() {
        return this.isLineNullValueBreak;
    }

    /**
     * 设置面积null值
     *
     * @param areaNullValueBreak 面积null值
     */
    public void setAreaNullValueBreak(boolean areaNullValueBreak) {
        this.isAreaNullValueBreak = areaNullValueBreak;
    }

    /**
     * 获取是否面积null值
     *
     * @return 是否面积null值
     */
    public boolean isAreaNullValueBreak() {
        return this.isAreaNullValueBreak;
    }

    /**
     * 读入部分
     *
     * @param reader
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // A ValueAxisGlyph child at this level is read as the second value axis, after the
            // superclass has seen the same node.
            if (tagName.equals("ValueAxisGlyph")) {
                secondValueAxisGlyph = (ValueAxisGlyph) reader.readXMLObject(new ValueAxisGlyph());
            } else if ("Attr".equals(tagName)) {
                String value;
                // Each attribute is optional; a missing one keeps the current value, so a new
                // glyph keeps its defaults.
                if ((value = reader.getAttr("value")) != null) {
                    this.hasSecondValueAxis = Boolean.valueOf(value);
                }
                if ((value = reader.getAttr("isShowLine")) != null) {
                    this.isShowLine = Boolean.valueOf(value);
                }
                if ((value = reader.getAttr("isShowMarker")) != null) {
                    this.isShowMarker = Boolean.valueOf(value);
                }
                if ((value = reader.getAttr("isAreaNullValueBreak")) != null) {
                    this.isAreaNullValueBreak = Boolean.valueOf(value);
                }
                if ((value = reader.getAttr("isLineNullValueBreak")) != null) {
                    this.isLineNullValueBreak = Boolean.valueOf(value);
                }
                if ((value = reader.getAttr("categoryIntervalPercent")) != null) {
                    // Double.valueOf throws NumberFormatException when the attribute text is not a
                    // number.
                    this.categoryIntervalPercent = Double.valueOf(value);
                }
                if ((value = reader.getAttr("seriesOverlapPercent")) != null) {
                    this.seriesOverlapPercent = Double.valueOf(value);
                }
                if ((value = reader.getAttr("isSimulation3D")) != null) {
                    this.isSimulation3D = Boolean.valueOf(value);
                }
            }
        }
    }

    /**
     * 写
     *
     * @param writer
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        // All eight settings are always written in one Attr element, which is the element readXML
        // parses; the second axis follows only when non-null.
        writer.startTAG("Attr").attr("value", this.hasSecondValueAxis).
                attr("isShowLine", this.isShowLine).
                attr("isShowMarker", this.isShowMarker).
                attr("isLineNullValueBreak", isLineNullValueBreak).
                attr("isAreaNullValueBreak", isAreaNullValueBreak).
                attr("seriesOverlapPercent", this.seriesOverlapPercent).
                attr("categoryIntervalPercent", this.categoryIntervalPercent).
                attr("isSimulation3D", this.isSimulation3D).end();

        if (secondValueAxisGlyph != null) {
            secondValueAxisGlyph.writeXML(writer);
        }
        writer.end();
    }

    /**
     * 比较
     *
     * @param o
     * @return 是否相等
     */
    public boolean equals(Object o) {
        if (!(o instanceof CustomPlotGlyph)) {
            return false;
        }
        CustomPlotGlyph other = (CustomPlotGlyph) o;
        if (!super.equals(other)) {
            return false;
        }
        // The double settings are compared exactly with !=, so values differing only in the last
        // bits make the glyphs unequal.
        if (other.hasSecondValueAxis != this.hasSecondValueAxis
                || other.isAreaNullValueBreak != this.isAreaNullValueBreak
                || other.isLineNullValueBreak != this.isLineNullValueBreak
                || other.isShowLine != this.isShowLine
                || other.isShowMarker != this.isShowMarker
                || other.seriesOverlapPercent != this.seriesOverlapPercent
                || other.categoryIntervalPercent != this.categoryIntervalPercent
                || other.isSimulation3D != this.isSimulation3D) {
            return false;
        }
        if (!Equals.equals(other.secondValueAxisGlyph, this.secondValueAxisGlyph)) {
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
        // The primary and second value axes are replaced by their own clones, so axis changes on
        // the copy do not reach this glyph.
        CustomPlotGlyph cloned = (CustomPlotGlyph) super.clone();
        if (this.valueAxisGlyph != null) {
            cloned.valueAxisGlyph = (ValueAxisGlyph) this.valueAxisGlyph.clone();
        }
        if (this.secondValueAxisGlyph != null) {
            cloned.secondValueAxisGlyph = (ValueAxisGlyph) this.secondValueAxisGlyph.clone();
        }
        return cloned;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        // The flag is always written, but the second axis object only when present, so a reader
        // must allow the flag to be true with no axis object.
        jo.put("hasSecondValueAxis", hasSecondValueAxis);
        if (secondValueAxisGlyph != null) {
            jo.put("secondValueAxisGlyph", secondValueAxisGlyph.toJSONObject());
        }
        jo.put("isSimulation3D", isSimulation3D);
        jo.put("seriesOverlapPercent", seriesOverlapPercent);
        jo.put("categoryIntervalPercent", categoryIntervalPercent);
        jo.put("isShowLine", isShowLine);
        jo.put("isShowMarker", isShowMarker);
        jo.put("isLineNullValueBreak", isLineNullValueBreak);
        jo.put("isAreaNullValueBreak", isAreaNullValueBreak);
        return jo;
    }

    @Override
    public String getPlotGlyphType() {
        // Same text as XML_TAG; ChartGlyph.toJSONObject emits it as plotType.
        return "CustomPlotGlyph";
    }
}
