/*
 * Static helpers shared by report code. They read DOM attribute and text values, load images from
 * a path with a per-path cache, and write images as GIF or through ImageIO. They also convert cell
 * positions to and from strings, build a dashed key from an MD5 digest, and handle byte streams
 * and paths. readImage(String) calls readResource, which tries the classpath, then an http: URL,
 * then the file system, and it stores the decoded image in imageMap under the exact path string.
 * The private constructor keeps the class from being instantiated, so every member is used
 * statically.
 */
package com.fr.base;

import com.fr.base.core.BaseCoreUtils;
import com.fr.report.core.gif.GIFEncoder;
import com.fr.util.Utils;

import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** 
 * 一些工具，提供读写图片等功能。
 */
public class BaseUtils {    
    /**
     * Filled only by readImage(String) and shared by every caller; no shown code removes entries,
     * so an image read once stays in memory for the life of the class.
     */
    private static Map imageMap = new HashMap();//key:String, value:Image.

    private BaseUtils() {    	    	
    }
    
    /**
     * 返回元素中某一属性的值
     * @param elem 元素
     * @param attribute 属性名
     * @return 属性值
     */
    public static String getAttrValue(Element elem, String attribute){    	
    	// getAttributeNode gives null only for an absent attribute, so callers can tell an absent
    	// attribute (null) from one written with an empty value (empty string).
    	Attr attr = elem.getAttributeNode(attribute);
    	//如果没找到对应属性，返回null
        if (attr == null) return null;
        //否则返回属性的值
		return attr.getValue();
    }    

    /**
     * 得到元素值
     * @param elem 元素
     * @return 元素值
     */
    public static String getElementValue(Element elem){
        // Stays null when no child qualifies, for example for an empty element or one that holds
        // only whitespace and child elements.
        String value = null;
        NodeList children = elem.getChildNodes();
        //遍历所有子节点
        int length = children.getLength();
        // A CDATA section ends the search at once, but a text node counts only when it holds more
        // than whitespace, so indentation before a child is skipped; for <a>, a newline and
        // spaces, then <![CDATA[x]]>, the result is x.
        for(int i = 0; i < length; i ++) {
            Node textNode = children.item(i);
            short nodeType = textNode.getNodeType();
            //如果是CDATA文本.
            if(nodeType == Node.CDATA_SECTION_NODE){
                value = textNode.getNodeValue();
                break;
            }
            //如果是正文文本.
            if(nodeType == Node.TEXT_NODE){
            	String nodeValue = textNode.getNodeValue();
                if(nodeValue.trim().length() > 0){
                    // The untrimmed text is returned; trim is used only for the blank test.
                    value = nodeValue;
                    break;
                }
            }
        }    	
        return value;
    }
    
    /**
     * 读图片，支持的格式同readImage(InputStream is)，jpg/gif/png等均可。
     * 读到的图片按路径缓存。
     * 
     * @param url 图片路径
     * @return 图像
     * @see javax.imageio.ImageIO
     */
    public static Image readImage(String url) {
        // A hit is returned without opening the resource again; a stored null counts as a miss, so
        // a path whose data could not be decoded is read again on every call.
        Object obj = imageMap.get(url);
        if (obj != null && obj instanceof Image){
            return (Image)obj;        	
        }
        
        InputStream is = readResource(url);
        // A path that no source can open returns null, and nothing is cached for it.
        if (is == null) {
            return null;
        }
        
        Image image = null;
        try {
            image = readImage(is);
            is.close();
        } catch (IOException ex) {
            FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
        }
        imageMap.put(url, image);
        return image;
    }

    /**
     * 读图标
     * @param name 图标名称
     * @return 图标
     * @see #readImage(String)
     */
    public static Icon readIcon(String name) {
        return new ImageIcon(readImage(name));
    }

    /**
     * 用ImageIO把InputStream(图片文件或URL的Stream)加载为Image。
     * @param is 输入流
     * @return 图像
     * @throws IOException 加载失败
     * @see javax.imageio.ImageIO
     */
    public static Image readImage(InputStream is)
        throws IOException {
        // ImageIO.read returns null instead of throwing when no registered reader recognizes the
        // bytes, and readImage(String) caches and returns that null.
        return ImageIO.read(is);
    }

    /**
     * 保存图片，gif格式用GIFEncoder输出，其他格式用ImageIO输出，扩展名不区分大小写。
     * @param img 图片
     * @param ext 扩展名
     * @param output 输出流
     */
    public static void writeImage(Image img, String ext, OutputStream output) {
        try {
            // The check ignores case, so "GIF" and "gif" both use GIFEncoder; any other value goes
            // to ImageIO as a format name after the image is converted to a BufferedImage.
            if ("gif".equalsIgnoreCase(ext)) {
                new GIFEncoder(img, output).encode();
            } else {
                ImageIO.write(BaseCoreUtils.toBufferedImage(img), ext, output);
            }
        } catch (IOException ex) {
        }
    }

    /**
     * 把ColumnRow对象转换成String对象，以便于写入报表文件。
     * @param columnRow 列行对象
     * @return 单元格
     * @see #convertCellStringToColumnRow(String)
     */
    public static String convertColumnRowToCellString(ColumnRow columnRow) {
    	// Null becomes an empty string, which ColumnRow.valueOf(String) reads back as the (-1,-1)
    	// position it uses for text it cannot parse.
    	if (columnRow == null) {
            return "";
        }
        return columnRow.toString();
    }
    
