package com.fr.cell.core;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * GUI helpers of the grid.
 */
public class GUICoreUtils {
    private GUICoreUtils() {
    }

    /**
     * Shows the popup at x, y of the invoker, moved left or up where it would leave the screen.
     */
    public static void showPopupMenu(JPopupMenu popup, Component invoker, int x, int y) {
        Dimension size = popup.getPreferredSize();
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Point p = new Point(x, y);
        SwingUtilities.convertPointToScreen(p, invoker);
        if (p.x + size.width > screen.width) {
            x -= p.x + size.width - screen.width;
        }
        if (p.y + size.height > screen.height) {
            y -= p.y + size.height - screen.height;
        }
        popup.show(invoker, x, y);
    }
}
