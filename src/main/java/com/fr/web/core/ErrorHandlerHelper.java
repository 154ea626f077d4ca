package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.core.FRCoreContext;
import com.fr.web.ErrorHandler;

import java.util.logging.Level;

/**
 * Gives the error handler of the server: the class named by errorHandlerPath in config.xml,
 * else DefaultErrorHandler.
 */
public class ErrorHandlerHelper {

    private ErrorHandlerHelper() {
    }

    public static ErrorHandler getErrorHandler() {
        String path = FRContext.getConfigManager().getErrorHandlerPath();
        if (path != null && path.trim().length() > 0) {
            try {
                return (ErrorHandler) FRCoreContext.classForName(path.trim()).newInstance();
            } catch (Exception e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
        return new DefaultErrorHandler();
    }
}
