package com.fr.report.painter;

import com.fr.base.BaseUtils;
import com.fr.base.FRFont;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.GraphHelper;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 斜线表头: 文字按"|"分成几段, 从一个角画出斜线把格子分成同样多的区域, 每段文字放在一个区域里.
 * 反斜线时从左上角画线, 各段从右上的区域依次排到左下的区域;
 * 斜线时从左下角画线, 各段从右下的区域依次排到左上的区域.
 */
public class BiasTextPainter implements Painter {

    private String text = "";
    private boolean isBackSlash = true;

    public BiasTextPainter() {
    }

    public BiasTextPainter(String text) {
        this.text = text;
    }

    public void setIsBackSlash(boolean isBackSlash) {
        this.isBackSlash = isBackSlash;
    }

    /**
     * With n parts, the far edges (the right edge, then the bottom edge for a back slash) are cut
     * into n equal steps, each edge counting as one unit: 2 parts give the diagonal, 3 parts end
     * the lines at 2/3 of the right edge and 2/3 of the bottom edge. Each text is centred at 2/3 of
     * the way from the corner to the middle of its stretch of edge, the centroid for 2 parts.
     */
    public void paint(Graphics g, double width, double height, Style style) {
        Graphics2D g2d = (Graphics2D) g;
        if (style == null) {
            style = Style.DEFAULT_STYLE;
        }
        FRFont font = style.getFRFont();
        g2d.setFont(font);
        g2d.setPaint(font.getForeground());

        String[] parts = text.split("\\|");
        int n = parts.length;
        double cornerY = isBackSlash ? 0 : height;
        for (int i = 1; i < n; i++) {
            double[] p = edgePoint(2.0 * i / n, width, height);
            GraphHelper.drawLine(g2d, 0, cornerY, p[0], p[1]);
        }

        FontMetrics fm = g2d.getFontMetrics();
        for (int i = 0; i < n; i++) {
            double x = width / 2, y = height / 2;
            if (n > 1) {
                double[] p = edgePoint((2.0 * i + 1) / n, width, height);
                x = p[0] * 2 / 3;
                y = cornerY + (p[1] - cornerY) * 2 / 3;
            }
            GraphHelper.drawString(g2d, parts[i], x - fm.stringWidth(parts[i]) / 2.0,
                    y + (fm.getAscent() - fm.getDescent()) / 2.0);
        }
    }

    /**
     * The point at s (0 to 2) along the right edge and then the bottom edge, mirrored top to
     * bottom for a slash.
     */
    private double[] edgePoint(double s, double width, double height) {
        double x = s <= 1 ? width : width * (2 - s);
        double y = s <= 1 ? height * s : height;
        return new double[] {x, isBackSlash ? y : height - y};
    }

    public void readXML(Element element) {
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element && "BiasTextAttr".equals(child.getNodeName())) {
                String value;
                if ((value = BaseUtils.getAttrValue((Element) child, "text")) != null) {
                    text = value;
                }
                if ((value = BaseUtils.getAttrValue((Element) child, "isBackSlash")) != null) {
                    isBackSlash = Boolean.valueOf(value).booleanValue();
                }
            }
        }
    }

    public void writeXML(PrintWriter writer) {
        writer.println("<BiasTextAttr text=\"" + BaseXMLUtils.xmlAttrEncode(text)
                + "\" isBackSlash=\"" + isBackSlash + "\" />");
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
