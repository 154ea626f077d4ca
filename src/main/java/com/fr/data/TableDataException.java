package com.fr.data;

/**
 * Thrown when a table data cannot give its columns or values.
 */
public class TableDataException extends Exception {
    public TableDataException(String message) {
        super(message);
    }

    public TableDataException(String message, Exception cause) {
        super(message, cause);
    }
}
