/*
 * Lays out and draws one chart axis. It measures the widest tick label and trims the plot
 * rectangle to make room for labels and title. It then places a label band and an origin point
 * relative to the plot and maps data values to pixel positions for ticks, grid lines, labels and
 * the title. Callers run dealPlotBoundsWithAxisLabel first, because it stores axisLabelWidth,
 * which init then uses to size the band; calculateAxisGlyph runs init before the subclass's
 * calculateAxisLengthUnit. Positions are coded 1 top, 2 left, 3 bottom and 4 right, and label code
 * 0 hides labels. Only the title, minValue and maxValue are compared by equals or written to XML;
 * the layout fields are transient.
 */
package com.fr.chart.core.glyph;

import com.fr.base.core.GraphHelper;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.Axis;
import com.fr.chart.axis.CategoryAxis;
import com.fr.chart.axis.TextAttr;
import com.fr.chart.axis.ValueAxis;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.ChartUtils;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Subclasses supply the axis model, the value at the origin, the unit computation and the grid,
 * line and tick drawing, while this base holds the geometry shared by all four positions.
 */
public abstract class AxisGlyph extends SoloGlyph {

    private static final long serialVersionUID = -1928073768268210599L;

    /**
     * Title drawn outside the label band; when null, no room is reserved for it beyond the fixed
     * 4-pixel gap, and drawAxisTitle draws nothing.
     */
    private TextGlyph titleGlyph = null;

    /**
     * Set by init to the plot corner where the axis line lies, but in the band's local
     * coordinates, so it lands on that corner once draw translates by the band's x and y.
     */
    protected transient Point2D originPoint;                   // origin point

    /**
     * Pixels per value unit, filled by subclasses; getPoint2D multiplies the distance from the
     * cross value by it.
     */
    protected transient double unitLength;                         // length per unit

    /**
     * Value step between major ticks; the date branch of getMaxLabelWidth also reads it as a step
     * count and measures nothing while it truncates below 1.
     */
    protected transient double tickLength;                          // value per tick

    protected transient double smallTickLength;                          // value per smallTick

    /**
     * Length along the axis: plot height for left and right axes, plot width for top and bottom;
     * it also centers the title.
     */
    protected transient double axisLength;                         // axis length

    /**
     * Plot extent across the axis, used as the grid line length and to push labels to the far side
     * of the plot.
     */
    protected transient double axisGridLength;                    // grid line length

    /**
     * Label band placed beside the plot by init, with x and y relative to the plot's top-left
     * corner, since init reads only the plot's width and height.
     */
    protected transient Rectangle2D bounds;                       // bounds of axis line and labels,not
                                                                  // contain title

    protected transient double axisLabelWidth = 8;// axislabel最宽的那项的宽度

    /**
     * Unlike the layout fields these are not transient and are written by writeXML;
     * getMaxLabelWidth walks ticks between the two.
     */
    protected double minValue = 0D;             // min value of axis

    protected double maxValue = 0D;            // max value of axis

    public AxisGlyph() {
    }

    /**
     * The axis is bound first because every layout method reads it through getAxis; a title glyph
     * is built only when the axis has a title.
     */
    public AxisGlyph(Axis axis) {
        this.setAxis(axis);
        if (axis.getTitle() != null) {
            this.setTitleGlyph(axis.getTitle().createGlyph());
        }
    }

    /**
     * Shrinks the plot rectangle in place, removing the label width, the title size and a 4-pixel
     * gap, and stores the label width so init can size the band. Example: plot (0,0,400,300), left
     * axis with labels beside it, widest label 30, tick length 6, title 12 wide: dealwidth is
     * 30+4+3=37, new x is 0+37+12+4=53, width 400-53=347.
     */
    public void dealPlotBoundsWithAxisLabel(Rectangle2D bounds) {
        double dealwidth = this.getMaxLabelWidth();
        // getMaxLabelWidth starts from 8, so this is normally positive; the added 4 plus half the
        // tick length matches the gap drawLabel leaves between axis and text.
        if (dealwidth > 0) {
            dealwidth += 4 + this.getAxis().getTickLength() / 2;
            this.setAxisLabelWidth(dealwidth);
        }
        Dimension2D d = null;
        // With no title a zero size keeps the title term out of the sums, though the 4-pixel gap
        // is still taken.
        if (titleGlyph != null) {
            TextAttr ta = titleGlyph.getTextAttr();
            d = TextGlyph.calculateTextDimension(titleGlyph.getText(), ta);
        } else {
            d = new Dimension(0, 0);
        }
        double x = bounds.getX();
        double y = bounds.getY();
        int alp = this.getAxis().getAxisLabelPosition();
        // titleglyph占4像素
        switch (this.getAxis().getPosition()) {
            case 2: // 左轴
                if (alp == 2) {
                    bounds.setRect(x, y, bounds.getWidth() - dealwidth - d.getWidth() - 4, bounds.getHeight());
                } else {
                    bounds.setRect(x + dealwidth + d.getWidth() + 4, y, bounds.getWidth() - dealwidth - d.getWidth() - 4, bounds.getHeight());
                }
                break;
            case 4: // 右轴
                if (alp == 1) {
                    bounds.setRect(x + dealwidth + d.getWidth() + 4, y, bounds.getWidth() - dealwidth - d.getWidth() - 4, bounds.getHeight());
                } else {
                    bounds.setRect(x, y, bounds.getWidth() - dealwidth - d.getWidth() - 4, bounds.getHeight());
                }
                break;
            case 3: // 底轴
                if (alp == 2) {
                    bounds.setRect(x, y + dealwidth + d.getHeight() + 4, bounds.getWidth(), bounds.getHeight() - dealwidth - d.getHeight() - 4);
                } else {
                    bounds.setRect(x, y, bounds.getWidth(), bounds.getHeight() - dealwidth - d.getHeight() - 4);
                }
                break;
            default:// 上轴
            {
                if (alp == 1) {
                    bounds.setRect(x, y, bounds.getWidth(), bounds.getHeight() - dealwidth - d.getHeight() - 4);
                } else {
                    bounds.setRect(x, y + dealwidth + d.getHeight() + 4, bounds.getWidth(), bounds.getHeight() - dealwidth - d.getHeight() - 4);
                }
                break;
            }
        }
    }

