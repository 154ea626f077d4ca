package com.fr.web;

/**
 * The error handler of the report server; a custom one is named by errorHandlerPath in config.xml.
 */
public interface ErrorHandler extends com.fr.web.core.ErrorHandler {
}
