package com.fr.report.painter.shape;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;

/**
 * An ellipse filling the box.
 */
public class OvalShapePainter extends ShapePainter {
    private static final long serialVersionUID = 1960581209337262046L;

    protected Shape createShape(int width, int height) {
        return new Ellipse2D.Double(0, 0, Math.max(width - 1, 0), Math.max(height - 1, 0));
    }
}
