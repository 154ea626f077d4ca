package com.fr.report;

import com.fr.base.BaseUtils;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * 
 * Describes some features of a work sheet such as fill type.
 */

public class WorkSheetAttr implements Cloneable, Serializable {

  // 填充方向, 默认为2
  private byte direction = 2;

  // 开始
  private int startIndex = -1;

  // 结束index
  private int endIndex = -1;

  // 需要复制的
  private String indexsToCopy = "";

  // 拥有的最大的column或row count
  private int maxCount = -1;

  // 一行或则一列放几个
  private int count = -1;

  // 是否显示空行/列
  private boolean isShowBlank = false;

  /**
   * 
   * Returns the direction of report which extends from the template
   * 
   * @return the direction
   */
  public byte getDirection() {
    return direction;
  }

  /**
   * 
   * Set the direction of report extension
   * 
   * @param direction
   *          the direction to set
   */
  public void setDirection(byte direction) {
    this.direction = direction;
  }

  /**
   * Start index where the extension should start.
   * 
   * @return the startIndex
   */
  public int getStartIndex() {
    return startIndex;
  }

  /**
   * Set the aim start index.
   * 
   * @param startIndex the startIndex to set
   */
  public void setStartIndex(int startIndex) {
    this.startIndex = startIndex;
  }

  /**
   * the end index of the aim result area.
   * 
   * @return the endIndex
   */
  public int getEndIndex() {
    return endIndex;
  }

  /**
   * 
   * Set the end index.
   * 
   * @param endIndex
   *          the endIndex to set
   */
  public void setEndIndex(int endIndex) {
    this.endIndex = endIndex;
  }

  /**
   * 
   * 需要复制其行列宽高的数据的行列的下标.
   * 
   * @return the indexsToCopy
   * 
   */
  public String getIndexsToCopy() {
    return indexsToCopy;
  }

  /**
   * Set the indexOfCopy.
   * 
   * @param indexsToCopy
   *          the indexsToCopy to set
   */
  public void setIndexsToCopy(String indexsToCopy) {
    this.indexsToCopy = indexsToCopy;
  }

  /**
   * 拥有的最大的column或row count.
   * 
   * @return the maxCount
   */
  public int getMaxCount() {
    return maxCount;
  }

  /**
   * sets the maxCount to aimed expanded result
   * 
   * @param maxCount the maxCount to set
   */
  public void setMaxCount(int maxCount) {
    this.maxCount = maxCount;
  }

  /**
   * Return the count of column element size or row element size.
   * 
   * @return the count
   */
  public int getCount() {
    return count;
  }

  /**
   * 
   * Set the count
   * 
   * @param count
   *          the count to set
   */
  public void setCount(int count) {
    this.count = count;
  }

  /**
   * Returns the blank elements show state
   * 
   * @return if true show blank elements otherwise no
   */
  public boolean isShowBlank() {
    return isShowBlank;
  }

  /**
   * Set the blank element show state
   * 
   * @param isShowBlank
   *          the isShowBlank to set
   */
  public void setShowBlank(boolean isShowBlank) {
    this.isShowBlank = isShowBlank;
  }

  /**
   * 读取XML.
   */
  public void readXML(Element reader) {
    // Each attribute only overwrites its field when present, so a missing attribute keeps the
    // current value. Numbers go through parseByte and parseInt. Text that is not a number throws
    // NumberFormatException, and direction must fit a byte, -128 to 127.
    String direction = null;
    if ((direction = BaseUtils.getAttrValue(reader, "direction")) != null) {
      this.direction = Byte.parseByte(direction);
    }

    String indexOfCopy = null;
    if ((indexOfCopy = BaseUtils.getAttrValue(reader, "indexsToCopy")) != null) {
      this.indexsToCopy = indexOfCopy;
    }

    String startIndex = null;
    if ((startIndex = BaseUtils.getAttrValue(reader, "start")) != null) {
      // The XML names differ from the fields: start, end, maxRowOrColumn and columnOrRowCount map
      // to startIndex, endIndex, maxCount and count.
      this.startIndex = Integer.parseInt(startIndex);
    }

    String endIndex = null;
    if ((endIndex = BaseUtils.getAttrValue(reader, "end")) != null) {
      this.endIndex = Integer.parseInt(endIndex);
    }

    String maxRowOrColumn = null;
    if ((maxRowOrColumn = BaseUtils.getAttrValue(reader, "maxRowOrColumn")) != null) {
      this.maxCount = Integer.parseInt(maxRowOrColumn);
    }

    String columnOrRowCount = null;
    if ((columnOrRowCount = BaseUtils.getAttrValue(reader, "columnOrRowCount")) != null) {
      this.count = Integer.parseInt(columnOrRowCount);
    }
    
    String isShowBlankStr = null;
    if((isShowBlankStr = BaseUtils.getAttrValue(reader, "isShowBlank")) != null) {
      // Anything other than "true", ignoring case, reads as false.
      isShowBlank = Boolean.valueOf(isShowBlankStr);
    }
    
  }

  /**
   * 写XML, 只输出与默认值不同的属性.
   */
  public void writeXML(PrintWriter writer) {
    // Defaults are omitted, so reading the output into a new object restores them. Any int below
    // -1 is also omitted and so comes back as -1.
    writer.print("<WorkSheetAttr");
    if (direction != 2) {
      writer.print(" direction=\"" + direction + "\"");
    }

    if (indexsToCopy.length() > 0) {
      writer.print(" indexsToCopy=\"" + indexsToCopy + "\"");
    }

    if (startIndex > -1) {
      writer.print(" start=\"" + startIndex + "\"");
    }

    if (endIndex > -1) {
      writer.print(" end=\"" + endIndex + "\"");
    }

    if (maxCount > -1) {
      writer.print(" maxRowOrColumn=\"" + maxCount + "\"");
    }

    if (count > -1) {
      writer.print(" columnOrRowCount=\"" + count + "\"");
    }
    
    if(isShowBlank) {
      writer.print(" isShowBlank=\"" + isShowBlank + "\"");
    }
    // The element is self-closing and has no content.
    writer.println(" />");
  }

  /**
   * clone.
   * 
   * @return clone对象
   * @throws CloneNotSupportedException
   */
  public Object clone() throws CloneNotSupportedException {

    // A field copy is enough, since every field is a primitive or an immutable String.
    return super.clone();
  }
}
