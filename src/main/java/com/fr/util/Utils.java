package com.fr.util;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * General helpers: streams, files, strings, numbers and colours.
 */
public class Utils {
    private Utils() {
    }

    /**
     * Copies all bytes of the input to the output; neither is closed.
     */
    public static void copyBinaryTo(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
    }

    /**
     * Copies all characters of the reader to the writer; neither is closed.
     */
    public static void copyCharTo(BufferedReader reader, PrintWriter writer) throws IOException {
        char[] buf = new char[8192];
        int len;
        while ((len = reader.read(buf)) != -1) {
            writer.write(buf, 0, len);
        }
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String inputStreamToString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copyBinaryTo(in, out);
        } finally {
            in.close();
        }
        return new String(out.toByteArray(), "UTF-8");
    }

    /**
     * Deletes the file, or the folder with everything in it. Returns whether it is gone.
     */
    public static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteFile(children[i]);
        }
        return file.delete() || !file.exists();
    }

    /**
     * Creates the folder and its missing parents. Returns whether the folder exists then.
     */
    public static boolean mkdirs(File dir) {
        return dir.mkdirs() || dir.isDirectory();
    }

    /**
     * Creates the empty file and its missing parent folders. Returns whether the file exists then.
     */
    public static boolean mkfile(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            mkdirs(parent);
        }
        return file.createNewFile() || file.isFile();
    }

    /**
     * The number without a trailing ".0" and without exponent: 3.0 gives "3", 0.5 gives "0.5".
     */
    public static String doubleToString(double d) {
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            return Double.toString(d);
        }
        if (d == Math.rint(d) && Math.abs(d) < Long.MAX_VALUE) {
            return Long.toString((long)d);
        }
        return new BigDecimal(Double.toString(d)).stripTrailingZeros().toPlainString();
    }

    public static String doubleToString(Double d) {
        return d == null ? "" : doubleToString(d.doubleValue());
    }

    /**
     * Text of a value: "" for null, "yyyy-MM-dd HH:mm:ss" for a date, doubleToString for a Double
     * or Float, toString otherwise.
     */
    public static String objectToString(Object obj) {
        if (obj == null) {
            return "";
        }
        if (obj instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date)obj);
        }
        if (obj instanceof Double || obj instanceof Float) {
            return doubleToString(((Number)obj).doubleValue());
        }
        return obj.toString();
    }

    /**
     * Replaces every occurrence of the literal text find with replace. Null text stays null.
     */
    public static String replaceAllString(String text, String find, String replace) {
        if (text == null || find == null || find.length() == 0) {
            return text;
        }
        StringBuffer sb = new StringBuffer();
        int from = 0;
        int idx;
        while ((idx = text.indexOf(find, from)) >= 0) {
            sb.append(text.substring(from, idx)).append(replace);
            from = idx + find.length();
        }
        return sb.append(text.substring(from)).toString();
    }

    /**
     * Replaces each finds[i] with replaces[i], one pair after the other.
     */
    public static String replaceAllString(String text, String[] finds, String[] replaces) {
        for (int i = 0; i < finds.length; i++) {
            text = replaceAllString(text, finds[i], replaces[i]);
        }
        return text;
    }

    /**
     * Splits the text at each occurrence of the literal separator. Empty parts are kept, also at
     * the end, so "a,,b," gives {"a", "", "b", ""}; null gives an empty array.
     */
    public static String[] splitString(String text, String separator) {
        if (text == null) {
            return new String[0];
        }
        List list = new ArrayList();
        int from = 0;
        int idx;
        while ((idx = text.indexOf(separator, from)) >= 0) {
            list.add(text.substring(from, idx));
            from = idx + separator.length();
        }
        list.add(text.substring(from));
        return (String[])list.toArray(new String[list.size()]);
    }

    public static String[] splitString(String text, char separator) {
        return splitString(text, String.valueOf(separator));
    }

    public static void swap(List list, int i, int j) {
        Collections.swap(list, i, j);
    }

    /**
     * The method declared by the class or the nearest superclass, whatever its access; null when
     * there is none.
     */
    public static Method getDeclaredMethod(Class cls, String name, Class[] parameterTypes) {
        for (Class c = cls; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name, parameterTypes);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        return null;
    }

    /**
     * The image's ARGB pixels, row by row, width * height of them.
     */
    public static int[] grabImagePixelsArray(Image image, int width, int height) {
        int[] pixels = new int[width * height];
        PixelGrabber grabber = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);
        try {
            grabber.grabPixels();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return pixels;
    }

    /**
     * The colour as CSS "#RRGGBB"; null gives "".
     */
    public static String javaColorToCSSColor(Color color) {
        if (color == null) {
            return "";
        }
        String hex = Integer.toHexString(color.getRGB() & 0xFFFFFF).toUpperCase();
        return "#000000".substring(0, 7 - hex.length()) + hex;
    }
}
