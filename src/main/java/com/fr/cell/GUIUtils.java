package com.fr.cell;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * Window helpers.
 */
public class GUIUtils {
    private GUIUtils() {
    }

    /**
     * Moves the window to the middle of the screen; a window larger than the screen goes to 0,0.
     */
    public static void centerWindow(Window window) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = window.getSize();
        window.setLocation(Math.max(0, (screen.width - size.width) / 2),
                Math.max(0, (screen.height - size.height) / 2));
    }
}
