/*
 * Holds how a report cell expands: a direction, an expansion mode, whether expansion covers or
 * inserts cells, an interval number, and a left and an upper parent cell, each with a flag telling
 * whether the default parent applies. readXML and writeXML round-trip these as attributes of one
 * Expand element, and writeXML writes only values that differ from the field defaults, so a cell
 * with all defaults writes nothing. Reading an explicit parent cell also clears its default flag,
 * which keeps each flag and cell in step.
 */
package com.fr.report.cellElement;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.base.XMLable;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * 单元格的扩展属性。这是一个POJO类。
 */
public class CellExpandAttr implements XMLable{
    /**
     * 扩展的方向。
     */
    public static final byte Both_EXTENDABLE = 0;
    /**
     * These byte codes serve both direction and extendable; direction starts at
     * Horizontal_EXTENDABLE (2) and extendable at Both_EXTENDABLE (0), and writeXML compares
     * against exactly these starting values.
     */
    public static final byte Vertical_EXTENDABLE = 1;
    public static final byte Horizontal_EXTENDABLE = 2;
    public static final byte None_EXTENDABLE = 3;

    //方向
    private byte direction = Horizontal_EXTENDABLE;
    //扩展方式定义,Both_EXTENDABLE(0)为默认
    private byte extendable = Both_EXTENDABLE;
    //扩展时，是重写还是自动插入新的单元格。
    private boolean extendIsCover = false;
    //扩展的间隔值
    private int extendMultipleNumber = -1;
    //左参格
    private boolean leftParentDefault = true;
    /**
     * readXML sets this to false whenever an up cell is read, and writeXML writes the up cell only
     * while this is false.
     */
    private boolean upParentDefault = true;
    /**
     * Stays null until set or read; when non-null it is written only while leftParentDefault is
     * false.
     */
    private ColumnRow leftParentColumnRow = null;
    //上参格
    private ColumnRow upParentColumnRow = null;

    /**
     * 构造函数。
     */
    public CellExpandAttr(){
    }

    /**
     * List的扩展方向
     * @return
     */
    public byte getDirection() {
        return direction;
    }

    /**
     * 设置List的扩展方向
     * @param direction
     */
    public void setDirection(byte direction) {
        this.direction = direction;
    }

    /**
     * 得到单元格扩展方式。
     * @return
     */
    public byte getExtendable() {
        return extendable;
    }

    /**
     * 设置单元格扩展方式。
     * @param extendable
     */
    public void setExtendable(byte extendable) {
        this.extendable = extendable;
    }

    /**
     * 获取内建函数中的是否覆盖选项
     */
    public boolean getExtendIsCover() {
        return extendIsCover;
    }

    /**
     * 设置内建函数中的是否覆盖选项
     */
    public void setExtendIsCover(boolean extendIsCover) {
        this.extendIsCover = extendIsCover;
    }

    /**
     * 得到内建函数中的间隔值
     */
    public int getMultipleNumber() {
        return extendMultipleNumber;
    }

    /**
     * 设置内建函数中的间隔值
     */
    public void setMultipleNumber(int extendMultipleNumber) {
        this.extendMultipleNumber = extendMultipleNumber;
    }

    /**
     * 得到左边的参考格。
     * @return 得到left参考格。
     */
    public ColumnRow getLeftParentColumnRow() {
        return leftParentColumnRow;
    }

    /**
     * 设置左边参考格。
     * @param leftParentColumnRow 左边的参考格。
     */
    public void setLeftParentColumnRow(ColumnRow leftParentColumnRow) {
        this.leftParentColumnRow = leftParentColumnRow;
    }

    /**
     * 得到上边参考格。
     * @return 返回上面参考格。
     */
    public ColumnRow getUpParentColumnRow() {
        return upParentColumnRow;
    }

    /**
     * 设置上边参考格。
     * @param upParentColumnRow 上边的参考格。
     */
    public void setUpParentColumnRow(ColumnRow upParentColumnRow) {
        this.upParentColumnRow = upParentColumnRow;
    }

    /**
     * 返回左边的参格是否为default.
     * @return 如果是default，返回true;否则为false.
     */
    public boolean isLeftParentDefault() {
        return leftParentDefault;
    }

    /**
     * 设置左边的参格是否为default.
     * @param leftParent 如果左边的参格为default，则为true；否则为false.
     */
    public void setLeftParentDefault(boolean leftParent) {
        this.leftParentDefault = leftParent;
    }

    /**
     * 返回上边的参格是否为default.
     * @return 如果是default，返回true;否则为false.
     */
    public boolean isUpParentDefault() {
        return upParentDefault;
    }

