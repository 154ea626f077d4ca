/*
 * Immutable, interned font that adds a foreground color, an underline type and strikethrough,
 * shadow, superscript and subscript flags to java.awt.Font. Instances come from the getInstance
 * overloads, which look up a FontKey of all nine attributes in a shared synchronized weak map and
 * construct a font only on a miss. The apply methods derive a variant by calling getInstance with
 * one attribute replaced, readResolve sends deserialized fonts through the same map, and clone
 * returns the same object. Because the map holds its keys weakly, the garbage collector may drop
 * any entry, after which an equal but distinct instance is built, so compare fonts with equals,
 * not ==.
 */
package com.fr.base;

import com.fr.base.core.ComparatorUtils;

import java.awt.Color;
import java.awt.Font;
import java.io.InvalidObjectException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * FRFont
 * 带前景色、下划线、删除线、阴影、上下标等属性的字体
 */
public class FRFont extends Font implements Cloneable{
	
	private static final long serialVersionUID = -4341538101804628719L;

	/**
	 * 取得默认的字体
	 * @return
	 */
	public static FRFont getInstance(){
		// The default is Dialog, plain, size 11, black, with no added decorations.
		return getInstance("Dialog", Font.PLAIN, 11); //$NON-NLS-1$
	}
	
	/**
	 * 取得字体
	 * @param font
	 * @return
	 */
	public static FRFont getInstance(Font font) {
    	// Only name, style and size are copied, so an FRFont argument loses its color and flags,
    	// and the result is black and undecorated.
    	return getInstance(font.getName(), font.getStyle(), font.getSize());
    }
	
	/**
	 * 取得字体
	 * @param name 字体名
	 * @param style 字体样式
	 * @param size 字体大小
	 * @return
	 */
	public static FRFont getInstance(String name, int style, int size) {
		return getInstance(name, style, size, Color.black, 0, false, false, false, false);
	}
	
	/**
	 * 取得字体
	 * @param name 字体名
	 * @param style 字体样式
	 * @param size 字体大小
	 * @param foreground 字体颜色
	 * @return
	 */
	public static FRFont getInstance(String name, int style, int size, Color foreground) {
		return getInstance(name, style, size, foreground, 0, false, false, false, false);
	}
	
	/**
	 * 取得字体
	 * @param name 字体名
	 * @param style 字体样式
	 * @param size 字体大小
	 * @param foreground 字体颜色
	 * @param underline 下划线情况
	 * @return
	 */
	public static FRFont getInstance(String name, int style, int size, Color foreground, int underline) {
		return getInstance(name, style, size, foreground, underline, false, false, false, false);
	}
	
	/**
	 * 取得字体
	 * @param name 字体名
	 * @param style 字体样式
	 * @param size 字体大小
	 * @param foreground 字体颜色
	 * @param underline 下划线情况
	 * @param strikethrough 删除线情况
	 * @param shadow 阴影
	 * @param superscript 上标
	 * @param subscript 下标
	 * @return
	 */
	public static FRFont getInstance(String name, int style, int size, Color foreground, int underline, 
			boolean strikethrough, boolean shadow, boolean superscript, boolean subscript) {
		// The key covers all nine attributes, so fonts that differ only in, say, shadow get
		// separate entries.
		FontKey key = new FontKey(name, style, size, foreground, underline, strikethrough, shadow, superscript, subscript);
        Object font = initializeFRFont.get(key);
        if(font != null) {
        	return (FRFont) font;
        }
        
        FRFont frfont = new FRFont(name, style, size, foreground, underline, strikethrough, shadow, superscript, subscript);
        initializeFRFont.put(key, frfont);
        return frfont;
	}

	/**
	 * Static initializers finish when the class is loaded, so this map exists before any
	 * getInstance call even though it is declared below them.
	 */
	private static Map initializeFRFont = Collections.synchronizedMap(new WeakHashMap());
	/*
	 * 前景色	
	 */
	private Color foreground = Color.black;
	/*
	 * 下划线属性.
	 */
	private byte underline = 0;
	
	/**
	 * 删除线
	 */
	private boolean strikethrough = false;
	
	/**
	 * 是否有阴影
	 */
	private boolean shadow = false;
	
	/**
	 * 是否是上标.
	 */
	private boolean superscript = false;
	
