/*
 * Lays out and draws a chart's category axis, where each entry of the label list takes one unit of
 * axis length. The axis runs from the cross value, which is the negated backward offset, to the
 * label count plus the forward offset. calculateAxisLengthUnit divides the axis length by that
 * span, and the grid, axis line and tick loops all step through positions inside it. Labels are
 * drawn every labelStep entries: numeric or date formatted when the axis has a format, otherwise
 * raw and, for Gantt charts, in reverse order. The state is carried through XML, JSON and equals.
 */
package com.fr.chart.core.glyph;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.DateUtils;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.Axis;
import com.fr.chart.axis.CategoryAxis;
import com.fr.chart.base.equals.Equals;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.text.Format;
import java.util.ArrayList;
import java.util.Date;

public class CategoryAxisGlyph extends AxisGlyph {
	private static final long serialVersionUID = -6116809732597680006L;
	public static final String XML_TAG="CategoryAxisGlyph";
    /**
     * One entry per category, drawn through toString; its size plus forward sets where the axis
     * ends.
     */
    protected ArrayList categoryLabelList = new ArrayList();
    protected CategoryAxis categoryAxis;
    private boolean isGantt = false;
    /**
     * Extra units added after the last category; getCategoryFullCount adds it to the label count.
     */
    protected int forward = 0;//文本框超前
    /**
     * Extra units added before the first category; getCrossValue returns its negation, so the axis
     * starts at -backward.
     */
    protected int backward = 0;//起始偏移

    public CategoryAxisGlyph() {
    }

    public CategoryAxisGlyph(CategoryAxis categoryAxis) {
        super(categoryAxis);
    }

    /**
     * 计算轴长和单位长度
     */
    public void calculateAxisLengthUnit() {
        // The span is size + forward + backward. When it is zero (no labels and no offsets),
        // unitLength is set to 0 instead of dividing by zero. Example: 4 labels, forward 1 and
        // backward 1 give a span of 6, so an axisLength of 300 yields 50 per category.
        if (this.getCategoryFullCount() - this.getCrossValue() == 0) {
            this.unitLength = 0;
        } else {
            this.unitLength = this.axisLength / (this.getCategoryFullCount() - this.getCrossValue());
        }
        // Major ticks fall on every category; the minor step is the major step divided by five.
        this.tickLength = 1;
        this.smallTickLength = this.tickLength / 5;
    }


    public int getCategoryCount() {
        return this.categoryLabelList.size();
    }

    /**
     * 偏移后完整的坐标轴长度
     */
    public int getCategoryFullCount() {
        return this.categoryLabelList.size() + this.forward;
    }

    public Axis getAxis() {
        return this.categoryAxis;
    }

    public void setAxis(Axis axis) {
        // Only a CategoryAxis is accepted; getAxis returns this field, so every drawing method
        // reads its styles from it.
        if (!(axis instanceof CategoryAxis)) {
            throw new IllegalArgumentException();
        }
        this.categoryAxis = (CategoryAxis) axis;
    }

    public void setGantt(boolean isGantt) {
        this.isGantt = isGantt;
    }

    public boolean isGantt() {
        return this.isGantt;
    }

    /**
     * 向前坐标扩展
     *
     * @param f
     */
    public void setForward(int f) {
        this.forward = f;
    }

    /**
     * 向后坐标扩展
     *
     * @param b
     */
    public void setBackward(int b) {
        this.backward = b;
    }


    /**
     * 添加坐标的类别
     *
     * @param o Object类型
     */
    public void addCategoryLabel(Object o) {
        this.categoryLabelList.add(o);
    }


    /**
     * 得到坐标的列表
     */
    public ArrayList getCategoryLabelList() {
        return categoryLabelList;
    }

    /**
     * 设置坐标的列表
     *
     * @param categoryLabelList java.util.ArrayList
     */
    public void setCategoryLabelList(ArrayList categoryLabelList) {
        this.categoryLabelList = categoryLabelList;
    }


