/*
 * Lays out and draws a date axis on top of the category-axis glyph by turning dates into numbers
 * with ChartUtils.date2Int, so the minimum, maximum, tick steps and unit length are all plain
 * doubles. initMinMaxValue chooses the range and steps, and calculateAxisLengthUnit turns that
 * range into pixels per unit. Drawing then walks from the minimum date to the maximum with
 * nextDate, which moves a Date by days, months or years. Grid lines, the axis line, ticks and
 * labels all come from that walk, and getPoint2DForSelf and getGridLine are the points where the
 * 3D subclass changes the geometry.
 */
package com.fr.chart.core.glyph;

import com.fr.base.core.DateUtils;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.Axis;
import com.fr.chart.axis.CategoryAxis;
import com.fr.chart.core.ChartUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 专门用来画时间坐标轴,对于时间的处理可以看看axis以及util两个包
 *
 */
public class DateAxisGlyph extends CategoryAxisGlyph {

    private static final long serialVersionUID = -317755190103222589L;

    public static final String XML_TAG = "DateAxisGlyph";

    public DateAxisGlyph() {
    }

    public DateAxisGlyph(CategoryAxis axis) {
        super(axis);
    }


    protected Point2D getPoint2DCateAxis(double cateValue, double seriesValue) {
        // seriesValue is ignored: the category index, truncated to an int, picks a label from the
        // category list, the label is parsed as a date, converted to its integer form, and that
        // number is mapped onto the axis.
        return getPoint2D(ChartUtils.date2Int(DateUtils.object2Date(getCategoryLabelList().get((int) cateValue), true)));
    }

    /**
     * 计算坐标轴各端数值到坐标轴原点的距离与坐标轴长度的比例值。
     */
    public void calculateAxisLengthUnit() {
        // Pixels per date unit; for example, axisLength 300 over a range from 100 to 160 gives 5.
        // initMinMaxValue leaves max above min, so the range is positive after it runs.
        unitLength = axisLength / (getMaxValue() - getMinValue());
    }

    /**
     * 得到纵标轴上的最大最小值
     * 包括最大值,最小值,最小值的开始位置,以及刻度和小刻度之间的距离
     */
    public void initMinMaxValue(double minValue, double maxValue) {
        // A user-set minimum overrides the data minimum and also replaces the local minValue used
        // in the range checks below.
        if (categoryAxis.isCustomMinValue()) {
            this.setMinValue(categoryAxis.getMinValue());
            minValue = getMinValue();
        } else {
            this.setMinValue(minValue);
        }

        if (categoryAxis.isCustomMaxValue()) {
            this.setMaxValue(categoryAxis.getMaxValue());
            maxValue = getMaxValue();
        }
        // Tick steps are only recomputed for a positive range; otherwise tickLength and
        // smallTickLength keep the values they already had.
        if (maxValue - minValue > 0) {
            if (categoryAxis.isCustomMainDate()) {
                this.tickLength = ((CategoryAxis) this.getAxis()).getMainDate();
            } else {
                tickLength = Axis.calculateIncrement(getMinValue(), maxValue);
            }
            if (categoryAxis.isCustomSecondDate()) {
                this.smallTickLength = ((CategoryAxis) this.getAxis()).getSecondDate();
            } else {
                // The minor step defaults to a fifth of the main step, truncated to an int, so a
                // main step below 5 gives 0, and no minor ticks or minor grid lines are then
                // drawn.
                smallTickLength = (int) tickLength / 5;
            }
        }

        // Rounds the maximum up to a whole number of main steps from the minimum; for example, min
        // 0, max 23 and step 5 leave a remainder of 3, so max becomes 25.
        if ((maxValue - minValue) % tickLength != 0) {
            maxValue = maxValue + tickLength - (maxValue - minValue) % tickLength;
        }
        // Without a custom maximum, one extra main step is added beyond the rounded value, so in
        // the example above the axis ends at 30.
        if (!categoryAxis.isCustomMaxValue()) {
            this.setMaxValue(maxValue + tickLength);
        }

        // When the limits collapse or cross, the maximum is reset to the minimum plus 10, which
        // keeps the range positive.
        if (getMinValue() >= getMaxValue()) {
            this.setMaxValue(getMinValue() + 10);
        }
    }