	/**
	 * 是否是下标.
	 */
	private boolean subscript = false;
	
    
    private FRFont(String name, int style, int size, Color foreground, int underline, boolean strikethrough, boolean shadow, boolean superscript, boolean subscript){
        // The apply methods and FontKey read back the protected name, style and size fields that
        // Font sets here.
        super(name, style, size);
        this.foreground = foreground;
		// Narrowed to a byte, so only underline values from -128 to 127 survive; getUnderline
		// widens the byte back to an int.
		this.underline = (byte) underline;
		this.strikethrough = strikethrough;
		this.shadow = shadow;
		this.superscript = superscript;
		this.subscript = subscript;
    }
    
    /**
     * 返回对应样式的显示名称,因为style是个int型，所以显示信息不是很友好
     * @return style
     */
    public String getStyleName(){
        // Only exact values match: bold (1), italic (2) and their sum 3 get their own labels, and
        // every other value, including plain 0, uses the plain label.
        int style = getStyle();
        if(style == Font.BOLD){
            return Inter.getLocText("FRFont-bold"); //$NON-NLS-1$
        } else if(style == Font.ITALIC){
            return Inter.getLocText("FRFont-italic"); //$NON-NLS-1$
        } else if(style == Font.BOLD + Font.ITALIC){
            return Inter.getLocText("FRFont-bolditalic"); //$NON-NLS-1$
        } else {
            return Inter.getLocText("FRFont-plain"); //$NON-NLS-1$
        }
    }
    
    /**
     * 设置新的名称.
     * @param newName 字型名称.
     * @return FRFont 新的字型.
     */
    public FRFont applyName(String newName){
        // Reuses the protected Font fields and the stored extras, so only the name differs; if
        // nothing changes, an equal font comes back, usually the cached one.
        return getInstance(newName, style, size, foreground, underline, strikethrough,
        		shadow, superscript, subscript);
    }
    
    /**
     * 设置新的样式.
     * @param newStyle 样式
     * @return FRFont 新的字型.
     */
    public FRFont applyStyle(int newStyle){
        return getInstance(name, newStyle, size, foreground, underline, strikethrough,
        		shadow, superscript, subscript);
    }
    
    /**
     * 设置新的大小.
     * @param newSize 大小
     * @return FRFont 新的字型.
     */
    public FRFont applySize(int newSize){
        return getInstance(name, style, newSize, foreground, underline, strikethrough,
        		shadow, superscript, subscript);
    }
    
    /**
     * @param newForeground 设置颜色
     * @return FRFont 新的字型.
     */
    public FRFont applyForeground(Color newForeground) {
    	return getInstance(name, style, size, newForeground, underline, strikethrough,
    			shadow, superscript, subscript);
    }
    
    /**
     * @param newUnderline 下划线
     * @return FRFont 新的字型.
     */
    public FRFont applyUnderline(int newUnderline) {
    	// Like every apply method, it leaves this font untouched, so the caller must use the
    	// returned instance.
    	return getInstance(name, style, size, foreground, newUnderline, strikethrough,
    			shadow, superscript, subscript);
    }
    
    /**
     * @param newStrikethrough 删除线
     * @return FRFont 新的字型.
     */
    public FRFont applyStrikethrough(boolean newStrikethrough) {
        return getInstance(name, style, size, foreground, underline, newStrikethrough,
        		shadow, superscript, subscript);
    }
    
    /**
     * @param newShadow 是否带阴影
     * @return FRFont 新的字型.
     */
    public FRFont applyShadow(boolean newShadow) {
    	return getInstance(name, style, size, foreground, underline, strikethrough,
    			newShadow, superscript, subscript);
    }
    
    /**
     * @param newSuperscript 是否是上标
     * @return FRFont 新的字型.
     */
    public FRFont applySuperscript(boolean newSuperscript) {
    	return getInstance(name, style, size, foreground, underline, strikethrough,
    			shadow, newSuperscript, subscript);
    }
    
    /**
     * @param newSubscript 是否是下标
     * @return FRFont 新的字型.
     */
    public FRFont applySubscript(boolean newSubscript) {
    	return getInstance(name, style, size, foreground, underline, strikethrough,
    			shadow, superscript, newSubscript);
    }
    
    /**
     * @return 文字的颜色(前景色).
     */
    public Color getForeground() {
    	return foreground;
    }
    
    /**
     * @return 字型的下划线类型.
     */
    public int getUnderline() {
    	return underline;
    }
    
    /**
     * @return 是否显示删除线.
     */
    public boolean isStrikethrough() {
        return strikethrough;
    }
    
