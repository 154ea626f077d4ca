package com.fr.base.core;

import com.fr.report.PaperSize;
import com.fr.report.script.core.FunctionHelper.SynchronizedDateFormat;

import java.awt.Image;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.util.Locale;

/**
 * Shared constants of the core: date formats, the default font render context and the
 * predefined paper sizes. Request threads share the date formats, so each of them parses and
 * formats one call at a time.
 */
public class BaseCoreConstants {
    private BaseCoreConstants() {
    }

    /** 日期, e.g. 2008-01-31 */
    public static final DateFormat dateFormat = new SynchronizedDateFormat("yyyy-MM-dd");

    /** 日期时间, e.g. 2008-01-31 13:05:09; formula results are saved and read back in it */
    public static final DateFormat dateTimeFormat = new SynchronizedDateFormat("yyyy-MM-dd HH:mm:ss");

    /** The English form of Date.toString, e.g. Thu Jan 31 13:05:09 CST 2008 */
    public static final DateFormat en_dateFormat = new SynchronizedDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH);

    /** Text is measured as on a plain screen Graphics2D: no transform, antialiasing or fractional metrics. */
    public static final FontRenderContext DEFAULT_FRC = new FontRenderContext(new AffineTransform(), false, false);

    /** Predefined paper sizes: {name, PaperSize} */
    public static final Object[][] PaperSizeNameSizeArray = new Object[][]{
            {"Letter", PaperSize.PAPERSIZE_LETTER},
            {"Half Letter", PaperSize.PAPERSIZE_HALFLETTER},
            {"Tabloid", PaperSize.PAPERSIZE_TABLOID},
            {"Ledger", PaperSize.PAPERSIZE_LEDGER},
            {"Legal", PaperSize.PAPERSIZE_LEGAL},
            {"A3", PaperSize.PAPERSIZE_A3},
            {"A4", PaperSize.PAPERSIZE_A4},
            {"A5", PaperSize.PAPERSIZE_A5},
            {"A6", PaperSize.PAPERSIZE_A6},
            {"B4", PaperSize.PAPERSIZE_B4},
            {"B5", PaperSize.PAPERSIZE_B5},
            {"Note", PaperSize.PAPERSIZE_NOTE}};

    private static Image defaultImage = null;

    /**
     * The image shown in place of one that cannot be read: a blank 16x16 image.
     */
    public static synchronized Image getDefaultImage() {
        if (defaultImage == null) {
            defaultImage = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        }
        return defaultImage;
    }
}