    /**
     * init must come first so the band, origin and lengths exist before the subclass works out the
     * per-unit and tick values.
     */
    public void calculateAxisGlyph(Rectangle2D bounds) {
        init(bounds);
        calculateAxisLengthUnit();
    }

    /**
     * 计算公共的信息
     */
    public void init(Rectangle2D bounds) {
        Axis axis = this.getAxis();

        Rectangle2D.Double _bounds = null;
        Point2D.Double origin = null;
        double axisLength, axisGridLength;
        int alp = this.getAxis().getAxisLabelPosition();
        // Each case gives the same absolute origin once draw adds the band offset. For a left axis
        // with labels beside it, band x is -axisLabelWidth and origin x is axisLabelWidth, summing
        // to 0, the plot's left edge, at y equal to the plot height; with labels on the far side,
        // band x is the plot width and origin x its negative, again 0.
        switch (axis.getPosition()) {
            case 2:
                axisLength = bounds.getHeight();
                axisGridLength = bounds.getWidth();
                // 左轴,label可以在axis的左边或者右边
                if (alp == 2) {
                    _bounds = (new Rectangle2D.Double(bounds.getWidth(), 0, axisLabelWidth, bounds
                            .getHeight()));
                    origin = new Point2D.Double(-bounds.getWidth(), bounds.getHeight());
                } else {
                    _bounds = (new Rectangle2D.Double(-axisLabelWidth, 0, axisLabelWidth, bounds
                            .getHeight()));
                    origin = new Point2D.Double(axisLabelWidth, bounds.getHeight());
                }
                break;
            case 4:
                axisLength = bounds.getHeight();
                axisGridLength = bounds.getWidth();
                // 右轴,label可以在axis的左边或者右边
                if (alp == 1) {
                    _bounds = (new Rectangle2D.Double(-axisLabelWidth, 0, axisLabelWidth, bounds
                            .getHeight()));
                    origin = new Point2D.Double(axisLabelWidth + bounds.getWidth(), bounds.getHeight());
                } else {
                    _bounds = (new Rectangle2D.Double(bounds.getWidth(), 0, axisLabelWidth, bounds
                            .getHeight()));
                    origin = new Point2D.Double(0, bounds.getHeight());
                }
                break;
            case 3:
                axisLength = bounds.getWidth();
                axisGridLength = bounds.getHeight();
                // 下轴,label可以在axis的上边或者下边
                if (alp == 2) {
                    _bounds = (new Rectangle2D.Double(0, -axisLabelWidth, bounds.getWidth(), axisLabelWidth));
                    origin = new Point2D.Double(0, bounds.getHeight() + axisLabelWidth);
                } else {
                    _bounds = (new Rectangle2D.Double(0, bounds.getHeight(), bounds.getWidth(), axisLabelWidth));
                    origin = new Point2D.Double(0, 0);
                }
                break;
            // Any position other than 2, 3 or 4 becomes a top axis, whose origin resolves to the
            // plot's top-left corner.
            default: // 上轴
            {
                // 上轴,label可以在axis的上边或者下边
                axisLength = bounds.getWidth();
                axisGridLength = bounds.getHeight();
                if (alp == 1) {
                    _bounds = (new Rectangle2D.Double(0, bounds.getHeight(), bounds.getWidth(), axisLabelWidth));
                    origin = new Point2D.Double(0, -bounds.getHeight());
                } else {
                    _bounds = (new Rectangle2D.Double(0, -axisLabelWidth, bounds.getWidth(), axisLabelWidth));
                    origin = new Point2D.Double(0, axisLabelWidth);
                }
            }
        }
        // All four fields are overwritten on each call, so a later init fully replaces an earlier
        // layout.
        this.setBounds(_bounds);
        this.setOrigin(origin);
        this.setAxisLength(axisLength);
        this.setAxisGridLength(axisGridLength);
    }