    /**
     * 画出坐标轴的背景网格线，包括大的背景网格线和小的背景网格线
     * 背景网格线的类型，颜色，密度，可以由用户调整，
     */
    protected void drawAxisGrid(Graphics g) {

        // Minor grid lines are drawn before major ones, so major lines paint over them; a style of
        // 0 or a step below 1 turns that pass off.
        if (this.getAxis().getSecondGridStyle() != 0
                && (int) smallTickLength > 0) {
            drawGridLine(g,
                    this.getAxis().getSecondGridStyle(),
                    this.getAxis().getSecondGridColor(),
                    (int) smallTickLength,
                    categoryAxis.getSecondType());
        }

        if (this.getAxis().getMainGridStyle() != 0
                && (int) tickLength > 0) {
            drawGridLine(g,
                    this.getAxis().getMainGridStyle(),
                    this.getAxis().getMainGridColor(),
                    (int) tickLength,
                    categoryAxis.getMainType());
        }
    }

    /**
     * 画出从最小值到最大值的背景网格线
     */
    private void drawGridLine(Graphics g, int gridStyle, Color gridColor, int length, int type) {

        Graphics2D g2d = (Graphics2D) g;
        // The stroke and paint are saved and restored so the grid settings don't carry over into
        // later drawing.
        Stroke oldStroke = g2d.getStroke();
        Paint oldPaint = g2d.getPaint();

        g2d.setStroke(GraphHelper.getStroke(gridStyle));
        g2d.setPaint(gridColor);

        // Walks from the minimum date in steps of length units of the given type until the integer
        // form passes the maximum; nextDate changes minDate in place, which is what advances the
        // loop.
        Date minDate = ChartUtils.int2Date((int) getMinValue());
        while (ChartUtils.date2Int(minDate) <= getMaxValue() && length > 0) {
            Line2D[] line = getGridLine(ChartUtils.date2Int(minDate));
            for (int i = 0; i < line.length; i++) {
                g2d.draw(line[i]);
            }
            nextDate(minDate, type, length);
        }

        g2d.setPaint(oldPaint);
        g2d.setStroke(oldStroke);
    }

    /**
     * 画出坐标轴的轴线，就是那条线
     * 这条线的类型，粗细，颜色都是可以由用户决定的。
     * 然后调用drawTicks()函数画出刻度
     */
    protected void drawAxisLine(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();

        Color lineColor = this.getAxis().getLineColor();
        int lineStyle = this.getAxis().getLineStyle();
        // With no line color, a style of 0 or a hidden axis, the line is skipped but drawTicks
        // still runs.
        if (lineColor != null && lineStyle != 0
                && this.getAxis().isAxisShow()) {
            g2d.setPaint(lineColor);
            // An empty range returns before either the line or the ticks are drawn.
            if (getMinValue() == getMaxValue()) {
                return;
            }
            GraphHelper.draw(g2d, new Line2D.Double(getPoint2DForSelf(getMinValue()),
                    getPoint2DForSelf(getMaxValue())), lineStyle);
            // The arrow receives the same two projected end points as the line.
            drawArrow(g2d, getPoint2DForSelf(getMinValue()),
                    getPoint2DForSelf(getMaxValue()));
        }

        drawTicks(g);
        g2d.setPaint(oldPaint);
    }

