/*
 * Lays out a numeric chart axis and paints it. initMinMaxValue turns data bounds into a padded
 * range and fills the shared fields minValue, maxValue, tickLength and smallTickLength.
 * calculateAxisLengthUnit then derives unitLength from axisLength, which getPoint2D combines with
 * originPoint to place values on a linear or logarithmic scale. The drawing methods read these
 * same fields to paint grid lines, the axis line, tick marks, a unit caption, labels and alert
 * lines, so the range and unit length must be set before anything is drawn. The glyph also writes
 * itself to XML and JSON, with its ValueAxis nested inside.
 */
package com.fr.chart.core.glyph;

import com.fr.base.FRFont;
import com.fr.base.Inter;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.Axis;
import com.fr.chart.axis.TextAttr;
import com.fr.chart.axis.ValueAxis;
import com.fr.chart.base.equals.Equals;
import com.fr.report.cellElement.Formula;
import com.fr.report.script.core.FArray;
import com.fr.util.Utils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Dimension2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.text.Format;

public class ValueAxisGlyph extends AxisGlyph {
    private static final long serialVersionUID = 2649354991884111487L;
    public static final String XML_TAG = "ValueAxisGlyph";
    /**
     * Typed view of the axis and the value that getAxis returns. setAxis only accepts a ValueAxis;
     * readXML can also replace it.
     */
    protected ValueAxis valueAxis;

    public ValueAxisGlyph() {
    }

    /**
     * 构造函数
     */
    public ValueAxisGlyph(Axis axis) {
        super(axis);
    }

    /**
     * 计算坐标轴单位长度
     */
    public void calculateAxisLengthUnit() {
        if (valueAxis.isLog()) {
            // On a log axis, the pixels per power of tickLength. For example, with min 1, max 1000
            // and tickLength 10, the range covers 3 powers, so each power gets axisLength/3
            // pixels. This needs minValue > 0 and tickLength > 1, otherwise the result is NaN or
            // infinite.
            unitLength = this.axisLength / (Math.log(maxValue) / Math.log(tickLength) - Math.log(minValue) / Math.log(tickLength));

        } else if (maxValue - minValue > 0) {
            // Pixels per value unit, for example 300 px over the range 0..150 gives 2. When the
            // range is zero or negative, unitLength keeps its previous value rather than dividing
            // by zero.
            unitLength = this.axisLength / (maxValue - minValue);
        }
    }

    /**
     * 调整坐标轴
     */
    public void axisExtends(int maxExtend, int minExtend) {
        //加上额外的长度
        setMaxValue(getMaxValue() + maxExtend);
        // Widens the range by the given amounts, for example max 100 with maxExtend 10 becomes
        // 110. unitLength is then recomputed so the wider range still fits in axisLength.
        setMinValue(getMinValue() - minExtend);
        //重新计算坐标轴单位长度
        calculateAxisLengthUnit();
    }


