/*
 * Holds a grid's current selection as one of two kinds: cells, kept as an edit rectangle plus a
 * list of possibly separate rectangles, or floating elements, kept as a list of names. setType
 * keeps the two apart. Switching to FLOAT resets the edit rectangle and trims the cells to the
 * first rectangle, while switching to CELL empties the names.
 */
package com.fr.cell;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The grid selection.
 */
public class GridSelection implements Cloneable, Serializable {
    /**
     * Selection kinds returned by getType; a new selection starts as CELL.
     */
    public static final int CELL = 0;
    public static final int FLOAT = 1;

    private int type = CELL;

    private Rectangle editRectangle; //就是第一不连续那一块.
    private List cellRectangleList;  //所有不连续的区域.
    private List floatNameList;

    /**
     * Starts with a 1x1 rectangle at 0,0 both as the edit rectangle and as the only cell
     * rectangle, so the first- and last-rectangle getters work on a new selection.
     */
    public GridSelection() {
        editRectangle = new Rectangle(0, 0, 1, 1);
        cellRectangleList = new ArrayList();
        floatNameList = new ArrayList();
        cellRectangleList.add(new Rectangle(0, 0, 1, 1));
    }

    public int getType() {
        return type;
    }

    /**
     * Any value other than FLOAT takes the CELL branch and clears the float names.
     */
    public void setType(int type) {
        this.type = type;
        if (this.type == FLOAT) {
            setEditBounds(0, 0, 1, 1);
            clearCellRectangles();
        } else {
            clearAllFloatName();
        }
    }

    public Rectangle getEditRectangle() {
        return editRectangle;
    }

    public void setEditBounds(int x, int y, int width, int height) {
        editRectangle.setBounds(x, y, width, height);
    }

    /**
     * Leaves exactly one cell rectangle. The first existing Rectangle object is reused and given
     * new bounds, so code holding that reference sees them; a fresh one is made only when the list
     * is empty.
     */
    public void setOnlyCellBounds(int x, int y, int width, int height) {
        Rectangle rectangle = null;
        if (cellRectangleList.size() > 0) {
            rectangle = (Rectangle) cellRectangleList.get(0);
        } else {
            rectangle = new Rectangle();
        }
        cellRectangleList.clear();
        rectangle.setBounds(x, y, width, height);
        cellRectangleList.add(rectangle);
    }

    /**
     * Both this and the last-rectangle getter throw IndexOutOfBoundsException once
     * clearAllCellRectangles has emptied the list.
     */
    public Rectangle getFirstCellRectangle() {
        return (Rectangle) cellRectangleList.get(0);
    }

    public Rectangle getLastCellRectangle() {
        return (Rectangle) cellRectangleList.get(cellRectangleList.size() - 1);
    }

    /**
     * Rectangle.equals compares bounds, so a rectangle equal to r is removed and r is appended,
     * moving that area to the end where getLastCellRectangle finds it.
     */
    public void addCellRectangle(Rectangle r) {
        int pos = cellRectangleList.indexOf(r);

        if (pos != -1) {
            cellRectangleList.remove(pos);
        }
        cellRectangleList.add(r);
    }

    public int getCellRectangleCount() {
        return cellRectangleList.size();
    }

    public Rectangle getCellRectangle(int index) {
        return (Rectangle) cellRectangleList.get(index);
    }

    /**
     * Clear All CellRectangles Except First.
     */
    public void clearCellRectangles() {
        // Counts down to index 1, so the first rectangle is kept; an empty list is left as it is.
        for (int i = cellRectangleList.size() - 1; i > 0; i--) {
            cellRectangleList.remove(i);
        }
    }

    /**
     * Clear All CellRectangles.
     */
    public void clearAllCellRectangles() {
        for (int i = cellRectangleList.size() - 1; i >= 0; i--) {
            cellRectangleList.remove(i);
        }
    }

    /**
     * True when any rectangle in the list contains the point; false for an empty list.
     */
    public boolean containsCell(int x, int y) {
        for (int i = 0; i < cellRectangleList.size(); i++) {
            if (((Rectangle) cellRectangleList.get(i)).contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Add Float Name.
     * @param name the name
     */
    public void addFloatName(String name) {
        // Names are appended without a duplicate check.
        floatNameList.add(name);
    }

    /**
     * Get Float Name Count.
     * @return float name count
     */
    public int getFloatNameCount() {
        return floatNameList.size();
    }

    /**
     * Get Float Name.
     * @param index the selected index
     * @return the index of float name
     */
    public String getFloatName(int index) {
        return (String) floatNameList.get(index);
    }

    /**
     * Throws IndexOutOfBoundsException when no names are held.
     */
    public String getLastFloatName(){
        return getFloatName(getFloatNameCount() - 1);
    }
    
    /**
     * Remove Float Name.
     *
     * @param name The Float Name
     */
    public void removeFloatName(String name) {
        // Removes only the first equal name.
        floatNameList.remove(name);
    }

    /**
     * Remove all Float Name.
     */
    public void clearAllFloatName() {
        floatNameList.clear();
    }

    public boolean containFloatName(String name) {
        return floatNameList.contains(name);
    }

    /**
     * Override the Clone method.
     *
     * @return the new Clone object
     * @throws CloneNotSupportedException CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        // The clone gets its own edit rectangle, cell rectangles and float name list.
        GridSelection cloned = (GridSelection) super.clone();
        cloned.editRectangle = (Rectangle) editRectangle.clone();
        cloned.cellRectangleList = new ArrayList();
        for (int i = 0; i < cellRectangleList.size(); i++) {
            cloned.cellRectangleList.add(((Rectangle) cellRectangleList.get(i)).clone());
        }
        // A shallow copy of the names is enough because Strings are immutable.
        cloned.floatNameList = new ArrayList(floatNameList);
        return cloned;
    }

}
