package com.fr.dialog.core;

import com.fr.base.Inter;
import com.fr.dialog.BaseDialog;
import com.fr.report.parameter.Parameter;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks for the values of the shown parameters of a report, one text field each.
 */
public class ParameterInputDialog extends BaseDialog {
    private Parameter[] parameters;
    private JTextField[] fields;

    /**
     * Shows the dialog modally and returns once it is closed; getReturnValue then tells whether
     * it ended with OK, and update writes the input into the parameters.
     */
    public static ParameterInputDialog showWindow(Window parent, Parameter[] parameters) {
        ParameterInputDialog dialog = parent instanceof Dialog
                ? new ParameterInputDialog((Dialog) parent, parameters)
                : new ParameterInputDialog((Frame) parent, parameters);
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
        return dialog;
    }

    private ParameterInputDialog(Frame parent, Parameter[] parameters) {
        super(parent);
        init(parameters);
    }

    private ParameterInputDialog(Dialog parent, Parameter[] parameters) {
        super(parent);
        init(parameters);
    }

    private void init(Parameter[] parameters) {
        this.parameters = parameters;
        initComponents();
        JPanel pane = new JPanel(new GridLayout(0, 2, 4, 4));
        pane.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        fields = new JTextField[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            if (!parameters[i].isShown()) {
                continue;
            }
            String label = parameters[i].getDisplayName();
            pane.add(new JLabel((label == null || label.length() == 0 ? parameters[i].getName() : label) + ":"));
            fields[i] = new JTextField(parameters[i].valueToString(), 12);
            pane.add(fields[i]);
        }
        getContentPane().add(pane, BorderLayout.CENTER);
        getContentPane().add(createControlButtonPane(), BorderLayout.SOUTH);
        setTitle(Inter.getLocText("Parameter"));
        setModal(true);
        pack();
    }

    /**
     * Sets each shown parameter to the text typed for it, converted to the parameter's type.
     */
    public void update() {
        for (int i = 0; i < parameters.length; i++) {
            if (fields[i] != null) {
                parameters[i].setValue(parameters[i].revertReality(fields[i].getText()));
            }
        }
    }
}
