/*
 * Lays out and paints the value axis of a radar chart: one spoke per category from the center of
 * the area, polygon grid rings, tick marks, value labels on the first spoke and category labels at
 * the spoke tips. init sizes the circle from the bounds and splits 360 degrees by the category
 * count, initMinMaxValue fixes the value range and tick steps, and calculateAxisLengthUnit turns
 * value units into pixels. Every drawn point comes from getPoint2D, which reads origin, radian and
 * unitLength. So init and the min/max values must be set before calculateAxisLengthUnit, and that
 * must run before drawing. The geometry and the RadarAxis also round-trip through XML and JSON.
 */
package com.fr.chart.core.glyph;

import com.fr.base.core.GraphHelper;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.Axis;
import com.fr.chart.axis.RadarAxis;
import com.fr.chart.axis.TextAttr;
import com.fr.chart.base.equals.Equals;
import com.fr.util.Utils;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;

public class RadarAxisGlyph extends AxisGlyph {

    private static final long serialVersionUID = -2702639014404531055L;

    public static final String XML_TAG = "RadarAxisGlyph";

    //圆形的直径
    private double D = 0.0;
    //一份度数
    private double radian = 0.0;
    //分类个数
    private int categoryCount;

    //所对应的数轴
    private RadarAxis radarAxis;

    //分类标签的列表.
    private List labelList = new ArrayList();

    public RadarAxisGlyph() {

    }
    
    /**
     * Only passes the axis to the superclass; the radarAxis field is set here only if the
     * superclass routes it through setAxis.
     */
    public RadarAxisGlyph(RadarAxis radarAxis){
    	super(radarAxis);
    }

    /**
     * Centers the chart in rect and takes the shorter side as the diameter, so the spokes fit both
     * ways; the axis length is the radius. Example: a 400 x 300 rect gives D 300 and axis length
     * 150.
     */
    public void init(Rectangle2D rect) {
        setBounds(rect);

        setOrigin(new Point2D.Double(rect.getCenterX(), rect.getCenterY()));

        setD(Math.min(rect.getWidth(), rect.getHeight()));

        // With 5 categories this is toRadians(72), about 1.2566 per spoke.
        setRadian(Math.toRadians(360.0 / getCategoryCount()));

        setAxisLength(getD() / 2);
    }

    //计算在这个坐标上的最大最小值,以及主刻度，辅刻度在这刻度轴上的位置
    public void initMinMaxValue(double minValue, double maxValue) {

        // A custom minimum overrides the data minimum, and the local minValue is replaced too, so
        // the tick step and rounding below use the effective range.
        if (radarAxis.isCustomMinValue()) {
            this.minValue = radarAxis.getMinValue();
            minValue = this.minValue;
        } else {
            this.minValue = minValue;
        }

        // A custom maximum is stored at once; the rounding below only changes the local copy, and
        // the check further down keeps it from being written back, so a custom maximum stays as
        // entered.
        if (radarAxis.isCustomMaxValue()) {
            this.maxValue = radarAxis.getMaxValue();
            maxValue = this.maxValue;
        }

        // On an empty or inverted range the steps are left at whatever values they already had;
        // the minor step is always a fifth of the major one.
        if (maxValue - minValue > 0) {
            this.tickLength = Axis.calculateIncrement(this.minValue, maxValue);
            this.smallTickLength = this.tickLength / 5;
        }

        //设置最大值，保证刻度完整
        if (tickLength > 0 && (maxValue - minValue) % tickLength != 0) {
            // Rounds the top up to a whole number of major steps so the outer ring lands on a
            // tick. Example: min 0, max 23 and a step of 5 give remainder 3, so max becomes 25.
            maxValue += tickLength - (maxValue - minValue) % tickLength;
        }

        if (!radarAxis.isCustomMaxValue()) {
            this.maxValue = maxValue;
        }

        //当最小值比较大的时候，最大值最小值相等，设置最大值为最小值加10
        if (this.minValue >= this.maxValue) {
            // Fallback for a range that is still empty or inverted. Example: custom min 50 with
            // data max 40 gives max 60 and a fresh step for 50..60.
            this.maxValue = this.minValue + 10;
            this.tickLength = Axis.calculateIncrement(this.minValue, this.maxValue);
            this.smallTickLength = this.tickLength / 5;
        }
    }

