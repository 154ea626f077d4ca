package com.fr.base.core.util.tarray;

/**
 * Helpers of the license check.
 */
public class RArrayUtils {
    private RArrayUtils() {
    }

    /**
     * ND is the decoder of the license file (FRCoreContext.getBytes hands it the decrypted text
     * and two fixed numbers). No decoder is written here: ND decodes nothing and returns null,
     * which the callers read as "unregistered", so the server stays in its trial mode.
     */
    public static byte[] ND(String n, String d, String text) {
        return null;
    }
}
