/*
 * Paints the column header strip above the report grid and reports its preferred size.
 * paintComponent reads the report's column widths, the grid's scroll position and extent, and the
 * pane's frozen-column count and scale. It then walks the shown columns left to right, drawing
 * separators, a highlight for columns in a cell selection, a label from the GridCRRenderer, and a
 * small triangle where a column crosses a printed page width. When no columns are frozen, painting
 * writes the scroll value back to the grid as its begin value. Colour setters fire property
 * changes and repaint, and mouse input goes to a GridColumnMouseHandler.
 */
package com.fr.cell;

import com.fr.base.core.GraphHelper;
import com.fr.base.core.list.IntList;
import com.fr.cell.core.GridColumnMouseHandler;
import com.fr.cell.core.GridUtils;
import com.fr.report.Margin;
import com.fr.report.PaperSize;
import com.fr.report.Report;
import com.fr.report.ReportConstants;
import com.fr.report.ReportSettings;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.ReportHelper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.font.FontRenderContext;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

import javax.swing.UIManager;

/**
 * The column header of the grid.
 */
public class GridColumn extends BaseGridComponent {
    /**
     * Extra pixels added to the font height for the header's preferred height; half of it (2) is
     * put above the ascent when labels are drawn.
     */
    private static final int ColumnHeightAjust = 4;
    /**
     * The forecolor of the separator line.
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

    /**
     * Supplies the object shown for each column index; it starts as a DefaultGridColumnRenderer,
     * can be swapped with setGridCRRender, and is asked once per painted column.
     */
    private GridCRRenderer gridCRRender;

    /**
     * The constructor.
     */
    public GridColumn() {
        // One handler object is registered for both button and motion events, so the same instance
        // sees a press and the drags that follow it.
        GridColumnMouseHandler gch = new GridColumnMouseHandler(this);
        this.addMouseListener(gch);
        this.addMouseMotionListener(gch);

        gridCRRender = new DefaultGridColumnRenderer();
        // Emptying the key bindings and turning off focus means key presses are not handled by the
        // header.
        getInputMap().clear();
        getActionMap().clear();
        setFocusable(false);
        setOpaque(true);
    }

    public GridCRRenderer getGridCRRender() {
        return gridCRRender;
    }

