package com.fr.cell;

import com.fr.base.ColumnRow;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.GraphHelper;
import com.fr.cell.core.GUICoreUtils;
import com.fr.cell.core.GridUtils;
import com.fr.cell.editor.CellEditor;
import com.fr.cell.editor.GeneralCellEditor;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.Report;
import com.fr.report.cellElement.CellEditorDef;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.ReportUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

/**
 * The cell area of a ReportPane: paints the cells and float elements in view with the grid lines
 * and the selection, selects cells with the mouse and edits a cell on double click.
 * <p>
 * The horizontal and vertical values are the scroll bar values: the first scrolled (not frozen)
 * column and row. The begin values are the first column and row painted at the left and top edge;
 * without frozen columns or rows they equal the values.
 */
public class Grid extends BaseGridComponent {
    private boolean editable = true;
    private boolean showHorizontalFrozenLine = true;
    private Color horizontalFrozenLineColor = Color.black;
    private Color gridLineColor = new Color(212, 208, 200);
    private Color selectionColor = new Color(51, 51, 153);

    private int horizontalBeginValue = 0;
    private int verticalBeginValue = 0;

    /**
     * A float element being drawn by the user, painted over the others; null when none.
     */
    private FloatElement drawingFloatElement;

    private CellEditor cellEditor;
    private Component editorComponent;
    private int editingColumn;
    private int editingRow;

    private CellEditorListener editorListener = new CellEditorListener() {
        public void editingStopped(ChangeEvent e) {
            stopEditing();
        }

        public void editingCanceled(ChangeEvent e) {
            cancelEditing();
        }
    };

    public Grid() {
        setLayout(null);
        setOpaque(true);
        setFocusable(true);
        setBackground(Color.white);
        MouseAdapter mouseHandler = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                stopEditing();
                requestFocus();
                ReportPane reportPane = getReportPane();
                if (!isEnabled() || reportPane.getReport() == null) {
                    return;
                }
                ColumnRow cr = GridUtils.getAdjustEventColumnRow(reportPane, e.getX(), e.getY());
                GridSelection gs = reportPane.getGridSelection();
                if (SwingUtilities.isRightMouseButton(e)) {
                    // A right click outside the selection first selects the cell under it.
                    if (gs.getType() != GridSelection.CELL || !gs.containsCell(cr.getColumn(), cr.getRow())) {
                        GridUtils.doSelectCell(reportPane, cr.getColumn(), cr.getRow());
                    }
                    JPopupMenu popup = reportPane.createPopupMenu(e);
                    if (popup != null) {
                        GUICoreUtils.showPopupMenu(popup, Grid.this, e.getX(), e.getY());
                    }
                } else if (e.isShiftDown() && gs.getType() == GridSelection.CELL) {
                    selectTo(cr);
                } else {
                    GridUtils.doSelectCell(reportPane, cr.getColumn(), cr.getRow());
                    if (e.getClickCount() == 2) {
                        startEditing();
                    }
                }
            }

