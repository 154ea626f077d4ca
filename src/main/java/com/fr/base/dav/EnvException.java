package com.fr.base.dav;

/**
 * Thrown when an Env is not valid or refuses an operation.
 */
public class EnvException extends Exception {
    public EnvException(String message) {
        super(message);
    }
}