    /**
     * 初始化坐标轴数值
     * @param vmin 坐标轴最小值
     * @param vmax 坐标轴最大值
     */
    public void initMinMaxValue(double vmin, double vmax) {
        // A custom minimum replaces the data minimum, and vmin is overwritten so the step and
        // rounding below work on the range actually shown.
        if (valueAxis.isCustomMinValue()) {
            this.minValue = valueAxis.getMinValue();
            vmin = minValue;
        } else{
        	this.minValue = vmin;
        }

        // When no custom maximum is set, maxValue is not touched here; it is assigned from the
        // rounded vmax further down.
        if (valueAxis.isCustomMaxValue()) {
            maxValue = valueAxis.getMaxValue();
            vmax = maxValue;
        }

        if (valueAxis.isLog()){
            if (valueAxis.isCustomIncrement()){
                tickLength = ((ValueAxis)getAxis()).getIncrement();
            } else {
                // Log axes default to base 10, which gives a minor step of 10/5 = 2.
                tickLength = 10;
            }
            smallTickLength = tickLength / 5;

        } else if (vmax -  vmin > 0){
            //自定义单位
            if (valueAxis.isCustomIncrement()){
                // When neither the log branch nor this branch runs (the range is not positive),
                // tickLength and smallTickLength keep whatever values they held before.
                tickLength = ((ValueAxis)getAxis()).getIncrement();

                if(valueAxis.isPercentage()) {
                    // A percentage axis divides the entered increment by 100, so an increment of
                    // 20 becomes a step of 0.2.
                    tickLength /= 100;
                }

            } else {
                // The automatic step is computed from minValue and the possibly custom vmax.
                tickLength = Axis.calculateIncrement(minValue, vmax);
            }
            smallTickLength = tickLength / 5;
        }

        //最大值确保是tickLength的整数倍.
        if (vmax > vmin && (vmax - vmin) % tickLength != 0) {
            // Rounds vmax up so that the range is a whole number of steps. For example, vmin 0,
            // vmax 95 and step 20 give 95 % 20 = 15, so vmax becomes 100.
            vmax +=  tickLength - (vmax - vmin) % tickLength;
        }

        if (!valueAxis.isCustomMaxValue()){
            // Adds one extra step of headroom above the rounded maximum, for example 100 becomes
            // 120.
            maxValue = vmax + tickLength;
        }

        if (!valueAxis.isCustomMinValue() && minValue < 0){
            // Only a negative, non-custom minimum is padded downward, for example -15 becomes -35
            // with step 20. A positive minimum stays where it is.
            minValue -= tickLength;
        }

        //最大值不大于最小值时重设最大值
        if (minValue >= maxValue) {
            // Guards against a zero or inverted range, which would otherwise break the unit length
            // and the loops that step up to maxValue.
            maxValue = minValue + 10;
        }

        if (valueAxis.isLog()){
            // A log axis never starts below 1, so its logarithm stays finite and non-negative. The
            // cross value, which defaults to minValue, inherits this.
            minValue = Math.max(1, minValue);
        }
    }

    /**
     * getAxis
     *
     */
    @Override
	public Axis getAxis() {
        return valueAxis;
    }

    /**
     * set Axis
     *
     * @param axis a
     */
    @Override
	public void setAxis(Axis axis) {
        // Because instanceof is false for null, a null axis also throws here.
        if (!(axis instanceof ValueAxis)) {
            throw new IllegalArgumentException();
        }
        this.valueAxis = (ValueAxis) axis;
    }

    /**
     * 与值轴的原点交叉值
     *
     * @return g
     */
    @Override
	public double getCrossValue() {
        // This is the value that sits at originPoint, because getPoint2D measures each value's
        // offset from it.
        if (valueAxis.isCustomCrossValue()) {
            return valueAxis.getCrossValue();
        } else {
            return minValue;
        }
    }


    /**
     * 值转换成字符串
     *
     */
    public String value2String(double value) {
        String ret = null;
        Format format = this.getAxis().getFormat();
        if (format != null) {
            // The value is converted with Utils.doubleToString and back to a Double before the
            // axis format is applied. Without a format the raw double text is used, for example
            // "20.0".
            ret = format.format(Double.valueOf(Utils.doubleToString(value)));
        } else {
            ret = String.valueOf(value);
        }
        return ret;
    }

    /**
     * 根据值获得坐标点
     *
     * @return g
     */
    @Override
	public Point2D getPoint2D(double value) {
        Point2D point2D = null;
        //对数类型
        if (valueAxis.isLog() && getCrossValue() > 0) {
            // Zero, negative and near-zero values cannot be logged, so they collapse onto the
            // cross value and are placed at the origin.
            if (value <= 0.0000000001) {
                value = getCrossValue();
            }
            // Converts the value to a count of tickLength powers above the cross value. For
            // example, cross 1, value 100 and base 10 give 2, which is then multiplied by
            // unitLength.
            value = (Math.log(value) - Math.log(getCrossValue())) / Math.log(tickLength);
        } else {
            //点与坐标轴之间的距离
            value -= getCrossValue();
        }
        // Positions 2 and 4 run the axis vertically, with y decreasing as the value grows. Any
        // other position runs it horizontally to the right.
        if (getAxis().getPosition() != 2 && getAxis().getPosition() != 4) {
            point2D = new Point2D.Double(originPoint.getX() + value * this.unitLength, originPoint.getY());
        } else {
            point2D = new Point2D.Double(originPoint.getX(), originPoint.getY() - value * this.unitLength);
        }
        return point2D;
    }

