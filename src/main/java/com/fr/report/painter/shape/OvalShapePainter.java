package com.fr.report.painter.shape;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;

/**
 * 椭圆: 内切于绘制区域.
 */
public class OvalShapePainter extends AbstractShapePainter {

    public OvalShapePainter() {
    }

    public Shape getShape(double width, double height) {
        return new Ellipse2D.Double(0, 0, width, height);
    }
}