    public abstract void calculateAxisLengthUnit();

    // 简单地计算Axis轴最长的标签文字
    public double getMaxLabelWidth() {
        double maxLabelWidth = 8;
        // Type tests choose the label source: category names, stepped numbers or stepped dates;
        // any other subclass gets the floor of 8.
        if (this instanceof CategoryAxisGlyph) {
            CategoryAxisGlyph categoryAxisGlyph = (CategoryAxisGlyph) this;
            Object[] objArray = categoryAxisGlyph.getCategoryLabelList().toArray();
            for (int i = 0; i < objArray.length; i++) {
                String s = objArray[i].toString();
                double labelWidth = this.getAxisLabelWidth(categoryAxisGlyph, s);
                maxLabelWidth = (labelWidth < maxLabelWidth ? maxLabelWidth : labelWidth);
            }
        } else if (this instanceof ValueAxisGlyph) {
            ValueAxisGlyph valueAxisGlyph = (ValueAxisGlyph) this;
            double minValue = valueAxisGlyph.getMinValue();
            double maxValue = valueAxisGlyph.getMaxValue();
            ValueAxis axis = (ValueAxis) valueAxisGlyph.getAxis();
            // The axis's own increment is used when set; otherwise Axis.calculateIncrement derives
            // one from the range.
            double inc = 1;
            if (axis.isCustomIncrement()) {
                inc = axis.getIncrement();
            } else {
                inc = Axis.calculateIncrement(minValue, maxValue);
            }
            // Label values are summed in BigDecimal so rounding does not build up across steps,
            // while the plain double drives the loop. Example: min 0, max 10, step 2 measures 2,
            // 4, 6, 8 and 10; the label at the minimum itself is not measured.
            BigDecimal beginValue = new BigDecimal(minValue);

            double value = minValue;
            while (value < maxValue) {
                beginValue = beginValue.add(new BigDecimal(inc));
                String label = valueAxisGlyph.value2String(beginValue.doubleValue());
                double labelWidth = this.getAxisLabelWidth(valueAxisGlyph, label);
                maxLabelWidth = (labelWidth < maxLabelWidth ? maxLabelWidth : labelWidth);
                value += inc;
            }
        } else if (this instanceof DateAxisGlyph) {
            DateAxisGlyph dateAxisGlyph = (DateAxisGlyph) this;
            CategoryAxis axis = (CategoryAxis) dateAxisGlyph.getAxis();
            // Dates are held as ints on the axis; the walk steps from minimum to maximum by
            // tickLength units of the axis's main type, and ends at once when tickLength truncates
            // to 0, as it is before the subclass computes it.
            Date begin = ChartUtils.int2Date((int) dateAxisGlyph.getMinValue());
            while (ChartUtils.date2Int(begin) <= dateAxisGlyph.getMaxValue()
                    && (int) tickLength > 0) {
                String label = "test";

                // The axis format is used when present; otherwise dates are measured as
                // yyyy-MM-dd.
                if (axis.getFormat() != null) {
                    label = axis.getFormat().format(begin);
                } else {
                    label = new SimpleDateFormat("yyyy-MM-dd").format(begin);
                }

                double labelWidth = this.getAxisLabelWidth(dateAxisGlyph, label);
                maxLabelWidth = (labelWidth < maxLabelWidth ? maxLabelWidth : labelWidth);
                // The result of nextDate is not kept, so the loop advances only through changes
                // nextDate makes to begin.
                DateAxisGlyph.nextDate(begin, axis.getMainType(), (int) tickLength);
            }
        }
        if (this.getAxis().isStagger()) {
            maxLabelWidth *= 1.5;
        }
        return maxLabelWidth;
    }

    // 标签的长度
    public double getAxisLabelWidth(AxisGlyph axisGlyph, String s) {
        if (s == null) {
            return 0;
        }
        TextAttr attr = axisGlyph.getAxis().getTextAttr();
        if (attr == null) {
            attr = new TextAttr();
        }
        Dimension2D d = TextGlyph.calculateTextDimension(s, attr);
        // 上轴和底轴取标签高度, 左轴和右轴取标签宽度
        if (axisGlyph.getAxis().getPosition() != 1 && axisGlyph.getAxis().getPosition() != 3) {
            return d.getWidth();
        }
        return d.getHeight();
    }

    /**
     * Sets axis of this glyph.
     *
     * @param axis axis
     */
    public abstract void setAxis(Axis axis);

    /**
     * Gets axis of this glyph.
     *
     * @return axis
     */
    public abstract Axis getAxis();

    /**
     * Sets extend of this axis.
     *
     * @param start start of extended value.
     * @param end   end of extended value.
     */
    public abstract void axisExtends(int start, int end);

    /**
     * Gets origin point of axis.
     *
     * @return orign point
     */
    public Point2D getOrigin() {
        return originPoint;
    }

    /**
     * Sets origin point of axis.
     *
     * @param origin orign point
     */
    public void setOrigin(Point2D origin) {
        this.originPoint = origin;
    }

