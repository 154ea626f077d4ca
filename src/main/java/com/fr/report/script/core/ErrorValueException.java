package com.fr.report.script.core;

/**
 * A reference that cannot be given a value, e.g. a range over two sheets or a sheet that does
 * not exist; the name space turns it into Primitive.ERROR_VALUE.
 */
public class ErrorValueException extends Exception {
    public ErrorValueException(String message) {
        super(message);
    }
}
