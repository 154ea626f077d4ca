/*
 * Defines a fixed set of named cell-attribute keys as a closed enumeration. Each constant adds
 * itself to a static list when it is built, and its position in that list becomes its index.
 * readResolve swaps a deserialized copy for the registered constant with the same index, so keys
 * can still be compared with == after serialization.
 */
package com.fr.report.cellElement.core;

import java.io.InvalidObjectException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 单元格元素的属性
 */
public final class CellElementAttribute
    implements Serializable {

    private static final long serialVersionUID = 6783784688480538373L;

    /**
     * This must come before the constants, because static fields start in textual order; otherwise
     * the constructors would find the list still null and throw NullPointerException.
     */
    private static List<CellElementAttribute> attributes = new ArrayList<CellElementAttribute>();
    
    /**
     * 扩展属性
     */
    public static final CellElementAttribute CELLEXPANDATTR = new CellElementAttribute("cellExpandAttr");

    /**
     * 显示属性
     */
    public static final CellElementAttribute PRESENT = new CellElementAttribute("present");

    /**
     * 高亮属性
     */
    public static final CellElementAttribute HIGHLIGHTGROUP = new CellElementAttribute("highlightGroup");

    /**
     * 写回属性
     */
    public static final CellElementAttribute CELLWRITEATTR = new CellElementAttribute("cellWriteAttr");

    /**
     * 分页显示
     */
    public static final CellElementAttribute PAGE = new CellElementAttribute("page");

    /**
     * 界面属性
     */
    public static final CellElementAttribute CELLGUIATTR = new CellElementAttribute("cellGUIAttr");

    /**
     * 编辑属性
     */
    public static final CellElementAttribute CELLEDITORDEF = new CellElementAttribute("cellEditorDef");

    /**
     * 超级链接
     */
    public static final CellElementAttribute NAMEHYPERLINKGROUP = new CellElementAttribute("nameHyperlinkGroup");

    /**
     * 脚本
     */
    public static final CellElementAttribute SCRIPT = new CellElementAttribute("script");

    /**
     * 单元格注释
     */
    public static final CellElementAttribute NOTE = new CellElementAttribute("note");

    /**
     * 数据删除属性
     */
    public static final CellElementAttribute DEL = new CellElementAttribute("del");

    /**
     * This is the position in the list: CELLEXPANDATTR is 0, PRESENT is 1, and so on to DEL at 10.
     * Reordering or inserting constants changes what stored indices resolve to.
     */
    protected int idx;
    private String name;


    /**
     * Being private, only the constants above are ever created.
     */
    private CellElementAttribute(String name) {
        this.name = name;
        idx = attributes.size();
        attributes.add(this);
    }

    /**
     * toString.
     * @return 名字.
     */
    public String toString() {
        return name;
    }


    private Object readResolve() throws InvalidObjectException {
        // A stored idx outside the list makes get throw IndexOutOfBoundsException.
        return attributes.get(idx);
    }

}