    /**
     * Gets value on the orign.
     *
     * @return val
     */
    public abstract double getCrossValue();

    /**
     * Gets axis length.
     *
     * @return axis length
     */
    public double getAxisLength() {
        return axisLength;
    }

    /**
     * Sets axis length.
     */
    public void setAxisLength(double axisLength) {
        this.axisLength = axisLength;
    }

    /**
     * Gets length per unit .
     *
     * @return length per unit
     */
    public double getUnitLen() {
        return unitLength;
    }

    /**
     * Gets value per unit.
     *
     * @return val per unit
     */
    public double getUnit() {
        return tickLength;
    }

    /**
     * Gets value per small tick.
     *
     * @return val per small unit
     */
    public double getSmallunit() {
        return smallTickLength;
    }

    /**
     * Gets grid line length.
     *
     * @return grid len
     */
    public double getAxisGridLength() {
        return axisGridLength;
    }

    /**
     * Sets grid line length.
     */
    public void setAxisGridLength(double axisGridLength) {
        this.axisGridLength = axisGridLength;
    }

    /**
     * Sets title of axis.
     */
    public void setTitleGlyph(TextGlyph titleGlyph) {
        this.titleGlyph = titleGlyph;
    }

    /**
     * Gets title glyph of axis.
     *
     * @return title glyph
     */
    public TextGlyph getTitleGlyph() {
        return titleGlyph;
    }

    /**
     * Gets bounds of axis.
     *
     * @return bounds
     */
    public Rectangle2D getBounds() {
        return bounds;
    }

    /**
     * Sets bounds
     *
     * @param bounds bounds.
     */
    public void setBounds(Rectangle2D bounds) {
        this.bounds = bounds;
    }

    /**
     * Sets min value of this axis.
     */
    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    /**
     * Gets min value of axis.
     *
     * @return val
     */
    public double getMinValue() {
        return minValue;
    }

    /**
     * Sets max value of this axis.
     */
    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * Gets max value of axis.
     *
     * @return val
     */
    public double getMaxValue() {
        return maxValue;
    }

    /**
     * Converts value to 2D Point.
     *
     * @return point2D
     */
    public Point2D getPoint2D(double val) {
        // The distance from the cross value is scaled by unitLength and applied from originPoint:
        // upward (negative y) for left and right axes because screen y grows downward, rightward
        // for top and bottom, with any unlisted position treated as bottom. Example: origin
        // (0,300), unitLength 3, cross value 0, val 50 gives (0,150).
        double len = val - getCrossValue();
        if (getAxis().getPosition() == 2) {
            // 左轴
            return new Point2D.Double(this.originPoint.getX(), this.originPoint.getY() - this.unitLength * len);
        } else if (getAxis().getPosition() == 4) {
            // 右轴
            return new Point2D.Double(this.originPoint.getX(), this.originPoint.getY() - this.unitLength * len);
        } else if (getAxis().getPosition() == 1) {
            // 上轴
            return new Point2D.Double(this.originPoint.getX() + this.unitLength * len, this.originPoint.getY());
        } else {
            // 底轴
            return new Point2D.Double(this.originPoint.getX() + this.unitLength * len, this.originPoint.getY());
        }
    }

    /**
     * 返回axisGlyph自己的val所在的坐标
     *
     * @param val value
     * @return point
     */
    protected Point2D getPoint2DForSelf(double val) {
        // Drawing helpers map through this hook rather than getPoint2D, so a subclass can override
        // it to move its own ticks, labels and grid lines.
        return getPoint2D(val);
    }

    /**
     * 返回categorycoordinate val所在的坐标
     *
     * @param val,crossValue
     * @return point
     */
    protected Point2D getPoint2DCateAxis(double val, double crossValue) {
        // val plus crossValue is passed on, and getPoint2D subtracts getCrossValue, so the net
        // shift is crossValue minus getCrossValue.
        return getPoint2D(val + crossValue);
    }

