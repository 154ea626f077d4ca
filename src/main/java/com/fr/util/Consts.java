package com.fr.util;

import com.fr.base.FRContext;
import com.fr.base.dav.Env;

import java.io.File;

/**
 * Constants of the application.
 */
public class Consts {
    /** The application's name; "<APP_NAME>_HOME" is the system property of its install folder. */
    public static final String APP_NAME = "ReportServer";

    private static final String VERSION = "6.1";

    private Consts() {
    }

    /**
     * The version of the program, as the registration compares it.
     */
    public static String getVersion() {
        return VERSION;
    }

    /**
     * The folder of the current Env (where cache and search indexes go); without one, the
     * folder "." + APP_NAME in the user's home.
     */
    public static String getEnvHome() {
        Env env = FRContext.getCurrentEnv();
        if (env != null && env.getPath() != null) {
            return env.getPath();
        }
        return System.getProperty("user.home") + File.separator + "." + APP_NAME;
    }
}
