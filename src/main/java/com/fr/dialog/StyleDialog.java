/*
 * Shows a modal 400×440 style editor: a ReportStylePane with a preview on top and tabs below, plus
 * the OK/Cancel row inherited from BaseDialog. populate loads a ReportPane's style into the pane,
 * and update writes it back and returns the pane's result.
 */
package com.fr.dialog;

import com.fr.base.Inter;
import com.fr.cell.GUIUtils;
import com.fr.cell.ReportPane;
import com.fr.dialog.core.StylePane;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseAdapter;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class StyleDialog extends BaseDialog {
    private ReportStylePane stylePane;
    public static StyleDialog showWindow(Window parent) {
        // Any parent that is not a Frame is cast to Dialog, so another Window type throws
        // ClassCastException.
        return (parent instanceof Frame) ? new StyleDialog((Frame) parent)
                : new StyleDialog((Dialog) parent);
    }

    public StyleDialog(Frame parent) {
        // BaseDialog's constructors do not build the content, so each constructor here calls
        // initComponents itself.
        super(parent);
        initComponents();
    }
    public StyleDialog(Dialog parent) {
        super(parent);
        initComponents();
    }
    protected void initComponents() {
        // The parent call runs first so that the border, layout and key bindings exist before the
        // style pane and buttons are added.
        super.initComponents();
        JPanel contentPane = (JPanel) super.getContentPane();
        stylePane = new ReportStylePane();
        contentPane.add(stylePane, BorderLayout.CENTER);
        contentPane.add(this.createControlButtonPane(), java.awt.BorderLayout.SOUTH);
        this.setTitle(Inter.getLocText("Style"));
        this.setSize(400, 440);
        this.setModal(true);
        // Centering comes after setSize so that the final dimensions are used.
        GUIUtils.centerWindow(this);
    }
    public void populate(ReportPane reportPane) {
        stylePane.populate(reportPane);
    }
    public boolean update(ReportPane reportPane) {
        return stylePane.update(reportPane);
    }

    static class ReportStylePane extends StylePane {
        private StylePane.PreivewArea previewArea;
        private JPanel previewPane;
        public ReportStylePane() {
            this.setLayout(new BorderLayout());
            previewPane = new JPanel(new BorderLayout());
            this.add(previewPane, BorderLayout.NORTH);
            previewPane.setBorder(BorderFactory.createTitledBorder(
                    Inter.getLocText("Preview") + ":"));
            previewArea = this.getPreviewArea();
            previewPane.add(previewArea, BorderLayout.CENTER);
            previewArea.addMouseListener(new MouseAdapter() {
            });

            JTabbedPane tabbedPane = new JTabbedPane();
            this.add(tabbedPane, java.awt.BorderLayout.CENTER);
            tabbedPane.addTab(Inter.getLocText("Format"), this.getFormatPane());
            tabbedPane.addTab(Inter.getLocText("Alignment"), new JPanel());
            tabbedPane.addTab(Inter.getLocText("Sytle-FRFont"), new JPanel());
            tabbedPane.addTab(Inter.getLocText("Border"), new JPanel());
            tabbedPane.addTab(Inter.getLocText("Background"), new JPanel());
            // Registers StylePane's tabChangeActionListener so that switching tabs reaches the
            // parent class.
            tabbedPane.addChangeListener(this.tabChangeActionListener);
        }
    }

}