    /**
     * 将刻度转换成Line2D。
     */
    protected Line2D getTickLine(double val, int len, int tickLabPos) {
        // p1 and p2 lie half a tick left and right of the point, p3 and p4 above and below. Code 3
        // draws a tick across the axis, 1 a half tick into the plot (right of a left axis, below a
        // top axis), 2 a half tick away from it, and any other code a zero-length line. Example:
        // len 6 at (0,150) on a left axis with code 3 gives (-3,150) to (3,150).
        Point2D pt = getPoint2DForSelf(val);
        Point2D.Double p1 = new Point2D.Double(pt.getX() - len / 2.0, pt.getY());
        Point2D.Double p2 = new Point2D.Double(pt.getX() + len / 2.0, pt.getY());
        Point2D.Double p3 = new Point2D.Double(pt.getX(), pt.getY() - len / 2.0);
        Point2D.Double p4 = new Point2D.Double(pt.getX(), pt.getY() + len / 2.0);

        if (tickLabPos == 3) {
            if (getAxis().getPosition() == 2) {
                // 左轴
                return new Line2D.Double(p1, p2);
            } else if (getAxis().getPosition() == 4) {
                // 右轴
                return new Line2D.Double(p1, p2);
            } else if (getAxis().getPosition() == 1) {
                // 上轴
                return new Line2D.Double(p3, p4);
            } else {
                // 底轴
                return new Line2D.Double(p3, p4);
            }
        } else if (tickLabPos == 1) {
            if (getAxis().getPosition() == 2) {
                // 左轴
                return new Line2D.Double(pt, p2);
            } else if (getAxis().getPosition() == 1) {
                // 上轴
                return new Line2D.Double(pt, p4);
            } else if (getAxis().getPosition() == 4) {
                // 右轴
                return new Line2D.Double(pt, p1);
            } else {
                // 底轴
                return new Line2D.Double(pt, p3);
            }
        } else if (tickLabPos == 2) {
            if (getAxis().getPosition() == 2) {
                // 左轴
                return new Line2D.Double(pt, p1);
            } else if (getAxis().getPosition() == 1) {
                // 上轴
                return new Line2D.Double(pt, p3);
            } else if (getAxis().getPosition() == 4) {
                // 右轴
                return new Line2D.Double(pt, p2);
            } else {
                // 底轴
                return new Line2D.Double(pt, p4);
            }
        } else {
            return new Line2D.Double(pt, pt);
        }
    }

    /*
     * Draws label.
     * @param g Graphics2D
     * @param val value
     * @param str label.
     */
    protected void drawLabel(Graphics g, double val, double crossValue, String str) {
        // The anchor is val plus crossValue; labels beside the axis sit mStep from it, centered on
        // the tick, while codes that send labels to the far side of the plot offset by
        // axisGridLength with no gap. Example: anchor (0,150), text 20 by 10, tick length 6: mStep
        // is 7, so a left-axis label box is (-27,145,20,10).
        Point2D pt = getPoint2DForSelf(val + crossValue);
        TextAttr attr = getAxis().getTextAttr();
        if (attr == null) {
            attr = new TextAttr();
        }
        // 字符串的类型
        Dimension2D d = TextGlyph.calculateTextDimension(str,attr);
        Rectangle2D.Double bounds = null;
        int pos = getAxis().getPosition();
        int labPos = getAxis().getAxisLabelPosition();
        // 如果不显示坐标轴上的文字
        if (labPos == 0) {
            return;
        }
        // 坐标轴的文字和坐标轴的距离为4
        double mStep = 4 + (getAxis().getTickLength()) / 2;

        // The codes that send a label across the plot match those init uses to put the band there:
        // 2 for left and bottom, 1 for top and right.
        if (pos == 2) {
            // 左轴
            if (labPos == 1 || labPos == 3) {
                // 左轴左边
                bounds = new Rectangle2D.Double(pt.getX() - d.getWidth() - mStep, pt.getY()
                        - d.getHeight() / 2, d.getWidth(), d.getHeight());
            } else if (labPos == 2) {
                // 绘图区右边
                bounds = new Rectangle2D.Double(pt.getX() + this.getAxisGridLength(), pt.getY()
                        - d.getHeight() / 2, d.getWidth(), d.getHeight());
            }
        } else if (pos == 1) {
            // 上轴
            if (labPos == 3 || labPos == 2) {
                // 上轴上方
                bounds = new Rectangle2D.Double(pt.getX() - d.getWidth() / 2, pt.getY() - d.getHeight()
                        - mStep, d.getWidth(), d.getHeight());
            } else if (labPos == 1) {
                // 绘图区下方
                bounds = new Rectangle2D.Double(pt.getX() - d.getWidth() / 2, pt.getY()
                        + this.getAxisGridLength(), d.getWidth(), d.getHeight());
            }
        } else if (pos == 4) {
            // 右轴
            if (labPos == 3 || labPos == 2) {
                // 右轴右边
                bounds = new Rectangle2D.Double(pt.getX() + mStep, pt.getY() - d.getHeight() / 2, d
                        .getWidth(), d.getHeight());
            } else if (labPos == 1) {
                // 绘图区左边
                bounds = new Rectangle2D.Double(pt.getX() - this.getAxisGridLength() - d.getWidth(), pt
                        .getY()
                        - d.getHeight() / 2, d.getWidth(), d.getHeight());
            }
        } else {
            // 底轴
            if (labPos == 3 || labPos == 1) {
                // 底轴下方
                bounds = new Rectangle2D.Double(pt.getX() - d.getWidth() / 2, pt.getY() + mStep, d
                        .getWidth(), d.getHeight());
            } else if (labPos == 2) {
                // 绘图区上方
                bounds = new Rectangle2D.Double(pt.getX() - d.getWidth() / 2, pt.getY()
                        - this.getAxisGridLength() - d.getHeight(), d.getWidth(), d.getHeight());
            }
        }
        TextGlyph.drawLabel(g, str ,attr, bounds);
    }

