package com.fr.cell;

import com.fr.base.core.GraphHelper;
import com.fr.base.core.list.IntList;
import com.fr.cell.core.GridRowMouseHandler;
import com.fr.cell.core.GridUtils;
import com.fr.report.Report;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.ReportHelper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

import javax.swing.UIManager;

/**
 * The Row of the Report.
 */
public class GridRow extends BaseGridComponent {
    /**
     * The forecolor of the split line.
     */
    private Color separatorLineColor = new Color(172, 168, 153);
    /**
     * The forecolor when the cell is selected.
     */
    private Color selectedForeground = Color.black;
    /**
     * The background when the cell is selected.
     */
    private Color selectedBackground = new Color(253, 216, 153);

    /**
     * Background without Report.
     */
    private Color withoutDetailsBackground = Color.lightGray;

    private GridCRRenderer gridCRRender;

    private static final int RowWeightAjust = 4;

    /**
     * The constructor.
     */
    public GridRow() {
        GridRowMouseHandler grh = new GridRowMouseHandler(this);
        this.addMouseListener(grh);
        this.addMouseMotionListener(grh);
        // This renderer supplies the label for each row index.
        gridCRRender = new DefaultGirdRowRenderer();
        getInputMap().clear();
        getActionMap().clear();
        setFocusable(false);
        setOpaque(true);
    }

    /**
     * Returns the background color of this object.
     *
     * @return the background color, or <code>null</code> if the background is
     * inherited
     * @see #setBackground
     */
    public Color getBackground() {
        return super.getBackground();
    }

    /**
     * Sets the background color of this component.
     *
     * @param color the desired background <code>Color</code>
     * @see java.awt.Component#getBackground
     */
    public void setBackground(Color color) {
        super.setBackground(color);
    }

    /**
     * Returns the foreground color of this object.
     *
     * @return the foreground color
     * @see java.awt.Component#setForeground
     */
    public Color getForeground() {
        return super.getForeground();
    }

    /**
     * Sets the foreground color of this component.
     *
     * @param color the desired foreground <code>Color</code>
     * @see java.awt.Component#getForeground
     */
    public void setForeground(Color color) {
        super.setForeground(color);
    }

    /**
     * Returns the separator line color of this object.
     *
     * @return the separator line color
     * @see #setSeparatorLineColor
     */
    public Color getSeparatorLineColor() {
        return separatorLineColor;
    }

    /**
     * Sets the separator line color of this component.
     *
     * @param color the desired separator line <code>Color</code>
     * @see #getSeparatorLineColor
     */
    public void setSeparatorLineColor(Color color) {
        Color oldSplitLineColor = separatorLineColor;
        separatorLineColor = color;
        firePropertyChange("separatorLineColor", oldSplitLineColor, separatorLineColor);
        repaint();
    }

    /**
     * Returns the forecolor of the selected cell.
     *
     * @return the foreground color
     * @see #setSelectedForeground
     */
    public Color getSelectedForeground() {
        return selectedForeground;
    }

    /**
     * Sets the forecolor of the selected cell.
     *
     * @param color the desired selected foreground <code>Color</code>
     * @see #getSelectedForeground
     */
    public void setSelectedForeground(Color color) {
        Color oldSelectedForeground = selectedForeground;
        selectedForeground = color;
        firePropertyChange("selectedForeground", oldSelectedForeground, selectedForeground);
        repaint();
    }

    /**
     * Returns the background color of the selected cell.
     *
     * @return the selected background
     * @see #setSelectedBackground
     */
    public Color getSelectedBackground() {
        return selectedBackground;
    }

    /**
     * Sets the background color of the selected cell.
     *
     * @param color the desired selected background <code>Color</code>
     * @see #getSelectedBackground
     */
    public void setSelectedBackground(Color color) {
        Color oldSelectedBackground = selectedBackground;
        selectedBackground = color;
        firePropertyChange("selectedBackground", oldSelectedBackground, selectedBackground);
        repaint();
    }

    //Paint the Component
    public void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        ReportPane reportPane = this.getReportPane();

        //draw the whole background
        Dimension size = getSize();


        Rectangle2D.Double totalRectangle = new Rectangle2D.Double(0, 0, size.getWidth(), size.getHeight());
        g2d.setPaint(getBackground());

        GraphHelper.fill(g2d, totalRectangle);

