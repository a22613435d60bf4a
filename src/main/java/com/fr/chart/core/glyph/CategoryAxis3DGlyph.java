package com.fr.chart.core.glyph;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.CategoryAxis;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.math.Projection;
import com.fr.chart.shape3d.Cubic;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * 分类轴,3Dglyph.
 */
public class CategoryAxis3DGlyph extends CategoryAxisGlyph {

    /**
     * Axis drawn on the front face of a 3D cubic. The projection comes from the cubic, so a cubic
     * must be set before projecting, drawing or laying out grid lines.
     */
    private static final long serialVersionUID = -1739428856312046712L;

    public static final String XML_TAG = "CategoryAxis3DGlyph";

    private Cubic cubic;

    public CategoryAxis3DGlyph() {
    }

    public CategoryAxis3DGlyph(CategoryAxis axis) {
        super(axis);
    }

    public CategoryAxis3DGlyph(CategoryAxis axis, Cubic cubic) {
        super(axis);
        setCubic(cubic);
    }

    /**
     * 画出坐标轴
     * 坐标轴分别有主次坐标轴的标识的小线段，大的分类坐标轴的标识信息
     *
     * @param g 图形
     */
    public void draw(Graphics g) {
        // Axis parts are drawn relative to the projected front-plane origin of the bounds. The
        // translation is undone before the cubic is drawn, so the cubic uses untranslated
        // coordinates and is painted over the axis.
        Axis3DGlyphHelper.drawAxis(this, getProjection(), g);

        if (cubic != null) {
            cubic.draw((Graphics2D) g);
        }
    }

    /**
     * Maps an axis value onto the front plane (z = 0).
     */
    protected Point2D getPoint2DForSelf(double value) {
        return Axis3DGlyphHelper.toFront(getProjection(), getPoint2D(value));
    }

    /**
     * 背景网格
     *
     * @param value 坐标轴上的值
     * @return 背景纵线
     */
    protected Line2D[] getGridLine(double value) {
        return Axis3DGlyphHelper.getGridLine(this, getProjection(), cubic.getDeep(), value);
    }

    public void setCubic(Cubic cube) {
        this.cubic = cube;
    }

    public Cubic getCubic() {
        return this.cubic;
    }

    public Projection getProjection() {
        return cubic.getProjection();
    }

    public void setProjection(Projection projection) {
        this.cubic.setProjection(projection);
    }

    public void writeXML(XMLPrintWriter writer) {
        // The superclass element is nested inside this one, and the cubic follows it when present.
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        Axis3DGlyphHelper.writeCubic(writer, cubic);
        writer.end();
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        cubic = Axis3DGlyphHelper.readCubic(reader, cubic);
    }

    public boolean equals(Object obj) {

        if (!(obj instanceof CategoryAxis3DGlyph)) {
            return false;
        }

        CategoryAxis3DGlyph dateAxis3D = (CategoryAxis3DGlyph) obj;

        if (!super.equals(dateAxis3D)) {
            return false;
        }

        if (!Equals.equals(dateAxis3D.getCubic(), this.getCubic())) {
            return false;
        }

        return true;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        return Axis3DGlyphHelper.putCubic(super.toJSONObject(), cubic);
    }

    @Override
    public String getJSAxisType() {
        return "CategoryAxis3DGlyph";
    }
}
