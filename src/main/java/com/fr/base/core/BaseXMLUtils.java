/*
 * Converts report objects to and from XML. Backgrounds, fonts, texture paints and rectangles are
 * read from DOM elements and written as text through a PrintWriter, and each reader looks for the
 * same attribute and child names that its writer emits. writeXMLFile and readXMLFile frame a whole
 * document by emitting or checking the UTF-8 root and handing the PrintWriter or root element to a
 * caller-supplied callback. Colors are stored as signed ARGB integers, and images go through
 * ObjectXML. Helpers for escaping attribute text and for deriving a fixed-format key from text by
 * MD5 complete the class.
 */
package com.fr.base.core;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.background.ImageBackground;
import com.fr.base.background.PatternBackground;
import com.fr.base.background.TextureBackground;
import com.fr.util.Utils;

import java.awt.Color;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.logging.Level;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Some simple utilities for xml manipulation.
 *
 */
public class BaseXMLUtils {
    /**
     * Row 0 holds the escaped entities and row 1 the plain characters they stand for, index by
     * index. Encoding maps row 1 to row 0. "&amp;" comes first so that its "&" stays in step with
     * the "&" in row 1.
     */
    private static final String[][] decodeArray = new String[][]{{"&amp;", "&lt;", "&gt;", "&apos;", "&quot;"}, {"&", "<", ">", "\'", "\""}};

    /**
     * Every member is static, so no instance is ever needed.
     */
    private BaseXMLUtils() {
    }