    //重写AxisGlyph画轴线网格的方法
    protected void drawAxisGrid(Graphics graphics) {
        Graphics2D gg = (Graphics2D) graphics;
        // 画次网格线
        if (this.getAxis().getSecondGridStyle() != 0 && smallTickLength > 0) {
            // Stroke and paint are saved and restored so that drawing done later with this
            // Graphics keeps its own settings.
            Stroke s = gg.getStroke();
            Paint p = gg.getPaint();
            gg.setStroke(GraphHelper.getStroke(this.getAxis().getSecondGridStyle()));
            gg.setPaint(this.getAxis().getSecondGridColor());
            for (double i = this.getCrossValue() + smallTickLength; i <= this.getCategoryFullCount(); i += this.smallTickLength) {
                Line2D[] lineArray = this.getGridLine(i);
                for (int j = 0; j < lineArray.length; j++) {
                    gg.draw(lineArray[j]);
                }
            }
            gg.setPaint(p);
            gg.setStroke(s);
        }
        // 画主网格线
        if (this.getAxis().getMainGridStyle() != 0 && tickLength > 0) {
            Stroke s = gg.getStroke();
            Paint p = gg.getPaint();
            gg.setStroke(GraphHelper.getStroke(this.getAxis().getMainGridStyle()));
            gg.setPaint(this.getAxis().getMainGridColor());
            // 主网格线
            for (double i = this.getCrossValue() + tickLength; i <= this.getCategoryFullCount(); i += this.tickLength) {
                Line2D[] lineArray = this.getGridLine(i);
                for (int j = 0; j < lineArray.length; j++) {
                    gg.draw(lineArray[j]);
                }
            }
            gg.setStroke(s);
            gg.setPaint(p);
        }
    }

    //画坐标轴线
    protected void drawAxisLine(Graphics g) {
        Graphics2D gg = (Graphics2D)g;
        Paint tmpPaint = gg.getPaint();

        // 轴线
        java.awt.Color lineColor = this.getAxis().getLineColor();
        int style = this.getAxis().getLineStyle();
        if (lineColor != null && style != 0 && this.getAxis().isAxisShow()) {
            gg.setPaint(lineColor);
            // The line and its arrow share the same endpoints, the cross value and the full count.
            GraphHelper.draw(gg, new Line2D.Double(this.getPoint2DForSelf(this.getCrossValue()), this.getPoint2DForSelf(this.getCategoryFullCount())), style);
            this.drawArrow(gg, this.getPoint2DForSelf(this.getCrossValue()), this.getPoint2DForSelf(this.getCategoryFullCount()));
        }

        //画刻度线
        this.drawTicks(gg);
        gg.setPaint(tmpPaint);
    }