    /**
     * draws BG label
     *
     * @param g          graphics
     * @param val        value
     * @param crossValue cross value
     * @param str        label
     * @param index      数据组的索引
     */
    protected void drawBGLabel(Graphics g, double val, double crossValue, String str, int index) {
        // Draws alternating label rows: odd indexes go to drawLabel next to the axis, while even
        // indexes are placed so that, in every branch except a top axis with labels above, the
        // label's far edge meets the outer edge of the axisLabelWidth band. Example: left axis,
        // band 37 wide, anchor x 0: an even label starts at x -37.
        Point2D pt = getPoint2DForSelf(val + crossValue);
        TextAttr attr = getAxis().getTextAttr();
        if (attr == null) {
            attr = new TextAttr();
        }
        // 字符串的类型
        Dimension2D d = TextGlyph.calculateTextDimension(str, attr);
        Rectangle2D.Double bounds = null;
        int pos = getAxis().getPosition();
        int labPos = getAxis().getAxisLabelPosition();
        // 如果不显示坐标轴上的文字
        if (labPos == 0) {
            return;
        }
        // 奇数索引按普通方式绘制
        boolean flag = index % 2 == 0 ? true : false;
        if (!flag) {
            drawLabel(g, val, crossValue, str);
            return;
        }
        if (pos == 2) {
            // 左轴
            if (labPos == 1 || labPos == 3) {
                // 左轴左边
                bounds = new Rectangle2D.Double(pt.getX() - getAxisLabelWidth(), pt.getY() - d.getHeight() / 2,
                        d.getWidth(), d.getHeight());
            } else if (labPos == 2) {
                // 绘图区右边
                bounds = new Rectangle2D.Double(pt.getX() + this.getAxisGridLength() + this.getAxisLabelWidth() - d.getWidth(), pt.getY()
                        - d.getHeight() / 2, d.getWidth(), d.getHeight());
            }
        } else if (pos == 1) {
            // 上轴
            if (labPos == 3 || labPos == 2) {
                // 上轴上方
                bounds = new Rectangle2D.Double(pt.getX() - d.getWidth() / 2, pt.getY() - d.getHeight(),
                        d.getWidth(), d.getHeight());
            } else if (labPos == 1) {
                // 绘图区下方
                bounds = new Rectangle2D.Double(pt.getX() - d.getWidth() / 2, pt.getY()
                        + this.getAxisGridLength() + this.getAxisLabelWidth() - d.getHeight(), d.getWidth(), d.getHeight());
            }
        } else if (pos == 4) {
            // 右轴
            if (labPos == 3 || labPos == 2) {
                // 右轴右边
                bounds = new Rectangle2D.Double(pt.getX() + this.getAxisLabelWidth() - d.getWidth(), pt.getY()
                        - d.getHeight() / 2, d.getWidth(), d.getHeight());
            } else if (labPos == 1) {
                // 绘图区左边
                bounds = new Rectangle2D.Double(pt.getX() - this.getAxisGridLength() - this.getAxisLabelWidth(), pt.getY()
                        - d.getHeight() / 2, d.getWidth(), d.getHeight());
            }
        } else {
            // 底轴
            if (labPos == 3 || labPos == 1) {
                // 底轴下方
                bounds = new Rectangle2D.Double(pt.getX() - d.getWidth() / 2, pt.getY()
                        + this.getAxisLabelWidth() - d.getHeight(), d.getWidth(), d.getHeight());
            } else if (labPos == 2) {
                // 绘图区上方
                bounds = new Rectangle2D.Double(pt.getX() - d.getWidth() / 2, pt.getY()
                        - this.getAxisGridLength() - this.getAxisLabelWidth(), d.getWidth(), d.getHeight());
            }
        }
        TextGlyph.drawLabel(g, str, attr, bounds);
    }

    /**
     * Draws tick line.
     *
     * @param g      Graphics2D.
     * @param line   tick line.
     * @param stroke stroke of tick line.
     */
    protected void drawTickLine(Graphics g, Line2D line, BasicStroke stroke) {
        // The earlier stroke is put back so the tick's stroke does not carry over to later drawing
        // on the same graphics.
        Graphics2D graphics2d = (Graphics2D) g;
        Stroke oldStroke = graphics2d.getStroke();
        graphics2d.setStroke(stroke);
        graphics2d.draw(line);
        graphics2d.setStroke(oldStroke);
    }

    /**
     * ChartNode draws at graphics.
     *
     * @param g graphics.
     */
    public void draw(Graphics g) {
        // Translating to the band's corner makes originPoint and the points from getPoint2D land
        // on the plot; the grid is painted before the axis line so the line lies on top, and the
        // reverse translation restores the caller's coordinates.
        Graphics2D g2d = (Graphics2D) g;
        g2d.translate(getBounds().getX(), getBounds().getY());
        drawAxisGrid(g);
        drawAxisLine(g);
        drawAxisTitle(g);
        g2d.translate(-getBounds().getX(), -getBounds().getY());
    }

    protected abstract void drawAxisGrid(Graphics g);

    protected abstract void drawAxisLine(Graphics g);

