package com.fr.chart.core.glyph;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.Axis;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.math.Projection;
import com.fr.chart.shape3d.Cubic;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * 值轴,3Dglyph.
 */
public class ValueAxis3DGlyph extends ValueAxisGlyph {

    /**
     * Axis drawn on the front face of a 3D cubic. The projection comes from the cubic, so a cubic
     * must be set before projecting, drawing or laying out grid lines.
     */
    private static final long serialVersionUID = 2310913627486300743L;

    public static final String XML_TAG = "ValueAxis3DGlyph";

    private Cubic cubic;

    public ValueAxis3DGlyph() {
    }

    public ValueAxis3DGlyph(Axis axis) {
        super(axis);
    }

    public ValueAxis3DGlyph(Axis axis, Cubic cubic) {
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
        // Axis parts are drawn relative to the projected front-plane origin of the bounds.
        Graphics2D g2d = (Graphics2D) g;
        Point2D point = getProjection().projectee(getBounds().getX(), getBounds().getY(), 0);
        g2d.translate(point.getX(), point.getY());

        drawAxisGrid(g);
        drawAxisLine(g);
        drawAxisTitle(g);

        g2d.translate(-point.getX(), -point.getY());
        // The cubic is shared with the category axis glyph, which is drawn after this one and
        // paints it.
    }

    /**
     * Maps an axis value onto the front plane (z = 0).
     */
    protected Point2D getPoint2DForSelf(double value) {

        Point2D point = getPoint2D(value);
        return getProjection().projectee(point.getX(), point.getY(), 0);
    }

    /**
     * 背景网格
     *
     * @param value 坐标轴上的值
     * @return 背景纵线
     */
    protected Line2D[] getGridLine(double value) {

        Point2D point = getPoint2D(value);
        Point2D point1 = getProjection().projectee(point.getX(), point.getY(), 0);
        Point2D point2 = getProjection().projectee(point.getX(), point.getY(), -cubic.getDeep());
        Line2D.Double gridLine1 = new Line2D.Double(point1, point2);

        Point2D point3;
        Point2D point4;
        if (getAxis().getPosition() == 2) {
            point3 = getProjection().projectee(point.getX(), point.getY(), -cubic.getDeep());
            point4 = getProjection().projectee(point.getX() + getAxisGridLength(), point.getY(), -cubic.getDeep());
        } else if (getAxis().getPosition() == 4) {
            point3 = getProjection().projectee(point.getX() - getAxisGridLength(), point.getY(), -cubic.getDeep());
            point4 = getProjection().projectee(point.getX(), point.getY(), -cubic.getDeep());
        } else if (getAxis().getPosition() == 1) {
            point3 = getProjection().projectee(point.getX(), point.getY() + getAxisGridLength(), -cubic.getDeep());
            point4 = getProjection().projectee(point.getX(), point.getY(), -cubic.getDeep());
        } else {
            point3 = getProjection().projectee(point.getX(), point.getY() - getAxisGridLength(), -cubic.getDeep());
            point4 = getProjection().projectee(point.getX(), point.getY(), -cubic.getDeep());
        }
        Line2D.Double gridLine2 = new Line2D.Double(point3, point4);

        return new Line2D[]{gridLine1, gridLine2};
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

        if (cubic != null) {
            cubic.writeXML(writer);
        }
        writer.end();
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            // Only a child named "Cubic" is taken here; other children are left to the superclass.
            if (tagName.equals("Cubic")) {
                cubic = (Cubic) reader.readXMLObject(new Cubic());
            }
        }
    }

    public boolean equals(Object obj) {

        if (!(obj instanceof ValueAxis3DGlyph)) {
            return false;
        }

        ValueAxis3DGlyph dateAxis3D = (ValueAxis3DGlyph) obj;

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
        JSONObject jo = super.toJSONObject();
        if (cubic != null) {
            jo.put("cubic", cubic.toJSONObject());
        }
        return jo;
    }

    @Override
    public String getJSAxisType() {
        return "ValueAxis3DGlyph";
    }
}
