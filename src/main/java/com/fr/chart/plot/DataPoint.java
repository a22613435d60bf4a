/*
 * Holds one chart value with its category, series, percent and null flag, plus the glyph that
 * paints it, an optional text label and an optional gray lead line. draw paints only the drawing
 * glyph, while drawLabel paints the label and lead line unless the value is null, so shapes and
 * labels are drawn in separate passes. getImageMapAreaTag turns the drawing glyph's shape into an
 * HTML area tag offset by the plot bounds, as rect coordinates for rectangles and flattened
 * polygon coordinates otherwise. readXML and writeXML round-trip the fields through an Attr child,
 * a wrapped drawing glyph, a wrapped label and a three-point Line element, and toJSONObject
 * exports the data fields and label.
 */
package com.fr.chart.plot;

import com.fr.base.StringUtils;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.html.Tag;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.core.Glyph;
import com.fr.chart.core.glyph.ChartGlyph;
import com.fr.chart.core.glyph.ShapeGlyph;
import com.fr.chart.core.glyph.SoloGlyph;
import com.fr.chart.core.glyph.TextGlyph;
import com.fr.chart.shape3d.Cubic;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;

/**
 * DataPoint object.
 */
public class DataPoint extends SoloGlyph {

    private static final long serialVersionUID = -970056669601457244L;

    /**
     * Element name that writeXML opens and that DataSeries matches when reading its DataPoints
     * children.
     */
    public static final String XML_TAG = "DataPoint";

    /**
     * Position of the category, exposed through setIndex and getIndex and written as the index
     * attribute.
     */
    private int categoryIndex;

    /**
     * Raw data value; together with the two names it decides equals, and getCalculator exposes it
     * to formulas as VALUE.
     */
    private double value;

    // 当数据源的值为空的时候，不显示这个节点的标签和热点区域
    private boolean valueIsNull = false;

    private String categoryName;

    private String seriesName;

    /**
     * Share of the point, exposed as PERCENT by getCalculator and written as the percent
     * attribute; nothing in this class computes it, so it stays 0 until set.
     */
    private double percentValue;

    /**
     * Optional label text; writeXML emits it only when not blank, so a blank label reads back as
     * null.
     */
    private String seriesLabel = null;

    /**
     * Glyph that paints the point and supplies its shape for hot areas; setShape replaces it with
     * a ShapeGlyph, and readXML can restore a ShapeGlyph, Cubic, MarkerGlyph or Meter.
     */
    private Glyph drawImpl;

    // TextGlyph
    private TextGlyph dataLabel;

    /**
     * Line from the label toward the point; readXML builds it from three points and writeXML
     * writes it back as three points.
     */
    private GeneralPath leadLine;

    public DataPoint() {
    }


    /**
     * Percent, label, drawing glyph and lead line stay unset, and valueIsNull starts false.
     */
    public DataPoint(int categoryIndex, String categoryName, String seriesName,
                     double value) {
        this.categoryIndex = categoryIndex;
        this.categoryName = categoryName;
        this.seriesName = seriesName;
        this.value = value;
    }

    /**
     * Sets the category index of this data point.
     *
     * @param categoryIndex category index.
     */
    public void setIndex(int categoryIndex) {
        this.categoryIndex = categoryIndex;
    }

    /**
     * Returns the category index of this data point.
     *
     * @return Category index.
     */
    public int getIndex() {
        return this.categoryIndex;
    }

    /**
     * Sets the data value of this data point.
     *
     * @param d data value.
     */
    public void setValue(double d) {
        this.value = d;
    }

    /**
     * Returns the data value of this data point.
     *
     * @return Data value.
     */
    public double getValue() {
        return this.value;
    }

    /**
     * 设置数据是否是null的
     * @param valueIsNull
     */
    public void setValueIsNull(boolean valueIsNull) {
        this.valueIsNull = valueIsNull;
    }

    /**
     * 判断数据源是否是空的
     * @return 返回是否
     */
    public boolean isValueIsNull() {
        return this.valueIsNull;
    }

    /**
     * Sets the percent value of this data point.
     *
     * @param d percent value.
     */
    public void setPercentValue(double d) {
        this.percentValue = d;
    }

