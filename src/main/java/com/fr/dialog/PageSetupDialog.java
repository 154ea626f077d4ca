package com.fr.dialog;

import com.fr.base.Inter;
import com.fr.base.KeyValuePair;
import com.fr.cell.core.JNumberField;
import com.fr.report.Margin;
import com.fr.report.PaperSize;
import com.fr.report.Report;
import com.fr.report.ReportConstants;
import com.fr.report.ReportSettings;
import com.fr.util.Utils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Edits the paper size, orientation and margins (in inches) of a report.
 */
public class PageSetupDialog extends BaseDialog {
    private static final Object[][] PAPER_SIZES = {
            {"Letter", PaperSize.PAPERSIZE_LETTER}, {"Legal", PaperSize.PAPERSIZE_LEGAL},
            {"A3", PaperSize.PAPERSIZE_A3}, {"A4", PaperSize.PAPERSIZE_A4},
            {"A5", PaperSize.PAPERSIZE_A5}, {"B4", PaperSize.PAPERSIZE_B4},
            {"B5", PaperSize.PAPERSIZE_B5}};

    private JComboBox paperSizeBox = new JComboBox();
    private JRadioButton portraitButton = new JRadioButton(Inter.getLocText("Portrait"));
    private JRadioButton landscapeButton = new JRadioButton(Inter.getLocText("Landscape"));
    private JNumberField[] marginFields = new JNumberField[4];

    /**
     * Makes the dialog, centred over the parent; setVisible(true) shows it.
     */
    public static PageSetupDialog showWindow(Window parent) {
        PageSetupDialog dialog = parent instanceof Dialog ? new PageSetupDialog((Dialog) parent)
                : new PageSetupDialog((Frame) parent);
        dialog.setLocationRelativeTo(parent);
        return dialog;
    }

    private PageSetupDialog(Frame parent) {
        super(parent);
        initComponents();
    }

    private PageSetupDialog(Dialog parent) {
        super(parent);
        initComponents();
    }

    protected void initComponents() {
        super.initComponents();
        JPanel pane = new JPanel(new GridLayout(0, 2, 4, 4));
        pane.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        pane.add(new JLabel(Inter.getLocText("Paper") + ":"));
        pane.add(paperSizeBox);
        ButtonGroup group = new ButtonGroup();
        group.add(portraitButton);
        group.add(landscapeButton);
        pane.add(portraitButton);
        pane.add(landscapeButton);
        String[] names = {"Top", "Left", "Bottom", "Right"};
        for (int i = 0; i < marginFields.length; i++) {
            marginFields[i] = new JNumberField(3, 2, 0, 100);
            pane.add(new JLabel(Inter.getLocText(names[i]) + " (" + Inter.getLocText("PageSetup-inches") + "):"));
            pane.add(marginFields[i]);
        }
        getContentPane().add(pane, BorderLayout.CENTER);
        getContentPane().add(createControlButtonPane(), BorderLayout.SOUTH);
        setTitle(Inter.getLocText("PrintP-PageSetup"));
        setModal(true);
        pack();
    }

    /**
     * Shows the settings of the report; a paper size not in the list is added as its own item.
     */
    public void populate(Report report) {
        ReportSettings settings = report.getReportSettings();
        PaperSize paperSize = settings.getPaperSize() == null ? PaperSize.PAPERSIZE_A4 : settings.getPaperSize();
        paperSizeBox.removeAllItems();
        KeyValuePair selected = null;
        for (int i = 0; i < PAPER_SIZES.length; i++) {
            KeyValuePair item = paperItem((String) PAPER_SIZES[i][0], (PaperSize) PAPER_SIZES[i][1]);
            paperSizeBox.addItem(item);
            if (paperSize.equals(item.getKey())) {
                selected = item;
            }
        }
        if (selected == null) {
            selected = paperItem(Inter.getLocText("Custom"), paperSize);
            paperSizeBox.addItem(selected);
        }
        paperSizeBox.setSelectedItem(selected);
        if (settings.getOrientation() == ReportConstants.LANDSCAPE) {
            landscapeButton.setSelected(true);
        } else {
            portraitButton.setSelected(true);
        }
        Margin margin = settings.getMargin();
        double[] values = {margin.getTop(), margin.getLeft(), margin.getBottom(), margin.getRight()};
        for (int i = 0; i < values.length; i++) {
            marginFields[i].setText(Utils.doubleToString(Math.round(values[i] * 100) / 100.0)); // the field's two decimals
        }
    }

    private static KeyValuePair paperItem(String name, PaperSize paperSize) {
        return new KeyValuePair(paperSize, name + " (" + Utils.doubleToString(paperSize.getWidth())
                + " x " + Utils.doubleToString(paperSize.getHeight()) + ")");
    }

    /**
     * Writes the settings shown into the report.
     */
    public void update(Report report) {
        ReportSettings settings = report.getReportSettings();
        settings.setPaperSize((PaperSize) ((KeyValuePair) paperSizeBox.getSelectedItem()).getKey());
        settings.setOrientation(landscapeButton.isSelected() ? ReportConstants.LANDSCAPE : ReportConstants.PORTRAIT);
        settings.setMargin(new Margin(marginFields[0].getValue(), marginFields[1].getValue(),
                marginFields[2].getValue(), marginFields[3].getValue()));
    }
}
