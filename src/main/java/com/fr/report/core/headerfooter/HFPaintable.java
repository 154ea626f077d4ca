package com.fr.report.core.headerfooter;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;

/**
 * Paints one header/footer element with its top left corner at the paint location.
 */
public abstract class HFPaintable {
    private HFElement hfElement;
    private Point2D paintLocation = new Point2D.Double(0, 0);

    protected HFPaintable(HFElement hfElement) {
        this.hfElement = hfElement;
    }

    public HFElement getHFElement() {
        return hfElement;
    }

    protected Point2D getPaintLocation() {
        return paintLocation;
    }

    public void setPaintLocation(Point2D paintLocation) {
        this.paintLocation = paintLocation;
    }

    public abstract void paint(Graphics2D g2);
}
