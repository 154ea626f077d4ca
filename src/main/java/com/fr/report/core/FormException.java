package com.fr.report.core;

/**
 * Failure of a form action: appending or deleting data, or submitting the written values.
 */
public class FormException extends Exception {

    public FormException(String message) {
        super(message);
    }

    public FormException(String message, Exception cause) {
        super(message, cause);
    }
}
