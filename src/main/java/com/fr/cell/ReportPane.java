/*
 * Hosts a report grid with row and column headers, a corner piece and two scroll bars, all laid
 * out by RGridLayout, and holds the current Report model and a GridSelection that the editing
 * commands act on. Copy, cut, paste, format brush, clear, merge and unmerge read the selection,
 * change the Report in place, and may move the selection to the area they touched. The key
 * bindings call undoRecord after the changing commands; it snapshots a cloned report and selection
 * and pairs the snapshot with the previous one as an undoable edit. Selection and data change
 * listeners sit in two EventListenerLists and are notified by the fire methods, with
 * fireReportDataChanged recalculating the report before it notifies. A report must be set through
 * setReport before the editing methods run, since they read it without a null check.
 */
package com.fr.cell;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.Style;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.cell.clipboard.CellElementsClip;
import com.fr.cell.clipboard.ElementsTransferable;
import com.fr.cell.clipboard.FloatElementsClip;
import com.fr.cell.core.DynamicScrollBar;
import com.fr.cell.core.GUIConstants;
import com.fr.cell.core.GridUtils;
import com.fr.cell.core.RGridLayout;
import com.fr.cell.event.GridSelectionChangeEvent;
import com.fr.cell.event.GridSelectionChangeListener;
import com.fr.cell.event.ReportDataChangeEvent;
import com.fr.cell.event.ReportDataChangeListener;
import com.fr.cell.undo.ReportState;
import com.fr.cell.undo.ReportStateEdit;
import com.fr.cell.undo.ReportUndoManager;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.Report;
import com.fr.report.WorkBook;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.SheetUtils;
import com.fr.util.Utils;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.undo.UndoManager;

/**
 * 报表编辑面板
 *
 */
public class ReportPane extends JComponent {

    /**
     * Stays null until setReport is called. Most editing methods read its GUI attributes straight
     * away, so a report has to be set first.
     */
    private Report _curReport = null;
    /**
     * The live selection that paste, brushFormat, merge, unmerge and innerClear read and change in
     * place. setGridSelection replaces it by reference.
     */
    private GridSelection gridSelelction = new GridSelection();

    /**
     * Codes handed to innerClear to choose between removing the elements, resetting their style,
     * or resetting their value.
     */
    private static final int Clear_All = 0;
    private static final int Clear_Formats = 1;
    private static final int Clear_Contents = 2;

    /**
     * Created lazily by getUndoManager, so the edit limit is applied only when the first
     * undo-related call happens.
     */
    private UndoManager     undoMananger;
    /**
     * The snapshot recorded last. undoRecord uses it as the "before" state of the next edit. It is
     * null until the first undoRecord call or an explicit setCurrentReportState.
     */
    private ReportState     currentReportState;
    /**
     * Checked by undoRecord. When false, no snapshots are taken and no edits reach the undo
     * manager.
     */
    private boolean         supportUndo                      = true;
    /**
     * Passed into every ReportState built by createReportState.
     */
    private boolean         undoCacheable                    = false;
    /**
     * Decides whether fireReportDataChanged runs SheetUtils.calculateReportDefaultParent after
     * recalculating.
     */
    private boolean         supportDefaultParentCalculate    = true;

    /**
     * initComponents creates only the child components that are still null at that point. Only the
     * grid can be supplied through the constructor.
     */
    protected Grid           grid;
    protected GridRow        gridRow;
    protected GridColumn     gridColumn;
    protected GridCorner     gridCorner;
    /**
     * Assigned as DynamicScrollBar instances in initComponents. The setters below change only
     * these fields and do not swap the components already added to the layout.
     */
    protected JScrollBar     verScrollBar;
    protected JScrollBar     horScrollBar;

    /**
     * Each list stores pairs of listener class and listener, which the fire methods walk two
     * entries at a time.
     */
    private EventListenerList reportDataChangeListenerList = new EventListenerList();
    private EventListenerList gridSelectionChangeListenerList         = new EventListenerList();

    /**
     * Created on the first notification that finds a matching listener and then reused for every
     * later one. Being transient, they are not part of serialized state.
     */
    private transient GridSelectionChangeEvent gridSelectionChangeEvent    = null;
    private transient ReportDataChangeEvent reportDataChangeEvent          = null;

    /**
     * Count of frozen rows and columns. ensureColumnRowVisible subtracts them when it converts a
     * cell index into a scroll bar value.
     */
    private int              frozenRow         = 0;
    private int              frozenColumn      = 0;

    /**
     * Set by callers entering format brush mode. brushFormat turns it off after applying styles.
     */
    private boolean          isFormatBrush;

    /**
     * Zoom factor, where 1.0 is 100% and 2.0 is 200%.
     */
    private double          scale                            = 1.0d;
    private boolean         columnHeaderVisible              = true;
    private boolean         rowHeaderVisible                 = true;
    private boolean         verticalScrollBarVisible         = true;
    private boolean         horizontalScrollBarVisible       = true;
    private boolean         showHiddenCellElement            = true;
    /**
     * When false, ensureColumnRowVisible caps its visible limit at the report's row or column
     * count instead of the scrolled extent.
     */
    private boolean         rowEndless                       = true;
    private boolean         columnEndless                    = true;

    Rectangle2D.Double  tmpRectangle2D                  = new Rectangle2D.Double(0, 0, 0, 0);
    Rectangle2D.Double  tmpRectangle2D_2                = new Rectangle2D.Double(0, 0, 0, 0);
    Rectangle2D.Double  tmpRectangle2D_3                = new Rectangle2D.Double(0, 0, 0, 0);

    Rectangle2D.Double  []  tmpRectangle2Ds             = {new Rectangle2D.Double(GridUtils.InValidDouble, 0, 0, 0),
                                                            new Rectangle2D.Double(GridUtils.InValidDouble, 0, 0, 0),
                                                            new Rectangle2D.Double(GridUtils.InValidDouble, 0, 0, 0),
                                                            new Rectangle2D.Double(GridUtils.InValidDouble, 0, 0, 0),
                                                            new Rectangle2D.Double(GridUtils.InValidDouble, 0, 0, 0),
                                                            new Rectangle2D.Double(GridUtils.InValidDouble, 0, 0, 0),
                                                            new Rectangle2D.Double(GridUtils.InValidDouble, 0, 0, 0),
                                                            new Rectangle2D.Double(GridUtils.InValidDouble, 0, 0, 0)};

    Rectangle2D.Double  [] tmpRectangle2D2s             = {new Rectangle2D.Double(GridUtils.InValidDouble, 0, 0, 0),
                                                            new Rectangle2D.Double(GridUtils.InValidDouble, 0, 0, 0),
                                                            new Rectangle2D.Double(GridUtils.InValidDouble, 0, 0, 0),
                                                            new Rectangle2D.Double(GridUtils.InValidDouble, 0, 0, 0),
                                                            new Rectangle2D.Double(GridUtils.InValidDouble, 0, 0, 0),
                                                            new Rectangle2D.Double(GridUtils.InValidDouble, 0, 0, 0),
                                                            new Rectangle2D.Double(GridUtils.InValidDouble, 0, 0, 0),
                                                            new Rectangle2D.Double(GridUtils.InValidDouble, 0, 0, 0)};

    Line2D tmpLine2D                                    = new Line2D.Double(0,0,0,0);


    /**
     * ReportPane默认构造函数
     */
    public ReportPane() {
        // Passes null so that initComponents builds a default Grid.
        this(null);
    }


    /**
     * ReportPane带有Grid的构造函数
     * @param grid 编辑面板，如果为null，函数内部会new一个Grid
     */
    public ReportPane(Grid grid) {
        // Stored before initComponents runs, so a grid supplied by the caller is kept and only the
        // missing parts are created.
        this.grid = grid;

        // Enabling the mask delivers wheel events to processMouseWheelEvent even when no
        // MouseWheelListener is registered.
        enableEvents(AWTEvent.MOUSE_WHEEL_EVENT_MASK);

        // initComponents is overridable and runs inside the constructor. A subclass override
        // therefore runs before that subclass's own field initializers.
        initComponents();

        // With traversal keys disabled, Tab and Shift+Tab are not used to move focus away, so they
        // reach the component's key handling.
        setFocusTraversalKeysEnabled(false);
    }