        FontRenderContext frc = g2d.getFontRenderContext();
        FontMetrics fm = GraphHelper.getFontMetrics(this.getFont());
        float baseLine = fm.getAscent();

        Report report = reportPane.getReport();

        DynamicValueList rowHeightList = ReportHelper.getRowHeightList(report);

        // Same scheme as the column header, applied to rows: the value is the first scrolled row,
        // and the begin value is the first row painted at the top.
        int verticalValue = reportPane.getGrid().getVerticalValue();
        int verticalBeginValue = reportPane.getGrid().getVerticalBeginValue();
        // With no frozen rows, painting starts at the scroll position, and the grid's begin value
        // is kept in step with it.
        if (reportPane.getFrozenRow() == 0) {
            verticalBeginValue = verticalValue;
            reportPane.getGrid().setVerticalBeinValue(verticalBeginValue);
        }

        int visibleNumYCount = reportPane.getGrid().getVerticalExtent();
        int max_row = report.getRowCount() - 1;
        int actual_visibleNumYCount = verticalValue + visibleNumYCount + 1;
        double actual_height = size.getHeight();
        // For a bounded sheet, painting stops at the last row. Math.max keeps the range end at 0
        // when there are no rows.
        if (!reportPane.isRowEndless()) {
            actual_visibleNumYCount = Math.min(actual_visibleNumYCount, max_row - reportPane.getFrozenRow());
            actual_height =
                    rowHeightList.getRangeValue(0, reportPane.getFrozenRow()) * reportPane.getScale()
                            +
                            rowHeightList.getRangeValue(
                                    reportPane.getFrozenRow() + verticalValue,
                                    Math.max(0, max_row + 1)) * reportPane.getScale();
        }

        /**
         * use_height:使用行头的长度
         * actual_height:实际使用的长度
         */
        double used_height = 0;
        int rowCount = report.getRowCount();

        // The four cases mirror the column header: no frozen rows; fewer rows than frozen; rows
        // ending inside the scrolled-away range; and frozen plus visible tail.
        if (rowCount > verticalBeginValue) {
            if (reportPane.getFrozenRow() <= 0) {
                // frozen前情况一
                used_height = rowHeightList.getRangeValue(verticalBeginValue, rowCount);
            } else { //frozen后情况
                if (rowCount < reportPane.getFrozenRow()) {
                    // frozen后情况二 ,不用处理
                    used_height = rowHeightList.getRangeValue(verticalBeginValue, rowCount);
                } else if (
                        rowCount >= reportPane.getFrozenRow() &&
                                rowCount < reportPane.getFrozenRow() + verticalValue) {
                    // frozen后情况三
                    used_height = rowHeightList.getRangeValue(verticalBeginValue, reportPane.getFrozenRow());
                } else {
                    // frozen后情况四
                    used_height =
                            rowHeightList.getRangeValue(verticalBeginValue, reportPane.getFrozenRow()) +
                                    rowHeightList.getRangeValue(
                                            reportPane.getFrozenRow() + verticalValue,
                                            rowCount);
                }
            }
        }

        used_height = Math.min(actual_height, used_height);

        if (this.getBackground() != null) {
            //draw the background that no have columns are grey
            g2d.setPaint(withoutDetailsBackground);
            GraphHelper.fill(g2d, new Rectangle2D.Double(0, 0, size.getWidth(), used_height));

            //draw background that have columns
            g2d.setPaint(this.getBackground());
            GraphHelper.fill(
                    g2d,
                    new Rectangle2D.Double(
                            0, used_height, size.getHeight(), size.getHeight() - used_height));

        }

        g2d.setPaint(getSeparatorLineColor());
        // Top border of the row header.
        GraphHelper.drawLine(g2d, 0.0, 0.0, size.getWidth(), 0.0);

        double startPointY = 0;
        double separatePointY = 0;
        double rowHeight = 0;
        // The loop index counts frozen rows too, so the bound is shifted by the frozen count.
        actual_visibleNumYCount += reportPane.getFrozenRow();