    /**
     * Returns the percent value of this data point.
     *
     * @return Percent value.
     */
    public double getPercentValue() {
        return this.percentValue;
    }

    /**
     * Sets the name of the category.
     *
     * @param c Name of the category.
     */
    public void setCategoryName(String c) {
        this.categoryName = c;
    }

    /**
     * Returns the category name data point.
     *
     * @return Category name.
     */
    public String getCategoryName() {
        return this.categoryName;
    }

    /**
     * Sets the name of the series.
     *
     * @param c Name of the series.
     */
    public void setSeriesName(String c) {
        this.seriesName = c;
    }

    /**
     * Returns the name data point.
     *
     * @return Series name.
     */
    public String getSeriesName() {
        return this.seriesName;
    }

    /**
     * 直接设置seriesLabel的值
     *
     * @param seriesLabel seriesLabel
     */
    public void setSereisLabel(String seriesLabel) {
        this.seriesLabel = seriesLabel;
    }


    /**
     * 获取seriesLabel的值
     *
     * @return seriesLabel
     */
    public String getSereisLabel() {
        return this.seriesLabel;
    }

    /**
     * Returns the Calculator.
     * 
     * @return this Calculator
     */
    public Calculator getCalculator() {
        // Builds a fresh calculator on each call with one namespace mapping CATEGORY, SERIES,
        // VALUE and PERCENT to this point's current fields, so formulas evaluated with it see this
        // point's data.
        Calculator c = Calculator.createCalculator();
        c.pushNameSpace(ParameterMapNameSpace.create(new Parameter[]{
                new Parameter("CATEGORY", this.getCategoryName()),
                new Parameter("SERIES", this.getSeriesName()),
                new Parameter("VALUE", new Double(value)),
                new Parameter("PERCENT", new Double(this.getPercentValue()))}));
        return c;
    }


    /**
     * Sets the implement of chart draw
     * @param drawImpl Glyph
     */
    public void setDrawImpl(Glyph drawImpl) {
        this.drawImpl = drawImpl;
    }


    /**
     * Returns the implement of chart draw
     * @return Glyph
     */
    public Glyph getDrawImpl() {
        return this.drawImpl;
    }

    /**
     * Set data label.
     * @param label the data label
     */
    public void setDataLabel(TextGlyph label) {
        this.dataLabel = label;

    }

    /**
     * Returns data label.
     * @return the data label
     */
    public TextGlyph getDataLabel() {
        return this.dataLabel;
    }

    /**
     * Set lead line.
     * @param leadLine lead line
     */
    public void setLeadLine(GeneralPath leadLine) {
        this.leadLine = leadLine;
    }


    public GeneralPath getLeadLine() {
        return this.leadLine;
    }

    /**
     * 设置形状（图形）
     * @param shape 形状（图形）
     */
    public void setShape(Shape shape) {
        // Replaces any existing drawing glyph, including a Cubic or Meter read from XML, with a
        // plain ShapeGlyph around the given shape.
        drawImpl = new ShapeGlyph(shape);
    }

    public Shape getShape() {
        // Delegates to the drawing glyph; with no glyph the result is null, which getShapeType
        // treats as the poly case and getPolyCoords rejects with IllegalArgumentException.
        return drawImpl == null ? null : drawImpl.getShape();
    }

    public void draw(Graphics g) {
        // Only the drawing glyph is painted here; the label and lead line are drawn separately by
        // drawLabel.
        if (this.drawImpl != null) {
            this.drawImpl.draw(g);
        }
    }

    public void drawLabel(Graphics g) {
        // A null source value suppresses both the label and the lead line, in step with the empty
        // tag that getImageMapAreaTag returns for such points.
        if (this.valueIsNull) {
            return;
        }
        if (this.dataLabel != null) {
            dataLabel.draw(g);
        }

        if (getLeadLine() != null) {
            // The lead line is stroked in gray at width 1, and the previous color is restored so
            // later drawing on the same Graphics keeps its color.
            Color old = g.getColor();
            g.setColor(Color.gray);
            GraphHelper.draw(g, this.getLeadLine(), 1);
            g.setColor(old);
        }
    }