    /**
     * 初始化所有子组件，可以在子类override
     */
    protected void initComponents() {

        // RGridLayout places each child by the string given as the first argument to the add calls
        // below.
        setLayout(new RGridLayout());

        // Each part is created only if null, so an overriding initComponents can assign its own
        // parts and then call this one.
        if (grid == null)
            grid = new Grid();

        if (gridColumn == null)
            gridColumn = new GridColumn();

        if (gridRow == null)
            gridRow = new GridRow();

        if (gridCorner == null)
            gridCorner = new GridCorner();

        // Every child gets a back reference to this pane, which is how the grid and headers reach
        // the report and the selection.
        grid.setReportPane(this);
        gridColumn.setReportPane(this);
        gridRow.setReportPane(this);
        gridCorner.setReportPane(this);

        verScrollBar = new DynamicScrollBar(JScrollBar.VERTICAL, this);
        horScrollBar = new DynamicScrollBar(JScrollBar.HORIZONTAL, this);

        // Container.add(String, Component) hands the name to the layout manager as the constraint,
        // so these names must match what RGridLayout expects.
        add("GridCorner", gridCorner);
        add("GridColumn", gridColumn);
        add("GridRow", gridRow);
        add("Grid", grid);
        add("VerScrollBar", verScrollBar);
        add("HorScrollBar", horScrollBar);

        // Bound after the children exist, because the bindings act while a descendant such as the
        // grid has focus.
        initInputActionMap();

        // ReportPane的最小化尺寸应该为0
        setMinimumSize(new Dimension(0,0));
    }

    /**
     * 获得报表模型对象
     * @return 报表对象
     */
    public Report getReport() {
        // Null until setReport has been called.
        return _curReport;
    }


    /**
     * 设置报表模型对象
     * @param report 报表对象
     */
    public void setReport(Report report) {
        // The previous report is kept only for the property change event below.
        Report old = _curReport;
        this._curReport = report;
        // Clears the grid's child components so that nothing created for the old report remains on
        // screen.
        if (grid != null)
            grid.removeAll();

        getGrid().setDrawingFloatElement(null);
        // Resets the selection to the cell at column 0, row 0, so the selection never points past
        // the bounds of the new report.
        GridUtils.doSelectCell(this,0,0);

        // JComponent fires no event when old and new are equal non-null values, so setting the
        // same report again notifies no one.
        firePropertyChange( "report", old, _curReport );
        this.validate();
        // This class overrides requestFocus to pass focus to the grid.
        requestFocus();

    }


    /**
     * 获得格子面板
     * @return 格子面板
     */
    public Grid getGrid() {
        return grid;
    }


    /**
     * 获得列头
     * @return 列头
     */
    public GridColumn getGridColumn() {
        return gridColumn;
    }


    /**
     * 获得行头
     * @return 行头
     */
    public GridRow getGridRow() {
        return gridRow;
    }


    /**
     * 获得角头
     * @return 角头
     */
    public GridCorner getGridCorner() {
        return gridCorner;
    }


    /**
     * 获得是否支持Undo
     * @return true为支持
     */
    public boolean getSupportUndo() {
        return supportUndo;
    }


    /**
     * 获得垂直ScrollBar
     * @return JScrollBar对象
     */
    public JScrollBar getVerticalScrollBar() {
        return verScrollBar;
    }


    /**
     * 设置垂直ScrollBar
     * @param verScrollBar Grid垂直ScrollBar
     */
    public void setVerticalScrollBar(JScrollBar verScrollBar) {
        this.verScrollBar = verScrollBar;
    }


    /**
     * 获得水平ScrollBar
     * @return JScrollBar对象
     */
    public JScrollBar getHorizontalScrollBar() {
        return horScrollBar;
    }


    /**
     * 设置水平ScrollBar
     * @param horScrollBar Grid水平ScrollBar
     */
    public void setHorizontalScrollBar(JScrollBar horScrollBar) {
        this.horScrollBar = horScrollBar;
    }


    /**
     * 获得模型对象的选择对象
     * @return 选择对象
     */
    public GridSelection getGridSelection() {
        // Returns the live object. Changing it changes the pane's selection directly, without
        // firing any event.
        return gridSelelction;
    }


    /**
     * 设置模型对象的选择对象，为null时不做修改
     * @param gridSelelction 选择对象
     */
    public void setGridSelection(GridSelection gridSelelction) {

        // A null argument is ignored. Any other value becomes the selection by reference, with no
        // copy and no event.
        if (gridSelelction == null) return;

        if ( !ComparatorUtils.equals(this.gridSelelction, gridSelelction)) {
            this.gridSelelction = gridSelelction;
        }

        this.gridSelelction = gridSelelction;
    }


    /**
     * 判断Grid是否支持undo redo，该属性可以在子类override该方法控制
     * @return true为支持，false为不支持
     */
    public boolean isSupportUndo() {
        // Reads the same flag as getSupportUndo. Subclasses may override this one.
        return supportUndo;
    }


    /**
     * 设置Grid是否支持undo redo
     * @param supportUndo true为支持，false为不支持
     */
    public void setSupportUndo(boolean supportUndo) {
        this.supportUndo = supportUndo;
    }

    /**
     * 判断Grid计算CellElement时，是否计算默认父单元格
     * @return BOOL 默认true
     */
    public boolean isSupportDefaultParentCalculate(){
        return supportDefaultParentCalculate;
    }

    /**
     * 设置Grid是否计算默认父单元格
     * @param isSupport BOOL
     */
    public void setSupportDefaultParentCalculate(boolean isSupport){
        supportDefaultParentCalculate = isSupport;
    }

    /**
     * 判断undo是否存贮cellelement
     * @return true为存贮，false为不存贮
     */
    public boolean isUndoCacheable() {
        return undoCacheable;
    }


    /**
     * 设置undo是否存贮cellelement
     * @param cacheable true为存贮，false为不存贮
     */
    public void setUndoCacheable(boolean cacheable) {
        this.undoCacheable = cacheable;
    }


    /**
     * 设置当前的模型的数据状态
     * @param reportState 模型状态
     */
    public void setCurrentReportState(ReportState reportState) {
        // The state given here becomes the "before" side of the next undoRecord edit. Set it after
        // loading a report so the first undo returns to that point.
        this.currentReportState = reportState;
    }


    /**
     * 剪切所有选择的单元格
     * @return true为成功, false为修改失败
     */
    public boolean cut() {
        // On a report that is not editable, nothing is copied or removed.
        if(!getReport().getReportGUIAttr().isEditable()){
            return false;
        }
        // Copying first puts the removed content on the clipboard. The result is innerClear's,
        // which is false when the selection holds nothing that can be removed.
        copy();
        return innerClear(Clear_All);
    }


    /**
     * 拷贝所有选择的单元格到剪贴板
     */
    public void copy() {
        // Builds a transferable from the current selection and puts it on the clipboard. Cell
        // selections also get a tab and newline text form.
        GridSelection gridSelection = getGridSelection();

        // A cell selection made of more than one rectangle is not copied; a message is shown and
        // the clipboard keeps its old content.
        if (gridSelection.getType() == GridSelection.CELL &&
            gridSelection.getCellRectangleCount() > 1 ) {
                JOptionPane.showMessageDialog(this, Inter.getLocText(""));
                return;
        }

        // 取得选中内容的Transferable信息
        ElementsTransferable trans = GridUtils.caculateElementsTransferable(this);

        // Only a CellElementsClip gets the extra text form. Float clips are put on the clipboard
        // with their element data alone.
        Object obj = trans.getFirstObject();
        // 对于cell的选择，产生一个普通的String到Tansferable中
        if (obj != null && obj instanceof CellElementsClip) {
            CellElementsClip cellElements = (CellElementsClip) obj;
            // The text loop compares each element's row with the previous element's row. It
            // depends on this sort keeping each row's elements together, with rows in ascending
            // order.
            cellElements.sortElementList();

            StringBuffer cellBuffer = new StringBuffer();
            // Holds the row of the text line currently being written. The value -1 means no
            // element has been seen yet.
            int start = -1;
            int count = cellElements.getCellElementCount();
            for (int i = 0; i < count; i++) {
                CellElement cellElement = cellElements.getCellElement(i);

                    if( start == -1 ){
                        start = cellElement.getRow();
                    }

                    // One newline is added for each row passed, so empty rows keep blank lines.
                    // Going from row 2 to row 5 appends three newlines.
                    if( start < cellElement.getRow() ){
                        for(int j = start;j < cellElement.getRow();j ++){
                           cellBuffer.append('\n');
                        }
                        start = cellElement.getRow();
                    }

                    // A tab is written only between neighbours on the same row, and empty columns
                    // are not padded. Elements at columns 0 and 3 of one row become "a", a tab,
                    // then "b".
                    if( i > 0 && cellElements.getCellElement(i - 1).getRow() == cellElement.getRow() ){
                        cellBuffer.append('\t');
                    }
                    cellBuffer.append(cellElement.getValue());
                }
            // Adds the text as one more flavor on the same transferable, so plain text targets can
            // receive the cells.
            trans.addObject(cellBuffer.toString());
        }

        // The transferable is also registered as its own clipboard owner.
        FRCoreContext.getClipboard(getGrid()).setContents(trans, trans);
    }


