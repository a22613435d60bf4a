package com.fr.chart.core.glyph;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.math.Projection;
import com.fr.chart.shape3d.Cubic;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * The work shared by the axis glyphs drawn on the front face of a 3D cubic
 * (CategoryAxis3DGlyph and ValueAxis3DGlyph): each keeps its own cubic and passes it,
 * or its projection, in.
 */
final class Axis3DGlyphHelper {

    private Axis3DGlyphHelper() {
    }

    /**
     * Draws grid, line and title of the axis relative to the projected front-plane origin of
     * its bounds, and undoes the translation afterwards.
     */
    static void drawAxis(AxisGlyph glyph, Projection projection, Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        Point2D point = projection.projectee(glyph.getBounds().getX(), glyph.getBounds().getY(), 0);
        g2d.translate(point.getX(), point.getY());

        glyph.drawAxisGrid(g);
        glyph.drawAxisLine(g);
        glyph.drawAxisTitle(g);

        g2d.translate(-point.getX(), -point.getY());
    }

    /**
     * Maps a point of the axis plane onto the front plane (z = 0).
     */
    static Point2D toFront(Projection projection, Point2D point) {
        return projection.projectee(point.getX(), point.getY(), 0);
    }

    /**
     * The grid line of an axis value: from the front plane to the back of the cubic, then along
     * the back plane by the grid length, on the side given by the axis position.
     */
    static Line2D[] getGridLine(AxisGlyph glyph, Projection projection, double deep, double value) {
        Point2D point = glyph.getPoint2D(value);
        Point2D point1 = projection.projectee(point.getX(), point.getY(), 0);
        Point2D point2 = projection.projectee(point.getX(), point.getY(), -deep);
        Line2D.Double gridLine1 = new Line2D.Double(point1, point2);

        Point2D point3;
        Point2D point4;
        if (glyph.getAxis().getPosition() == 2) {
            point3 = projection.projectee(point.getX(), point.getY(), -deep);
            point4 = projection.projectee(point.getX() + glyph.getAxisGridLength(), point.getY(), -deep);
        } else if (glyph.getAxis().getPosition() == 4) {
            point3 = projection.projectee(point.getX() - glyph.getAxisGridLength(), point.getY(), -deep);
            point4 = projection.projectee(point.getX(), point.getY(), -deep);
        } else if (glyph.getAxis().getPosition() == 1) {
            point3 = projection.projectee(point.getX(), point.getY() + glyph.getAxisGridLength(), -deep);
            point4 = projection.projectee(point.getX(), point.getY(), -deep);
        } else {
            point3 = projection.projectee(point.getX(), point.getY() - glyph.getAxisGridLength(), -deep);
            point4 = projection.projectee(point.getX(), point.getY(), -deep);
        }
        Line2D.Double gridLine2 = new Line2D.Double(point3, point4);

        return new Line2D[]{gridLine1, gridLine2};
    }

    /**
     * Writes the cubic, when there is one, after the superclass element.
     */
    static void writeCubic(XMLPrintWriter writer, Cubic cubic) {
        if (cubic != null) {
            cubic.writeXML(writer);
        }
    }

    /**
     * Returns the cubic read from a child named "Cubic", or the given one for any other node;
     * other children are left to the superclass.
     */
    static Cubic readCubic(XMLableReader reader, Cubic cubic) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            if (tagName.equals("Cubic")) {
                return (Cubic) reader.readXMLObject(new Cubic());
            }
        }
        return cubic;
    }

    /**
     * Adds the cubic, when there is one, to the superclass JSON.
     */
    static JSONObject putCubic(JSONObject jo, Cubic cubic) throws JSONException {
        if (cubic != null) {
            jo.put("cubic", cubic.toJSONObject());
        }
        return jo;
    }
}
