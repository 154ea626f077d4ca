package com.fr.cell;

import java.awt.Color;
import java.awt.Graphics;

/**
 * The top-left corner where the row and column headers meet.
 */
public class GridCorner extends BaseGridComponent {
    private Color separatorLineColor = new Color(172, 168, 153);

    public GridCorner() {
        setOpaque(true);
        setFocusable(false);
    }

    public void paintComponent(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(separatorLineColor);
        g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
    }
}