    public Axis getAxis() {
        return radarAxis;
    }

    /**
     * Rejects any axis that is not a RadarAxis, because drawing reads radar-specific settings from
     * it such as tick length, tick mark type and text style.
     */
    public void setAxis(Axis axis) {
        if (!(axis instanceof RadarAxis)) {
            throw new IllegalArgumentException();
        }
        this.radarAxis = (RadarAxis) axis;
    }

    public void setCategoryCount(int categoryCount) {
        this.categoryCount = categoryCount;
    }

    public int getCategoryCount() {
        return this.categoryCount;
    }

    public void setD(double D) {
        this.D = D;
    }

    public double getD() {
        return this.D;
    }

    public void setRadian(double radian) {
        this.radian = radian;
    }

    public double getRadian() {
        return this.radian;
    }

    /**
     * Pixels per value unit. Example: axis length 150 over the range 0..25 gives 6. When
     * initMinMaxValue ran first, max is above min, so the divisor is positive.
     */
    public void calculateAxisLengthUnit() {
        double length = getMaxValue() - getMinValue();
        this.unitLength = this.axisLength / length;
    }

    /**
     * 功能:根据一定的point和坐标点值取得在一个在此坐标上的2D点
     * 参数:
     *
     * @param value 点值
     * @return Point2D 在这个坐标系统上的点
     */
    public Point2D getPoint2D(int categoryIndex, double value) {
        // The distance from the center is (value − minimum) × unitLength, so the minimum sits at
        // the center. Category k uses angle k·radian + 90°, so category 0 points straight up and
        // later ones go counterclockwise. y is subtracted because screen y grows downward.
        // Example: 4 categories, unit 6, min 0, value 10 at index 1: the angle is 180° and the
        // point is 60 px left of the origin.
        double len = value - getCrossValue();
        //当角度小于90度时，cos>0 sin>0,这时应在原点正上方取点,只需将角度增加90度即可
        double x = this.originPoint.getX() + Math.cos(radian * categoryIndex + (Math.PI / 2)) * len * unitLength;
        double y = originPoint.getY() - Math.sin(radian * categoryIndex + (Math.PI / 2)) * len * unitLength;

        return new Point2D.Double(x, y);
    }

    /**
     * 功能:画垂直于此坐标轴的网络线
     * 参数:@param g
     */
    protected void drawAxisGrid(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;

        //画次网格线
        if (getAxis().getSecondGridStyle() != 0 && smallTickLength > 0) {
            // A style of 0 turns the grid off. The stroke and paint are saved here and restored
            // after the loop, so the spokes and labels drawn later are not affected.
            Stroke old = g2d.getStroke();
            Paint op = g2d.getPaint();
            g2d.setStroke(GraphHelper.getStroke(getAxis().getSecondGridStyle()));
            g2d.setPaint(getAxis().getSecondGridColor());

            double value = getCrossValue();
            // Uses a strict bound, so minor rings stop below the maximum; the outer ring at the
            // maximum is left to the major loop below.
            while (value < getMaxValue()) {
                Line2D[] lines = getGridLine(value);
                for (int i = 0; i < lines.length; i++) {
                    g2d.draw(lines[i]);
                }
                value += smallTickLength;
            }
            //还原图形状态
            g2d.setPaint(op);
            g2d.setStroke(old);
        }

        //画主网格线
        if (getAxis().getMainGridStyle() != 0 && tickLength > 0) {
            Stroke old = g2d.getStroke();
            Paint op = g2d.getPaint();
            g2d.setStroke(GraphHelper.getStroke(getAxis().getMainGridStyle()));
            g2d.setPaint(getAxis().getMainGridColor());

            double value = getCrossValue();
            // Uses <= so a ring is drawn at the maximum itself.
            while (value <= getMaxValue()) {
                Line2D[] lines = getGridLine(value);
                for (int i = 0; i < lines.length; i++) {
                    g2d.draw(lines[i]);
                }
                value += tickLength;
            }
            //还原图形状态
            g2d.setPaint(op);
            g2d.setStroke(old);
        }
    }

