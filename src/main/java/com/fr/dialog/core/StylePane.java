package com.fr.dialog.core;

import com.fr.base.Inter;
import com.fr.base.KeyValuePair;
import com.fr.base.Style;
import com.fr.base.core.ComparatorUtils;
import com.fr.cell.GridSelection;
import com.fr.cell.ReportPane;
import com.fr.dialog.BasicPane;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.core.PaintUtils;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Edits the style of the selected cells of a ReportPane: a preview of the style and a pane to
 * choose the format. Subclasses lay them out.
 */
public class StylePane extends BasicPane {
    private Style style = Style.DEFAULT_STYLE;
    private PreivewArea previewArea = new PreivewArea();
    private JPanel formatPane;
    private JComboBox formatBox = new JComboBox();

    /**
     * Repaints the preview when the user moves to another tab, so it shows the edits so far.
     */
    protected ChangeListener tabChangeActionListener = new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
            previewArea.repaint();
        }
    };

    public StylePane() {
        formatPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
        formatPane.add(new JLabel(Inter.getLocText("Format") + ":"));
        formatPane.add(formatBox);
        formatBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                KeyValuePair item = (KeyValuePair) formatBox.getSelectedItem();
                if (item != null) {
                    style = style.deriveFormat((Format) item.getKey());
                    previewArea.repaint();
                }
            }
        });
    }

    public PreivewArea getPreviewArea() {
        return previewArea;
    }

    public JPanel getFormatPane() {
        return formatPane;
    }

    /**
     * Shows the style of the edit cell of the pane; a format not in the list is added to it.
     */
    public void populate(ReportPane reportPane) {
        Rectangle edit = reportPane.getGridSelection().getEditRectangle();
        CellElement ce = reportPane.getReport().getCellElement(edit.x, edit.y);
        Style cellStyle = ce == null ? Style.DEFAULT_STYLE : ce.getStyle();
        Object[][] formats = {
                {null, "General"}, {new DecimalFormat("#,##0.00"), "Number"},
                {new DecimalFormat("0.00%"), "Percent"}, {new SimpleDateFormat("yyyy-MM-dd"), "Date"},
                {new SimpleDateFormat("HH:mm:ss"), "Time"}};
        formatBox.removeAllItems();
        KeyValuePair selected = null;
        for (int i = 0; i < formats.length; i++) {
            KeyValuePair item = new KeyValuePair(formats[i][0], Inter.getLocText((String) formats[i][1]));
            formatBox.addItem(item);
            if (ComparatorUtils.equals(formats[i][0], cellStyle.getFormat())) {
                selected = item;
            }
        }
        if (selected == null) {
            selected = new KeyValuePair(cellStyle.getFormat(), Inter.getLocText("Custom"));
            formatBox.addItem(selected);
        }
        formatBox.setSelectedItem(selected);
        style = cellStyle;
    }

    /**
     * Gives every selected cell the chosen format, making elements for empty cells.
     *
     * @return true when some cell changed
     */
    public boolean update(ReportPane reportPane) {
        Report report = reportPane.getReport();
        GridSelection gs = reportPane.getGridSelection();
        if (gs.getType() != GridSelection.CELL) {
            return false;
        }
        boolean changed = false;
        for (int i = 0; i < gs.getCellRectangleCount(); i++) {
            Rectangle r = gs.getCellRectangle(i);
            for (int c = r.x; c < r.x + r.width; c++) {
                for (int row = r.y; row < r.y + r.height; row++) {
                    CellElement ce = report.getCellElement(c, row);
                    Style old = ce == null ? Style.DEFAULT_STYLE : ce.getStyle();
                    if (ComparatorUtils.equals(old.getFormat(), style.getFormat())) {
                        continue;
                    }
                    if (ce == null) {
                        ce = new CellElement(c, row);
                        report.addCellElement(ce, false);
                    }
                    ce.setStyle(old.deriveFormat(style.getFormat()));
                    changed = true;
                }
            }
        }
        return changed;
    }

    /**
     * Paints a sample value in the style being edited: a date for a date format, a number else.
     */
    public class PreivewArea extends JComponent {
        public PreivewArea() {
            setPreferredSize(new Dimension(100, 60));
        }

        public void paintComponent(Graphics g) {
            Object value = style.getFormat() instanceof DateFormat ? (Object) new Date() : new Double(1234.5678);
            PaintUtils.paintBackground((Graphics2D) g, style, getWidth(), getHeight());
            PaintUtils.paintContent((Graphics2D) g, value, style, getWidth(), getHeight());
        }
    }
}