    public Tag getImageMapAreaTag(ChartGlyph cglyph) {

        // An empty Tag is returned when there are no plot bounds to offset from or the value is
        // null, so such points get no hot area.
        if (cglyph == null || cglyph.getPlotGlyph() == null ||
                cglyph.getPlotGlyph().getBounds() == null
                || isValueIsNull()) {
            return new Tag();
        }
        // Shape coordinates are relative to the plot area, so the plot's top-left corner,
        // truncated to int, is added; a plot at (40.7, 20.2) gives offsets 40 and 20.
        int leftMargin = (int) cglyph.getPlotGlyph().getBounds().getX();
        int topMargin = (int) cglyph.getPlotGlyph().getBounds().getY();

        Tag tag = new Tag("area");
        // getShapeType and getShapeCoords apply the same Rectangle2D test, so the shape attribute
        // always matches the coords format.
        tag.attr("shape", getShapeType());
        tag.attr("coords", getShapeCoords(leftMargin, topMargin));
        tag.attr("alt", "");
        tag.attr("href", "javascript:void(0)");

        return tag;
    }

    /**
     * Returns the shape type for the link area.
     *
     * @return The shape type.
     */
    private String getShapeType() {

        // Only Rectangle2D shapes get the four-number rect form; any other shape, such as a
        // GeneralPath that happens to be a rectangle, is emitted as a polygon.
        if (getShape() instanceof Rectangle2D) {
            return "rect";
        } else {
            return "poly";
        }

    }

    /**
     * Returns the coordinates for the link area.
     *
     * @return The coordinates.
     */
    private String getShapeCoords(int left, int top) {

        if ((getShape() instanceof Rectangle2D)) {
            return getRectCoords((Rectangle2D) getShape(), left, top);
        } else {
            return getPolyCoords(getShape(), left, top);
        }

    }

    /**
     * Returns the coordinates for a rectangular area.
     *
     * @param rectangle the rectangle.
     * @return The coordinates.
     */
    private String getRectCoords(Rectangle2D rectangle, int left, int top) {
        if (rectangle == null) {
            throw new IllegalArgumentException(
                    "Null 'rectangle' argument."
            );
        }
        // Each corner coordinate is truncated before the offset is added, and width and height are
        // truncated separately; x=10.6, width=5.9, left=40 gives x1=50 and x2=55.
        int x1 = (int) rectangle.getX() + left;
        int y1 = (int) rectangle.getY() + top;
        int x2 = x1 + (int) rectangle.getWidth();
        int y2 = y1 + (int) rectangle.getHeight();
        // An extent that truncates to zero is widened to one pixel so the area is not empty; width
        // 0.4 gives x2 = x1 + 1.
        if ((x2 == x1)) {
            x2 = x2 + 1;
        }
        if ((y2 == y1)) {
            y2 = y2 + 1;
        }
        StringBuffer result = new StringBuffer();
        result.append(x1);
        result.append(",").append(y1);
        result.append(",").append(x2);
        result.append(",").append(y2);
        return result.toString();

    }

    /**
     * Returns the coordinates for a poly area.
     *
     * @param shape the shape.
     * @return The coordinates.
     */
    private String getPolyCoords(Shape shape, int left, int top) {
        if (shape == null) {
            throw new IllegalArgumentException("Null 'shape' argument.");
        }
        StringBuffer result = new StringBuffer();
        boolean firstPoint = true;
        float[] s1 = new float[6];
        // Flattening with tolerance 1.0 turns curves into straight segments, so the first
        // coordinate pair of each segment is its end point and every path point becomes one x,y
        // pair; a close segment writes no coordinates, so the previous point is repeated.
        PathIterator iterator = shape.getPathIterator(null, 1.0);
        while (!iterator.isDone()) {
            iterator.currentSegment(s1);
            int x2 = (int) s1[0];
            int y2 = (int) s1[1];
            // Pairs are joined with commas and no leading separator, for example
            // 50,20,60,20,55,30.
            if (firstPoint) {
                firstPoint = false;
                result.append((x2 + left));
                result.append(",").append((y2 + top));
            } else {
                result.append(",");
                result.append((x2 + left));
                result.append(",");
                result.append((y2 + top));
            }
            iterator.next();
        }
        return result.toString();

    }

