package com.fr.report.core;

/**
 * Thrown when cells depend on each other in a circle, while calculating or paginating.
 */
public class DeathCycleException extends RuntimeException {

    public DeathCycleException(String message) {
        super(message);
    }
}
