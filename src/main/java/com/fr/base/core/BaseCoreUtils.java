package com.fr.base.core;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Basic utilities of the core: column letters, unit conversion, paths, xml parsing.
 */
public class BaseCoreUtils {
    private BaseCoreUtils() {
    }

    /**
     * 列字母转为从1开始的序号: A -> 1, Z -> 26, AA -> 27; case is ignored.
     */
    public static int convertABCToInt(String abc) {
        int n = 0;
        String s = abc.toUpperCase();
        for (int i = 0; i < s.length(); i++) {
            n = n * 26 + (s.charAt(i) - 'A' + 1);
        }
        return n;
    }

    /**
     * 从1开始的序号转为列字母: 1 -> A, 26 -> Z, 27 -> AA. Numbers below 1 give "".
     */
    public static String convertIntToABC(int n) {
        StringBuffer sb = new StringBuffer();
        while (n > 0) {
            n--;
            sb.insert(0, (char) ('A' + n % 26));
            n = n / 26;
        }
        return sb.toString();
    }

    public static double convertInchesToMillimeters(double inches) {
        return inches * 25.4;
    }

    public static double convertMillimetersToInches(double mm) {
        return mm / 25.4;
    }

    /**
     * Replaces, in one pass from left to right, each occurrence of array[1][i] by array[0][i]
     * (row 0 holds the encoded forms, row 1 the plain ones). A null string gives "".
     */
    public static String encodeString(String str, String[][] array) {
        if (str == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        int i = 0;
        outer:
        while (i < str.length()) {
            for (int k = 0; k < array[1].length; k++) {
                if (str.startsWith(array[1][k], i)) {
                    sb.append(array[0][k]);
                    i += array[1][k].length();
                    continue outer;
                }
            }
            sb.append(str.charAt(i++));
        }
        return sb.toString();
    }

    /**
     * The class name without its package, e.g. TextHFElement.
     */
    public static String getClassName(Class cls) {
        String name = cls.getName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /**
     * The first hardware address of this machine as XX-XX-XX-XX-XX-XX, or "" if none is found.
     */
    public static String getMacAddress() {
        try {
            Enumeration en = NetworkInterface.getNetworkInterfaces();
            while (en != null && en.hasMoreElements()) {
                String mac = macText(((NetworkInterface) en.nextElement()).getHardwareAddress());
                if (mac.length() > 0) {
                    return mac;
                }
            }
        } catch (Exception e) {
            // no network information: no address
        }
        return "";
    }

    /**
     * The hardware address of this machine that equals the given one (as written by
     * getMacAddress), or "" if this machine has no such address.
     */
    public static String getMacAddress2(String mac) {
        if (mac == null) {
            return "";
        }
        try {
            Enumeration en = NetworkInterface.getNetworkInterfaces();
            while (en != null && en.hasMoreElements()) {
                String cur = macText(((NetworkInterface) en.nextElement()).getHardwareAddress());
                if (cur.length() > 0 && cur.equalsIgnoreCase(mac.trim())) {
                    return cur;
                }
            }
        } catch (Exception e) {
            // no network information: no address
        }
        return "";
    }

    private static String macText(byte[] mac) {
        if (mac == null || mac.length == 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < mac.length; i++) {
            if (i > 0) {
                sb.append('-');
            }
            String h = Integer.toHexString(mac[i] & 0xff).toUpperCase();
            sb.append(h.length() == 1 ? "0" + h : h);
        }
        return sb.toString();
    }

    /**
     * Parses the stream as XML in its declared encoding; null if it cannot be parsed.
     */
    public static Document parseXML(InputStream is) {
        return parseXML(new InputSource(is));
    }

    /**
     * Parses the stream as XML read in the given encoding; null if it cannot be parsed.
     */
    public static Document parseXML(InputStream is, String encoding) {
        try {
            return parseXML(new InputSource(new InputStreamReader(is, encoding)));
        } catch (Exception e) {
            return null;
        }
    }

    private static Document parseXML(InputSource source) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Joins the parts with "/" and one separator between parts (null and empty parts are
     * skipped), e.g. {"/", "WEB-INF", "a.xml"} -> "/WEB-INF/a.xml" and {"/app", File.separator,
     * "resources"} -> "/app/resources". "/" serves both servlet resource paths and files.
     */
    public static String pathJoin(String[] parts) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < parts.length; i++) {
            String p = parts[i];
            if (p == null || p.length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                int s = 0;
                while (s < p.length() && isSeparator(p.charAt(s))) {
                    s++;
                }
                p = p.substring(s);
                if (p.length() == 0) {
                    continue;
                }
                if (!isSeparator(sb.charAt(sb.length() - 1))) {
                    sb.append('/');
                }
            }
            sb.append(p);
        }
        return sb.toString();
    }

    private static boolean isSeparator(char c) {
        return c == '/' || c == '\\';
    }

    /**
     * The image as a BufferedImage: itself if it is one, else a loaded ARGB copy.
     */
    public static BufferedImage toBufferedImage(Image image) {
        if (image instanceof BufferedImage) {
            return (BufferedImage) image;
        }
        // ImageIcon waits until the image is loaded, so width and height are known
        image = new ImageIcon(image).getImage();
        BufferedImage bi = new BufferedImage(Math.max(1, image.getWidth(null)),
                Math.max(1, image.getHeight(null)), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = bi.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return bi;
    }
}
