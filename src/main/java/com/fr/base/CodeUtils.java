package com.fr.base;

import java.io.UnsupportedEncodingException;

/**
 * Encodings of texts for web requests, HTML and JavaScript.
 * <p>
 * CJK encoding keeps request parameters in plain ASCII whatever the server's charset: every
 * character above 0x7F becomes "[xxxx]", its UTF-16 code as four hex digits, and the brackets
 * themselves become "[5b]" and "[5d]"; other ASCII characters stay as they are. For example
 * "a[中]" is encoded as "a[5b][4e2d][5d]". WebUtils recognises such text by these bracket forms.
 */
public class CodeUtils {
    private CodeUtils() {
    }

    /**
     * CJK-encodes the text as described above; null stays null.
     */
    public static String cjkEncode(String text) {
        if (text == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '[') {
                sb.append("[5b]");
            } else if (c == ']') {
                sb.append("[5d]");
            } else if (c > 0x7F) {
                String hex = Integer.toHexString(c);
                sb.append('[');
                for (int k = hex.length(); k < 4; k++) {
                    sb.append('0');
                }
                sb.append(hex).append(']');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Reverses cjkEncode: each "[hex]" becomes the character of that code; a "]" without a "["
     * before it is kept. Throws an exception when a bracket holds no hex code.
     */
    public static String cjkDecode(String text) throws Exception {
        if (text == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c != '[') {
                sb.append(c);
                i++;
                continue;
            }
            int end = text.indexOf(']', i + 1);
            if (end < 0) {
                throw new Exception("Unclosed \"[\" at " + i + " in: " + text);
            }
            sb.append((char)Integer.parseInt(text.substring(i + 1, end), 16));
            i = end + 1;
        }
        return sb.toString();
    }

    /**
     * Encodes the text as JavaScript's encodeURIComponent does: UTF-8 bytes as %XX, except
     * letters, digits and - _ . ! ~ * ' ( ). Null gives "".
     */
    public static String encodeURIComponent(String text) {
        if (text == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        byte[] bytes;
        try {
            bytes = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = text.getBytes();
        }
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xFF;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
                    || "-_.!~*'()".indexOf(b) >= 0) {
                sb.append((char)b);
            } else {
                sb.append('%').append(Character.toUpperCase(Character.forDigit(b >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
            }
        }
        return sb.toString();
    }

    /**
     * Escapes the text for HTML: &amp; &lt; &gt; &quot; and a line break becomes &lt;br&gt;.
     * Null gives "".
     */
    public static String htmlEncode(String text) {
        if (text == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\r': break;
                case '\n': sb.append("<br>"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Escapes the text to sit inside a quoted JavaScript string literal: backslash, both quotes
     * and line breaks. Null gives "".
     */
    public static String javascriptEncode(String text) {
        if (text == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