    //重写AxisGlyph画刻度线的方法
    public void drawTicks(Graphics g) {

        double axisendValue = this.getCategoryFullCount();

        // Both strokes are built once from the axis's main and secondary widths and reused by
        // every tick.
        BasicStroke s = new BasicStroke(categoryAxis.getMainStroke(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
        BasicStroke s1 = new BasicStroke(categoryAxis.getSecStroke(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);

        // 画刻度线
        for (double i = this.getCrossValue() + tickLength; i <= axisendValue && this.getAxis().isAxisShow(); i += this.tickLength) {
            Line2D line = this.getTickLine(i, categoryAxis.getTickLength(), categoryAxis.getTickMarkType());
            if (categoryAxis.getTickLength() == 0 || categoryAxis.getMainStroke() == 0f) {
                continue;
            }
            drawTickLine(g, line, s);
        }
        //画小刻度线
        for (double i = this.getCrossValue() + smallTickLength; i <= axisendValue && this.getAxis().isAxisShow(); i += this.smallTickLength) {
            // Skips the minor tick exactly five minor steps past the cross value, which is where
            // the first major tick sits.
            if ((i - this.getCrossValue()) / this.smallTickLength != 5) {
                Line2D smallLine = this.getTickLine(i, categoryAxis.getSecTickLength(), categoryAxis.getSecTickMarkType());
                if (categoryAxis.getSecTickLength() == 0 || categoryAxis.getSecStroke() == 0f) {
                    continue;
                }
                drawTickLine(g, smallLine, s1);
            }
        }

        // Labels count as numeric only when every one is non-empty and made only of digits: "2019"
        // passes, but "", "-5" and "1.5" do not. An empty list leaves the flag true.
        boolean isNumber = true;
        //判断坐标轴刻度是否是数字
        for (int i = 0; i < this.categoryLabelList.size(); i++) {
            Object[] objTmp = this.categoryLabelList.toArray();
            if (objTmp[i].toString().length() == 0) {
                isNumber = false;
                break;
            }
            for (int j = 0; j < objTmp[i].toString().length(); j++) {
                if (!Character.isDigit(objTmp[i].toString().charAt(j))) {
                    isNumber = false;
                    break;
                }
            }
            if (isNumber == false) {
                break;
            }
        }

        Format format = this.getAxis().getFormat();
        int bgNum = 0;
        int labelStep = 0;
        // A labelNumber of -1 or 0 draws every label; n draws every nth. For example, 3 with 7
        // labels draws indexes 0, 3 and 6.
        if (this.getAxis().getLabelNumber() == -1 || this.getAxis().getLabelNumber() == 0) {
            labelStep = 1;
        } else {
            labelStep = this.getAxis().getLabelNumber();
        }

        // 坐标轴类别的标签
        for (int i = 0; i < this.categoryLabelList.size(); i += (labelStep)) {
            if (format != null) {
                Object[] objTmp = this.categoryLabelList.toArray();
                if (isNumber) {
                    // Every label here is all digits, so Double.valueOf cannot fail on it.
                    String res = format.format(Double.valueOf(objTmp[i].toString()));
                    // Staggered labels go through drawBGLabel with bgNum and the same 0.5 offset
                    // that drawLabel uses.
                    if (this.getAxis().isStagger()) {
                        this.drawBGLabel(g, i, 0.5, res, bgNum);
                    } else {
                        this.drawLabel(g, i, res);
                    }
                } else {
                    // Non-numeric labels are formatted as dates when DateUtils can convert them;
                    // otherwise the raw text is drawn unformatted.
                    Date d = DateUtils.object2Date(this.categoryLabelList.get(i), true);
                    String res = (d == null ? this.categoryLabelList.get(i).toString() : format.format(d));
                    if (this.getAxis().isStagger()) {
                        this.drawBGLabel(g, i, 0.5, res, bgNum);
                    } else {
                        this.drawLabel(g, i, res);
                    }
                }
            } else {
                if (this.getAxis().isStagger()) {
                    // The Gantt reversal is applied only when there is no format: slot i shows
                    // entry count-1-i, so for labels A, B, C, slot 0 shows C.
                    if (this.isGantt) {
                        this.drawBGLabel(g, i, 0.5, this.categoryLabelList.get(this.getCategoryCount() - i - 1).toString(), bgNum);
                    } else {
                        this.drawBGLabel(g, i, 0.5, this.categoryLabelList.get(i).toString(), bgNum);
                    }
                } else {
                    if (this.isGantt) {
                        this.drawLabel(g, i, this.categoryLabelList.get(this.getCategoryCount() - i - 1).toString());
                    } else {
                        this.drawLabel(g, i, this.categoryLabelList.get(i).toString());
                    }
                }
            }
            // bgNum counts labels drawn, not list indexes: with step 2, index 4 is the third label
            // drawn and gets bgNum 2.
            bgNum++;
        }
    }

    /**
     * 坐标轴长度扩展
     *
     * @param f 向前偏移量
     * @param b 向后的偏移量
     */
    public void axisExtends(int f, int b) {
        // The unit length depends on both offsets, so it is recalculated here. Calling the setters
        // alone leaves unitLength stale.
        this.setForward(f);
        this.setBackward(b);
        this.calculateAxisLengthUnit();
    }


    public double getCrossValue() {
        return 0 - this.backward;
    }

    //重写AxisGlyph画轴上标签的方法
    //第二个参数为label的角标
    protected void drawLabel(Graphics graphics, double i, String label) {
        // Every unstaggered label uses the fixed 0.5 offset.
        this.drawLabel(graphics, i, 0.5, label);
    }

    /**
     * Called once per child element. LabelList entries are appended to the current list without
     * clearing it, and they come back as Strings whatever type was written. An axis element is
     * read only when its class attribute ends in ".CategoryAxis".
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("LabelList")) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && "Label".equals(reader.getTagName())) {
                            String value;
                            if ((value = reader.getAttr("value")) != null) {
                                categoryLabelList.add(value);
                            }
                        }
                    }
                });
            } else if (tagName.equals("CategoryAxis") || tagName.equals("DateAxis")) {
                String className;
                if ((className = reader.getAttr("class")) != null && className.endsWith(".CategoryAxis")) {
                    CategoryAxis categoryAxis = new CategoryAxis();
                    this.categoryAxis = (CategoryAxis) reader.readXMLObject(categoryAxis);
                }
            } else if (tagName.equals("attr")) {
                String value;
                if ((value = reader.getAttr("isGantt")) != null) {
                    this.setGantt(Boolean.valueOf(value));
                }
            }
        }
    }

    /**
     * The superclass content is nested inside this tag, followed by the Gantt flag, the label list
     * (only when non-empty), and the axis. forward and backward are not written.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        writer.startTAG("attr").attr("isGantt", this.isGantt).end();
        //写坐标轴列表的属性
        if (categoryLabelList != null && categoryLabelList.size() > 0) {
            writer.startTAG("LabelList");
            for (int i = 0; i < categoryLabelList.size(); i++) {
                writer.startTAG("Label")
                        .attr("value", categoryLabelList.get(i).toString())
                        .end();
            }
            writer.end();
        }
        if (categoryAxis != null) {
            categoryAxis.writeXML(writer);
        }
        writer.end();
    }

    /**
     * forward and backward are not compared, so two glyphs that differ only in their offsets are
     * equal.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof CategoryAxisGlyph)) {
            return false;
        }
        CategoryAxisGlyph cagTmp = (CategoryAxisGlyph) obj;
        if (!super.equals(cagTmp)) {
            return false;
        }
        if (!ComparatorUtils.equals(cagTmp.categoryLabelList, this.categoryLabelList)) {
            return false;
        }

        if (!Equals.equals(cagTmp.getAxis(), this.getAxis())) {
            return false;
        }

        if (this.isGantt != cagTmp.isGantt) {
            return false;
        }

        return true;
    }

    /**
     * @return 返回对象的json串
     * @throws com.fr.base.core.json.JSONException
     */
    public JSONObject toJSONObject() throws JSONException {
        // Unlike the XML form, the JSON includes forward and backward; the label list is added
        // only when non-empty.
        JSONObject jo = super.toJSONObject();

        if (categoryAxis != null) {
            jo.put("categoryAxis",  categoryAxis.toJSONObject());
        }

        if (categoryLabelList != null && categoryLabelList.size() > 0) {
            jo.put("categoryLabelList", categoryLabelList.toArray());
        }

        jo.put("isGantt", this.isGantt);
        jo.put("forward", this.forward);
        jo.put("backward", this.backward);

        return jo;
    }

    /**
     * This type name is what CategoryPlotGlyph.toJSONObject records as categoryGlyphType.
     */
    public String getJSAxisType() {
        return "CategoryAxisGlyph";
    }
}