    /**
     * 画坐标轴网格
     */
    @Override
	protected void drawAxisGrid(Graphics graphics) {
        //细网格
        double currentValue = 0;
        //网格线的长度计算注意最小值不一定为0
        Graphics2D g2 = (Graphics2D) graphics;
        // Minor grid lines are drawn only when a style is chosen and the minor step is positive,
        // which also keeps the loops below from stalling.
        if (getAxis().getSecondGridStyle() != 0 && smallTickLength > 0) {
            // The stroke and paint are saved here and restored after the loop, so later drawing on
            // the shared Graphics is unaffected.
            Stroke oldStroke = g2.getStroke();
            Paint oldPaint = g2.getPaint();
            //设置网格线的属性
            g2.setStroke(GraphHelper.getStroke(getAxis().getSecondGridStyle()));
            g2.setPaint(getAxis().getSecondGridColor());
            Line2D[] gridLine;

            if (valueAxis.isLog()){
                //线条是log上的均匀阶梯,取出此均匀阶梯作为求点条件
                double logTime = Math.log(getCrossValue()) / Math.log(smallTickLength);
                // A base of 1 or less would never grow past maxValue, so the loop is skipped in
                // that case.
                if(smallTickLength > 1) {
                    currentValue = getCrossValue();
                    while (currentValue <= maxValue) {
                        //次要网最终点不画
                        if ((currentValue - getCrossValue()) / smallTickLength != 5) {
                            gridLine = getGridLine(currentValue);
                            for (int i = 0; i < gridLine.length; i++) {
                                g2.draw(gridLine[i]);
                            }
                        }
                        logTime++;
                        currentValue = Math.exp(logTime * Math.log(smallTickLength));
                    }
                }

            } else {
                // Linear lines start one step above minValue and include maxValue, so no grid line
                // is drawn at the minimum itself.
                currentValue = minValue + smallTickLength;
                while (currentValue <= maxValue) {
                    gridLine = getGridLine(currentValue);
                    for (int i = 0; i < gridLine.length; i++) {
                        g2.draw(gridLine[i]);
                    }
                    currentValue += smallTickLength;
                }
            }

            g2.setPaint(oldPaint);
            g2.setStroke(oldStroke);
        }

        //主网格
        if (getAxis().getMainGridStyle() != 0 && tickLength > 0) {
            Stroke oldStroke = g2.getStroke();
            Paint oldPaint = g2.getPaint();
            //设置网格线的属性
            g2.setStroke(GraphHelper.getStroke(getAxis().getMainGridStyle()));
            g2.setPaint(getAxis().getMainGridColor());
            Line2D[] gridLine = null;
            if (valueAxis.isLog()){
                //线条是log上的均匀阶梯,取出此均匀阶梯作为求点条件
                double logTime  =  Math.log(getCrossValue()) / Math.log(tickLength);
                if(tickLength > 1) {
                    currentValue = getCrossValue();
                    while (currentValue <= maxValue) {
                        gridLine = getGridLine(currentValue);
                        for (int i = 0; i < gridLine.length; i++) {
                            g2.draw(gridLine[i]);
                        }
                        logTime++;
                        currentValue = Math.exp(logTime * Math.log(tickLength));
                    }
                }

            } else {
                currentValue = minValue + tickLength;
                while (currentValue <= maxValue) {
                    gridLine = getGridLine(currentValue);
                    for (int i = 0; i < gridLine.length; i++) {
                        g2.draw(gridLine[i]);
                    }
                    currentValue += tickLength;
                }
            }

            g2.setPaint(oldPaint);
            g2.setStroke(oldStroke);
        }
        //画警戒线
        if (valueAxis.hasAlertValue()) {
            Paint oldPaint = g2.getPaint();
            g2.setPaint(Color.RED);
            Object alertValue = valueAxis.getAlertValue();
            if (alertValue != null) {
                //支持公式
                if (alertValue instanceof Formula) {
                    // A Formula alert is not evaluated here. It is drawn at the value (maxValue -
                    // minValue)/4, for example 30 on a 0..120 axis.
                    Line2D[] gridLine = getGridLine((maxValue - minValue) / 4);
                    for (int i = 0; i < gridLine.length; i++) {
                        g2.draw(gridLine[i]);
                    }
                }
                //支持多个警戒值
                else if (alertValue instanceof FArray) {
                    FArray listValue = (FArray) alertValue;
                    Number alert;
                    for (int i = 0; i < listValue.length(); i++) {
                        // Each element is parsed from its text. Unparseable values and values
                        // outside [minValue, maxValue] are skipped.
                        alert = Utils.string2Number(listValue.elementAt(i).toString());
                        if (alert != null) {
                            double alertDouble = alert.doubleValue();
                            if (alertDouble <=getMaxValue() && alertDouble >= getMinValue()) {
                                Line2D[] gridLine = getGridLine(alertDouble);
                                for (int j = 0; j < gridLine.length; j++) {
                                    g2.draw(gridLine[j]);
                                }
                            }
                        }
                    }
                } else {
                    // Any other alert object is parsed from its toString text and drawn only when
                    // it falls within range.
                    String alertStr = alertValue.toString();
                    if (Utils.string2Number(alertStr) != null) {
                        double alert = Utils.string2Number(alertStr).doubleValue();
                        if (alert <= getMaxValue() && alert >= getMinValue()) {
                            Line2D[] gridLine = getGridLine(alert);
                            for (int i = 0; i < gridLine.length; i++) {
                                g2.draw(gridLine[i]);
                            }
                        }
                    }

                }
            }
            g2.setPaint(oldPaint);
        }
    }

