package com.fr.base.core;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Encodings for putting binary data into the CDATA of an XML file: zip (deflate), Ascii85 and
 * the escaping of the CDATA end "]]>".
 */
public class XMLEncodeUtils {
    private static final String[][] SPECIAL = new String[][]{{"&amp;", "]]&gt;"}, {"&", "]]>"}};
    private static final String[][] SPECIAL_BACK = new String[][]{SPECIAL[1], SPECIAL[0]};

    private XMLEncodeUtils() {
    }

    /**
     * Escapes "&" and "]]>" so the text can stand inside CDATA; decodeSpecialXMLString undoes it.
     */
    public static String encodeSpecialXMLString(String str) {
        return BaseCoreUtils.encodeString(str, SPECIAL);
    }

    public static String decodeSpecialXMLString(String str) {
        return BaseCoreUtils.encodeString(str, SPECIAL_BACK);
    }

    public static byte[] zipDeflate(byte[] bytes) {
        Deflater deflater = new Deflater();
        deflater.setInput(bytes);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            out.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        return out.toByteArray();
    }

    /**
     * Undoes zipDeflate; data that is not deflated throws IllegalArgumentException.
     */
    public static byte[] zipInflate(byte[] bytes) {
        Inflater inflater = new Inflater();
        inflater.setInput(bytes);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buf, 0, n);
            }
        } catch (DataFormatException e) {
            throw new IllegalArgumentException(e.getMessage());
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }

    /**
     * Ascii85 (Adobe form): each 4 bytes become 5 characters '!'..'u', 4 zero bytes become 'z',
     * a last group of n bytes becomes n + 1 characters, and "~>" ends the data.
     */
    public static byte[] encodeAscii85(byte[] bytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < bytes.length; i += 4) {
            int n = Math.min(4, bytes.length - i);
            long word = 0;
            for (int k = 0; k < 4; k++) {
                word = (word << 8) | (k < n ? bytes[i + k] & 0xff : 0);
            }
            if (word == 0 && n == 4) {
                out.write('z');
                continue;
            }
            byte[] group = new byte[5];
            for (int k = 4; k >= 0; k--) {
                group[k] = (byte) ('!' + word % 85);
                word /= 85;
            }
            out.write(group, 0, n + 1);
        }
        out.write('~');
        out.write('>');
        return out.toByteArray();
    }

    /**
     * Undoes encodeAscii85; white space is skipped and "~" ends the data.
     */
    public static byte[] decodeAscii85(byte[] chars) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        long word = 0;
        int count = 0;
        for (int i = 0; i < chars.length; i++) {
            int c = chars[i];
            if (c == '~') {
                break;
            }
            if (c == 'z' && count == 0) {
                for (int k = 0; k < 4; k++) {
                    out.write(0);
                }
                continue;
            }
            if (c < '!' || c > 'u') {
                continue;
            }
            word = word * 85 + (c - '!');
            if (++count == 5) {
                writeWord(out, word, 4);
                word = 0;
                count = 0;
            }
        }
        if (count > 1) {
            // a last group of count characters is padded with 'u' and gives count - 1 bytes
            for (int k = count; k < 5; k++) {
                word = word * 85 + 84;
            }
            writeWord(out, word, count - 1);
        }
        return out.toByteArray();
    }

    private static void writeWord(ByteArrayOutputStream out, long word, int n) {
        for (int k = 0; k < n; k++) {
            out.write((int) (word >>> (24 - 8 * k)) & 0xff);
        }
    }
}
