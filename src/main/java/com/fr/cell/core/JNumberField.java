package com.fr.cell.core;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field that takes only a number with at most maxIntegerLength digits before the point and
 * maxDecimalLength after it; a minus sign only when minValue is negative.
 */
public class JNumberField extends JTextField {
    private int maxIntegerLength;
    private int maxDecimalLength;
    private double minValue;
    private double maxValue;

    public JNumberField(int maxIntegerLength, int maxDecimalLength, double minValue, double maxValue) {
        this.maxIntegerLength = maxIntegerLength;
        this.maxDecimalLength = maxDecimalLength;
        this.minValue = minValue;
        this.maxValue = maxValue;
        setDocument(new NumberDocument());
    }

    /**
     * The number typed, kept within minValue and maxValue; an empty or unfinished text ("-", ".")
     * gives 0 within that range.
     */
    public double getValue() {
        double value;
        try {
            value = Double.parseDouble(getText());
        } catch (NumberFormatException e) {
            value = 0;
        }
        return Math.max(minValue, Math.min(maxValue, value));
    }

    boolean isValidText(String text) {
        int i = 0;
        if (text.startsWith("-")) {
            if (minValue >= 0) {
                return false;
            }
            i = 1;
        }
        int integers = 0;
        int decimals = -1;
        for (; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '.') {
                if (decimals >= 0 || maxDecimalLength <= 0) {
                    return false;
                }
                decimals = 0;
            } else if (c >= '0' && c <= '9') {
                if (decimals >= 0) {
                    decimals++;
                } else {
                    integers++;
                }
            } else {
                return false;
            }
        }
        return integers <= maxIntegerLength && decimals <= maxDecimalLength;
    }

    private class NumberDocument extends PlainDocument {
        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
            if (str == null) {
                return;
            }
            String text = getText(0, getLength());
            if (isValidText(text.substring(0, offs) + str + text.substring(offs))) {
                super.insertString(offs, str, a);
            }
        }
    }
}