    /**
     * 格式刷
     */
     public void formatBrush() {

        // Formatting is only copied here. brushFormat later applies the copied styles to a target.
        if(!getReport().getReportGUIAttr().isEditable()){
            return;
        }

        copy();

     }


    /**
     * 从剪贴板粘贴到单元格中
     */
    public boolean paste() {
        // Uses the grid's editable flag, unlike cut, copy and the clear methods, which check the
        // report's GUI attributes.
        if (!isEditable()) return false;

        Report report = getReport();
        Transferable trans = FRCoreContext.getClipboard(getGrid()).getContents(this);
        if (trans == null)
            return false;

        GridSelection gridSelection = getGridSelection();
        try {
            Object contents = null;
            try {
                // The element flavors are tried first. Any exception falls back to the plain
                // string flavor, which can throw as well and is then caught by the outer handler.
                contents = ElementsTransferable.getElementNotStringTransderData(trans);
            } catch(Exception e) {
                contents = trans.getTransferData(DataFlavor.stringFlavor);
            }


            // Float elements are pasted only when the selection is in cell mode. Float clips in
            // float mode fall through to the generic branch below.
            if (contents instanceof FloatElementsClip &&
                gridSelection.getType() == GridSelection.CELL) {

                    // The clip is cloned so the clipboard content can be pasted again without
                    // sharing element instances with the report.
                    FloatElementsClip fe = (FloatElementsClip) ((FloatElementsClip) contents).clone();
                    Rectangle rect = gridSelection.getEditRectangle();

                    FloatElement fEle;

                    for (int i = 0; i < fe.getFloatElementCount(); i++) {
                        fEle = fe.getFloatElement(i);

                        // Clip positions are relative to the edit rectangle. A float at column 1,
                        // row 0 pasted with the edit area at column 3, row 4 lands at column 4,
                        // row 4.
                        if (rect != null) {
                            fEle.setColumn(rect.x + fEle.getColumn());
                            fEle.setRow(rect.y + fEle.getRow());
                        }

                        // Shifts the float 5 down and 5 right until no existing float has the same
                        // cell, distances and size, so repeated pastes cascade instead of
                        // stacking.
                        while (isContainSameBoundFloatElement(getReport(), fEle)) {
                            fEle.setTopDistance(fEle.getTopDistance() + 5);
                            fEle.setLeftDistance(fEle.getLeftDistance() + 5);
                        }


                        gridSelection.addFloatName(fEle.getName());
                        report.addFloatElement(fEle);
                    }

                    // The float selection goes with the float names added above. Pasting floats
                    // switches the selection into it.
                    gridSelection.setType(GridSelection.FLOAT);

                    return true;
            }

            // Kept so the edit bounds can be reset at the end, after the selection has been
            // rebuilt.
            Rectangle rect = gridSelection.getEditRectangle();

            // Collects every area written, and these areas become the new selection after the
            // paste.
            List list = new ArrayList();

            if (contents instanceof CellElementsClip &&
                gridSelection.getType() == GridSelection.CELL) {

                    // The whole clip is pasted at the top left corner of each selected rectangle,
                    // at the clip's own span, whatever the size of the rectangle.
                    CellElementsClip ce = (CellElementsClip) contents;
                    Rectangle cellRect = null;

                    for (int i = 0, size = gridSelection.getCellRectangleCount(); i < size; i++) {
                        cellRect = gridSelection.getCellRectangle(i);

                        int rectColumn = cellRect.x;
                        int rectRow = cellRect.y;
                        int width = ce.getColumnSpan();
                        int height = ce.getRowSpan();

                        // Every target cell is checked before anything is written into this
                        // rectangle. A single uneditable cell aborts with a message, and
                        // rectangles pasted earlier in the loop stay pasted.
                        for (int j = rectColumn; j < rectColumn + width; j++)
                            for (int k = rectRow; k < rectRow + height; k++)
                                if (!ReportUtils.isEditableCellElement(report, report.getCellElement(j, k))) {
                                    JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this),
                                                                  Inter.getLocText("Utils-Can't_paste_to_uneditable_area") + ".",Inter.getLocText("Error"),JOptionPane.ERROR_MESSAGE);
                                    return false;
                                }

                        // Existing elements that overlap the target area are removed first, so the
                        // clip fully replaces what was there.
                        Iterator iterator = report.intersect(rectColumn, rectRow, width, height);
                        while (iterator.hasNext()) {
                            report.removeCellElement((CellElement) iterator.next());
                        }

                        for (int j = 0, c_size = ce.getCellElementCount(); j < c_size; j++) {
                            // Each element is cloned again, so the clip stays reusable.
                            // deriveCellElement moves it by the rectangle's offset.
                            CellElement cellElement = (CellElement) ce.getCellElement(j).clone();
                            report.addCellElement(cellElement.deriveCellElement(rectColumn + cellElement.getColumn(),
                                    rectRow + cellElement.getRow()), false);
                        }

                        list.add(new Rectangle(rectColumn, rectRow, width, height));
                    }
            } else if (contents instanceof String) {

                // Text is pasted as a grid, with newlines separating rows and tabs separating
                // cells, starting at each selected rectangle's top left corner.
                for (int i = 0, size = gridSelection.getCellRectangleCount(); i < size; i++) {
                    Rectangle cellRect = gridSelection.getCellRectangle(i);

                    int rectColumn = cellRect.x;
                    int rectRow = cellRect.y;

                    // Width starts at MIN_VALUE so that the max below picks the longest row. For
                    // "a", tab, "b", newline, "c" the height is 2 and the width is 2.
                    int width = Integer.MIN_VALUE;
                    int height = 0;

                    Object cellValue;

                    String[] rowStrings = Utils.splitString((String) contents, '\n');
                    height = rowStrings.length;

                    for (int j = 0; j < rowStrings.length; j++) {
                        String[] strings = Utils.splitString(rowStrings[j], '\t');
                        width = Math.max(width, strings.length);

                        for (int k = 0; k < strings.length; k++) {
                            CellElement cellElement = report.getCellElement(rectColumn + k,
                                    rectRow + j);
                            // This first pass only validates the cells, so a single uneditable
                            // cell stops the paste into this rectangle before any value is
                            // written.
                            if (!ReportUtils.isEditableCellElement(report, cellElement)) {
                                JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this),
                                                              Inter.getLocText("Utils-Can't_paste_to_uneditable_area") + ".",Inter.getLocText("Error"),JOptionPane.ERROR_MESSAGE);
                                return false;
                            }
                        }

                    }

                    rowStrings = Utils.splitString((String) contents, '\n');

                    for (int j = 0; j < rowStrings.length; j++) {
                        String[] strings = Utils.splitString(rowStrings[j], '\t');

                        for (int k = 0; k < strings.length; k++) {
                            String value = strings[k];

                            // Values starting with "=" become formulas. Other values are parsed as
                            // numbers, then parsed again with commas removed ("1,234.5" becomes
                            // 1234.5), and kept as text when both parses fail ("12ab").
                            if (value.startsWith("="))
                                cellValue = new Formula(value);
                            else
                                try {
                                    cellValue = Double.valueOf(strings[k]);
                                } catch (NumberFormatException e) {
                                    String noComma = Utils.replaceAllString(strings[k], ",", "");
                                    try {
                                        cellValue = Double.valueOf(noComma);
                                    } catch (NumberFormatException e1) {
                                        cellValue = strings[k];
                                    }
                                }

                            report.setCellValue(rectColumn + k,
                                                rectRow + j,
                                                cellValue);
                        }
                    }

