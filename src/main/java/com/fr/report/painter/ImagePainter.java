package com.fr.report.painter;

import com.fr.base.BaseUtils;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.ObjectXML;

import java.awt.Graphics;
import java.awt.Image;
import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 按布局画一张图片. 旧模板的单元格值; 读入后CellElement把布局转到样式里, 值只留图片.
 */
public class ImagePainter implements Painter {

    private Image image = null;
    // 图片布局, 见GraphHelper.paintImage, 默认居中
    private int layout = 1;

    public ImagePainter() {
    }

    public Image getImage() {
        return image;
    }

    public int getLayout() {
        return layout;
    }

    /**
     * The image keeps its own size except in the stretched layout, which fills the area.
     */
    public void paint(Graphics g, double width, double height, Style style) {
        GraphHelper.paintImage(g, (int) width, (int) height, image, style, layout, -1, -1);
    }

    /**
     * Reads the layout from an ImageLayout child and the image from an Image child.
     */
    public void readXML(Element element) {
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (!(child instanceof Element)) {
                continue;
            }
            if ("ImageLayout".equals(child.getNodeName())) {
                String value = BaseUtils.getAttrValue((Element) child, "layout");
                if (value != null) {
                    layout = Integer.parseInt(value);
                }
            } else if ("Image".equals(child.getNodeName())) {
                image = ObjectXML.readImage((Element) child);
            }
        }
    }

    public void writeXML(PrintWriter writer) {
        writer.println("<ImageLayout layout=\"" + layout + "\" />");
        ObjectXML.writeImage(writer, image);
    }

    /**
     * The copy shares the image, which is never changed in place.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
