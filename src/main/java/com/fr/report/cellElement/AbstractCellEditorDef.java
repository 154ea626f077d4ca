package com.fr.report.cellElement;

import com.fr.base.BaseUtils;
import com.fr.base.Style;
import com.fr.cell.editor.CellEditor;
import com.fr.cell.editor.GeneralCellEditor;

import java.awt.Graphics;
import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * 抽象的单元格编辑器定义。
 */
public abstract class AbstractCellEditorDef implements CellEditorDef {
    private boolean allowBlank = true;

    /**
     * 单元格是否允许为空。
     * @return 如果允许为空，返回true;否则返回false.
     */
    public boolean isAllowBlank() {
        return allowBlank;
    }

    /**
     * 单元格是否允许为空。
     * @param allowBlank 如果允许为空，为true;否则为false.
     */
    public void setAllowBlank(boolean allowBlank) {
        this.allowBlank = allowBlank;
    }

    /**
     * 创建单元格编辑器。
     * @return 返回创建的单元格编辑器。
     */
    public CellEditor createCellEditor(){
        return new GeneralCellEditor();
    }

    /**
     * 画入到图形对象。
     * @param g 图形对象。
     * @param x 单元格的x坐标。
     * @param y 单元格的y坐标。
     * @param style 样式。
     */
    public void paint(Graphics g, double x, double y, Style style){
    }

    /**
     * 读入XML.
     * @param e XML元素。
     */
    public void readXML(Element e){
        // Only the exact, case-sensitive text "false" turns blanks off. A missing attribute,
        // "FALSE" or any other value leaves allowBlank true, which matches the field default.
        allowBlank = !"false".equals(BaseUtils.getAttrValue(e, "allowBlank"));
    }

    /**
     * 写入XML。
     * @param w 输出流。
     */
    public void writeXML(PrintWriter w){
        // Always written, even when true. The element is never omitted, so readXML always finds
        // the attribute this class wrote.
        w.println("<Attributes allowBlank=\"" + isAllowBlank() + "\" />");
    }

    /**
     * 克隆。
     * @return 克隆得到对象。
     * @throws CloneNotSupportedException 如果不支持克隆，则抛出异常。
     */
    public Object clone()
        throws CloneNotSupportedException {

        // The shallow copy is complete, because this class holds only a primitive field.
        return super.clone();
    }
}