    /**
     * Title bounds are recomputed on every draw from the current axisLength and axisLabelWidth, so
     * they follow the latest layout.
     */
    protected void drawAxisTitle(Graphics g) {
        // draw title
        Graphics2D g2d = (Graphics2D) g;
        TextGlyph titleGlyph = getTitleGlyph();
        if (titleGlyph != null) {
            titleGlyph.setBounds(calculatorTitleBounds(titleGlyph));
            titleGlyph.draw(g2d);
        }
    }

    /**
     * Draws axis ticks.
     *
     * @param g graphics context.
     */
    public abstract void drawTicks(Graphics g);

    /**
     * 画箭头
     * @param g      graphics
     * @param origin 起点
     * @param end    终点
     */
    public void drawArrow(Graphics g, Point2D origin, Point2D end) {
        // Drawn only when the axis enables arrows. Builds a dart along the origin-to-end
        // direction: tip p2 15 pixels past end, wings p4 and p5 3 pixels either side of a point 7
        // past, notch p1 9 past; the shaft from end to p1 is stroked, then the dart outlined and
        // filled. Example: origin (0,300), end (0,0): unit direction (0,-1), so p1 (0,-9), p2
        // (0,-15), p4 (-3,-7), p5 (3,-7).
        if (getAxis().isArrowShow()) {
            Point2D direction = new Point2D.Double(end.getX() - origin.getX(), end.getY() - origin.getY());
            Point2D tmp = new Point2D.Double();
            double distance = origin.distance(end);
            double x1 = 9;
            double x2 = 15;
            double x3 = 7;
            double h = 3;

            tmp.setLocation(x1 * direction.getX() / distance, x1 * direction.getY() / distance);
            Point2D p1 = new Point2D.Double(end.getX() + tmp.getX(), end.getY() + tmp.getY());
            tmp.setLocation(x2 * direction.getX() / distance, x2 * direction.getY() / distance);
            Point2D p2 = new Point2D.Double(end.getX() + tmp.getX(), end.getY() + tmp.getY());
            tmp.setLocation(x3 * direction.getX() / distance, x3 * direction.getY() / distance);
            Point2D p3 = new Point2D.Double(end.getX() + tmp.getX(), end.getY() + tmp.getY());
            Point2D p4 = new Point2D.Double(p3.getX() + direction.getY() / distance * h, p3.getY() - direction.getX()
                    / distance * h);
            Point2D p5 = new Point2D.Double(p3.getX() - direction.getY() / distance * h, p3.getY() + direction.getX()
                    / distance * h);

            GeneralPath gp = new GeneralPath();
            gp.moveTo((float) p1.getX(), (float) p1.getY());
            gp.lineTo((float) p4.getX(), (float) p4.getY());
            gp.lineTo((float) p2.getX(), (float) p2.getY());
            gp.lineTo((float) p5.getX(), (float) p5.getY());
            gp.closePath();

            GraphHelper.draw(g, new Line2D.Double(end, p1), getAxis().getLineStyle());
            GraphHelper.draw(g, gp, getAxis().getLineStyle());
            GraphHelper.fill(g, gp);
        }
    }

    /**
     * Converts value to grid line.
     *
     * @param val value
     * @return grid line.
     */
    protected Line2D[] getGridLine(double val) {
        // The line runs from the axis point across the plot by axisGridLength: rightward for left,
        // leftward for right, downward for top and upward for bottom or any unlisted position; it
        // is returned as a one-element array.
        Point2D pt = getPoint2DForSelf(val);
        Line2D.Double line;
        if (getAxis().getPosition() == 2) {
            // 左轴
            line = new Line2D.Double(pt.getX(), pt.getY(), pt.getX() + getAxisGridLength(), pt.getY());
        } else if (getAxis().getPosition() == 4) {
            // 右轴
            line = new Line2D.Double(pt.getX() - getAxisGridLength(), pt.getY(), pt.getX(), pt.getY());
        } else if (getAxis().getPosition() == 1) {
            // 上轴
            line = new Line2D.Double(pt.getX(), pt.getY() + getAxisGridLength(), pt.getX(), pt.getY());
        } else {
            // 底轴
            line = new Line2D.Double(pt.getX(), pt.getY() - getAxisGridLength(), pt.getX(), pt.getY());
        }
        Line2D[] retLine = {line};
        return retLine;
    }

    /**
     * Gets shape of this node.
     *
     * @return shape
     */
    public Shape getShape() {
        // The shape is the label band alone; the title is placed outside it.
        return getBounds();
    }

    /**
     * 设置坐标轴Label的长度
     *
     * @param axisLabelWidth 长度
     */
    public void setAxisLabelWidth(double axisLabelWidth) {
        // Band thickness read by init, drawBGLabel and calculatorTitleBounds;
        // dealPlotBoundsWithAxisLabel sets it, otherwise the default of 8 remains.
        this.axisLabelWidth = axisLabelWidth;
    }

    public double getAxisLabelWidth() {
        return axisLabelWidth;
    }