    /**
     * 把String对象转变回ColumnRow对象，以便于从报表文件读出。
     * @param cellString 单元格名
     * @return 列行对象
     * @see #convertColumnRowToCellString(ColumnRow)
     */
    public static ColumnRow convertCellStringToColumnRow(String cellString) {
    	return ColumnRow.valueOf(cellString);
    }
    
    /**
     * 返回资源路径的流，依次尝试类路径、http地址和文件系统。
     * @param url 路径
     * @return 输入流
     * @see java.lang.Class#getResourceAsStream(String)
     */
    public static InputStream readResource(String url) {
        // Null and empty paths return null before any source is tried.
        if (url == null || url.length() <= 0) {
            return null;
        }

        InputStream is;
        
        // Class.getResourceAsStream treats a leading slash as the classpath root, so one is added
        // when missing; "img/a.png" and "/img/a.png" find the same entry.
        if (url.startsWith("/")) {
            is = Utils.class.getResourceAsStream(url);
        } else {
            is = Utils.class.getResourceAsStream("/" + url);
        }
        
        if (is != null) {
            return is;
        }
        // Only the http: scheme, in any case, is opened as a URL; an https: path or a failed
        // connection falls through to the file lookup.
        if (url.toLowerCase().startsWith("http:")) {
            try {
                return new URL(url).openStream();
            } catch (IOException ex) {
                FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
            }
        }
        
        //最后再试文件系统
        try {
            // The path is then used as a file name, relative to the working directory when it is
            // not absolute; a missing file gives null instead of an exception.
            File file = new File(url);
            if (!file.exists()) {
                return null;
            }            
            // A SecurityException raised by a security manager gives null, while an I/O error on
            // opening an existing file is rethrown unchecked.
            return new FileInputStream(url);
        } catch(SecurityException ex){
        	return null;
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

	/**
	 * 生成激活密钥
	 * @param serial 序列号
	 * @return 密钥
	 */
	public static String generateActiveKey(String serial){
		// getBytes uses the platform default charset, so a serial with non-ASCII characters can
		// give different keys on machines with different defaults; a null serial throws before the
		// try.
		byte[] clearBytes = serial.getBytes();
		StringBuffer buf = new StringBuffer(); 
		try {
			//使用MD5算法
			MessageDigest md = MessageDigest.getInstance("MD5");
			//用序列号算摘要
			md.update(clearBytes);
			//得出散列摘要后的字节数组
			byte[] digestBytes = md.digest();
			// Each character comes from one digest byte read as unsigned 0..255: modulo 25 plus
			// 'A' gives a letter from A to Y, modulo 10 a digit, and modulo 16 a lowercase hex
			// digit that the final toUpperCase raises.
			for(int i = 2; i <= 5; i++){
				//转换为字母A~Y
				buf.append((char)((digestBytes[i] & 0xff) % 25 + 'A'));
			}
			buf.append("-");
			for(int i = 7; i <= 11; i++){
				int a = digestBytes[i] & 0xff;
				//第9个字节转换为0~f，其余转换为0~9
				if(i == 9)
					buf.append(Integer.toHexString(a % 16));
				else
					buf.append(a % 10);
			}
			buf.append("-");
			//转换为字母A~Y
			buf.append((char)((digestBytes[15] & 0xff) % 25 + 'A'));
			//转换为0~9
			for(int i = 14; i >= 12; i--){
				buf.append((digestBytes[i] & 0xff) % 10 );
			}
			//转换为0~f
			for(int i = 6; i >= 3; i--){
				buf.append(Integer.toHexString((digestBytes[i] & 0xff) % 16));
			}
			buf.append("-");
			//转换为0~9
			for(int i = 4; i >= 1; i--){
				buf.append((digestBytes[i] & 0xff) % 10);
			}
			//在第6位和第16位分别插入A和F
			buf.insert(5, 'A');
			// Before the inserts the buffer holds 4 letters, a dash, 5 characters, a dash, a
			// letter, 3 digits, 4 hex digits, a dash and 4 digits, 24 in all. After A goes in
			// right after the first dash, index 15 falls before the last of the three digits, and
			// the key ends up 26 characters long.
			buf.insert(15, 'F');
			System.out.print(buf.toString().length());
			//将密钥转化成全部为大写
			return buf.toString().toUpperCase();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		// Reached only when an exception was caught above.
		return "";
	}
	
	/**
	 * 在字符串末尾 添加文件分隔符。
	 * @param str 字符串
	 * @return 以分隔符结尾的字符串
	 */
	public static String addFileSeparator(String str){
		// Either separator style counts as a terminator, so "a\\" is returned unchanged on any
		// platform; a null str throws NullPointerException.
		if (str.endsWith("/") || str.endsWith("\\")){
			return str;
		}
		return str + File.separator;
	}
	
	/**
	 * 把字符串进行CJK编码
	 * @param text 字符串
	 * @return 编码后的字符串
	 */
	public static String cjkEncode(String text){   	
		return CodeUtils.cjkEncode(text);
	}	

	/**
	 * 把字符串解码
	 * @param text 字符串
	 * @return 解码后的字符串
	 */
	public static String cjkDecode(String text)throws Exception{ 	
					
		return CodeUtils.cjkDecode(text);
	}
	
		
    /**
     * 从一个InputStream中读取字节byte
     * @param in 输入流
     * @return 字节数组
     * @throws IOException 转换失败
     */
    public static byte[] getBytesFromIS(InputStream in) throws IOException {
        // Reads one byte per call until end of stream and leaves the stream open, so the caller
        // still owns it and must close it; an empty stream yields a zero-length array.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int value = 0;
        while ((value =in.read()) != -1) {
        	out.write(value);
        }
        return out.toByteArray();
    }
}