    //画点value所确定的网络线
    protected Line2D[] getGridLine(double value) {
        // Joins spoke i to spoke i+1 at the same value, so the segments form a closed polygon
        // ring. Index categoryCount gives angle 360° + 90°, the same direction as index 0, which
        // closes the ring.
        Line2D[] lines = new Line2D[getCategoryCount()];
        for (int i = 0; i < getCategoryCount(); i++) {
            lines[i] = new Line2D.Double(getPoint2D(i, value), getPoint2D(i + 1, value));
        }
        return lines;
    }

    /**
     * 功能:画坐标轴的坐标线
     * 参数:@param g
     */
    protected void drawAxisLine(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;

        //画坐标轴的基线
        Paint oldPaint = g2d.getPaint();
        g2d.setPaint(getAxis().getLineColor());
        //画坐标轴轴线
        Line2D[] lines = getAxisLines();
        // When isAxisShow is false, no spokes or category labels are drawn; drawTicks checks the
        // same flag.
        for (int i = 0; i < lines.length && getAxis().isAxisShow(); i++) {
            GraphHelper.draw(g2d, lines[i], getAxis().getLineStyle());
            drawArrow(g2d, lines[i].getP1(), lines[i].getP2());
            if (getAxis().isArrowShow()) {
                // With arrows shown, the category label is pushed 16 px further out along the
                // spoke; otherwise it sits at the spoke tip.
                drawCateLabel(g2d, i, lines[i].getP2(), 16);
            } else {
                drawCateLabel(g2d, i, lines[i].getP2(), 0);
            }
        }

        drawTicks(g2d);

        g2d.setPaint(oldPaint);
    }

    //画坐标轴的主刻度、辅刻度以及第一条坐标轴上的标签
    public void drawTicks(Graphics g) {
        for (int i = 0; i < getCategoryCount() && getAxis().isAxisShow(); i++) {
            // Counts the major ticks drawn on this spoke; drawFirstAxisLabel uses its parity for
            // staggered labels.
            int labelIndex = 0;//标签的坐标指标
            int count = 0;
            //LabelIncrement 标签的显示间隔，默认为 1。比如2：表示每2个主刻度显示一个标签
            int increment = 1;
            // A label number of -1 or 0 means every major tick. Otherwise, for example 2, the loop
            // steps by two major steps, which thins out both the tick marks and the labels.
            if (getAxis().getLabelNumber() != -1 && getAxis().getLabelNumber() != 0) {
                increment = getAxis().getLabelNumber();
            }
            //画主刻度
            BigDecimal value = new BigDecimal(Double.toString(getCrossValue()));
            BigDecimal dt = new BigDecimal(Double.toString(tickLength));
            BigDecimal v_incre = new BigDecimal(Double.toString(increment));
            //在线上取一些点画有刻度的线
            for (double t = getCrossValue(); t <= getMaxValue(); t += tickLength * increment) {
                GraphHelper.draw(g, getTickLine(i, t, radarAxis.getTickLength(), radarAxis.getTickMarkType()));
                //在直线上画标签
                if (i == 0) {
                    drawFirstAxisLabel(g, i, value.doubleValue(), labelIndex);
                }
                labelIndex++;
                value = value.add(dt.multiply(v_incre));
            }
        }
        for (int i = 0; i < getCategoryCount() && getAxis().isAxisShow(); i++) {
            //画辅刻度
            for (double t = getCrossValue() + smallTickLength; t <= getMaxValue(); t += smallTickLength) {
                //第5个辅刻度与主刻度重合，不画
                if ((t - getCrossValue()) / smallTickLength != 5) {
                    GraphHelper.draw(g, getTickLine(i, t, radarAxis.getSecTickLength(), radarAxis.getSecTickMarkType()));
                }
            }
        }
    }

