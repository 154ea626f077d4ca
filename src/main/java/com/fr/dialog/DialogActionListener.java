package com.fr.dialog;

/**
 * Told when a BaseDialog ends with OK or Cancel, or its Help button is pressed.
 */
public interface DialogActionListener {
    public void doOk();

    public void doCancel();

    public void doHelp();
}
