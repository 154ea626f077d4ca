/*
 * A radar chart axis that never shows a title and decides label visibility itself from the axis
 * position. The public setters for title and label visibility do nothing. Label visibility is set
 * through the superclass just before measuring or painting.
 */
package com.fr.chart.axis;

import com.fr.chart.Title;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.PrintWriter;
import java.util.List;

import org.w3c.dom.Element;

public class RadarAxis extends AbstractAxis {


    // 雷达轴不显示标题，setTitle()与setLabelVisible()均无效
    public RadarAxis() {
        // Sets a tick mark type of 0, where CategoryAxis and ValueAxis use 1.
        setTickMarkType(0);
    }


    /**
     * Always null, so any caller of getTitle on a radar axis must handle a missing title.
     */
    public Title getTitle() {
        return null;
    }

    public void setTitle(Title title) {

    }

    /**
     * Left empty so outside code can't change label visibility; getMaxSpace and paint set it
     * through super.setLabelVisible instead.
     */
    public void setLabelVisible(boolean visible) {

    }

    /**
     * Labels are turned on only for position 2 and off for every other position, and then the
     * superclass measures the space. The flag stays set after this call returns.
     */
    public double getMaxSpace(int position, List labels, boolean isHorizontal) {
        if (position == 2) {
            super.setLabelVisible(true);
        } else {
            super.setLabelVisible(false);
        }
        return super.getMaxSpace(position, labels, isHorizontal);
    }

    /**
     * Uses the same position rule as getMaxSpace before painting, so the label visibility used for
     * drawing matches the visibility used for measuring.
     */
    public void paint(Graphics2D g2d, Rectangle2D bounds, int position,
                      List labels, boolean isHorizontal) {
        if (position == 2) {
            super.setLabelVisible(true);
        } else {
            super.setLabelVisible(false);
        }
        super.paint(g2d, bounds, position, labels, isHorizontal);
    }


    /**
     * Read the contents.
     *
     * @param element, the XML element storing the content.
     */
    public void readXML(Element element) {
        super.readXML(element);
    }

    /**
     * Output XML code.
     *
     * @param writer The Write to which the XMl code will be output.
     */
    public void writeXML(PrintWriter writer) {
        writer.print("<Axis class=\"" + getClass().getName() + "\"");
        super.writeXML(writer);
        writer.println("</Axis>");
    }
}