    /**
     * 设置上面的参格是否为default.
     * @param upParent 如果上面的参格为default，则为true；否则为false.
     */
    public void setUpParentDefault(boolean upParent) {
        this.upParentDefault = upParent;
    }

    /**
     * A fresh instance prints "UP:null;LEFT:null"; the char ';' is appended as text by string
     * concatenation.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("UP:" + upParentColumnRow + ';');
        buffer.append("LEFT:" + leftParentColumnRow);

        return buffer.toString();
    }

    /**
     * 读入XML.
     * @param e XML元素。
     */
    public void readXML(Element e){
        String str = null;
        // dir is parsed as an int and narrowed to a byte, e.g. "1" gives Vertical_EXTENDABLE;
        // extendable below uses Byte.parseByte, which throws NumberFormatException for text
        // outside -128..127.
        if ((str = BaseUtils.getAttrValue(e, "dir")) != null) {
            setDirection((byte)Integer.parseInt(str));
        }

        if ((str = BaseUtils.getAttrValue(e, "extendable")) != null) {
            setExtendable(Byte.parseByte(str));
        }

        // Only "true" in any letter case turns the flag on; any other text present turns it off,
        // and an absent attribute leaves it as it was.
        if ((str = BaseUtils.getAttrValue(e, "isCover")) != null) {
            setExtendIsCover(str.equalsIgnoreCase("true"));
        }

        if ((str = BaseUtils.getAttrValue(e, "multiNumber")) != null) {
            setMultipleNumber(Integer.parseInt(str));
        }

        // The flag is read before the left cell, so a left cell always wins:
        // leftParentDefault="true" together with a left attribute still ends with the flag false.
        // The up pair below follows the same order.
        if ((str = BaseUtils.getAttrValue(e, "leftParentDefault")) != null) {
            setLeftParentDefault(str.equalsIgnoreCase("true"));
        }
        if ((str = BaseUtils.getAttrValue(e, "left")) != null) {
            setLeftParentColumnRow(BaseUtils.convertCellStringToColumnRow(str));
            setLeftParentDefault(false);
        }
        if ((str = BaseUtils.getAttrValue(e, "upParentDefault")) != null) {
            setUpParentDefault(str.equalsIgnoreCase("true"));
        }
        if ((str = BaseUtils.getAttrValue(e, "up")) != null) {
            setUpParentColumnRow(BaseUtils.convertCellStringToColumnRow(str));
            setUpParentDefault(false);
        }
    }

    /**
     * 写入XML。
     * @param w 输出流。
     */
    public void writeXML(PrintWriter w){
        StringBuffer sb = new StringBuffer();

        // Each attribute is skipped while it equals its field's initial value; readXML leaves
        // fields untouched for absent attributes, so loading into a fresh instance restores the
        // same state.
        if (this.direction != CellExpandAttr.Horizontal_EXTENDABLE) {
            sb.append(" dir=\"" + this.direction+ "\"");
        }
        if (this.extendable != CellExpandAttr.Both_EXTENDABLE) {
            sb.append(" extendable=\"" + this.extendable + "\"");
        }
        if (this.extendIsCover) {
            sb.append(" isCover=\"" + this.extendIsCover + "\"");
        }
        if (this.extendMultipleNumber != -1) {
            sb.append(" multiNumber=\"" + this.extendMultipleNumber + "\"");
        }
        // leftParentDefault="false" is written even when no left cell is set, so reading back
        // restores the flag with a null cell.
        if (!isLeftParentDefault()) {
            sb.append(" leftParentDefault=\"false\"");
            if (this.leftParentColumnRow != null) {
                // The ColumnRow's text form written here is what readXML later hands to
                // convertCellStringToColumnRow.
                sb.append(" left=\"" + this.leftParentColumnRow + "\"");
            }
        }
        if (!isUpParentDefault()) {
            sb.append(" upParentDefault=\"false\"");
            if (this.upParentColumnRow != null) {
                sb.append(" up=\"" + this.upParentColumnRow + "\"");
            }
        }
        // When nothing differs from the defaults no Expand element is written at all, and a reader
        // then keeps the defaults.
        if (sb.length() > 0) {
            w.print("<Expand");
            w.print(sb);
            w.println(" />");
        }
    }

    /**
     *  克隆。
     *  @return 克隆后的对象。
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the fields one by one, so the copy shares the same ColumnRow objects
        // as the original.
        return (CellExpandAttr)super.clone();
    }
}
