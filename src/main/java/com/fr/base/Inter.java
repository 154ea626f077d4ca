package com.fr.base;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Localised texts. The texts are in com/fr/base/inter.properties (with _xx variants for
 * other languages), chosen by FRContext's locale.
 */
public class Inter {
    private static final String BUNDLE = "com.fr.base.inter";

    private Inter() {
    }

    /**
     * Returns the text of the key in the current locale, or the key itself when no text is found.
     */
    public static String getLocText(String key) {
        Locale locale = FRContext.getLocale();
        try {
            return ResourceBundle.getBundle(BUNDLE, locale == null ? Locale.getDefault() : locale).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