    /**
     * 从最小值到最大值画出主次刻度
     */
    public void drawTicks(Graphics g) {

        // Minor ticks use the secondary stroke width and major ticks use the main width; both have
        // round caps.
        BasicStroke basicStroke = new BasicStroke(categoryAxis.getMainStroke(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
        BasicStroke secStroke = new BasicStroke(categoryAxis.getSecStroke(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);

        if (this.getAxis().isAxisShow() && getMaxValue() > getMinValue()) {

            Date tickStart = ChartUtils.int2Date((int) getMinValue());

            // Minor ticks come first, one for every smallTickLength units of the secondary date
            // type, and they carry no labels.
            while (ChartUtils.date2Int(tickStart) <= getMaxValue() && (int) smallTickLength > 0) {
                Line2D tickLine = getTickLine(ChartUtils.date2Int(tickStart),
                        categoryAxis.getSecTickLength(), categoryAxis.getSecTickMarkType());

                drawTickLine(g, tickLine, secStroke);

                nextDate(tickStart, categoryAxis.getSecondType(), (int) smallTickLength);
            }

            Date date0 = ChartUtils.int2Date((int) getMinValue());
            // Counts the major ticks so drawBGLabel receives each staggered label's position in
            // the sequence.
            int count = 0;
            while (ChartUtils.date2Int(date0) <= getMaxValue() && (int) tickLength > 0) {

                double number = (double) ChartUtils.date2Int(date0);
                Line2D line = getTickLine(number
                        , categoryAxis.getTickLength(), categoryAxis.getTickMarkType());

                drawTickLine(g, line, basicStroke);
                String tickLabel = "";
                // Labels use the axis format when one is set, otherwise a month-day pattern such
                // as 03-15.
                if (categoryAxis.getFormat() != null) {
                    tickLabel = categoryAxis.getFormat().format(date0);
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
                    tickLabel = sdf.format(date0);
                }
                if (getAxis().isStagger()) {
                    drawBGLabel(g, number, 0, tickLabel, count++);
                } else {
                    drawLabel(g, number, 0, tickLabel);
                }

                // A label number of -1 or 0 means every main step; a value n advances n steps at
                // once, so only every nth date gets a major tick and a label.
                int add = getAxis().getLabelNumber() == -1 || getAxis().getLabelNumber() == 0 ? 1 : getAxis().getLabelNumber();
                nextDate(date0, categoryAxis.getMainType(), (int) tickLength * add);
            }
        }
    }

    /**
     * 按时间类型推进日期
     *
     * @param date 要推进的日期
     * @param type 时间类型
     * @param add  增加的单位
     */
    public static void nextDate(Date date, int type, int add) {
        // Type 1 moves by days, 2 by months and 3 by years; other types leave the date unchanged.
        // The Date setters roll over, so adding 40 days to January 1 gives February 10.
        if (type == 1) {
            date.setDate(date.getDate() + add);
        } else if (type == 2) {
            date.setMonth(date.getMonth() + add);
        } else if (type == 3) {
            date.setYear(date.getYear() + add);
        }
    }

    /**
     * The other axis crosses this one at the start of the date range.
     */
    public double getCrossValue() {
        return getMinValue();
    }

    /**
     * 设置Axis,只接受时间轴
     *
     * @param axis 坐标轴
     */
    public void setAxis(Axis axis) {
        // An axis that is not a date category axis is ignored, and the previous axis stays in
        // place.
        if (axis instanceof CategoryAxis && ((CategoryAxis) axis).isDateAxis()) {
            this.categoryAxis = (CategoryAxis) axis;
        }
    }

    /**
     * 通过流里面保存的数据还原数据值
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            if (tagName.equals("DateAxisAttr")) {
                String minStr;
                // The limits are restored from a DateAxisAttr child when its attributes are
                // present; a CategoryAxis child sets the axis directly, without the date check in
                // setAxis.
                if ((minStr = reader.getAttr("minValue")) != null) {
                    setMinValue(Double.valueOf(minStr));
                }
                String maxStr;
                if ((maxStr = reader.getAttr("maxValue")) != null) {
                    setMaxValue(Double.valueOf(maxStr));
                }
            } else if (tagName.equals("CategoryAxis")) {
                this.categoryAxis = (CategoryAxis) reader.readXMLObject(new CategoryAxis());
            }
        }
    }

    /**
     * 写出XML
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        writer.end();
    }

    /**
     * DateAxisGlyph同类
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof DateAxisGlyph)) {
            return false;
        }
        if (!super.equals((DateAxisGlyph) obj)) {
            return false;
        }
        return true;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        return jo;
    }

    public String getJSAxisType() {
        return "DateAxisGlyph";
    }

    @Override
    public void axisExtends(int startExtra, int endExtra) {
        // startExtra is added to the maximum and endExtra is subtracted from the minimum, and then
        // pixels per unit are recomputed; for example, a range of 100 to 160 with extras 2 and 3
        // becomes 97 to 162.
        this.setMaxValue(this.getMaxValue() + startExtra);
        this.setMinValue(this.getMinValue() - endExtra);
        calculateAxisLengthUnit();
    }
}
