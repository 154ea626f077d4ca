package com.fr.report.painter.shape;

import com.fr.base.BaseUtils;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 直线: 绘制区域的一条对角线.
 */
public class LineShapePainter extends AbstractShapePainter {

    // true: 从左下到右上("/"), false: 从左上到右下("\")
    private boolean positiveArrow = false;

    public LineShapePainter() {
    }

    public boolean isPositiveArrow() {
        return positiveArrow;
    }

    public Shape getShape(double width, double height) {
        if (positiveArrow) {
            return new Line2D.Double(0, height, width, 0);
        }
        return new Line2D.Double(0, 0, width, height);
    }

    /**
     * Reads the direction from a LineShapeAttr child; without one the line keeps its direction.
     */
    public void readXML(Element element) {
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element && "LineShapeAttr".equals(child.getNodeName())) {
                String value = BaseUtils.getAttrValue((Element) child, "positiveArrow");
                if (value != null) {
                    positiveArrow = Boolean.valueOf(value).booleanValue();
                }
            }
        }
    }

    public void writeXML(PrintWriter writer) {
        writer.println("<LineShapeAttr positiveArrow=\"" + positiveArrow + "\" />");
    }
}