    /**
     * 画坐标轴线
     */
    @Override
	protected void drawAxisLine(Graphics graphics) {
        Graphics2D g2 = (Graphics2D) graphics;
        // A zero-length range draws neither the line nor the ticks, because drawTicks is never
        // reached.
        if (this.minValue == this.maxValue) {
            return;
        }

        Paint oldPaint = g2.getPaint();
        Color lineColor = getAxis().getLineColor();
        int lineStyle = getAxis().getLineStyle();
        // The axis line needs a colour, a non-zero style and a visible axis. The ticks below are
        // drawn even when this check fails.
        if (lineColor != null && lineStyle != 0 && getAxis().isAxisShow()) {
            g2.setPaint(lineColor);
            GraphHelper.draw(g2, new Line2D.Double(getPoint2DForSelf(minValue), getPoint2DForSelf(maxValue)), lineStyle);
            drawArrow(g2, getPoint2DForSelf(minValue), getPoint2DForSelf(maxValue));
        }
        //画刻度线
        drawTicks(g2);
        //恢复画笔
        g2.setPaint(oldPaint);
    }

    /**
     * draw ticks
     */
    public void drawTicks(Graphics graphics) {
        Graphics2D g2 = (Graphics2D) graphics;

        double currentValue = 0;
        // Both strokes are built once from the axis widths and reused for every tick.
        BasicStroke mainStroke = new BasicStroke(valueAxis.getMainStroke(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
        BasicStroke secStroke = new BasicStroke(valueAxis.getSecStroke(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
        Line2D m_tickLine = null;

        // Only tick marks depend on axis visibility. The unit caption, labels and alert labels
        // below are drawn either way.
        if (getAxis().isAxisShow()) {
            if (valueAxis.isLog()){
                if(tickLength > 1) {
                    double logTime = Math.log(getCrossValue()) / Math.log(tickLength);
                    currentValue = getCrossValue();
                    while (currentValue <= maxValue) {
                        m_tickLine = getTickLine(currentValue, valueAxis.getTickLength(), valueAxis.getTickMarkType());
                        // A major tick with zero length or zero width is not drawn on a log axis.
                        // The linear branch draws without this check.
                        if ((valueAxis.getTickLength() != 0) && (valueAxis.getMainStroke() != 0)) {
                            drawTickLine(graphics, m_tickLine, mainStroke);
                        }
                        logTime++;
                        currentValue = Math.exp(logTime * Math.log(tickLength));
                    }
                }

                //再加上细刻度线
                if(smallTickLength > 1) {
                    double logTime = Math.log(getCrossValue()) / Math.log(smallTickLength);
                    currentValue = getCrossValue();
                    while (currentValue <= maxValue) {
                        //次要网最终点不画
                        if ((currentValue - getCrossValue()) / smallTickLength != 5) {
                            m_tickLine = getTickLine(currentValue, valueAxis.getSecTickLength(), valueAxis.getSecTickMarkType());
                            if ((valueAxis.getSecTickLength() != 0) && (valueAxis.getSecStroke() != 0)) {
                                drawTickLine(graphics, m_tickLine, secStroke);
                            }
                        }
                        logTime++;
                        currentValue = Math.exp(logTime * Math.log(smallTickLength));
                    }
                }

            } else {
                // The same guard used by the grid, so the loops always advance and the range is
                // positive.
                if (maxValue > minValue && tickLength > 0 && smallTickLength > 0) {
                    //画主刻度线 begin
                    currentValue = minValue + tickLength;
                    while (currentValue <= maxValue) {
                        m_tickLine = getTickLine(currentValue, valueAxis.getTickLength(), valueAxis.getTickMarkType());
                        drawTickLine(graphics, m_tickLine, mainStroke);
                        currentValue += tickLength;
                    }
                    //画主刻度线 end

                    //再加上细刻度线
                    currentValue = minValue + smallTickLength;
                    while (currentValue <= maxValue) {
                        // With smallTickLength = tickLength/5, the value five minor steps above
                        // minValue is the first major tick, so no minor tick is drawn over it.
                        if ((currentValue - minValue) / smallTickLength != 5) {//次要网最终点不画
                            m_tickLine = getTickLine(currentValue, valueAxis.getSecTickLength(), valueAxis.getSecTickMarkType());
                            drawTickLine(graphics, m_tickLine, secStroke);
                        }
                        currentValue += smallTickLength;
                    }
                }
            }
        }

        // Label values are multiplied by 1/showUnitNum. For example, if getDivideUnit returned
        // 1000, the value 5000 would be labelled 5, with the caption stating the unit.
        double showUnitNum = 1;
        String showUnit = valueAxis.getShowUnit();
        if (showUnit != null) {
            showUnitNum = ValueAxis.getDivideUnit(showUnit);
            TextGlyph unitText = new TextGlyph(Inter.getLocText("Unit")+":"+showUnit,null);
            Rectangle rect = null;

            // The caption box is placed relative to the axis according to its position code.
            // Position 3 uses the label width to clear the labels.
            if(getAxis().getPosition() == 1) {
                rect = new Rectangle(0,-30,100,20);
            } else if(getAxis().getPosition() == 2) {
                rect = new Rectangle(-20,-25,100,20);
            }else if(getAxis().getPosition() == 3) {
                rect = new Rectangle(0,(int)getAxisLabelWidth(),100,20);
            }else if(getAxis().getPosition() == 4) {
                rect = new Rectangle(15,-25,100,20);
            }

             unitText.setBounds(rect);
             unitText.draw(g2);
        }

        //label begin
        int displayLabels =0;

        // A label number of -1 or 0 labels every major step. A value of N labels every Nth step,
        // for example 2 gives labels at min, min+2·step and so on.
        if (getAxis().getLabelNumber() == -1 || getAxis().getLabelNumber() == 0) {
            displayLabels = 1;
        } else {
            displayLabels = getAxis().getLabelNumber();
        }
        //浮点数加减运算精度不准确,转换为BigDecimal进行运算
        BigDecimal bigIncrement = new BigDecimal(Double.toString(tickLength));
        BigDecimal bigDisplayLabels = new BigDecimal(Double.toString(displayLabels));

        if(valueAxis.isLog()){
            if(tickLength > 1) {
                int labelIndex = 0;
                BigDecimal minLabel = new BigDecimal(Double.toString(getCrossValue()));
                double crossValue = getCrossValue();
                // Log labels start at the cross value and multiply by tickLength^displayLabels,
                // for example 1, 10, 100 for base 10, until passing maxValue.
                while (crossValue <= maxValue) {
                    BigDecimal bigMinLabel = minLabel.multiply(new BigDecimal(Double.toString(1 / showUnitNum)));

                    if (getAxis().isStagger()) {
                        // Staggered labels go through drawBGLabel with a running index, while
                        // unstaggered labels go through drawLabel.
                        drawBGLabel(graphics, crossValue, 0, value2String(bigMinLabel.doubleValue()), labelIndex++);
                    } else {
                        drawLabel(graphics, crossValue, 0, value2String(bigMinLabel.doubleValue()));
                    }
                    minLabel = minLabel.multiply(bigIncrement.pow(displayLabels));

                    crossValue = crossValue * Math.pow(tickLength, displayLabels);
                }
            }
        } else {
            // Linear labels start at minValue itself, unlike the ticks, which start one step above
            // it.
            if (maxValue > minValue && tickLength > 0 && smallTickLength > 0) {

                //画标签 begin
                int labelIndex = 0;
                //从最小值开始
                BigDecimal minLabel = new BigDecimal(Double.toString(minValue));
                double dMinValue = minValue;
                while (dMinValue <= maxValue) {
                    //按显示单位换算标签值
                    BigDecimal bigMinLabel = minLabel.multiply(new BigDecimal(Double.toString(1 / showUnitNum)));

                    if (getAxis().isStagger()) {
                        drawBGLabel(graphics, dMinValue, 0, value2String(bigMinLabel.doubleValue()), labelIndex++);
                    } else {
                        drawLabel(graphics, dMinValue, 0, value2String(bigMinLabel.doubleValue()));
                    }
                    minLabel = minLabel.add(bigIncrement.multiply(bigDisplayLabels));

                    // The position advances in double while the text comes from the BigDecimal, so
                    // any drift affects placement only, never the printed value.
                    dMinValue = dMinValue + tickLength * displayLabels;
                }
            }
        }


        //警戒线
        if (valueAxis.hasAlertValue()) {
            Object alertValue = valueAxis.getAlertValue();
            if (alertValue != null) {
                //支持公式
                if (alertValue instanceof Formula) {
                    // A Formula alert is labelled with localized alert text at the same (maxValue
                    // - minValue)/4 value used for its line.
                    drawAlertValueLabel(graphics, (maxValue - minValue) / 4, 0, Inter.getLocText("ChartF-Alert"));
                }
                //支持多个警戒值
                else if (alertValue instanceof FArray) {
                    FArray listValue = (FArray) alertValue;
                    Number alert;
                    for (int i = 0; i < listValue.length(); i++) {
                        alert = Utils.string2Number(listValue.elementAt(i).toString());
                        if (alert != null) {
                            double alertDouble = alert.doubleValue();
                            if (alertDouble >= getMinValue() && alertDouble <= getMaxValue()) {
                                // The label shows the element's own text rather than the parsed
                                // number.
                                drawAlertValueLabel(graphics, alertDouble, 0, listValue.elementAt(i).toString());
                            }
                        }
                    }
                } else {
                    Number alert = Utils.string2Number(alertValue.toString());
                    if (alert != null) {
                        double alertDouble = alert.doubleValue();
                        if (alertDouble < getMinValue() || alertDouble > getMaxValue()) {
                            // Returning here ends drawTicks. Since nothing follows, this is the
                            // same as skipping the out-of-range label.
                            return;
                        } else {
                            drawAlertValueLabel(graphics, alertDouble, 0, alertValue.toString());
                        }
                    }
                }

            }
        }
    }

    /**
     * draw alert value label
     */
    private void drawAlertValueLabel(Graphics graphics, double alertValue, double offset, String label) {
        // The colour is saved and restored around the drawing, because the label is drawn with a
        // fixed red 12-point font.
        Color oldColor = graphics.getColor();

        Point2D p = getPoint2DForSelf(alertValue + offset);
        TextAttr textAttr = new TextAttr();
        FRFont textFont = FRFont.getInstance("SimSun",12, 12, Color.red);
        textAttr.setFRFont(textFont);

        Dimension2D textDim = TextGlyph.calculateTextDimension(label, textAttr);
        Rectangle2D.Double textRect = null;
        int position = getAxis().getPosition();
        // Places the text beside the alert point by position. Position 2 puts it to the right and
        // vertically centred. Position 1 puts it below. Position 4 puts it to the left and above.
        // Any other position centres it above with a further 4 px gap. Each placement is offset by
        // the grid length.
        if (position == 2) {
            textRect = new Rectangle2D.Double(p.getX() + getAxisGridLength(), p.getY() - textDim.getHeight() / 2, textDim.getWidth(), textDim.getHeight());
        } else if (position == 1) {
            textRect = new Rectangle2D.Double(p.getX() - textDim.getWidth() / 2, p.getY() + getAxisGridLength() + textDim.getHeight(), textDim.getWidth(), textDim.getHeight());
        } else if (position == 4) {
            textRect = new Rectangle2D.Double(p.getX() - textDim.getWidth() - getAxisGridLength(), p.getY() - textDim.getHeight(), textDim.getWidth(), textDim.getHeight());
        } else {
            textRect = new Rectangle2D.Double(p.getX() - textDim.getWidth() / 2, p.getY() - getAxisGridLength() - textDim.getHeight() - 4, textDim.getWidth(), textDim.getHeight());
        }

        TextGlyph.drawLabel(graphics, label, textAttr, textRect);
        graphics.setColor(oldColor);
    }


    /**
     * equals
     *
     */
    @Override
	public boolean equals(Object obj) {
        // Two glyphs are equal only when the inherited state matches and their axes match under
        // Equals.equals, which is also called with null axes.
        if (!(obj instanceof ValueAxisGlyph)) {
            return false;
        }

        ValueAxisGlyph vag = (ValueAxisGlyph) obj;

        if (!super.equals(vag)) {
            return false;
        }

        if (!Equals.equals(vag.getAxis(), getAxis())) {
            return false;
        }

        return true;
    }

    /**
     * Write xml.
     *
     * @param writer xml writer
     */
    @Override
	public void writeXML(XMLPrintWriter writer) {
        // The axis is nested inside the ValueAxisGlyph tag after the inherited content, and is
        // left out when it is null.
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        if (valueAxis != null) {
            valueAxis.writeXML(writer);
        }
        writer.end();
    }

    /**
     * read xml.
     *
     * @param reader xml reader
     */
    @Override
	public void readXML(XMLableReader reader) {
        // Called per node by the reader. Inherited handling runs first, then the "Attr" and
        // "ValueAxis" children are handled here.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("Attr")) {
                String attr;
                if ((attr = reader.getAttr("minValue")) != null) {
                    // Double.valueOf throws NumberFormatException when the attribute is not
                    // numeric.
                    this.setMinValue(Double.valueOf(attr));
                }
                if ((attr = reader.getAttr("maxValue")) != null) {
                    this.setMaxValue(Double.valueOf(attr));
                }

            } else if (tagName.equals("ValueAxis")) {
                String valueAxisClass = reader.getAttr("class");
                // Only a class attribute ending in ".ValueAxis" builds a new axis. Otherwise
                // valueAxis keeps its current value.
                if (valueAxisClass != null && valueAxisClass.endsWith(".ValueAxis")) {
                    valueAxis = (ValueAxis) reader.readXMLObject(new ValueAxis());
                }
            }
        }
    }

    @Override
    public JSONObject toJSONObject() throws JSONException{
        // Adds the nested axis under the "valueAxis" key only when an axis is set.
        JSONObject jo = super.toJSONObject();
        if(valueAxis != null) {
            jo.put("valueAxis", valueAxis.toJSONObject());
        }
        return jo;
    }

    /**
     * Returns a fixed axis-type name, which matches XML_TAG.
     */
    public String getJSAxisType(){

        return "ValueAxisGlyph";
    }



}