    private void drawCateLabel(Graphics g, int i, Point2D p1, double len) {
        Graphics2D g2d = (Graphics2D) g;

        // Needs at least categoryCount entries in labelList; List.get throws on a shorter list.
        String text = getLabelList().get(i).toString();
        double x = p1.getX() + Math.cos(radian * i + (Math.PI / 2)) * len;
        double y = p1.getY() - Math.sin(radian * i + (Math.PI / 2)) * len;
        p1 = new Point2D.Double(x, y);

        Dimension2D d = TextGlyph.calculateTextDimension(text, new TextAttr());

        // The operands are ints, so this is whole degrees: with 7 categories, index 1 gives 51 +
        // 90 = 141.
        double angle = i * 360 / getCategoryCount() + 90;

        double width = d.getWidth();
        double height = d.getHeight();
        // Shifts the label box so it sits outside the spoke tip: −h·(1+sin)/2 vertically and
        // w·(cos−1)/2 horizontally. Example: at 90° (top) the box is centered and placed fully
        // above the tip; at 180° (left) it sits fully left of the tip and is vertically centered.
        double angle1 = 0.5 * height * (1 + Math.sin(Math.PI / 180 * angle));
        double angle2 = 0.5 * width * (-1 + Math.cos(Math.PI / 180 * angle));
        y = p1.getY() - angle1;
        x = p1.getX() + angle2;

        Rectangle2D.Double r = new Rectangle2D.Double(x, y, width, height);
        TextGlyph.drawLabel(g2d, text, new TextAttr(), r);
    }

    /**
     * 得到在刻度列的某个值之刻度小线
     *
     * @param value      要求之值
     * @param tickLength 刻度长度
     * @return Line2D 刻度小线
     */
    protected Line2D getTickLine(int i, double value, int tickLength, int tickType) {
        // The offset direction is angle i·radian, which is perpendicular to the spoke at i·radian
        // + 90°, so the tick crosses the spoke with pt_1 and pt_2 half a tick length on either
        // side. Example: on spoke 0 (vertical), pt_1 is left of the point and pt_2 is right.
        Point2D p1 = getPoint2D(i, value);

        Point2D.Double pt_1 = new Point2D.Double((p1.getX() - (tickLength / 2.0) * Math.cos(i * radian)), p1.getY() + ((tickLength / 2.0) * Math.sin(i * radian)));
        Point2D.Double pt_2 = new Point2D.Double((p1.getX() + (tickLength / 2.0) * Math.cos(i * radian)), p1.getY() - ((tickLength / 2.0) * Math.sin(i * radian)));
        if (tickType == 3) {
            return new Line2D.Double(pt_1, pt_2);
        } else if (tickType == 1) { //朝圆心方向
            return new Line2D.Double(pt_1, p1);
        } else if (tickType == 2) { //背向圆心
            return new Line2D.Double(p1, pt_2);
        } else {
            // Any other type gives a zero-length line at the point.
            return new Line2D.Double(p1, p1);
        }
    }

    /**
     * 功能:在第一坐标轴上的刻度纪录点画标签,主要是计算标签所在的位置
     * 参数:
     *
     * @param value
     */
    protected void drawFirstAxisLabel(Graphics g, int index, double value, int labelIndex) {

        Point2D point = getPoint2D(index, value);

        Format format = getAxis().getFormat();
        // The value goes through Utils.doubleToString before formatting, or becomes the label
        // directly when the axis has no Format.
        String labelText =  (format != null ? format.format(Double.valueOf(Utils.doubleToString(value))) : Utils.doubleToString(value));

        TextAttr labelStyle = radarAxis.getTextAttr();
        if (labelStyle == null) {
            labelStyle = new TextAttr();
        }
        Dimension2D labelDimension = TextGlyph.calculateTextDimension(labelText, labelStyle);
        // Half the tick length plus 4 px keeps the label clear of the tick mark.
        double gap = 4 + getAxis().getTickLength() / 2;
        Rectangle2D.Double bounds = null;

        // Position 0 hides the labels; the text is measured before this check but never drawn.
        if (getAxis().getAxisLabelPosition() == 0) {
            return;
        }

        if (getAxis().isStagger()) {
            // Even-indexed labels end gap px left of the tick point. Odd ones start
            // getAxisLabelWidth() px left of it, which places alternate labels in a second column.
            if (labelIndex % 2 == 0) {
                bounds = new Rectangle2D.Double(point.getX() - labelDimension.getWidth() - gap, point.getY() - (labelDimension.getHeight() / 2),
                        labelDimension.getWidth(), labelDimension.getHeight());
            } else {
                bounds = new Rectangle2D.Double(point.getX() - getAxisLabelWidth(), point.getY() - (labelDimension.getHeight() / 2),
                        labelDimension.getWidth(), labelDimension.getHeight());
            }
        } else {
            bounds = new Rectangle2D.Double(point.getX() - labelDimension.getWidth() - gap, point.getY() - (labelDimension.getHeight() / 2),
                    labelDimension.getWidth(), labelDimension.getHeight());
        }
        TextGlyph.drawLabel(g, labelText, labelStyle, bounds);
    }