                     // The recorded area uses the widest row, so a ragged paste is still selected
                     // as a full rectangle.
                     list.add(new Rectangle(rectColumn, rectRow, width, height));
                }

            } else {
                // Any other content, including float clips pasted in float mode, is set as the
                // value of the top left cell of each selected rectangle.
                for (int i = 0, size = gridSelection.getCellRectangleCount(); i < size; i++) {
                    Rectangle cellRect = gridSelection.getCellRectangle(i);

                    int rectColumn = cellRect.x;
                    int rectRow = cellRect.y;

                    //报表中不存在该对象，则新实例一个对象，并赋值
                    CellElement cellElement = report.getCellElement(rectColumn, rectRow);

                    if (!ReportUtils.isEditableCellElement(report, cellElement)) {
                        JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this),
                                                      Inter.getLocText("Utils-Can't_paste_to_uneditable_area") + ".",Inter.getLocText("Error"),JOptionPane.ERROR_MESSAGE);
                        return false;
                    }

                    // A missing cell is created with the content as its value. An existing cell
                    // keeps its style and only has its value replaced.
                    if (cellElement == null) {
                        cellElement = new CellElement(rectColumn, rectRow, contents);
                        report.addCellElement(cellElement, false);
                    } else {
                        cellElement.setValue(contents);
                    }

                    gridSelection.addCellRectangle(new Rectangle(rectColumn, rectRow, 1, 1));
                }
            }

            // When areas were pasted, the selection is emptied and refilled with exactly those
            // areas, so a clip larger than the selected cell ends up fully selected.
            gridSelection.clearCellRectangles();

            if (list.size() > 0)
                gridSelection.clearAllCellRectangles();

            for (int i = 0; i < list.size(); i++) {
                gridSelection.addCellRectangle((Rectangle) list.get(i));
            }

            // The edit bounds snap to the element at the old edit corner, taking on its span if it
            // is merged, and otherwise fall back to a single cell.
            CellElement cellEle = report.getCellElement(rect.x, rect.y);
            if (cellEle != null) {
                gridSelection.setEditBounds(cellEle.getColumn(), cellEle.getRow(),
                                            cellEle.getColumnSpan(), cellEle.getRowSpan());
            } else {
                gridSelection.setEditBounds(rect.x, rect.y, 1, 1);
            }

            return true;

        } catch (Exception e) {
            // Any failure during the paste is logged and reported as false. Changes made before
            // the failure are not undone.
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
        return false;
    }

    /**
     * 格式刷粘贴
     */
    public boolean brushFormat() {
        // Applies only the styles and merges of the clipboard cells, never their values, to the
        // selected area. The clipboard is normally filled earlier by formatBrush.
        if (!isEditable()) return false;

        Report report = getReport();
        Transferable trans = FRCoreContext.getClipboard(getGrid()).getContents(this);
        if (trans == null)
            return false;

        GridSelection gridSelection = getGridSelection();
        try {
            Object contents = null;
            try {
                contents = ElementsTransferable.getElementNotStringTransderData(trans);
            } catch(Exception e) {
                contents = trans.getTransferData(DataFlavor.stringFlavor);
            }


            // 单元格选择下的浮动元素不刷格式
            if (!(contents instanceof FloatElementsClip) ||
                gridSelection.getType() != GridSelection.CELL) {

            // Read before the loops, because a single cell target replaces the selection's
            // rectangles below.
            Rectangle rect = gridSelection.getEditRectangle();

            List list = new ArrayList();

            if (contents instanceof CellElementsClip &&
                gridSelection.getType() == GridSelection.CELL) {

                    CellElementsClip ce = (CellElementsClip) contents;
                    Rectangle cellRect = null;

                    // Each selected rectangle is formatted independently, as a single cell target
                    // or as an area target.
                    for (int i = 0; i < gridSelection.getCellRectangleCount(); i++) {
                        cellRect = gridSelection.getCellRectangle(i);

                        int rectColumn = cellRect.x;
                        int rectRow = cellRect.y;

                        int times_x = 0;
                        int times_y = 0;

                        // A single selected cell is widened to the clip's full span. An area
                        // target is instead filled by tiling the clip.
                        if (((int) cellRect.getWidth()) == 1 &&
                            ((int) cellRect.getHeight()) == 1) {

                            // The selection is replaced by the clip sized area so that unMergeCell
                            // works on exactly the cells about to be restyled.
                            getGridSelection().clearAllCellRectangles();
                            getGridSelection().addCellRectangle(new Rectangle(rectColumn, rectRow,
                                                                              ce.getColumnSpan(), ce.getRowSpan()));

                            // Existing merges are split first so the clip's merges can be laid
                            // over the area. unMergeCell does nothing when no merged cell is
                            // present.
                            unMergeCell();

                            //去掉选中的单元格样式
                            for(int i1 = 0  ; i1 < ce.getColumnSpan(); i1++){
                                for(int j = 0; j < ce.getRowSpan(); j++){
                                    // Missing cells are created as empty elements, so that each
                                    // position has an object that can take a style.
                                    if(report.getCellElement(rectColumn + i1, rectRow + j) == null){
                                        report.addCellElement(new CellElement(rectColumn + i1, rectRow + j), false);;
                                    }
                                    report.getCellElement(rectColumn + i1, rectRow + j).setStyle(Style.DEFAULT_STYLE);
                                }
                            }

                            //相对位置不变，直接赋值
                            for(int i1 = 0  ; i1 < ce.getCellElementCount(); i1++){
                                int x = rectColumn + ce.getCellElement(i1).getColumn();
                                int y = rectRow + ce.getCellElement(i1).getRow();

                                report.getCellElement(x, y).setStyle(ce.getCellElement(i1).getStyle());
                                //设置合并
                                if(ce.getCellElement(i1).getColumnSpan() > 1 || ce.getCellElement(i1).getRowSpan() > 1){
                                    // merge takes the first row, last row, first column and last
                                    // column. A clip cell spanning 2 columns and 3 rows placed at
                                    // column 4, row 1 gives merge(1, 3, 4, 5).
                                    report.merge(y, y + ce.getCellElement(i1).getRowSpan() -1, x, x + ce.getCellElement(i1).getColumnSpan() - 1);
                                }

                            }

                            continue;

                        } else { //选中的是一个单元格区域

                            // Splits merges inside the selected area before the tiled styles and
                            // merges are applied.
                            unMergeCell();

                            //去掉选中的单元格样式
                            for(int i1 = 0  ; i1 < (int) cellRect.getWidth(); i1++){
                                for(int j = 0; j < (int) cellRect.getHeight(); j++){
                                    if(report.getCellElement(rectColumn + i1, rectRow + j) == null){
                                        // Setting an empty value creates the missing element, so
                                        // the setStyle call on the next line has a target.
                                        report.setCellValue(rectColumn + i1, rectRow + j, "");
                                    }
                                    report.getCellElement(rectColumn + i1, rectRow + j).setStyle(Style.DEFAULT_STYLE);

                                }
                            }

                            // Tiling example: a 2×2 clip over a 5×3 area gives full copies across
                            // at times_x 0 and 1, and one full copy down at times_y 0. The last
                            // column and the last row are then partial pieces.
                            int rectWidth = (int) cellRect.getWidth();
                            int rectHeight = (int) cellRect.getHeight();

                            // 按整块平铺，x方向每一列整块之后处理y方向放不下整块的剩余部分
                            for(times_x = 0; (times_x + 1) * ce.getColumnSpan() <= rectWidth; times_x++){
                                for(times_y = 0; (times_y + 1) * ce.getRowSpan() <= rectHeight; times_y++) {
                                    for(int i1 = 0 ; i1< ce.getCellElementCount(); i1++){

                                        int x = rectColumn + times_x * ce.getColumnSpan() + ce.getCellElement(i1).getColumn();
                                        int y = rectRow + times_y * ce.getRowSpan() + ce.getCellElement(i1).getRow();

                                        report.getCellElement(x, y).setStyle(ce.getCellElement(i1).getStyle());
                                        //设置合并
                                        if(ce.getCellElement(i1).getColumnSpan() > 1 || ce.getCellElement(i1).getRowSpan() > 1){
                                            report.merge(y, y + ce.getCellElement(i1).getRowSpan() -1, x, x + ce.getCellElement(i1).getColumnSpan() - 1);
                                        }

                                    }
                                }

                                // After the inner loop, times_y equals the number of full copies
                                // that fit vertically. This pass lays the bottom partial row of
                                // the current column of copies, skipping clip cells that fall
                                // below the area.
                                for(int i1 = 0 ; i1< ce.getCellElementCount(); i1++){
                                    int x = rectColumn + times_x * ce.getColumnSpan() + ce.getCellElement(i1).getColumn();
                                    int y = rectRow + times_y * ce.getRowSpan() + ce.getCellElement(i1).getRow();

                                    if(x >= rectColumn + rectWidth || y >= rectRow + rectHeight){ //x 和 y都不越界
                                        continue;
                                    }
                                    report.getCellElement(x, y).setStyle(ce.getCellElement(i1).getStyle());

                                    // Merges are cut back to the area edge. A clip cell spanning 2
                                    // rows that starts on the area's last row gets a row extent of
                                    // 1, so it is merged only if its column extent is still above
                                    // 1.
                                    int x_temp_position = Math.min(ce.getCellElement(i1).getColumnSpan(), rectColumn + rectWidth - x);
                                    int y_temp_position = Math.min(ce.getCellElement(i1).getRowSpan(), rectRow + rectHeight - y);

                                    if( x_temp_position > 1
                                        || y_temp_position > 1){
                                        report.merge(y, y + y_temp_position - 1, x, x + x_temp_position -1);
                                    }
                                }
                            }

                            // x方向放不下整块的剩余部分
                            for(times_y = 0; (times_y + 1) * ce.getRowSpan() <= rectHeight; times_y++){
                                for(int i1 = 0 ; i1< ce.getCellElementCount(); i1++){
                                    int x = rectColumn + times_x * ce.getColumnSpan() + ce.getCellElement(i1).getColumn();
                                    int y = rectRow + times_y * ce.getRowSpan() + ce.getCellElement(i1).getRow();

                                    if(x >= rectColumn + rectWidth || y >= rectRow + rectHeight){ //x 和 y都不越界
                                        continue;
                                    }
                                    report.getCellElement(x, y).setStyle(ce.getCellElement(i1).getStyle());


                                    int x_temp_position = Math.min(ce.getCellElement(i1).getColumnSpan(), rectColumn + rectWidth - x);
                                    int y_temp_position = Math.min(ce.getCellElement(i1).getRowSpan(), rectRow + rectHeight - y);

                                    if( x_temp_position > 1
                                        || y_temp_position > 1){
                                        report.merge(y, y + y_temp_position - 1, x, x + x_temp_position -1);
                                    }
                                }
                            }

                            // x和y方向都放不下整块的右下角部分
                            for(int i1 = 0 ; i1< ce.getCellElementCount(); i1++){
                                int x = rectColumn + times_x * ce.getColumnSpan() + ce.getCellElement(i1).getColumn();
                                int y = rectRow + times_y * ce.getRowSpan() + ce.getCellElement(i1).getRow();

                                if(x >= rectColumn + rectWidth || y >= rectRow + rectHeight){ //x 和 y都不越界
                                    continue;
                                }
                                report.getCellElement(x, y).setStyle(ce.getCellElement(i1).getStyle());

                                int x_temp_position = Math.min(ce.getCellElement(i1).getColumnSpan(), rectColumn + rectWidth - x);
                                int y_temp_position = Math.min(ce.getCellElement(i1).getRowSpan(), rectRow + rectHeight - y);

                                if( x_temp_position > 1
                                    || y_temp_position > 1){
                                    report.merge(y, y + y_temp_position - 1, x, x + x_temp_position -1);
                                }
                            }

                        }
                    }
            } else if (contents instanceof String) {
            }

            // As in paste, the edit bounds snap to the element at the edit corner so that a merge
            // placed there is edited as one cell.
            CellElement cellEle = report.getCellElement(rect.x, rect.y);
            if (cellEle != null) {
                gridSelection.setEditBounds(cellEle.getColumn(), cellEle.getRow(),
                                            cellEle.getColumnSpan(), cellEle.getRowSpan());
            } else {
                gridSelection.setEditBounds(rect.x, rect.y, 1, 1);
            }
            }
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            return false;
        }

        // A successful application ends format brush mode and restores the default cell cursor.
        if (isFormatBrush()) setFormatBrush(false);
        getGrid().setCursor(GUIConstants.CellDefaultCursor);
        this.repaint();
        return true;
    }

    /**
     * Scrolls so the given cell is in view. Frozen rows and columns never need scrolling, so they
     * are subtracted from every target value.
     */
    public void ensureColumnRowVisible(int column, int row){
        Grid g = getGrid();
        // The +1 counts a partly visible row or column beyond the extent. For example, a vertical
        // value of 10 and an extent of 5 give a limit of 16.
        int limitRow = g.getVerticalValue() + g.getVerticalExtent() + 1;
        int limitColumn = g.getHorizontalValue() + g.getHorizontalExtent() + 1;
            // Without endless rows or columns, the limit cannot pass the report's real size, so
            // scrolling aims at the last real row or column instead of past it.
            if (!this.isRowEndless()) {
                limitRow = Math.min(limitRow, this.getReport().getRowCount());
            }
            if (!this.isColumnEndless()) {
                limitColumn = Math.min(limitColumn, this.getReport().getColumnCount());
            }
        // A column to the left of the view is scrolled to the first position. A column at or past
        // the limit is placed at the right edge: with no frozen columns, value 10 and extent 5,
        // column 20 gives a value of 16 and column 3 gives a value of 3.
        if (g.getHorizontalValue() + this.frozenColumn > column && column>= this.frozenColumn) {
            this.getHorizontalScrollBar().setValue(column - this.frozenColumn);
        } else if (limitColumn + this.frozenColumn <= column + 1){
            this.getHorizontalScrollBar().setValue(column - this.frozenColumn - g.getHorizontalExtent() + 1);
        }
        if (g.getVerticalValue() + this.frozenRow > row && row>= this.frozenRow) {
            this.getVerticalScrollBar().setValue(row - this.frozenRow);
        } else if (limitRow <= row + 1){
            this.getVerticalScrollBar().setValue(row - this.frozenRow - g.getVerticalExtent() + 1);
        }
    }

    /**
     * 判断报表模型中是否有和传入的浮动对象有相同边界，边界位置
     * @param report 报表模型对象
     * @param fEle 浮动对象
     * @return 存在有相同边界时则为true
     */
    private boolean isContainSameBoundFloatElement(Report report, FloatElement fEle) {

        // A null float never matches, which lets the nudging loop in paste stop at once.
        if (fEle == null)
            return false;

        // Matches only when the column, row, top distance, left distance and size are all equal.
        // Floats with the same bounds but different content still count as matches.
        for (Iterator iterator = report.floatIterator(); iterator.hasNext();) {
            FloatElement fe = (FloatElement) iterator.next();

            if (fe.getColumn() == fEle.getColumn()
                && fe.getRow() == fEle.getRow()
                && fe.getTopDistance() == fEle.getTopDistance()
                && fe.getLeftDistance() == fEle.getLeftDistance()
                && ComparatorUtils.equals(fe.getSize(), fEle.getSize())
                ) {
                    return true;
            }
        }

        return false;
    }

    /**
     * 清除所有选择的对象
     * @return true为成功清除, false清除失败
     */
    public boolean clearAll() {
        // Removes all selected cell elements, or the last selected float in float mode.
        if(!getReport().getReportGUIAttr().isEditable()){
            return false;
        }
        return innerClear(Clear_All);
    }


    /**
     * 清除格式
     * @return true为成功, false清除格式失败
     */
    public boolean clearFormats() {
        // Resets the style of the selected cells to null. In float mode, the last selected float
        // is removed instead.
        if(!getReport().getReportGUIAttr().isEditable()){
            return false;
        }
        return innerClear(Clear_Formats);
    }


    /**
     * 清除内容
     * @return true为成功, false清除内容失败
     */
    public boolean clearContents() {
        // Resets the value of the selected cells to null while keeping the elements and their
        // styles. In float mode, the last selected float is removed.
        if(!getReport().getReportGUIAttr().isEditable()){
            return false;
        }
        return innerClear(Clear_Contents);
    }


    /**
     * 是否能够合并单元格
     * @return true为能, false为不能
     */
    public boolean canMergeCell() {
        // Only the first selected rectangle decides this. It must be wider or taller than one
        // cell.
        if(!getReport().getReportGUIAttr().isEditable()){
            return false;
        }
         if (getGridSelection().getType() == GridSelection.FLOAT)
             return false;

        Rectangle rect = gridSelelction.getFirstCellRectangle();
        return rect.width > 1 || rect.height > 1;
    }


    /**
     * 合并所有选择的单元格
     * @return true为成功, false为合并失败
     */
    public boolean mergeCell() {
        // Each selected rectangle is merged on its own, and the user is asked to confirm when a
        // rectangle already holds elements.
        if (!canMergeCell()) return false;

        GridSelection gridSelection = getGridSelection();
        if (gridSelection.getType() == GridSelection.FLOAT) return false;

        Rectangle editRect = gridSelection.getEditRectangle();
        Rectangle cellRect;
        for (int j = 0, size = gridSelection.getCellRectangleCount(); j < size; j++) {
            cellRect = gridSelection.getCellRectangle(j);


            // A 1×1 rectangle stops the loop with false. Rectangles earlier in the list stay
            // merged.
            if (cellRect.width == 1 &&
                cellRect.height == 1) return false;

            final Report report = getReport();

            // The iterator is used only to test whether the area already holds elements.
            // Report.merge works out what happens to them.
            Iterator iterator = report.intersect(cellRect.x, cellRect.y,
                                                 cellRect.width, cellRect.height);


            // 选中区域中有单元格时，提示确认
            if(!iterator.hasNext()){

            }else{
                // Confirmation is asked only when the area already holds elements. Any answer
                // other than OK cancels. Rectangles merged before stay merged.
                if(iterator.hasNext()
                   && JOptionPane.showConfirmDialog(SwingUtilities.getWindowAncestor(this),
                                                 Inter.getLocText("Des-Merger_Cell"),
                                                 Inter.getLocText("Utils-Merge_Cell"), JOptionPane.OK_CANCEL_OPTION)!=JOptionPane.OK_OPTION){
                    return false;
                }
            }

            //合并
            report.merge(cellRect.y, cellRect.y + cellRect.height - 1,
                         cellRect.x, cellRect.x + cellRect.width - 1);

            // When the edit cell lies inside the merged rectangle, it takes on the merged bounds
            // so the new cell is edited as a whole.
            if (cellRect.contains(editRect)) {
                editRect.setBounds(cellRect);
            }
        }
        return true;
    }


    /**
     * 把列表中的单元格合并为一个单元格
     * @param report 报表模型
     * @param list   要合并的cell元素
     */
    protected void mergeCellElementList(Report report, java.util.List list) {
        // Replaces the elements in the list with one element derived from the top left element,
        // spanning out to the furthest right and bottom edge of any element. An empty list leaves
        // the report unchanged.
        if (list.size() <= 0) return;

        int listSize = list.size();
        int maxRow = 0, maxColumn = 0;
        // Starts the anchor search at the first element. It is replaced below by any element that
        // is up and to the left of it, further left on the same row, or higher in the same column.
        CellElement mergeCellElement = (CellElement) list.get(0);

        for (int i = 0; i < listSize; i++) {
            CellElement lableCellElement = (CellElement) list.get(i);

            // The extents are exclusive edges. Elements at column 1, row 1 and at column 2, row 2,
            // each 1×1, give maxColumn 3 and maxRow 3, so the result is a 2×2 cell at column 1,
            // row 1.
            if (lableCellElement.getRow() + lableCellElement.getRowSpan() >
                maxRow)
                maxRow = lableCellElement.getRow() + lableCellElement.getRowSpan();

            if (lableCellElement.getColumn() + lableCellElement.getColumnSpan() >
                maxColumn)
                maxColumn = lableCellElement.getColumn() + lableCellElement.getColumnSpan();

            if ((lableCellElement.getRow() <
                 mergeCellElement.getRow() &&
                 lableCellElement.getColumn() <
                 mergeCellElement.getColumn())
                ||
                (lableCellElement.getRow() ==
                 mergeCellElement.getRow() &&
                 lableCellElement.getColumn() <
                 mergeCellElement.getColumn())
                ||
                (lableCellElement.getRow() <
                 mergeCellElement.getRow() &&
                 lableCellElement.getColumn() ==
                 mergeCellElement.getColumn()))
                mergeCellElement = lableCellElement;
        }

        // The anchor is removed along with the others and then added back once in its derived,
        // larger form.
        for (int i = 0; i < listSize; i++)
            report.removeCellElement((CellElement) list.get(i));

        report.addCellElement(mergeCellElement.deriveCellElement(
                mergeCellElement.getColumn(),
                mergeCellElement.getRow(),
                maxColumn -
                mergeCellElement.getColumn(),
                maxRow -
                mergeCellElement.getRow()));
    }


    /**
     * 是否能够反合并所选择的cell
     * @return true为能，false为不能
     */
    public boolean canUnMergeCell() {
        // Returns true as soon as any element touching a selected rectangle spans more than one
        // row or column.
        final Report report = getReport();

        if(!report.getReportGUIAttr().isEditable()){
            return false;
        }

        GridSelection gridSelection = getGridSelection();
        if (gridSelection.getType() == GridSelection.FLOAT) return false;

        for (int j = 0, size = gridSelection.getCellRectangleCount(); j < size; j++) {
            Rectangle cellRect = gridSelection.getCellRectangle(j);

            Iterator iterator = report.intersect(cellRect.x, cellRect.y,
                                                 cellRect.width, cellRect.height);

            while (iterator.hasNext()) {
                CellElement cellElement = (CellElement) iterator.next();
                if (cellElement.getColumnSpan() > 1 ||
                    cellElement.getRowSpan() > 1)
                    return true;
            }
        }
        return false;
    }


    /**
     * 把选中区域中的单元格拆分为1x1的单元格
     * @return true为成功, false为反合并不成功
     */
    public boolean unMergeCell() {
        // Every element touching the selected rectangles is replaced by a 1×1 copy at its origin.
        // The other cells a merged element covered are filled with new empty elements.
        if (!canUnMergeCell()) return false;

        final Report report = getReport();
        GridSelection gridSelection = getGridSelection();

        for (int j = 0, size = gridSelection.getCellRectangleCount(); j < size; j++) {
            Rectangle cellRect = gridSelection.getCellRectangle(j);

            Iterator iterator = report.intersect(
                    cellRect.x, cellRect.y, cellRect.width, cellRect.height);

            while (iterator.hasNext()) {

                CellElement cellElement = (CellElement) iterator.next();

                int saveColumnSpan = cellElement.getColumnSpan();
                int saveRowSpan = cellElement.getRowSpan();

                getReport().removeCellElement(cellElement);

                getReport().addCellElement(cellElement.deriveCellElement(cellElement.getColumn(),
                        cellElement.getRow(),
                        1, 1));

                // An element at column 2, row 3 spanning 2×2 yields its own 1×1 copy plus empty
                // cells at (3,3), (2,4) and (3,4). For a 1×1 element this loop adds nothing.
                for (int k = cellElement.getColumn(); k < cellElement.getColumn() + saveColumnSpan; k++) {
                    for (int s = cellElement.getRow(); s < cellElement.getRow() + saveRowSpan; s++) {
                        if (k != cellElement.getColumn() || s != cellElement.getRow())
                            getReport().addCellElement(
                                    new CellElement(k, s), false);
                    }
                }
            }
        }

        // The edit area shrinks to its top left cell, because the merged cell it may have covered
        // no longer exists.
        Rectangle editRect = gridSelection.getEditRectangle();
        editRect.setBounds(editRect.x, editRect.y, 1, 1);

        return true;
    }


    /**
     * 发GridSelectionChanged的事件
     */
    public void fireGridSelectionChanged() {
        // Listeners are notified before the repaint is scheduled. repaint(15) asks for the paint
        // to happen within 15 ms.
        fireGridSelectionChangeListener();
        repaint(15);
    }


    /**
     * 添加Grid的选择事件的侦听
     * @param listener 选择事件的侦听
     */
    public void addGridSelectionChangeListener(GridSelectionChangeListener listener) {
        gridSelectionChangeListenerList.add(GridSelectionChangeListener.class, listener);
    }

    /**
     * 删除Grid的选择事件的侦听
     * @param listener 选择事件的侦听
     */
    public void removeGridSelectionChangeListener(GridSelectionChangeListener listener) {
        gridSelectionChangeListenerList.remove(GridSelectionChangeListener.class, listener);
    }

    /**
     * 发GridSelection的事件
     */
    public void fireGridSelectionChangeListener() {
        // The list stores class and listener pairs, so the loop steps by two from the end, and the
        // listener added last is called first.
        Object[] listeners = gridSelectionChangeListenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == GridSelectionChangeListener.class) {

                if(gridSelectionChangeEvent ==null) gridSelectionChangeEvent = new com.fr.cell.event.GridSelectionChangeEvent(this);

                ((GridSelectionChangeListener) listeners[i + 1]).gridSelectionChanged(gridSelectionChangeEvent);
            }
        }
    }

    /**
     * Fire ReportData Changed
     */
    public void fireReportDataChanged() {
        
        //recalculate。
        Report report = getReport();
        // Recalculation is skipped when no report is set. The default parent step and the
        // notification below still run.
        if (report != null) {

            //是否需要运行
            boolean needRun = false;

            // For a workbook, one sheet with automatic recalculation is enough to recalculate the
            // whole workbook.
            if (report instanceof WorkBook) {
                WorkBook workBook = (WorkBook) report;
                int count = workBook.getReportCount();
                for (int i = 0; i < count; i ++) {
                    Report eachReport = workBook.getReport(i);
                    //有表运行了就算
                    if (eachReport.isAutoRecalculate()) {
                        needRun = true;
                        break;
                    }
                }
            } else {
                needRun = report.isAutoRecalculate();   //如果不是Workbook直接看当前表
            }

            try {
                if (needRun) {
                    // Recalculates with an empty parameter map.
                    report.recalculate(Collections.EMPTY_MAP);
                }
            } catch (Exception ex) {
                // A failed recalculation is only logged, so listeners are still notified with the
                // values as they are.
                FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
            }
        }
        
        /**
         *   如果支持计算默认父单元格
         */
        if(isSupportDefaultParentCalculate()){
            //计算默认父单元格
            SheetUtils.calculateReportDefaultParent(report);
        }
        
        // Listeners are notified after recalculation and the default parent step, so they see the
        // updated values.
        fireReportDataChangeListener();

        repaint(10);
    }
    

    /**
     * 添加报表数据的侦听
     * @param listener 报表数据的侦听
     */
    public void addReportDataChangeListener(ReportDataChangeListener listener) {
        reportDataChangeListenerList.add(ReportDataChangeListener.class, listener);
    }


    /**
     * 删除报表数据的侦听
     * @param listener 报表数据的侦听
     */
    public void removeReportDataChangeListener(ReportDataChangeListener listener) {
        reportDataChangeListenerList.remove(ReportDataChangeListener.class, listener);
    }


    /**
     * 当报表发生变化后发送事件
     */
    public void fireReportDataChangeListener() {
        Object[] listeners = reportDataChangeListenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ReportDataChangeListener.class) {

                if(reportDataChangeEvent==null)  reportDataChangeEvent = new com.fr.cell.event.ReportDataChangeEvent(this);

                ((ReportDataChangeListener) listeners[i + 1]).reportDataChanged(reportDataChangeEvent);
            }
        }
    }


    /**
     * 初始化快捷键和对应的action
     */
    protected void initInputActionMap() {
        // Bound to WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so the keys act while the grid, a
        // descendant, has focus.
        InputMap map = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap actionMap = getActionMap();

        // Clearing both maps drops bindings set earlier on this component, so calling the method
        // again does not pile up duplicates.
        map.clear();
        actionMap.clear();

        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK), "cut");
        actionMap.put("cut", new AbstractAction("cut") {
            public void actionPerformed(ActionEvent e) {
                // The shortcut does nothing while GridUtils reports a JCalendar on this pane.
                if(GridUtils.hasJCalendarOnReportPane(ReportPane.this)){
                    return;
                }
                cut();
                // A state is recorded after each attempt, whatever cut returned.
                undoRecord();
            }
        });

        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK), "copy");
        actionMap.put("copy", new AbstractAction("copy") {
            public void actionPerformed(ActionEvent e) {
                if(GridUtils.hasJCalendarOnReportPane(ReportPane.this)){
                    return;
                }
                copy();
            }
        });

        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK), "paste");
        actionMap.put("paste", new AbstractAction("paste") {
            public void actionPerformed(ActionEvent e) {
                if(GridUtils.hasJCalendarOnReportPane(ReportPane.this)){
                    return;
                }
                paste();
                undoRecord();
            }
        });

        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete_content");
        actionMap.put("delete_content", new AbstractAction("delete_content") {
            public void actionPerformed(ActionEvent e) {
                // Delete only clears the values of selected cells. In float mode it goes through
                // clearAll, which removes the last selected float.
                if (getGridSelection().getType() == GridSelection.CELL) {
                    clearContents();
                    undoRecord();
                } else {
                    clearAll();
                    undoRecord();
                }
                requestFocus();
            }
        });

        // Ctrl+Delete removes the selected cell elements, values and styles together.
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.CTRL_MASK), "delete_all");
        actionMap.put("delete_all", new AbstractAction("delete_all") {
            public void actionPerformed(ActionEvent e) {
                clearAll();
                undoRecord();
            }
        });
    }

    /**
     * 获取放大缩小数据
     * @return 放大缩小数据
     */
    public double getScale() {
        return scale;
    }


    /**
     * 设置放大缩小数据 100% 200% 等
     * @param scale double类型的 1 ,2..
     */
    public void setScale(double scale) {
        // Fires a "scale" property change with boxed values, then repaints. Layout is not
        // recomputed here.
        double oldScale = this.scale;
        this.scale = scale;
        firePropertyChange("scale",
                           new Double(oldScale), new Double(this.scale));

        repaint();
    }


    /**
     * 获得冻结的列数
     * @return 列数
     */
    public int getFrozenColumn() {
        return frozenColumn;
    }


    /**
     * 设置冻结的列数
     * @param frozenColumn 列数
     */
    public void setFrozenColumn(int frozenColumn) {
        // Only repaints. ensureColumnRowVisible reads the new count the next time it is called.
        int oldFrozenColumn = this.frozenColumn;
        this.frozenColumn = frozenColumn;

        firePropertyChange("frozenColumn",
                           oldFrozenColumn, this.frozenColumn);

        repaint();
    }


    /**
     * 获得冻结的行数
     * @return 行数
     */
    public int getFrozenRow() {
        return frozenRow;
    }


    /**
     * 设置冻结的行数
     * @param frozenRow 行数
     */
    public void setFrozenRow(int frozenRow) {
        int oldFrozenRow = this.frozenRow;
        this.frozenRow = frozenRow;

        firePropertyChange("frozenRow", oldFrozenRow, this.frozenRow);

        repaint();
    }


    /**
     * 获得是否显示列头
     * @return true为显示
     */
    public boolean isColumnHeaderVisible() {
        return columnHeaderVisible;
    }


    /**
     * 设置是否显示列头
     * @param columnHeaderVisible -true为显示
     */
    public void setColumnHeaderVisible(boolean columnHeaderVisible) {
        // Header visibility changes how the layout divides its space, so the pane is revalidated
        // as well as repainted.
        boolean oldColumnHeaderVisible = this.columnHeaderVisible;
        this.columnHeaderVisible = columnHeaderVisible;
        firePropertyChange("columnHeaderVisible",
                         oldColumnHeaderVisible, this.columnHeaderVisible);

        resizeAndRepaint();
    }


    /**
     * 是否显示行头
     * @return true为显示
     */
    public boolean isRowHeaderVisible() {
        return rowHeaderVisible;
    }


    /**
     * 设置是否显示行头
     * @param rowHeaderVisible -true为显示
     */
    public void setRowHeaderVisible(boolean rowHeaderVisible) {
        boolean oldRowHeaderVisible = this.rowHeaderVisible;
        this.rowHeaderVisible = rowHeaderVisible;
        firePropertyChange("rowHeaderVisible",
                           oldRowHeaderVisible, this.rowHeaderVisible);

        resizeAndRepaint();
    }


    /**
     * 是否显示垂直滚动条
     * @return true为显示
     */
    public boolean isVerticalScrollBarVisible() {
        return verticalScrollBarVisible;
    }


    /**
     * 设置是否显示垂直滚动条
     * @param verticalScrollBarVisible true为显示
     */
    public void setVerticalScrollBarVisible(boolean verticalScrollBarVisible) {
        // Only the flag is stored. No property event is fired and no repaint is scheduled.
        this.verticalScrollBarVisible = verticalScrollBarVisible;
    }


    /**
     * 是否显示水平滚动条
     * @return true为显示
     */
    public boolean isHorizontalScrollBarVisible() {
        return horizontalScrollBarVisible;
    }


    /**
     * 设置是否显示水平滚动条
     * @param horizontalScrollBarVisible true为显示
     */
    public void setHorizontalScrollBarVisible(boolean horizontalScrollBarVisible) {
        this.horizontalScrollBarVisible = horizontalScrollBarVisible;
    }


    /**
     * 获得是否可编辑
     * @return true为可编辑
     */
    public boolean isEditable() {
        // Editability is held by the grid, so these two methods read and write the grid's state.
        return grid.isEditable();
    }

    /**
     * 设置是否可编辑
     * @param isEditable true为可编辑
     */
    public void setEditable(boolean isEditable) {
        grid.setEditable(isEditable);
    }


    /**
     * 取得列是否无限
     * @return true为无限
     */
    public boolean isColumnEndless() {
        return columnEndless;
    }


    /**
     * 设置列是否无限
     * @param columnEndless true为无限
     */
    public void setColumnEndless(boolean columnEndless) {
        // Changes the size of the scrollable area, so the pane is revalidated and repainted.
        boolean oldColumnEndless = this.columnEndless;
        this.columnEndless = columnEndless;
        firePropertyChange("columnEndless",
                           oldColumnEndless, this.columnEndless);

        resizeAndRepaint();
    }


    /**
     * 取得行是否无限
     * @return true为无限
     */
    public boolean isRowEndless() {
        return rowEndless;
    }


    /**
     * 设置行是否无限
     * @param rowEndless true为无限
     */
    public void setRowEndless(boolean rowEndless) {
        boolean oldRowEndless = this.rowEndless;
        this.rowEndless = rowEndless;
        firePropertyChange("rowEndless",
                           oldRowEndless, this.rowEndless);

        resizeAndRepaint();
    }


    /**
     * 获得是否显示隐藏格子
     * @return true为显示隐藏格子
     */
    public boolean isShowHiddenCellElement() {
        return showHiddenCellElement;
    }


    /**
     * 设置是否显示隐藏格子
     * @param showHiddenCellElement true为显示隐藏格子
     */
    public void setShowHiddenCellElement(boolean showHiddenCellElement) {
        // Only the flag is stored, with no repaint.
        this.showHiddenCellElement = showHiddenCellElement;
    }


    /**
     * 获得是否有格式刷
     * @return true为有格式刷
     */
    public boolean isFormatBrush() {
        return isFormatBrush;
    }


    /**
     * 设置是否有格式刷
     * @param isFormatBrush true为有格式刷
     */
    public void setFormatBrush(boolean isFormatBrush) {
        this.isFormatBrush = isFormatBrush;
    }


    /**
     * 抓取cell产生popupmenu
     * @param e 引发产生popup的mouse event
     * @return  JPopupMenu
     */
    public JPopupMenu createPopupMenu(MouseEvent e) {
        // Returns null here. A subclass that wants a cell context menu overrides this.
        return null;
    }


    /**
     * 抓取cell产生popupmenu
     * @param e 引发产生popup的mouse event
     * @param row 行数
     * @return  JPopupMenu
     */
    public JPopupMenu createRowPopupMenu(MouseEvent e, int row) {
        // Returns null here. A subclass overrides it to build a menu for the given row.
        return null;
    }


    /**
     * 抓取cell产生popupmenu
     * @param e 引发产生popup的mouse event
     * @param column 列数
     * @return  JPopupMenu
     */
    public JPopupMenu createColumnPopupMenu(MouseEvent e, int column) {
        // Returns null here. A subclass overrides it to build a menu for the given column.
        return null;
    }


    /**
     * 清除所有选择的单元格
     * @param clearType 选择清除的类型
     * @return true为成功, false为清除失败
     */
    protected boolean innerClear(int clearType) {
        Report report;
        GridSelection gridSelection = getGridSelection();

        // In float mode, whatever clearType was given, only the last selected float is removed.
        if (gridSelection.getType() == GridSelection.FLOAT) {
            getReport().removeFloatElement(gridSelection.getLastFloatName());
            gridSelection.removeFloatName(gridSelection.getLastFloatName());

            Iterator iterator = getReport().floatIterator();
            // When no floats remain, the selection returns to cell mode at column 0, row 0.
            if (!iterator.hasNext()) {
                gridSelection.setType(GridSelection.CELL);
                gridSelection.setEditBounds(0, 0, 1, 1);
                gridSelection.setOnlyCellBounds(0, 0, 1, 1);
            }
            else {
                gridSelection.setType(GridSelection.FLOAT);

                // When floats remain but none is selected, the first one the iterator yields
                // becomes selected.
                if (gridSelection.getFloatNameCount() == 0)
                    gridSelection.addFloatName(((FloatElement) iterator.
                        next()).getName());
            }
        } else {
            java.util.List list = new ArrayList();
            int j;
            Rectangle cellRect;
            for (j = 0; j < gridSelection.getCellRectangleCount(); j++) {
                cellRect = gridSelection.getCellRectangle(j);

                // Gathers every element touching any selected rectangle, skipping those whose
                // editable state marks them as protected from clearing.
                Iterator iterator = getReport().intersect(cellRect.x, cellRect.y,
                                                          cellRect.width, cellRect.height);

                while (iterator.hasNext()) {
                    CellElement cellElement = (CellElement) iterator.next();
                    CellGUIAttr cellAttr = cellElement.getCellGUIAttr();
                    // Elements without GUI attributes are judged by the default attributes.
                    if(cellAttr == null){
                        cellAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
                    }
                    // 不可删除的单元格跳过
                    if(cellAttr.getEditableState() == 2){
                        continue;
                    }
                    list.add(cellElement);
                }
            }

            // 判断list是否为空，如果为空就直接返回false
            if(list.size() == 0){
                return false;
            }

            // Clear_All removes the gathered elements, Clear_Formats resets their style to null,
            // and Clear_Contents resets their value to null. An unknown code changes nothing but
            // still returns true.
            switch (clearType) {
                case Clear_All: //清除所有选中单元格

                    report = getReport();
                    for (j = 0; j < list.size(); j++) {
                        Object cObj = list.get(j);
                        if (cObj instanceof CellElement)
                            report.removeCellElement((CellElement) cObj);
                    }

                    break;

                case Clear_Formats: //清除格式

                    for (j = 0; j < list.size(); j++) {
                        Object cObj = list.get(j);
                        if (cObj instanceof CellElement)
                            ((CellElement) cObj).setStyle(null);
                    }

                    break;


                case Clear_Contents: //清除内容

                    for (j = 0; j < list.size(); j++) {
                        Object cObj = list.get(j);
                        if (cObj instanceof CellElement) {
                            ((CellElement) cObj).setValue(null);
                        }
                    }

                    break;

                default:
                    break;
            }
        }

        return true;
    }


    /**
     * 获得UndoManager
     * @return UndoManager
     */
    private UndoManager getUndoManager() {
        // The limit of 5 means that once more edits are added, javax.swing.undo.UndoManager drops
        // the oldest ones.
        if (undoMananger == null) {
            undoMananger = new ReportUndoManager();

            undoMananger.setLimit(5);
        }

        return undoMananger;
    }


    /**
     * 是否可以Undo
     * @return true为可以Undo
     */
    public boolean canUndo() {
        return getUndoManager().canUndo();
    }


    /**
     * 是否可以Redo
     * @return true为可以Redo
     */
    public boolean canRedo() {
        return getUndoManager().canRedo();
    }

    /**
     * Undo
     */
    public void undo() {
        // Check canUndo first, because UndoManager.undo throws CannotUndoException when there is
        // nothing to undo. The same applies to redo and canRedo.
        getUndoManager().undo();
    }


    /**
     * Redo
     */
    public void redo() {
        getUndoManager().redo();
    }


    /**
     * 创建当前报表的状态
     * @return 报表状态，报表无法克隆时为null
     */
    public ReportState createReportState() {

        Report report;
        try {
            // Every snapshot clones the whole report. If cloning is unsupported, no state is
            // returned and undoRecord passes null as the new state.
            report = (Report) (getReport().clone());
        } catch (CloneNotSupportedException e1) {
                        return null;
        }

        GridSelection gridSelection=null;
        try {
            gridSelection = (GridSelection) (getGridSelection().clone());
        } catch (CloneNotSupportedException e) {
            // If the selection cannot be cloned, the stack trace is printed and the state carries
            // a null selection.
            e.printStackTrace();

        }

        // The scroll positions are saved so that restoring the state can also restore the view.
        int vv=this.getGrid().getVerticalValue();
        int hv=this.getGrid().getHorizontalValue();

        return new ReportState(report, gridSelection,vv,hv,isUndoCacheable());

    }


    /**
     * 记录当前的状态到undo管理器中
     */
    public void undoRecord() {
        // Each edit pairs the previous snapshot with a new one, and the new one becomes current.
        // On the first call the "before" side is whatever setCurrentReportState supplied, or null.
        if (supportUndo) {
            ReportState newReportState = createReportState();

            getUndoManager().addEdit(new ReportStateEdit(this, currentReportState, newReportState));

            setCurrentReportState(newReportState);
        }
    }


    /**
     * 设置焦点取回事件
     */
    public void requestFocus() {
        // Focus goes to the grid, which is the child that has the key bindings active and the cell
        // editing.
        getGrid().requestFocus();
    }


    /**
     * 调用revalidate---repaint
     */
    protected void resizeAndRepaint() {
        // revalidate recomputes the layout for the changed header or extent settings before the
        // repaint.
        revalidate();

        repaint();
    }


    /**
     * 处理鼠标滚轮事件
     * @param e MouseWheelEvent
     */
    protected void processMouseWheelEvent(MouseWheelEvent e) {
        switch (e.getID()) {
            case MouseWheelEvent.MOUSE_WHEEL:
                // Each wheel notch scrolls three rows, so a rotation of 1 moves down 3 and a
                // rotation of -2 moves up 6. JScrollBar.setValue keeps the value within the
                // model's range.
                int scrollAmount = e.getWheelRotation();

                getVerticalScrollBar().setValue(getVerticalScrollBar().getValue() +
                                                ((scrollAmount * 3)));

                break;
        }
    }

}
