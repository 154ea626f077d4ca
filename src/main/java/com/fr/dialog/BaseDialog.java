/*
 * Base for OK/Cancel dialogs: a subclass constructor calls initComponents to set the border,
 * layout, close and Escape handling, then adds its own content and a button row from
 * createControlButtonPane. The OK, Cancel and Help buttons route to doOK, doCancel and doHelp,
 * which record returnValue, close the dialog and then notify the registered DialogActionListeners
 * in order. Callers read getReturnValue after the dialog closes to tell OK from any other outcome.
 */
package com.fr.dialog;

import com.fr.base.Inter;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public abstract class BaseDialog extends JDialog {
    /**
     * Starts at 1 and is set back to 1 on cancel or window close; only a successful doOK stores
     * JOptionPane.OK_OPTION, which is 0.
     */
    private int returnValue = 1;
    private JButton okButton, cancelButton, helpButton;
    private List<DialogActionListener> listeners = new ArrayList<DialogActionListener>();

    protected BaseDialog(Frame parent) {
        super(parent);
    }

    protected BaseDialog(Dialog parent) {
        super(parent);
    }

    protected void initComponents() {
        JPanel contentPane = (JPanel) super.getContentPane();
        contentPane
                .setBorder(BorderFactory.createEmptyBorder(2, 4, 4, 4));
        contentPane.setLayout(new BorderLayout(0, 4));
        applyClosingAction();
        applyEscapeAction();
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent evt) {
                // Focusing OK on open relies on createControlButtonPane having run before the
                // window is shown, since okButton is only assigned there.
                if (System.getProperty("os.name").toLowerCase().
                        indexOf("windows") != -1) {
                    okButton.requestFocus();
                }
            }
        });
        InputMap inputMap = contentPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap actionMap = contentPane.getActionMap();
        String dialogCancel = "dialogExit";
        // Uses the same key as applyEscapeAction, so this action replaces that one: Escape goes
        // through doCancel and notifies listeners instead of only closing.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), dialogCancel);
        actionMap.put(dialogCancel, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                doCancel();
            }
        });
    }

    public void addDialogActionListener(DialogActionListener listener) {
        listeners.add(listener);
    }
    public void removeDialogActionListener(DialogActionListener listener) {
        listeners.remove(listener);
    }

    protected JPanel createControlButtonPane() {
        JPanel controlPane = new JPanel();
        controlPane.setLayout(new BorderLayout());
        JPanel buttonPane = new JPanel();
        controlPane.add(buttonPane, BorderLayout.EAST);
        buttonPane.setLayout(new GridLayout(1, 2, 6, 0));
        okButton = new JButton(Inter.getLocText("OK"));
        okButton.setMnemonic(KeyEvent.VK_O);
        buttonPane.add(okButton);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doOK();
            }
        });
        cancelButton = new JButton(Inter.getLocText("Cancel"));
        cancelButton.setMnemonic(KeyEvent.VK_C);
        buttonPane.add(cancelButton);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doCancel();
            }
        });
        helpButton = new JButton(Inter.getLocText("Help"));
        helpButton.setMnemonic(KeyEvent.VK_H);
        // The Help button is always created and wired, but it is only shown when a subclass
        // overrides isShowHelpButton to return true.
        if (isShowHelpButton()) {
            buttonPane.add(helpButton);
        }
        helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doHelp();
            }
        });
        // Making OK the default button lets Enter trigger doOK, including its validation.
        getRootPane().setDefaultButton(okButton);
        return controlPane;
    }
    /**
     * 创建按钮面板
     */
    protected JPanel createControlButtonPane(String okButtonText) {
        JPanel controlPane = createControlButtonPane();
        // A null text keeps the localized default label.
        if(okButtonText!=null)
            okButton.setText(okButtonText);
        return controlPane;
    }

    /**
     * 创建按钮面板
     */
    protected JPanel createControlButtonPane(String okButtonText, String cancelButtonText) {
        JPanel controlPane = createControlButtonPane();
        if(okButtonText!=null)
            okButton.setText(okButtonText);
        if(cancelButtonText!=null)
            cancelButton.setText(cancelButtonText);

        return controlPane;
    }

    protected boolean isShowHelpButton() {
        return false;//默认不显示
    }

    protected void doOK() {
        try {
            // A failing checkValid shows the exception's message and leaves the dialog open with
            // returnValue unchanged.
            this.checkValid();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.getMessage());
            return;
        }
        this.setReturnValue(JOptionPane.OK_OPTION);
        // The dialog is hidden and disposed before the listeners run, so their doOk sees it
        // already closed with OK_OPTION recorded.
        dialogExit();

        // The size is read once before the loop, and null entries are skipped.
        int size = listeners.size();
        for (int i = 0; i < size; i++) {
            DialogActionListener da = listeners.get(i);
            if (da != null) {
                da.doOk();
            }
        }
    }

    protected void doCancel() {
        this.setReturnValue(1);
        dialogExit();
        int size = listeners.size();
        for (int i = 0; i < size; i++) {
            DialogActionListener da = listeners.get(i);
            if (da != null) {
                da.doCancel();
            }
        }
    }

    /**
     * Help only notifies listeners; it neither closes the dialog nor changes returnValue.
     */
    protected void doHelp() {
        int size = listeners.size();
        for (int i = 0; i < size; i++) {
            DialogActionListener da = listeners.get(i);
            if (da != null) {
                da.doHelp();
            }
        }
    }

    /**
     * Subclasses override this to reject input by throwing; the exception's message becomes the
     * text doOK shows.
     */
    public void checkValid() throws Exception{}

    final void dialogExit() {
        this.setVisible(false);
        this.dispose();
    }

    private void applyClosingAction() {
        addWindowListener(new WindowAdapter() {
            // Closing from the title bar records 1 and closes without notifying listeners, unlike
            // the Cancel button.
            public void windowClosing(WindowEvent e) {
                setReturnValue(1);
                dialogExit();
            }
        });
    }

    private void applyEscapeAction() {
        JPanel contentPane = (JPanel) super.getContentPane();
        InputMap inputMap = contentPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap actionMap = contentPane.getActionMap();
        String dialogCancel = "dialogExit";
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), dialogCancel);
        actionMap.put(dialogCancel, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                dialogExit();
            }
        });
    }

    public int getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(int returnValue) {
        this.returnValue = returnValue;
    }
}
