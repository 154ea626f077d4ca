package com.fr.cell.core;

import java.awt.Cursor;

/**
 * Constants of the grid GUI.
 */
public class GUIConstants {
    /**
     * The cursor over the cells of the grid when no drag or format brush is on.
     */
    public static final Cursor CellDefaultCursor = Cursor.getDefaultCursor();

    private GUIConstants() {
    }
}
