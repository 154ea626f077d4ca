package com.fr.cell.core.layout;

import java.awt.BorderLayout;

/**
 * Makes the layouts the panes use.
 */
public class LayoutFactory {
    private LayoutFactory() {
    }

    public static BorderLayout createBorderLayout() {
        return new BorderLayout();
    }
}