    private Line2D[] getAxisLines() {
        Line2D[] lines = new Line2D[getCategoryCount()];

        for (int i = 0; i < getCategoryCount(); i++) {
        	// Each spoke runs from the center (the minimum) out to the maximum radius.
        	lines[i] = new Line2D.Double(getPoint2D(i, getCrossValue()), getPoint2D(i, getMaxValue()));
        }

        return lines;
    }

    /**
     * The shape is the union of the spokes only; grid rings and labels are not part of it.
     */
    public Shape getShape() {
        Line2D[] lines = getAxisLines();
        GeneralPath path = new GeneralPath();
        for (int i = 0; i < lines.length; i++) {
            path.append(lines[i], false);
        }
        return path;
    }

    /**
     * The minimum is the value at the center, so all radial distances are measured from it.
     */
    public double getCrossValue() {
        return this.minValue;
    }

    public void setLabelList(List labelList) {
        this.labelList = labelList;
    }

    public List getLabelList() {
        return this.labelList;
    }

    public void addCategoryLabel(Object o) {
        this.labelList.add(o);
    }

    //雷达图不画坐标轴标题
    protected void drawAxisTitle(Graphics g) {

    }

    /**
     * Called once per child node. Attr restores the range and geometry; an Axis child is read only
     * when its class attribute ends with ".RadarAxis".
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tmp = reader.getTagName();
            if (tmp.equals("Attr")) {
                String value = null;
                if ((value = reader.getAttr("minValue")) != null) {
                    setMinValue(Double.valueOf(value).doubleValue());
                }
                if ((value = reader.getAttr("maxValue")) != null) {
                    setMaxValue(Double.valueOf(value).doubleValue());
                }
                if ((value = reader.getAttr("D")) != null) {
                    setD(Double.valueOf(value).doubleValue());
                }
                if ((value = reader.getAttr("radian")) != null) {
                    setRadian(Double.valueOf(value).doubleValue());
                }
                if ((value = reader.getAttr("count")) != null) {
                    setCategoryCount(Integer.parseInt(value));
                }

            } else if (tmp.equals("Axis")) {
                String className = reader.getAttr("class");
                if (className != null && className.endsWith(".RadarAxis")) {
                    this.radarAxis = (RadarAxis) reader.readXMLObject(new RadarAxis());
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        // Attr carries only D, radian and count here, while readXML also accepts minValue and
        // maxValue.
        writer.startTAG("Attr").
                attr("D", getD()).
                attr("radian", getRadian()).
                attr("count", getCategoryCount()).
                end();

        if (getAxis() != null) {
            getAxis().writeXML(writer);
        }

        writer.end();
    }

    /**
     * Besides the superclass state, compares the geometry fields and the axis; the label list is
     * not compared.
     */
    public boolean equals(Object o) {
        if (o instanceof RadarAxisGlyph == false) {
            return false;
        }

        RadarAxisGlyph g = (RadarAxisGlyph) o;

        if (!super.equals(g)) {
            return false;
        }

        if (g.getD() != getD()) {
            return false;
        }

        if (g.getRadian() != getRadian()) {
            return false;
        }

        if (g.getCategoryCount() != getCategoryCount()) {
            return false;
        }

        if (!Equals.equals(g.getAxis(), getAxis())) {
            return false;
        }

        return true;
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
        jo.put("D", this.D);
        jo.put("radian", this.radian);
        jo.put("categoryCount", this.categoryCount);
        if(radarAxis!=null){
        	jo.put("radarAxis", radarAxis.toJSONObject());
        }

        // The label list is written only when it is non-null and non-empty.
        if (labelList != null && labelList.size() > 0) {
            jo.put("labelList", labelList.toArray());
        }
        return jo;
    }

    public void axisExtends(int direction, int steps) {
    }

    public String getJSAxisType() {
        return "RadarAxisGlyph";
    }
}