    /**
     * Write xml content of file.
     *
     * @param os     write xml to this os.
     * @param writer writer.
     */
    public static void writeXMLFile(OutputStream os, XMLFileWriter writer) {
        PrintWriter pw = null;
        try {
            // The explicit UTF-8 writer keeps the bytes in step with the encoding named in the
            // declaration printed below.
            pw = new PrintWriter(new OutputStreamWriter(os, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // If the charset is rejected, the warning is logged and a writer using the platform
            // default encoding takes its place.
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            pw = new PrintWriter(os);
        }
        // The declaration must come first, before anything the callback writes.
        pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        writer.writeFileContent(pw);
        // Closing the PrintWriter also closes os, so callers cannot write to that stream
        // afterward.
        pw.flush();
        pw.close();
    }

    /**
     * Read xml content of this file, return template if read successful, otherwise throw exception.
     */
    public static Object readXMLFile(InputStream is, XMLFileReader reader) throws Exception {
        // A null document, a missing root, or a root without a name each become an Exception, so
        // the reader callback only ever receives a usable root element.
        Document document = BaseCoreUtils.parseXML(is, "UTF-8");
        if (document == null) {
            throw new Exception("Can't parse template file.");
        }
        Element elem = document.getDocumentElement();
        if (elem == null) {
            throw new Exception("Error template file.");
        }
        if (elem.getNodeName() == null) {
            throw new Exception("Error template file.");
        }
        // The result is whatever the callback builds from the root element.
        return reader.readFileContent(elem);
    }

    /**
     * Read Background from a element in xml.
     */
    public static Background readBackground(Element elem) {
        Background background = null;
        String clsName = null;
        // The short "name" form is tried first. NullBackground returns null at once, and an
        // unrecognised name leaves background null so the "class" attribute below is consulted.
        if ((clsName = BaseUtils.getAttrValue(elem, "name")) != null) {
            if (clsName.equals("NullBackground")) {
                return null;
            } else if (clsName.equals("ColorBackground")) {
                background = ColorBackground.getInstance();
            } else if (clsName.equals("TextureBackground")) {
                background = new TextureBackground();
            } else if (clsName.equals("PatternBackground")) {
                background = new PatternBackground();
            } else if (clsName.equals("ImageBackground")) {
                background = new ImageBackground();
            }
        }
        if (background == null && (clsName = BaseUtils.getAttrValue(elem, "class")) != null) {
            if (clsName.equals("null")) {
                return null;
            } else {
                // Names under com.fr.report.background are rewritten to the same simple name under
                // com.fr.base.background before loading.
                clsName = Utils.replaceAllString(clsName, "com.fr.report.background", "com.fr.base.background");
                try {
                    // Loading needs an accessible no-argument constructor. Any failure is logged
                    // and leaves background null, which the check below returns.
                    background = (Background)FRCoreContext.classForName(clsName).newInstance();
                } catch (Exception e) {
                    FRContext.getLogger().log(Level.SEVERE, "Load class with name: " + clsName, e);
                }
            }
        }
        // When neither attribute resolves a type, the result is null, the same as NullBackground.
        if (background == null) {
            return background;
        }
        if (background instanceof ColorBackground) {
            String rgb = null;
            if ((rgb = BaseUtils.getAttrValue(elem, "color")) != null) {
                // The attribute holds the signed ARGB int written by writeBackground, and hasAlpha
                // true keeps its alpha byte. For example, -65536 (0xFFFF0000) gives opaque red
                // with alpha 255. Without the attribute, the instance from getInstance() is kept.
                background = ColorBackground.getInstance(new Color(Integer.parseInt(rgb), true));
            }
        } else if (background instanceof TextureBackground) {
            TextureBackground textureBackground = (TextureBackground)background;
            NodeList nodeList = elem.getChildNodes();
            // Each TexturePaint child replaces the previous paint, so the last one in document
            // order wins.
            for (int j = 0; j < nodeList.getLength(); j++) {
                Node node = nodeList.item(j);
                if (node instanceof Element) {
                    Element ele = (Element)node;
                    if (ele.getNodeName().equals("TexturePaint")) {
                        textureBackground.setTexturePaint(readTexturePaint(ele));
                    }
                }
            }
        } else if (background instanceof PatternBackground) {
            PatternBackground backgroundPattern = (PatternBackground)background;
            String patternIndex = null;
            String rgb = null;
            // Absent attributes leave the PatternBackground's own values untouched. Non-numeric
            // text throws NumberFormatException.
            if ((patternIndex = BaseUtils.getAttrValue(elem, "patternIndex")) != null) {
                backgroundPattern.setPatternIndex(Integer.parseInt(patternIndex));
            }
            if ((rgb = BaseUtils.getAttrValue(elem, "foreground")) != null) {
                backgroundPattern.setForeground(new Color(Integer.parseInt(rgb), true));
            }
            if ((rgb = BaseUtils.getAttrValue(elem, "background")) != null) {
                backgroundPattern.setBackground(new Color(Integer.parseInt(rgb), true));
            }
        } else if (background instanceof ImageBackground) {
            ImageBackground imageBackground = (ImageBackground)background;
            String width = null;
            String height = null;
            String layout = null;
            // Width and height are parsed as doubles, matching the double text writeBackground
            // prints, while layout is an int.
            if ((width = BaseUtils.getAttrValue(elem, "specifiedImageWidth")) != null) {
                imageBackground.setSpecifiedImageWidth(Double.parseDouble(width));
            }
            if ((height = BaseUtils.getAttrValue(elem, "specifiedImageHeight")) != null) {
                imageBackground.setSpecifiedImageHeight(Double.parseDouble(height));
            }
            if ((layout = BaseUtils.getAttrValue(elem, "layout")) != null) {
                imageBackground.setLayout(Integer.parseInt(layout));
            }
            NodeList nodeList = elem.getChildNodes();
            // Each Image child replaces the earlier image, so the last one wins.
            for (int j = 0; j < nodeList.getLength(); j++) {
                Node node = nodeList.item(j);
                if (node instanceof Element) {
                    Element ele = (Element)node;
                    if (ele.getNodeName().equals("Image")) {
                        Image img = ObjectXML.readImage(ele);
                        imageBackground.setImage(img);
                    }
                }
            }
        }
        return background;
    }

    /**
     * Write background. If a background can be written in short version(eg: colorbackground),then just set a name
     * attribute.If color background has a prop color, then this attribute will hold its value too.
     */
    public static void writeBackground(PrintWriter pw, Background bg) {
        // Each branch writes a name or class attribute that readBackground recognises, keeping the
        // two methods round-trippable.
        pw.print("<Background");
        if (bg == null) {
            // A null background becomes a self-closing tag, and the early return skips the closing
            // tag below.
            pw.println(" name=\"NullBackground\" />");
            return;
        } else if (bg instanceof ColorBackground) {
            // Attributes are printed on separate lines. Line breaks between attributes are legal
            // XML whitespace, so the element still parses. The color is omitted when it is null.
            pw.println(" name=\"ColorBackground\"");
            ColorBackground cb = (ColorBackground)bg;
            if (cb.getColor() != null) {
                pw.println(" color=\"" + cb.getColor().getRGB() + "\">");
            } else {
                pw.println(">");
            }
        } else if (bg instanceof TextureBackground) {
            pw.println(" name=\"TextureBackground\"");
            TextureBackground tb = (TextureBackground)bg;
            // Child elements are nested after the opening tag closes and before the closing tag is
            // written.
            pw.println(">");
            if (tb.getTexturePaint() != null) {
                writeTexturePaint(pw, tb.getTexturePaint());
            }
        } else if (bg instanceof PatternBackground) {
            pw.println(" name=\"PatternBackground\"");
            PatternBackground pb = (PatternBackground)bg;
            // patternIndex is always written, while the two colors are written only when set.
            pw.print(" patternIndex=\"" + pb.getPatternIndex() + "\"");
            if (pb.getForeground() != null) {
                pw.print(" foreground=\"" + pb.getForeground().getRGB() + "\"");
            }
            if (pb.getBackground() != null) {
                pw.print(" background=\"" + pb.getBackground().getRGB() + "\"");
            }
            pw.println(">");
        } else if (bg instanceof ImageBackground) {
            pw.println(" name=\"ImageBackground\"");
            ImageBackground ib = (ImageBackground)bg;
            pw.println(" specifiedImageWidth=\"" + ib.getSpecifiedImageWidth() + "\"");
            pw.println(" specifiedImageHeight=\"" + ib.getSpecifiedImageHeight() + "\"");
            pw.println(" layout=\"" + ib.getLayout() + "\">");
            if (ib.getImage() != null) {
                ObjectXML.writeImage(pw, ib.getImage());
            }
        } else {
            // Any other Background subclass is stored by class name only, with no properties.
            // readBackground recreates it through the no-argument constructor.
            pw.println(" class=\"" + bg.getClass().getName() + "\">");
        }
        pw.println("</Background>");
    }

    /**
     * Read font from a xml element.
     */
    public static FRFont readFRFont(Element elem) {
        // A missing name, style or size defaults to "", 0 or 0 before FRFont.getInstance builds
        // the base font.
        String name = "";
        int style = 0, size = 0;
        String str = null;
        if ((str = BaseUtils.getAttrValue(elem, "name")) != null) {
            name = str;
        }
        if ((str = BaseUtils.getAttrValue(elem, "style")) != null) {
            style = Integer.parseInt(str);
        }
        if ((str = BaseUtils.getAttrValue(elem, "size")) != null) {
            size = Integer.parseInt(str);
        }
        FRFont frFont = FRFont.getInstance(name, style, size);
        if ((str = BaseUtils.getAttrValue(elem, "foreground")) != null) {
            // Each apply call's result is assigned back to frFont, so later attributes build on
            // the font that earlier ones produced.
            frFont = frFont.applyForeground(new Color(Integer.parseInt(str), true));
        }
        if ((str = BaseUtils.getAttrValue(elem, "underline")) != null) {
            frFont = frFont.applyUnderline(Integer.parseInt(str));
        }
        if ((str = BaseUtils.getAttrValue(elem, "isStrikethrough")) != null) {
            // Boolean.valueOf gives true only for "true", ignoring case. Any other text gives
            // false.
            frFont = frFont.applyStrikethrough(Boolean.valueOf(str));
        }
        if ((str = BaseUtils.getAttrValue(elem, "isShadow")) != null) {
            frFont = frFont.applyShadow(Boolean.valueOf(str));
        }
        if ((str = BaseUtils.getAttrValue(elem, "isSuperscript")) != null) {
            frFont = frFont.applySuperscript(Boolean.valueOf(str));
        }
        if ((str = BaseUtils.getAttrValue(elem, "isSubscript")) != null) {
            frFont = frFont.applySubscript(Boolean.valueOf(str));
        }
        return frFont;
    }

    /**
     * Write font to xml.
     */
    public static void writeFRFont(PrintWriter pw, FRFont frFont) {
        pw.print("<FRFont");
        pw.print(" name=\"" + frFont.getName() + "\"");
        pw.print(" style=\"" + frFont.getStyle() + "\"");
        pw.print(" size=\"" + frFont.getSize() + "\"");
        // A black foreground, a zero underline and false flags are left out. readFRFont simply
        // skips attributes that are absent.
        if (frFont.getForeground() != null && !frFont.getForeground().equals(Color.black)) {
            pw.print(" foreground=\"" + frFont.getForeground().getRGB() + "\"");
        }
        if (frFont.getUnderline() != 0) {
            pw.print(" underline=\"" + frFont.getUnderline() + "\"");
        }
        if (frFont.isStrikethrough()) {
            pw.print(" isStrikethrough=\"" + frFont.isStrikethrough() + "\"");
        }
        if (frFont.isShadow()) {
            pw.print(" isShadow=\"" + frFont.isShadow() + "\"");
        }
        if (frFont.isSuperscript()) {
            pw.print(" isSuperscript=\"" + frFont.isSuperscript() + "\"");
        }
        if (frFont.isSubscript()) {
            pw.print(" isSubscript=\"" + frFont.isSubscript() + "\"");
        }
        pw.println(" />");
    }

    /**
     * Return true if name equals any tagname of a FRFont's.
     */
    public static boolean isFRFontTagName(String name) {
        if (name == null) {
            return false;
        }
        // Exactly three tag names are accepted, compared case-sensitively.
        return name.equals("CellFont") || name.equals("ReportFont") || name.equals("FRFont");
    }

    /**
     * Write texturepaint to xml.
     *
     * @param tp texturepaint.
     */
    public static void writeTexturePaint(PrintWriter pw, TexturePaint tp) {
        pw.println("<TexturePaint>");
        // The anchor rectangle is written as four doubles, followed by the image. These are the
        // Rectangle2D and Image children that readTexturePaint looks for.
        Rectangle2D rect2D = tp.getAnchorRect();
        pw.println("<Rectangle2D x=\"" + rect2D.getX() + "\""
            + " y=\"" + rect2D.getY() + "\""
            + " width=\"" + rect2D.getWidth() + "\""
            + " height=\"" + rect2D.getHeight() + "\" />");
        ObjectXML.writeImage(pw, tp.getImage());
        pw.println("</TexturePaint>");
    }

    /**
     * Read texturepaint item from xml.
     *
     * @param ele element.
     * @return texture.
     */
    public static TexturePaint readTexturePaint(Element ele) {
        Rectangle2D.Double rect2D = null;
        BufferedImage image = null;
        // Children may come in any order. A missing x, y, width or height defaults to 0, and a
        // later Rectangle2D or Image child replaces an earlier one.
        NodeList nd_list = ele.getChildNodes();
        for (int j = 0; j < nd_list.getLength(); j++) {
            Node node = nd_list.item(j);
            if (node instanceof Element) {
                Element child_ele = (Element)node;
                String str = child_ele.getNodeName();
                if (str.equals("Rectangle2D")) {
                    double x = 0, y = 0, w = 0, h = 0;
                    String s = null;
                    if ((s = BaseUtils.getAttrValue(child_ele, "x")) != null) {
                        x = Double.parseDouble(s);
                    }
                    if ((s = BaseUtils.getAttrValue(child_ele, "y")) != null) {
                        y = Double.parseDouble(s);
                    }
                    if ((s = BaseUtils.getAttrValue(child_ele, "width")) != null) {
                        w = Double.parseDouble(s);
                    }
                    if ((s = BaseUtils.getAttrValue(child_ele, "height")) != null) {
                        h = Double.parseDouble(s);
                    }
                    rect2D = new Rectangle2D.Double(x, y, w, h);
                } else if (str.equals("Image")) {
                    Image img = ObjectXML.readImage(child_ele);
                    // TexturePaint takes a BufferedImage, so the decoded Image is converted first.
                    image = GraphHelper.createBufferedImageFromImage(img);
                }
            }
        }
        return new TexturePaint(image, rect2D);
    }

    /**
     * read the Rectangle from a String like "x,y,w,h".
     */
    public static Rectangle readRectangle(String str) {
        Rectangle rect = new Rectangle();
        String[] args = Utils.splitString(str, ",");
        // For example, "10,20,30,40" gives x=10, y=20, width=30 and height=40. Any other number of
        // parts leaves the rectangle at all zeros, and a non-integer part throws
        // NumberFormatException.
        if (args != null && args.length == 4) {
            rect.x = Integer.parseInt(args[0]);
            rect.y = Integer.parseInt(args[1]);
            rect.width = Integer.parseInt(args[2]);
            rect.height = Integer.parseInt(args[3]);
        }
        return rect;
    }

    /**
     * get the Rectangle text desc from Rectangle.
     */
    public static String getRectangleText(Rectangle rect) {
        // Produces the comma form that readRectangle parses. A rectangle at (5,6) sized 7 by 8
        // gives "5,6,7,8".
        return "" + rect.x + "," + rect.y + "," + rect.width + "," + rect.height;
    }

    /**
     * Encode xml attribute string
     * "&#38;" (ampersand) is replaced by "&#38;amp;"
     * "&#60;" (less than) is replaced by "&#38;lt;"
     * "&#62;" (greater than) is replaced by "&#38;gt;"
     * "&#39;" (apostrophe) is replaced by "&#38;apos;"
     * "&#34;" (quotation mark) is replaced by "&#38;quot;"
     */
    public static String xmlAttrEncode(String str) {
        // The table maps each plain character to its entity, so a<b becomes a&lt;b.
        return BaseCoreUtils.encodeString(str, decodeArray);
    }

    /**
     * 根据文本的MD5摘要生成一个固定的序列号，格式为 4-5-8-4，出错时返回空串。
     */
    public static String generateTextKey(String text) {
        try {
            // A null text throws inside the try and is caught below, so the method returns ""
            // rather than failing.
            byte[] bytes = text.getBytes("UTF-8");
            StringBuffer sb = new StringBuffer();
            // An MD5 digest is 16 bytes. The groups below use indexes 1 to 15, reusing some bytes,
            // and never read dig[0].
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bytes);
            byte[] dig = md.digest();
            //第一组，字母
            for (int i = 2; i <= 5; i++) {
                // Masking with 0xff turns the signed byte into 0..255. Then %25 + 65 yields 'A'
                // through 'Y'. For example, byte -56 becomes 200, 200 % 25 is 0, and the result is
                // 'A'.
                sb.append((char) ((dig[i] & 0xff) % 25 + 65));
            }
            sb.append("-");
            //第二组，数字，第三位为16进制。
            for (int i = 7; i <= 11; i++) {
                int tmp = dig[i] & 0xff;
                // Index 9 contributes one hex digit, 0 to f. The other four indexes each give a
                // decimal digit.
                if (i == 9) {
                    //16进制
                    sb.append(Integer.toHexString(tmp % 16));
                } else {
                    sb.append(tmp % 10);
                }
            }
            sb.append("-");
            //第三组，一个字母加数字。
            sb.append((char) ((dig[15] & 0xff) % 25 + 65));
            for (int i = 14; i >= 12; i--) {
                sb.append((dig[i] & 0xff) % 10);
            }
            //16进制
            for (int i = 6; i >= 3; i--) {
                sb.append(Integer.toHexString((dig[i] & 0xff) % 16));
            }
            sb.append("-");
            //第四组，数字。
            for (int i = 4; i >= 1; i--) {
                sb.append((dig[i] & 0xff) % 10);
            }
            String code = sb.toString();
            // Upper-casing turns the hex digits a-f into A-F. The full key is 24 characters,
            // including three hyphens.
            return code.toUpperCase();
        } catch (Exception e) {
            // On any failure the stack trace is printed and execution falls through to return an
            // empty string.
            e.printStackTrace();
        }
        return "";
    }
}
