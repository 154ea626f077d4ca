package com.fr.web.schedule;

/**
 * Thrown when a schedule action fails to run.
 */
public class ScheduleExecutionException extends Exception {
}