    /**
     * DataPoint equal DataPoint.
     *
     * @param o a object
     * @return a boolean
     */
    public boolean equals(Object o) {
        // Only category name, series name and value take part; index, percent, the null flag,
        // glyphs, label and lead line are ignored.
        if (!(o instanceof DataPoint)) {
            return false;
        }
        DataPoint d = (DataPoint) o;
        if (categoryName == null ? d.categoryName != null : !categoryName.equals(d.categoryName)) {
            return false;
        }

        if (seriesName == null ? d.seriesName != null : !seriesName.equals(d.seriesName)) {
            return false;
        }
        // Exact double comparison, so 0.0 equals -0.0 while NaN never equals NaN.
        return value == d.value;
    }

    public Object clone() throws CloneNotSupportedException {
        // Only the superclass clone is called; this class does not copy its drawing glyph, label
        // or lead line itself.
        DataPoint pl = (DataPoint) super.clone();
        return pl;
    }

    /**
     * Joins category name, series name and value with spaces, for example Q1 Sales 12.5.
     */
    public String toString() {
        return this.categoryName.toString() + " "
                + this.seriesName.toString() + " " + this.getValue();
    }

    /**
     * Called once per child element of a DataPoint element; each branch sets only the attributes
     * present, so missing ones keep their current values.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String name = reader.getTagName();
            if (name.equals("Attr")) {
                String valueIsNull;
                if ((valueIsNull = reader.getAttr("valueIsNull")) != null) {
                    // Any text other than true, ignoring case, gives false.
                    this.valueIsNull = Boolean.valueOf(valueIsNull);
                }

                String index;
                if ((index = reader.getAttr("index")) != null) {
                    // Malformed index, value or percent text throws NumberFormatException out of
                    // readXML.
                    this.setIndex(Integer.parseInt(index));
                }

                String value;
                if ((value = reader.getAttr("value")) != null) {
                    this.setValue(Double.valueOf(value));
                }

                String categoryName;
                if ((categoryName = reader.getAttr("categoryName")) != null) {
                    this.setCategoryName(categoryName);
                }

                String seriesName;
                if ((seriesName = reader.getAttr("seriesName")) != null) {
                    this.setSeriesName(seriesName);
                }

                String percentValue;
                if ((percentValue = reader.getAttr("percent")) != null) {
                    this.setPercentValue(Double.valueOf(percentValue));
                }

                String seriesLabel;
                if ((seriesLabel = reader.getAttr("seriesLabel")) != null) {
                    this.setSereisLabel(seriesLabel);
                }
            }

            if (name.equals("DrawImpl")) {
                // The DrawImpl wrapper holds one glyph element chosen by its tag; an unrecognised
                // tag leaves drawImpl unchanged.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        String name = reader.getTagName();
                        if (name.equals("ShapeGlyph")) {
                            drawImpl = (Glyph) reader.readXMLObject(new ShapeGlyph());
                        } else if (name.equals("Cubic")) {
                            drawImpl = (Glyph) reader.readXMLObject(new Cubic());
                        } else if (name.equals("MarkerGlyph")) {
                            drawImpl = (Glyph) reader.readXMLObject(new MarkerGlyph());
                        } else if (name.equals("Meter")) {
                            drawImpl = (Glyph) reader.readXMLObject(new Meter());
                        }
                    }
                });
            }

            if (name.equals("DataLabel")) {
                // Only a TextGlyph child sets the label; any other tag leaves the current label in
                // place.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.getTagName().equals("TextGlyph")) {
                            setDataLabel((TextGlyph) reader.readXMLObject(new TextGlyph()));
                        }
                    }
                });
            }
            if (name.equals("Line")) {
                // Missing first or second coordinates default to 0, and a missing third point
                // repeats the second, giving a line whose last segment has zero length.
                double x1 = 0d, x2 = 0d, x3, y1 = 0d, y2 = 0d, y3;

                String line_x1;
                if ((line_x1 = reader.getAttr("x1")) != null) {
                    x1 = Double.valueOf(line_x1).doubleValue();
                }

                String line_y1;
                if ((line_y1 = reader.getAttr("y1")) != null) {
                    y1 = Double.valueOf(line_y1).doubleValue();
                }

                String line_x2;
                if ((line_x2 = reader.getAttr("x2")) != null) {
                    x2 = Double.valueOf(line_x2).doubleValue();
                }

                String line_y2;
                if ((line_y2 = reader.getAttr("y2")) != null) {
                    y2 = Double.valueOf(line_y2).doubleValue();
                }

                String line_x3;
                if ((line_x3 = reader.getAttr("x3")) != null) {
                    x3 = Double.valueOf(line_x3).doubleValue();
                } else {
                    x3 = x2;
                }

                String line_y3;
                if ((line_y3 = reader.getAttr("y3")) != null) {
                    y3 = Double.valueOf(line_y3).doubleValue();
                } else {
                    y3 = y2;
                }

                // A new path replaces any previous lead line and always has three points, matching
                // the three rows writeXML fills.
                leadLine = new GeneralPath();
                leadLine.moveTo((float) x1, (float) y1);
                leadLine.lineTo((float) x2, (float) y2);
                leadLine.lineTo((float) x3, (float) y3);

            }

        }
    }


    /**
     * Writes the Attr child first, then optional DrawImpl, DataLabel and Line children, all inside
     * one DataPoint element.
     */
    public void writeXML(XMLPrintWriter writer) {

        writer.startTAG(DataPoint.XML_TAG);
        writer.startTAG("Attr")
                .attr("valueIsNull", valueIsNull)
                .attr("index", getIndex())
                .attr("value", getValue())
                .attr("categoryName", getCategoryName())
                .attr("seriesName", getSeriesName())
                .attr("percent", getPercentValue());
        // seriesLabel is the only attribute skipped when blank; the others are always written.
        if (StringUtils.isNotBlank(seriesLabel)) {
            writer.attr("seriesLabel", seriesLabel);
        }
        writer.end();
        if (drawImpl != null) {
            writer.startTAG("DrawImpl");
            drawImpl.writeXML(writer);
            writer.end();
        }

        if (dataLabel != null) {
            writer.startTAG("DataLabel");
            dataLabel.writeXML(writer);
            writer.end();
        }

        if (leadLine != null) {
            // An identity transform returns the path's own coordinates unchanged.
            AffineTransform xf = new AffineTransform();
            PathIterator iterator = leadLine.getPathIterator(xf);
            // Rows are filled in path order, one per moveTo or lineTo; a path with fewer than
            // three points leaves the remaining rows at 0.
            double[][] pt = new double[3][2];
            int i = 0;
            while (!iterator.isDone()) {
                iterator.currentSegment(pt[i]);
                i++;
                iterator.next();
            }
            // The third point is written explicitly even when it equals the second, so readXML's
            // fallback is not needed on a round trip.
            writer.startTAG("Line")
                    .attr("x1", pt[0][0])
                    .attr("y1", pt[0][1])
                    .attr("x2", pt[1][0])
                    .attr("y2", pt[1][1])
                    .attr("x3", pt[2][0])
                    .attr("y3", pt[2][1])
                    .end();
        }
        writer.end();
    }

    /**
     * Adds this point's data fields to the superclass JSON; the drawing glyph and lead line are
     * not exported, and the label only when present.
     */
    public JSONObject toJSONObject() throws JSONException {
    	
        JSONObject jo = super.toJSONObject();
        
        jo.put("categoryIndex", this.categoryIndex);
        jo.put("categoryName", this.categoryName);
        jo.put("value", this.value);
        jo.put("valueIsNull", this.valueIsNull);
        jo.put("seriesName", this.seriesName);
        jo.put("percentValue", this.percentValue);
        jo.put("seriesLabel", this.seriesLabel);
        
        if(this.dataLabel != null){
        	jo.put("dataLabel", this.dataLabel.toJSONObject());	
        }
    	
        return jo;
    }
    
}