    /**
     * @return 是否显示阴影.
     */
    public boolean isShadow() {
    	return shadow;
    }
    
    /**
     * @return 是否是上标.
     */
    public boolean isSuperscript() {
    	return superscript;
    }
    
    /**
     * @return 是否是下标.
     */ 
    public boolean isSubscript() {
    	return subscript;
    }
    
    public int hashCode() {
        // Adds only the foreground hash to Font's hash, so fonts that differ only in underline or
        // the flags share a hash code yet are unequal under equals.
        int rst = super.hashCode();
        
        if (foreground != null) rst += foreground.hashCode();
        return rst;
    }    

    public boolean equals(Object obj) {
    	//如果同一地址,返回true
        if(obj == this) return true;
        if(obj == null || !(obj instanceof FRFont)) return false;       
        //比较字体及所有附加属性
        return (super.equals(obj)                
                && ComparatorUtils.equals(((FRFont)obj).getForeground(), this.getForeground())
                && ((FRFont)obj).getUnderline() == this.getUnderline()
                && ((FRFont)obj).isStrikethrough() == this.isStrikethrough()
                && ((FRFont)obj).isShadow() == this.isShadow()
                && ((FRFont)obj).isSuperscript() == this.isSuperscript()
                && ((FRFont)obj).isSubscript() == this.isSubscript());
    }
    
	public Object clone() throws CloneNotSupportedException{
		// Returns this object, since no FRFont field is assigned after construction and a copy
		// would behave the same.
		return this;
	}
	
    protected Object readResolve() throws InvalidObjectException{        	        	
    	// 反序列化后改用缓存中的同一实例
	    if (this.getClass() != FRFont.class) {
		// A subclass that reaches this inherited method fails deserialization instead of being
		// swapped for a plain FRFont from the cache.
		throw new InvalidObjectException(
						 "subclass didn't correctly implement readResolve");
	    }

    	// An equal cached font replaces the deserialized copy; otherwise the deserialized object
    	// itself is registered, so later getInstance calls with the same attributes return it.
    	FontKey key = new FontKey(this);
    	Object font = initializeFRFont.get(key);
        if (font == null) {
            font = this; 
            initializeFRFont.put(key, font);
        }
        return font;
    }	    
	/**
	 * Holds the nine attributes as plain fields, so a lookup can be made before any FRFont exists.
	 */
	private static class FontKey {
    	String name;
        int style;
        int size;
        Color foreground;
        int underline;
        boolean strikethrough; //删除线
    	boolean shadow; //阴影字型
    	boolean superscript; //上标
    	boolean subscript; //下标

        FontKey(FRFont font) {
            this(font.name, font.style, font.size, font.foreground, 
            		font.underline, font.strikethrough, font.shadow, font.superscript, font.subscript);
        }

        FontKey(String name, int style, int size, Color foreground,
        		int underline, boolean strikethrough, boolean shadow, boolean superscript, boolean subscript) {
            this.name = name;
            this.style = style;
            this.size = size;
            this.foreground = foreground;
            this.underline = underline;
            this.strikethrough = strikethrough;
            this.shadow = shadow;
            this.superscript = superscript;
            this.subscript = subscript;
        }

        public int hashCode() {
            // Mixes only name, style, size and foreground with XOR, so keys that differ only in,
            // say, shadow collide, and equals tells them apart.
            return (((name != null) ? name.hashCode() : 0) ^ 
            		style ^ size ^ (foreground != null ? foreground.hashCode() : 0)) ;
        }

        public boolean equals(Object obj) {
            if (obj == this) {
            	return true;
            }

            if (!(obj instanceof FontKey)) {
            	return false;
            }

            FontKey oKey = (FontKey) obj;

            // Rejects the case where exactly one name is null, so the next check can call
            // name.equals after testing only this key's name.
            if ((name == null && oKey.name != null) ||
            		(oKey.name == null && name != null)) {
            	return false;
            }

            // 此处两个name要么都为null,要么都不为null
            return ((name == null || name.equals(oKey.name)) && (oKey.style == style) && oKey.size == size
                    && ComparatorUtils.equals(foreground, oKey.foreground) 
                    && oKey.underline == underline && oKey.strikethrough == strikethrough
                    && oKey.shadow == shadow && oKey.superscript == superscript
                    && oKey.subscript == subscript);
        }
    	
    }
    
    
    
}