    public void setGridCRRender(GridCRRenderer gridCRRender) {
        this.gridCRRender = gridCRRender;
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
        // Fires a bound property change named separatorLineColor and repaints, since the colour is
        // read on every paint; the two selected-colour setters below follow the same pattern.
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


    /**
     * Paint the Component.
     *
     * @param g graphics
     */
    public void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        ReportPane reportPane = this.getReportPane();

        //draw the whole background
        Dimension size = getSize();
        Rectangle2D.Double totalRectangle = new Rectangle2D.Double(0, 0, size.getWidth(), size.getHeight());
        g2d.setPaint(getBackground());
        GraphHelper.fill(g2d, totalRectangle);

        FontRenderContext frc = g2d.getFontRenderContext();

        // Ascent of the header font, used as the label's baseline offset from the top.
        float baseLine = this.getFont().getLineMetrics("", frc).getAscent();

        Report report = reportPane.getReport();

        // Unscaled widths of all report columns; sums over index ranges below give the widths of
        // runs of columns.
        DynamicValueList colWidthList = ReportHelper.getColumnWidthList(report);

        int horizontalValue = reportPane.getGrid().getHorizontalValue();
        int horizontalBeginValue = reportPane.getGrid().getHorizontalBeginValue();
        // Without frozen columns the header starts at the first scrolled-in column, so the begin
        // value follows the scroll value and is stored back on the grid.
        if (reportPane.getFrozenColumn() == 0) {
            horizontalBeginValue = horizontalValue;
            reportPane.getGrid().setHorizontalBeginValue(horizontalBeginValue);
        }

        int visibleNumXCount = reportPane.getGrid().getHorizontalExtent();
        int max_col = report.getColumnCount() - 1;
        // Last column index to visit: the scroll value plus the visible extent plus one more; the
        // frozen count is added to it just before the loop.
        int actual_visibleNumXCount = horizontalValue + visibleNumXCount + 1;
        double actual_width = size.getWidth();
        // For a bounded column range the index is capped by the last column minus the frozen
        // count, and actual_width becomes the scaled width of the frozen columns plus every column
        // from the first scrolled-in one to the end.
        if (!reportPane.isColumnEndless()) {
            actual_visibleNumXCount = Math.min(actual_visibleNumXCount, max_col - reportPane.getFrozenColumn());
            actual_width =
                    colWidthList.getRangeValue(0, reportPane.getFrozenColumn()) * reportPane.getScale()
                            +
                            colWidthList.getRangeValue(
                                    reportPane.getFrozenColumn() + horizontalValue,
                                    Math.max(0, max_col + 1)) * reportPane.getScale();
        }

        /**
         * use_width:使用列头的长度
         * actual_width:实际使用的长度
         */
        double used_width = 0;
        int colCount = report.getColumnCount();

        // used_width sums the widths of the columns the header shows, which depends on where
        // colCount falls against the frozen block and the scrolled-out run. Example: 2 frozen
        // columns, horizontalValue 3, begin 0 and colCount 10 take the last branch and add columns
        // 0–1 and 5–9; with colCount 4 the middle branch keeps only columns 0–1, since columns 2–4
        // are scrolled out.
        if (colCount > horizontalBeginValue) {
            if (reportPane.getFrozenColumn() <= 0) {
                // frozen前情况一
                used_width = colWidthList.getRangeValue(horizontalBeginValue, colCount);
            } else { //frozen后情况
                if (colCount < reportPane.getFrozenColumn()) {
                    // frozen后情况二
                    used_width = colWidthList.getRangeValue(horizontalBeginValue, colCount);
                } else if (
                        colCount >= reportPane.getFrozenColumn() &&
                                colCount < reportPane.getFrozenColumn() + horizontalValue) {
                    // frozen后情况三
                    used_width = colWidthList.getRangeValue(horizontalBeginValue, reportPane.getFrozenColumn());
                } else {
                    // frozen后情况四
                    used_width =
                            colWidthList.getRangeValue(horizontalBeginValue, reportPane.getFrozenColumn()) +
                                    colWidthList.getRangeValue(
                                            reportPane.getFrozenColumn() + horizontalValue,
                                            colCount);
                }
            }
        }

        // Never wider than the width computed from the visible range above.
        used_width = Math.min(actual_width, used_width);

        // Fills 0..used_width with withoutDetailsBackground and the rest of the strip with the
        // component background; with a null background both fills are skipped.
        if (this.getBackground() != null) {
            //draw the background that no have columns are grey
            g2d.setPaint(withoutDetailsBackground);
            GraphHelper.fill(g2d, new Rectangle2D.Double(0, 0, used_width, size.getHeight()));

            //draw background that have columns
            g2d.setPaint(this.getBackground());
            GraphHelper.fill(
                    g2d,
                    new Rectangle2D.Double(
                            used_width, 0, size.getWidth() - used_width, size.getHeight()));

        }
        g2d.setPaint(getSeparatorLineColor());
        // Left border of the header.
        GraphHelper.drawLine(g2d, 0.0, 0.0, 0.0, size.getHeight());

        // Running left edge of the current column, its scaled width, and the x of its right
        // separator; the last separator x also sets the length of the top border after the loop.
        double startPointX = 0;

        double separatePointX = 0;

        double colWidth = 0;

        // Turns the cap into an absolute column index by adding the frozen columns back.
        actual_visibleNumXCount += reportPane.getFrozenColumn();
        // On the first pass i is moved from 0 to horizontalBeginValue, so the loop runs from the
        // first shown column up to the cap inclusive.
        for (int i = 0; i <= actual_visibleNumXCount; i++) {
            if (i == 0) {
                i = horizontalBeginValue;//开始位置
            }

            // Frozen Separate Line

            if (i == reportPane.getFrozenColumn()
                    && reportPane.getFrozenColumn() > horizontalBeginValue
                    && reportPane.getGrid().isShowHorizontalFrozenLine()) {
                i = horizontalValue + reportPane.getFrozenColumn();
                GraphHelper.drawLine(g2d, startPointX + colWidth, 0, startPointX + colWidth, size.height);
            }

            // Adding the previous column's width before reading the new one makes startPointX the
            // left edge of column i.
            startPointX += colWidth; // startpoint的X值
            colWidth = colWidthList.get(i) * reportPane.getScale(); //列值

            //修改列宽度为0的选择区域标记的视觉效果
            if (colWidth <= 0) {
                separatePointX = startPointX + 1;
            } else {
                separatePointX = startPointX + colWidth;
            }

            boolean selectedState = false;

            GridSelection gs = reportPane.getGridSelection();
            IntList columnIndexList = GridUtils.getGridSelectionColumnIndex(gs);

            // Only cell selections highlight the header; the fill starts 1 pixel in and is 1 pixel
            // narrower, so the separators on both sides stay visible.
            if (gs.getType() == GridSelection.CELL && columnIndexList.contain(i)) {
                g2d.setColor(this.getSelectedBackground());
                GraphHelper.fill(g2d, new Rectangle2D.Double(startPointX + 1, 0, colWidth - 1, size.height));

                selectedState = true;
            }

            g2d.setColor(this.getSeparatorLineColor());
            GraphHelper.drawLine(g2d, separatePointX, 0, separatePointX, size.height);

            // Strings and numbers are drawn as centred text and images through
            // GraphHelper.paintImage; any other type draws nothing. A null value ends painting at
            // once.
            Object value = this.getGridCRRender().getDisplay(i);

            if (value == null) {
                return;
            }

            if (value instanceof String || value instanceof Number) {
                String strValue = value.toString();
                Rectangle2D rs = this.getFont().getStringBounds(strValue, frc);
                double strWidth = rs.getWidth();
                // Text wider than the column is drawn on a copy of the graphics clipped to the
                // column, so it does not spill into neighbours; the copy is disposed afterwards.
                // Centring gives x = start + (colWidth - strWidth) / 2, so a 60-pixel label in a
                // 40-pixel column starts 10 pixels left of the column and is trimmed on both
                // sides.
                if (strWidth > colWidth) {
                    Graphics2D g2d_tmp = (Graphics2D) g2d.create();
                    g2d_tmp.setClip(
                            new Rectangle2D.Double(
                                    startPointX,
                                    0,
                                    colWidth,
                                    size.height));
                    // Selected columns use the selected foreground, a disabled header uses the
                    // look-and-feel controlShadow colour, and all others use the normal
                    // foreground.
                    if (selectedState) {
                        g2d_tmp.setPaint(this.getSelectedForeground());
                    } else {
                        if (isEnabled()) {
                            g2d_tmp.setPaint(this.getForeground());
                        } else {
                            g2d_tmp.setPaint(UIManager.getColor("controlShadow"));
                        }
                    }
                    // Baseline y is 2 (half of ColumnHeightAjust) plus the ascent plus 1.
                    GraphHelper.drawString(
                            g2d_tmp, strValue,
                            startPointX + (colWidth - strWidth) / 2,
                            ColumnHeightAjust / 2.0f + baseLine + 1);
                    g2d_tmp.dispose();
                } else {
                    if (selectedState) {
                        g2d.setPaint(this.getSelectedForeground());
                    } else {
                        if (isEnabled()) {
                            g2d.setPaint(this.getForeground());
                        } else {
                            g2d.setPaint(UIManager.getColor("controlShadow"));
                        }
                    }
                    GraphHelper.drawString(
                            g2d, strValue,
                            startPointX + (colWidth - strWidth) / 2,
                            ColumnHeightAjust / 2.0f + baseLine + 1);
                }
            } else if (value instanceof Image) {
                GraphHelper.paintImage(
                        g2d,
                        (int) colWidth, size.height,
                        (Image) value,
                        null,
                        3,
                        -1, -1);
            }

            // Unscaled distances from the first column to the left and right edges of column i,
            // used to find printed page boundaries.
            double x1 = colWidthList.getRangeValue(0, i);
            double x2 = colWidthList.getRangeValue(0, i + 1);

            ReportSettings reportSettings = report.getReportSettings();
            PaperSize paperSize = reportSettings.getPaperSize();
            // An unset paper size is treated as A4.
            if (paperSize == null) {
                paperSize = PaperSize.PAPERSIZE_A4;
            }

            Margin margin = reportSettings.getMargin();

            // Printable width per page: the paper width less the left and right margins, times the
            // report resolution.
            double colWidthForPaper = 0;

            // Landscape uses the paper height as the printable width.
            if (reportSettings.getOrientation() == ReportConstants.LANDSCAPE) {
                colWidthForPaper = (paperSize.getHeight() - margin.getLeft() - margin.getRight()) * reportSettings.getResolution();
            } else {
                colWidthForPaper = (paperSize.getWidth() - margin.getLeft() - margin.getRight()) * reportSettings.getResolution();
            }
            // Page index of each edge; when the right edge lands on the next page, the column
            // straddles a page boundary. Example: 500 per page, x1 480 and x2 540 give indices 0
            // and 1, so pw = 1 * 500 - 480 = 20 and a downward triangle 8 wide and 10 tall is
            // centred 20 past the column's left edge.
            int x1_mod = (int) (x1 / colWidthForPaper);
            int x2_mod = (int) (x2 / colWidthForPaper);
            if (x2_mod - x1_mod == 1 && x2_mod != 0) {
                g2d.setPaint(getSeparatorLineColor());

                double pw = (double) x2_mod * colWidthForPaper - x1;

                GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 4);

                path.moveTo((float) (pw + startPointX - 4), 0);
                path.lineTo((float) (pw + startPointX + 4), 0);
                path.lineTo((float) (pw + startPointX), 10);
                path.closePath();
                g2d.fill(path);
            }

        }

        g2d.setColor(getSeparatorLineColor());
        // Top border from the left edge to the last separator drawn.
        GraphHelper.drawLine(g2d, 0.0, 0.0, separatePointX, 0.0);
    }  //paint

    /**
     * Return the Preferred Size.
     *
     * @return the Preferred Size
     */
    public Dimension getPreferredSize() {
        // A hidden header takes no space; otherwise its height is the font height plus
        // ColumnHeightAjust, and its width comes from the superclass.
        if (!getReportPane().isColumnHeaderVisible()) {
            return new Dimension(0, 0);
        }

        return new Dimension(
                super.getPreferredSize().width,
                GraphHelper.getFontMetrics(getFont()).getHeight() + ColumnHeightAjust);
    }
}
