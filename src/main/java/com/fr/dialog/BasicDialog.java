package com.fr.dialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JPanel;

/**
 * A modal dialog around a BasicPane, with OK and Cancel; OK checks the pane first.
 */
public class BasicDialog extends BaseDialog {
    private BasicPane basicPane;

    private BasicDialog(Frame parent, BasicPane basicPane) {
        super(parent);
        init(basicPane);
    }

    private BasicDialog(Dialog parent, BasicPane basicPane) {
        super(parent);
        init(basicPane);
    }

    private void init(BasicPane basicPane) {
        this.basicPane = basicPane;
        initComponents();
        JPanel contentPane = (JPanel) getContentPane();
        contentPane.add(basicPane, BorderLayout.CENTER);
        contentPane.add(createControlButtonPane(), BorderLayout.SOUTH);
        setModal(true);
    }

    /**
     * Makes the dialog, centred over the parent; setVisible(true) shows it.
     *
     * @param parent a Frame or a Dialog, or null
     * @param title  the title, null for none
     */
    public static BasicDialog showWindow(Window parent, BasicPane basicPane, String title, int width, int height) {
        BasicDialog dialog = parent instanceof Dialog ? new BasicDialog((Dialog) parent, basicPane)
                : new BasicDialog((Frame) parent, basicPane);
        if (title != null) {
            dialog.setTitle(title);
        }
        dialog.setSize(width, height);
        dialog.setLocationRelativeTo(parent);
        return dialog;
    }

    public void checkValid() throws Exception {
        basicPane.checkValid();
    }
}