        for (int i = 0; i <= actual_visibleNumYCount; i++) {

            // The first pass jumps to the first painted row; later passes only increment.
            if (i == 0) {
                i = verticalBeginValue;
            }

            // Frozen Separate Line

            if (i == reportPane.getFrozenRow()
                    && reportPane.getFrozenRow() > verticalBeginValue
                    && reportPane.getGrid().isShowHorizontalFrozenLine()) {
                // Skips the scrolled-away rows and draws the frozen line, in the grid's
                // frozen-line color, at the bottom of the previous row.
                i = verticalValue + reportPane.getFrozenRow();
                g2d.setColor(reportPane.getGrid().getHorizontalFrozenLineColor());
                GraphHelper.drawLine(g2d, 0, startPointY + rowHeight, size.getWidth(), startPointY + rowHeight);
            }

            // This must run before rowHeight is reassigned: it moves past the previous row.
            startPointY += rowHeight;
            rowHeight = rowHeightList.get(i) * reportPane.getScale();
            // Only an exactly zero height is offset by 1px to keep its separator visible, unlike
            // the column header's <= 0 test.
            if (rowHeight == 0) {
                separatePointY = startPointY + 1;
            } else {
                separatePointY = startPointY + rowHeight;
            }

            boolean selectedState = false;

            GridSelection gs = reportPane.getGridSelection();
            IntList rowIndexList = GridUtils.getGridSelectionRowIndex(gs);
            // Rows are highlighted only for cell selections; the fill is inset 1px to keep the
            // upper separator.
            if (gs.getType() == GridSelection.CELL && rowIndexList.contain(i)) {
                g2d.setPaint(this.getSelectedBackground());
                GraphHelper.fill(g2d, new Rectangle2D.Double(0, startPointY + 1, size.width, rowHeight - 1));
                selectedState = true;
            }

            g2d.setColor(this.getSeparatorLineColor());
            GraphHelper.drawLine(g2d, 0.0, separatePointY, size.getWidth(), separatePointY);

            Object value = this.getGridCRRender().getDisplay(i);

            // A null display value ends painting, including the left border drawn after the loop.
            if (value == null) {
                return;
            }

            if (value instanceof String || value instanceof Number) {


                String strValue = value.toString();
                Rectangle2D rs = this.getFont().getStringBounds(strValue, frc);
                double strWidth = rs.getWidth();

                if (selectedState) {
                    g2d.setColor(this.getSelectedForeground());
                } else {
                    if (isEnabled()) {
                        g2d.setColor(this.getForeground());
                    } else {
                        g2d.setPaint(UIManager.getColor("controlShadow"));
                    }
                }
                // Labels are centred horizontally and placed 2px below the row top plus the
                // ascent. They are not clipped to the row.
                GraphHelper.drawString(g2d, strValue, ((double) size.width - strWidth) / 2.0, startPointY + 2.0 + baseLine);
            } else if (value instanceof Image) {
                GraphHelper.paintImage(
                        g2d,
                        size.width,
                        (int) (rowHeight),
                        (Image) value,
                        null,
                        3,
                        -1, -1);
            }
        }

        g2d.setColor(getSeparatorLineColor());
        // Left border, running from 0 to the last separator painted.
        GraphHelper.drawLine(g2d, 0.0, 0.0, 0.0, separatePointY);


    }  //paint

    /**
     * Return the Preferred Size.
     *
     * @return The Preferred Size
     */
    public Dimension getPreferredSize() {
        ReportPane reportPane = this.getReportPane();

        if (!reportPane.isRowHeaderVisible()) {
            return new Dimension(0, 0);
        }

        // Width fits the widest row number in view, measured in 'M' widths.
        int num = caculateMaxCharNumber(reportPane);
        return new Dimension(
                num * GraphHelper.getFontMetrics(this.getFont()).charWidth('M'),
                super.getPreferredSize().height);
    }

    /**
     * Calculate the Row Header's width.
     *
     * @param reportPane Report pane.
     * @return 字符数
     */
    private int caculateMaxCharNumber(final ReportPane reportPane) {
        String str = "";
        // The int sum is evaluated before string concatenation, so this is the decimal text of the
        // last visible row number.
        str += reportPane.getGrid().getVerticalValue() + reportPane.getGrid().getVerticalExtent();
        // At least 5 characters, otherwise digit count plus one. Example: 95+10 gives "105", so 5;
        // 9995+10 gives "10005", so 6.
        return Math.max(5, str.length() + 1);
    }

    public GridCRRenderer getGridCRRender() {
        return gridCRRender;
    }

    public void setGridCRRender(GridCRRenderer gridCRRender) {
        this.gridCRRender = gridCRRender;
    }
}