            public void mouseDragged(MouseEvent e) {
                ReportPane reportPane = getReportPane();
                if (isEnabled() && reportPane.getReport() != null
                        && SwingUtilities.isLeftMouseButton(e)
                        && reportPane.getGridSelection().getType() == GridSelection.CELL) {
                    selectTo(GridUtils.getAdjustEventColumnRow(reportPane, e.getX(), e.getY()));
                }
            }
        };
        addMouseListener(mouseHandler);
        addMouseMotionListener(mouseHandler);
    }

    /**
     * Selects the block from the edit cell to the given cell.
     */
    private void selectTo(ColumnRow cr) {
        ReportPane reportPane = getReportPane();
        GridSelection gs = reportPane.getGridSelection();
        Rectangle edit = gs.getEditRectangle();
        int x0 = Math.min(edit.x, cr.getColumn());
        int y0 = Math.min(edit.y, cr.getRow());
        int x1 = Math.max(edit.x + edit.width, cr.getColumn() + 1);
        int y1 = Math.max(edit.y + edit.height, cr.getRow() + 1);
        gs.setOnlyCellBounds(x0, y0, x1 - x0, y1 - y0);
        reportPane.fireGridSelectionChanged();
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isShowHorizontalFrozenLine() {
        return showHorizontalFrozenLine;
    }

    public Color getHorizontalFrozenLineColor() {
        return horizontalFrozenLineColor;
    }

    public void setDrawingFloatElement(FloatElement floatElement) {
        this.drawingFloatElement = floatElement;
        repaint();
    }

    public int getHorizontalValue() {
        ReportPane reportPane = getReportPane();
        return reportPane == null || reportPane.getHorizontalScrollBar() == null
                ? 0 : reportPane.getHorizontalScrollBar().getValue();
    }

    public int getVerticalValue() {
        ReportPane reportPane = getReportPane();
        return reportPane == null || reportPane.getVerticalScrollBar() == null
                ? 0 : reportPane.getVerticalScrollBar().getValue();
    }

    public int getHorizontalBeginValue() {
        return horizontalBeginValue;
    }

    public void setHorizontalBeginValue(int horizontalBeginValue) {
        this.horizontalBeginValue = horizontalBeginValue;
    }

    public int getVerticalBeginValue() {
        return verticalBeginValue;
    }

    public void setVerticalBeinValue(int verticalBeginValue) {
        this.verticalBeginValue = verticalBeginValue;
    }

    /**
     * The number of scrolled columns that fit whole in the width left beside the frozen ones.
     */
    public int getHorizontalExtent() {
        ReportPane reportPane = getReportPane();
        if (reportPane == null || reportPane.getReport() == null) {
            return 0;
        }
        return extent(ReportHelper.getColumnWidthList(reportPane.getReport()), horizontalBeginValue,
                getHorizontalValue(), reportPane.getFrozenColumn(), getWidth());
    }

    /**
     * The number of scrolled rows that fit whole in the height left below the frozen ones.
     */
    public int getVerticalExtent() {
        ReportPane reportPane = getReportPane();
        if (reportPane == null || reportPane.getReport() == null) {
            return 0;
        }
        return extent(ReportHelper.getRowHeightList(reportPane.getReport()), verticalBeginValue,
                getVerticalValue(), reportPane.getFrozenRow(), getHeight());
    }

    private int extent(DynamicValueList list, int begin, int value, int frozen, double length) {
        double scale = getReportPane().getScale();
        double used = frozen > begin ? list.getRangeValue(begin, frozen) * scale : 0;
        int count = 0;
        // Zero-wide columns take no room; the guard ends the count on a sheet of them.
        for (int i = frozen + value; count < 10000; i++) {
            used += list.get(i) * scale;
            if (used > length) {
                break;
            }
            count++;
        }
        return count;
    }

    /**
     * The left (or top) edge of a column (or row) in this component, or -1 when it is out of view.
     */
    private double position(DynamicValueList list, int begin, int value, int frozen, int index) {
        double scale = getReportPane().getScale();
        if (index < frozen) {
            return index < begin ? -1 : list.getRangeValue(begin, index) * scale;
        }
        int first = Math.max(frozen + value, begin);
        if (index < first) {
            return -1;
        }
        double frozenPart = frozen > begin ? list.getRangeValue(begin, frozen) : 0;
        return (frozenPart + list.getRangeValue(first, index)) * scale;
    }

    /**
     * The bounds of the block of cells in this component, or null when its corner is out of view.
     */
    private Rectangle2D cellBounds(int column, int row, int columnSpan, int rowSpan) {
        ReportPane reportPane = getReportPane();
        Report report = reportPane.getReport();
        DynamicValueList widths = ReportHelper.getColumnWidthList(report);
        DynamicValueList heights = ReportHelper.getRowHeightList(report);
        double x = position(widths, horizontalBeginValue, getHorizontalValue(), reportPane.getFrozenColumn(), column);
        double y = position(heights, verticalBeginValue, getVerticalValue(), reportPane.getFrozenRow(), row);
        if (x < 0 || y < 0) {
            return null;
        }
        return new Rectangle2D.Double(x, y,
                widths.getRangeValue(column, column + columnSpan) * reportPane.getScale(),
                heights.getRangeValue(row, row + rowSpan) * reportPane.getScale());
    }

    public void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setPaint(getBackground());
        g2d.fillRect(0, 0, getWidth(), getHeight());
        ReportPane reportPane = getReportPane();
        Report report = reportPane.getReport();
        if (report == null) {
            return;
        }
        if (reportPane.getFrozenColumn() == 0) {
            horizontalBeginValue = getHorizontalValue();
        }
        if (reportPane.getFrozenRow() == 0) {
            verticalBeginValue = getVerticalValue();
        }
        paintGridLines(g2d, reportPane);

        for (Iterator it = report.cellIterator(); it.hasNext(); ) {
            CellElement ce = (CellElement) it.next();
            CellGUIAttr guiAttr = ce.getCellGUIAttr();
            if (guiAttr != null && !guiAttr.isVisible() && !reportPane.isShowHiddenCellElement()) {
                continue;
            }
            Rectangle2D b = cellBounds(ce.getColumn(), ce.getRow(), ce.getColumnSpan(), ce.getRowSpan());
            if (b == null || b.getX() > getWidth() || b.getY() > getHeight()) {
                continue;
            }
            Graphics2D g2 = (Graphics2D) g2d.create();
            g2.translate(b.getX(), b.getY());
            g2.clip(new Rectangle2D.Double(0, 0, b.getWidth() + 1, b.getHeight() + 1));
            // Covers the grid lines inside a merged cell, keeping its own edges.
            g2.setPaint(getBackground());
            GraphHelper.fill(g2, new Rectangle2D.Double(1, 1, b.getWidth() - 1, b.getHeight() - 1));
            PaintUtils.paintCellElement(g2, ce, (int) b.getWidth(), (int) b.getHeight());
            g2.dispose();
        }

        for (Iterator it = report.floatIterator(); it.hasNext(); ) {
            paintFloatElement(g2d, (FloatElement) it.next());
        }
        if (drawingFloatElement != null) {
            paintFloatElement(g2d, drawingFloatElement);
        }
        paintSelection(g2d, reportPane);
    }

    private void paintGridLines(Graphics2D g2d, ReportPane reportPane) {
        Report report = reportPane.getReport();
        double scale = reportPane.getScale();
        g2d.setPaint(gridLineColor);
        DynamicValueList widths = ReportHelper.getColumnWidthList(report);
        double x = 0;
        for (int i = horizontalBeginValue; x <= getWidth(); i++) {
            if (i == reportPane.getFrozenColumn() && i > horizontalBeginValue) {
                i += getHorizontalValue();
            }
            x += widths.get(i) * scale;
            GraphHelper.drawLine(g2d, x, 0, x, getHeight());
            if (!reportPane.isColumnEndless() && i >= report.getColumnCount() - 1) {
                break;
            }
        }
        DynamicValueList heights = ReportHelper.getRowHeightList(report);
        double y = 0;
        for (int i = verticalBeginValue; y <= getHeight(); i++) {
            if (i == reportPane.getFrozenRow() && i > verticalBeginValue) {
                i += getVerticalValue();
            }
            y += heights.get(i) * scale;
            GraphHelper.drawLine(g2d, 0, y, getWidth(), y);
            if (!reportPane.isRowEndless() && i >= report.getRowCount() - 1) {
                break;
            }
        }
        if (showHorizontalFrozenLine) {
            g2d.setPaint(horizontalFrozenLineColor);
            if (reportPane.getFrozenColumn() > horizontalBeginValue) {
                double fx = widths.getRangeValue(horizontalBeginValue, reportPane.getFrozenColumn()) * scale;
                GraphHelper.drawLine(g2d, fx, 0, fx, getHeight());
            }
            if (reportPane.getFrozenRow() > verticalBeginValue) {
                double fy = heights.getRangeValue(verticalBeginValue, reportPane.getFrozenRow()) * scale;
                GraphHelper.drawLine(g2d, 0, fy, getWidth(), fy);
            }
        }
    }

    private void paintFloatElement(Graphics2D g2d, FloatElement fe) {
        Rectangle2D b = cellBounds(fe.getColumn(), fe.getRow(), 1, 1);
        if (b == null || fe.getSize() == null) {
            return;
        }
        double scale = getReportPane().getScale();
        Graphics2D g2 = (Graphics2D) g2d.create();
        g2.translate(b.getX() + fe.getLeftDistance() * scale, b.getY() + fe.getTopDistance() * scale);
        g2.scale(scale, scale);
        PaintUtils.paintFloatElement(g2, fe, fe.getSize().width, fe.getSize().height);
        g2.dispose();
    }

    private void paintSelection(Graphics2D g2d, ReportPane reportPane) {
        GridSelection gs = reportPane.getGridSelection();
        g2d.setPaint(selectionColor);
        g2d.setStroke(new BasicStroke(2));
        if (gs.getType() == GridSelection.CELL) {
            for (int i = 0; i < gs.getCellRectangleCount(); i++) {
                Rectangle r = gs.getCellRectangle(i);
                Rectangle2D b = cellBounds(r.x, r.y, r.width, r.height);
                if (b != null) {
                    g2d.draw(b);
                }
            }
        } else {
            for (int i = 0; i < gs.getFloatNameCount(); i++) {
                FloatElement fe = reportPane.getReport().getFloatElement(gs.getFloatName(i));
                Rectangle2D b = fe == null ? null : cellBounds(fe.getColumn(), fe.getRow(), 1, 1);
                if (b != null && fe.getSize() != null) {
                    double scale = reportPane.getScale();
                    g2d.draw(new Rectangle2D.Double(b.getX() + fe.getLeftDistance() * scale,
                            b.getY() + fe.getTopDistance() * scale,
                            fe.getSize().width * scale, fe.getSize().height * scale));
                }
            }
        }
    }

    /**
     * Shows the editor of the edit cell over it: the one its editor definition makes, else a
     * GeneralCellEditor. Cells the report or the cell itself keeps from editing are left alone.
     */
    public void startEditing() {
        ReportPane reportPane = getReportPane();
        Report report = reportPane.getReport();
        GridSelection gs = reportPane.getGridSelection();
        if (!editable || report == null || gs.getType() != GridSelection.CELL) {
            return;
        }
        stopEditing();
        Rectangle edit = gs.getEditRectangle();
        CellElement ce = report.getCellElement(edit.x, edit.y);
        if (!ReportUtils.isEditableCellElement(report, ce)) {
            return;
        }
        reportPane.ensureColumnRowVisible(edit.x, edit.y);
        Rectangle2D b = cellBounds(edit.x, edit.y, edit.width, edit.height);
        if (b == null) {
            return;
        }
        CellEditorDef def = ce == null ? null : ce.getCellEditorDef();
        cellEditor = def == null ? new GeneralCellEditor() : def.createCellEditor();
        editingColumn = edit.x;
        editingRow = edit.y;
        editorComponent = cellEditor.getCellEditorComponent(ce == null ? null : ce.getValue());
        cellEditor.addCellEditorListener(editorListener);
        if (editorComponent instanceof JComponent) {
            JComponent jc = (JComponent) editorComponent;
            jc.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                    KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancelCellEditing");
            jc.getActionMap().put("cancelCellEditing", new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    cancelEditing();
                }
            });
        }
        add(editorComponent);
        editorComponent.setBounds((int) b.getX() + 1, (int) b.getY() + 1,
                (int) b.getWidth() - 1, (int) b.getHeight() - 1);
        editorComponent.validate();
        editorComponent.requestFocus();
        repaint();
    }

    /**
     * Ends the editing under way, if any, and writes the edited value into the cell; a changed
     * value fires a data change and records an undo step.
     */
    public void stopEditing() {
        if (cellEditor == null) {
            return;
        }
        CellEditor editor = cellEditor;
        Object value = editor.getCellEditorValue();
        removeEditor();
        ReportPane reportPane = getReportPane();
        Report report = reportPane.getReport();
        CellElement ce = report.getCellElement(editingColumn, editingRow);
        if (ComparatorUtils.equals(ce == null ? null : ce.getValue(), value)
                || (ce == null && "".equals(value))) {
            return;
        }
        if (ce == null) {
            report.setCellValue(editingColumn, editingRow, value);
        } else {
            ce.setValue(value);
        }
        reportPane.fireReportDataChanged();
        reportPane.undoRecord();
    }

    /**
     * Also drops the editing under way, whose component goes with the others.
     */
    public void removeAll() {
        if (cellEditor != null) {
            cellEditor.removeCellEditorListener(editorListener);
            cellEditor = null;
            editorComponent = null;
        }
        super.removeAll();
    }

    private void cancelEditing() {
        if (cellEditor != null) {
            removeEditor();
        }
    }

    private void removeEditor() {
        cellEditor.removeCellEditorListener(editorListener);
        cellEditor = null;
        remove(editorComponent);
        editorComponent = null;
        repaint();
        requestFocus();
    }
}