    /**
     * Centers the title along the axis, 4 pixels beyond the label band's outer side, in the band
     * coordinates draw uses; this is the 4-pixel gap dealPlotBoundsWithAxisLabel reserves.
     * Example: left axis, labels beside it, title 12 by 40, axisLength 300 gives (-16,130,12,40).
     * A position outside 1 to 4 returns null.
     */
    public Rectangle2D calculatorTitleBounds(TextGlyph titleGlyph) {
        TextAttr textAttr = titleGlyph.getTextAttr();
        Dimension2D d = TextGlyph.calculateTextDimension(titleGlyph.getText(),textAttr);
        Rectangle2D.Double bounds = null;
        if (getAxis().getPosition() == 1) {
            // 上轴
            if (getAxis().getAxisLabelPosition() == 1) {
                bounds = new Rectangle2D.Double((axisLength - d.getWidth()) / 2, this
                        .getAxisLabelWidth()
                        + 4, d.getWidth(), d.getHeight());
            } else {
                bounds = new Rectangle2D.Double((axisLength - d.getWidth()) / 2, -4 - d
                        .getHeight(),
                        d.getWidth(), d.getHeight());
            }
        } else if (getAxis().getPosition() == 2) {
            // 左轴
            if (getAxis().getAxisLabelPosition() == 2) {
                bounds = new Rectangle2D.Double(this.getAxisLabelWidth() + 4, (axisLength - d
                        .getHeight())
                        / 2, d.getWidth(), d.getHeight());
            } else {
                bounds = new Rectangle2D.Double(-d.getWidth() - 4, (axisLength - d.getHeight()) / 2,
                        d.getWidth(), d.getHeight());
            }
        } else if (getAxis().getPosition() == 3) {
            // 底轴
            if (getAxis().getAxisLabelPosition() == 2) {
                bounds = new Rectangle2D.Double((axisLength - d.getWidth()) / 2, -d.getHeight() - 4,
                        d.getWidth(), d.getHeight());
            } else {
                bounds = new Rectangle2D.Double((axisLength - d.getWidth()) / 2, this
                        .getAxisLabelWidth()
                        + 4, d.getWidth(), d.getHeight());
            }
        } else if (getAxis().getPosition() == 4) {
            // 右轴
            if (getAxis().getAxisLabelPosition() == 1) {
                bounds = new Rectangle2D.Double(-d.getWidth() - 4, (axisLength - d.getHeight()) / 2,
                        d.getWidth(), d.getHeight());
            } else {
                bounds = new Rectangle2D.Double(this.getAxisLabelWidth() + 4, (axisLength - d
                        .getHeight())
                        / 2, d.getWidth(), d.getHeight());
            }
        }
        return bounds;
    }

    @Override
    public boolean equals(Object obj) {
        // Only the title and the two limits are compared; layout fields are ignored, and because
        // doubles are compared with !=, a NaN limit never matches.
        if (!(obj instanceof AxisGlyph)) {
            return false;
        }
        AxisGlyph asg = (AxisGlyph) obj;
        if (!Equals.equals(asg.titleGlyph, this.titleGlyph)) {
            return false;
        }
        if (asg.getMaxValue() != this.getMaxValue()) {
            return false;
        }
        if (asg.getMinValue() != this.getMinValue()) {
            return false;
        }
        return true;
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Called for each child node: a TextGlyph child replaces the title, and an Attr child sets
        // whichever of minValue and maxValue is present, leaving the other as it was. A
        // non-numeric value makes Double.valueOf throw NumberFormatException; other tags are
        // ignored.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("TextGlyph".equals(tagName)) {
                titleGlyph = (TextGlyph) reader.readXMLObject(new TextGlyph());
            } else if (tagName.equals("Attr")) {
                String minValue = reader.getAttr("minValue");
                if (minValue != null) {
                    this.setMinValue(Double.valueOf(minValue));
                }
                String maxValue = reader.getAttr("maxValue");
                if (maxValue != null) {
                    this.setMaxValue(Double.valueOf(maxValue));
                }
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // Writes the title first, if any, then an Attr tag with both limits, matching what readXML
        // reads back; layout fields are not written and must be recomputed after loading.
        if (titleGlyph != null) {
            titleGlyph.writeXML(writer);
        }
        writer.startTAG("Attr").attr("minValue", this.getMinValue()).attr("maxValue", this.getMaxValue()).end();
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        // Unlike the XML form, the JSON carries the computed layout too, so its values reflect the
        // last init and unit calculation; the title key is omitted when there is no title.
        JSONObject jo = super.toJSONObject();
        if(titleGlyph != null) jo.put("titleGlyph", titleGlyph.toJSONObject());
        jo.put("axisGridLength", axisGridLength);
        jo.put("axisLabelWidth", axisLabelWidth);
        jo.put("axisLength", axisLength);
        jo.put("smallTickLength", smallTickLength);
        jo.put("tickLength", tickLength);
        jo.put("unitLength", unitLength);
        jo.put("bounds", bounds);
        jo.put("originPoint", originPoint);
        jo.put("minValue", minValue);
        jo.put("maxValue", maxValue);
        return jo;
    }
}
