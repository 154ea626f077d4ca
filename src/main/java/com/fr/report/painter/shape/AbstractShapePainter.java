/*
 * Fills a shape with the style's background and then outlines it in the style's font colour;
 * subclasses supply the shape through getShape. XML reading and writing do nothing, and clone is a
 * plain field copy.
 */
package com.fr.report.painter.shape;

import com.fr.base.Style;
import com.fr.base.background.Background;
import com.fr.base.core.GraphHelper;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * Base implementation of the ShapePainter interface.
 */
public abstract class AbstractShapePainter implements ShapePainter {

    public void paint(Graphics g, double width, double height, Style style) {
          Graphics2D g2d = (Graphics2D) g;
          // A null style falls back to the default, so the background and font lookups below
          // always have a style to read.
          if (style == null) {
              style = Style.DEFAULT_STYLE;
          }

          // Each size shrinks by one before building the shape, so width 50 and height 20 become
          // 49 and 19.
          Shape shape = getShape(width - 1d, height - 1d);
          Background background = style.getBackground();
          if (background != null) {
              background.paint(g2d, shape);
          }

          // The outline comes after the background fill so that it stays visible on top.
          g2d.setPaint(style.getFRFont().getForeground());
          GraphHelper.draw(g2d, shape);
    }

    /**
     * Clone
     * @return the clone.
     * @throws CloneNotSupportedException if cloning is not supported.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

	/* (non-Javadoc)
	 * @see com.fr.base.XMLable#readXML(org.w3c.dom.Element)
	 */
	public void readXML(Element element) {

	}

	/* (non-Javadoc)
	 * @see com.fr.base.XMLable#writeXML(java.io.PrintWriter)
	 */
	public void writeXML(PrintWriter writer) {

	}
}
