/*
 * Stores a report sheet's cells in a sparse grid and evaluates, executes, serializes and clones
 * that grid. The private CellCase keeps one Row per row index. Each Row is an array whose slots
 * point to the cell covering them, so a merged cell sits in every slot of its span. Only the
 * top-left slot, where the cell's own column and row equal the slot position, counts as its
 * anchor, and every iterator reports a cell only there. Sheet-level edits first change the
 * CellCase and then call the superclass row and column handling. execute works on a clone, so the
 * sheet itself is never computed in place.
 */
package com.fr.report;

import com.fr.base.BaseUtils;
import com.fr.base.Style;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.SizeIterator;
import com.fr.data.core.FRCacheList;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.BSHUtils;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ParameterHelper;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.SE;
import com.fr.report.core.ScriptUtils;
import com.fr.report.core.SheetIterator;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;

import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public  class WorkSheet extends AbstractReport  {

  /**
   * Cell grid for this sheet; created by the constructor and replaced with a fresh grid by clone
   * and cloneWithoutCell.
   */
  private CellCase cellcase = null;

  /**
   * Stays null until set or read from XML; writeXML writes it only when non-null.
   */
  private WorkSheetAttr workSheetAttr = null;

    private static final long serialVersionUID = -8922304295595224713L;

  /**
   * 缺省构造函数
   */
  public WorkSheet() {
    super();
    // The no-argument CellCase starts with one row holding one empty slot, so getRowCount is 1 and
    // getColumnCount is 1 before any cell is added.
    cellcase = new CellCase();
  }

  /**
   * 加入一个格子
   * @param ce    要加入的格子
   * @param removeOld  是否先移除该区域内已有的格子，取false即与原有的重叠
   * @see com.fr.report.CellElement
   */
  public void addCellElement(CellElement ce, boolean removeOld) {
    // A null cell, or one with a negative column or row or a span of zero or less, is ignored
    // without an error.
    cellcase.addCellElement(ce, removeOld);
  }

  /**
   * 获得指定格子的value值
   * @param c 列号
   * @param r 行号
   * @return Object
   */
  public Object getCellValue(int c, int r) {
    // The lookup returns whichever cell covers (c, r), so every slot of a merged cell yields that
    // cell's value; a row outside the grid gives null.
    CellElement ce = cellcase.getCellElement(c, r);

    return (ce != null)? ce.getValue() : null;
  }

  /**
   * 设置指定格子的value值
   * @param c 列号
   * @param r 行号
   * @param v 值
   */
  public void setCellValue(int c, int r, Object v) {
    // When (c, r) lies inside a merged cell, this changes the value of that whole merged cell and
    // not just one slot.
    CellElement ce = cellcase.getCellElement(c, r);

    if(ce != null) {
      ce.setValue(v);
    }
    else {
      // Creates a new 1x1 cell; removeOld is true, though the slot is already known to be empty
      // here.
      cellcase.addCellElement(new CellElement(c, r, v), true);
    }
  }

  /**
   * 取指定位置上的CellElement
   * @param c 列号
   * @param r 行号
   * @return CellElement
   * @see CellElement
   */
  public CellElement getCellElement(int c, int r){
      return cellcase.getCellElement(c, r);
  }

    /**
   * Remove an cell element from the report.
   * @param ce The cell element object wanted to remove.
   * @return true if the cell element removed, or return false.
   */
  public boolean removeCellElement(CellElement ce) {
    // A null argument is reported as removed even though nothing changes.
    if (ce == null) {
      return true;
    }
    else {
      // Looks up the slot at the element's own anchor position; only the same instance counts, so
      // a different cell there, or an element no longer stored, gives false and nothing is
      // removed.
      CellElement real_value = cellcase.getCellElement(ce.getColumn(),
                                                       ce.getRow());
      if (real_value == ce) {
        cellcase.removeCellElement(ce.getColumn(), ce.getRow());

        return true;
      }
      else {
        return false;
      }
    }
  }

  /**
   * 取消c, r处的格子
   * @param c 列号
   * @param r 行号
   * @return 被取消的格子的引用
   */
  public CellElement removeCellElement(int c, int r) {
    // Returns null when no cell covers (c, r); if (c, r) is any slot of a merged cell, the whole
    // merged cell is removed, not only that slot.
    return cellcase.removeCellElement(c, r);
  }

  /**
   * Afterwards getRowCount and getColumnCount both return 0; the column widths and row heights are
   * left as they are (reset clears those too).
   */
  public void removeAllCellElements() {
    cellcase.removeAllCellElements();
  }

    public void reset(){

        removeAllCellElements();
        columnWidthList_DEC.reset();
        rowHeightList_DEC.reset();

    }

  public void removeRow(int r){
    // The grid is changed first, then the superclass handles the row; insertRow, removeColumn and
    // insertColumn use the same order.
    cellcase.removeRow(r);

    super.removeRow(r);
  }

  public void removeColumn(int c){
    cellcase.removeColumn(c);

    super.removeColumn(c);
  }

  public void insertRow(int r){
    cellcase.insertRow(r);

    super.insertRow(r);
  }

  public void insertColumn(int c){
    cellcase.insertColumn(c);

    super.insertColumn(c);
  }

  /**
   * 取WorkSheet的Attribute对象workSheetAttr
   * @return WorkSheetAttr
   */
  public WorkSheetAttr getWorkSheetAttr() {
    return workSheetAttr;
  }

  /**
   * 设置WorkSheet的Attribute对象workSheetAttr
   * @param attr WorkSheetAttr
   */
  public void setWorkSheetAttr(WorkSheetAttr attr) {
    this.workSheetAttr = attr;
  }

  /**
   * Looks only at cells anchored in this column whose value is a String, and measures that text
   * with the cell style's font. The width can grow but never shrink, and a cell's column span is
   * not taken into account.
   */
  public void adjustColumnPreferredWidth(int column){
    Iterator cellIt     = cellIterator();
    CellElement cellElem;

    while (cellIt.hasNext()) {
      cellElem = (CellElement)cellIt.next();
      if(cellElem.getColumn() == column){
        Style style  = cellElem.getStyle();
        Object value = cellElem.getValue();

        if(value instanceof String){
          FontMetrics fm = GraphHelper.getFontMetrics(style.getFRFont());
          columnWidthList_DEC.set(column, Math.max(columnWidthList_DEC.get(column), fm.stringWidth((String)value)));
        }
      }
    }
  }

  /**
   * For each cell anchored in this row, the preferred height is computed for the width of every
   * column the cell spans.
   */
  public void adjustRowPreferredHeight(int row){
    Iterator cellIt     = cellIterator();
    CellElement cellElem;

    while (cellIt.hasNext()) {
      cellElem = (CellElement)cellIt.next();
      if(cellElem.getRow() == row){

        int originalColumn = cellElem.getColumn();
        int originalRow = cellElem.getRow();

        // The width range runs from the cell's column to column plus span; for a cell at column 2
        // spanning 3 columns it is getRangeValue(2, 5).
        int preferredHeight = PaintUtils.analyzeCellElementPreferredHeight(cellElem, columnWidthList_DEC.getRangeValue(originalColumn, originalColumn+cellElem.getColumnSpan()));

        // only grow the row, never shrink it.
        if(preferredHeight > getRowHeight(originalRow)){
          setRowHeight(row, preferredHeight);
        }

      }
    }
  }

  /**
   * Drops trailing rows that have no cells and recomputes the column count from the last occupied
   * slot in any row.
   */
  public void recalculateCellCase() {

    if (cellcase != null) {

      cellcase.recalculateRowCount();
      cellcase.recalculateColumnCount();

    }
  }

  /**
   * 对所有格子中的公式求值.
   * 已经有结果的公式不再计算.
   * @param map 参数
   */
  public void recalculate(Map map) {

    //a1.清空所有的Formula结果
    ReportHelper.clearFormulaResult(this);

    // a2.定义一个计算器
    Calculator calculator = new Calculator(this);

    //a3<将所有的参数置入Script>
    calculator.pushNameSpace(new ParameterMapNameSpace(map));

    // Every formula run in this pass shares one calculator, so this list attribute and the
    // parameter name space stay the same across all cells.
    calculator.setAttribute(ScriptUtils.REC_CE_LIST, new LinkedList());

    ParameterHelper.preparedParaMap(map, this);

    // Walks anchor cells in row-major order and works on this sheet in place, unlike execute.
    Iterator ite = cellcase.cellIterator();
    CellElement ce;
    while (ite.hasNext()) {
        ce = (CellElement)ite.next();
        Object obj = ce.getValue();
            // A formula that already has a result when it is reached is skipped, so each formula
            // runs at most once in this loop.
            if (obj instanceof Formula) {
                Formula formula = (Formula) obj;
                /**如果已经有值，就不再计算**/
                if(formula.getResult() != null){
                    continue;
                }
                ScriptUtils.executeCellElementFormula(calculator, formula, this, ce);
            }
    }
  }

  /**
   * 取算完的WorkSheet
   */
  public Report execute(Map map) {
      // Passes false as the feedback flag to SE.execute; execute4Write passes true and otherwise
      // runs the same steps.
      return _execute(map, false);
  }

    public Report execute4Write(Map map){
        return _execute(map, true);
    }

    private Report _execute(Map map, boolean feedback){
        // The prepared map, not the caller's map, is what the script step and SE receive; a null
        // result becomes the empty map.
        Map parameterMap = ParameterHelper.preparedParaMap(map, this);
        //算之前先clone一下
        WorkSheet clone = null;

        try {

            // Scripts and SE work on this clone, so the sheet that execute was called on keeps its
            // template cells.
            clone = (WorkSheet)this.clone();

        }
        catch (CloneNotSupportedException ce) {

            // Rethrown unchecked, so callers of execute do not have to handle
            // CloneNotSupportedException.
            throw new RuntimeException(ce);

        }

        if(parameterMap == null){
            parameterMap = Collections.EMPTY_MAP;
        }

        // Scripts run on the clone before SE is built on it, so SE sees any changes the scripts
        // make.
        BSHUtils.executeScript(clone, parameterMap);

        SE se = new SE(clone, parameterMap);

        return se.execute(feedback);
    }

  /**
   * 取WorkSheet的分页迭代器.
   * @return 带有页数的迭代器
   */
  public Iterator generateReportPageIterator() {
    SheetIterator it = new SheetIterator(this);
    // Wraps the sheet iterator together with its size, so the caller knows the page count before
    // it starts paging.
    return new SizeIterator(it.size(), it);
  }

  /**
   * 取本WorkSheet中的列数
   * @return int
   */
  public int getColumnCount() {
    // This count grows when cells are added and is recomputed only when a removed cell reached the
    // right edge, so it is not simply the width of any one row.
    return cellcase.getColumnCount();
  }

  /**
   * 取本WorkSheet中的行数
   * @return int
   */
  public int getRowCount() {
    // Counts every row in the list, including empty rows created to reach a cell. A cell at row 5
    // spanning 2 rows gives at least 7.
    return cellcase.getRowCount();
  }

  public Iterator cellIterator() {
    return cellcase.cellIterator();
  }

  /**
   * Returns each cell that overlaps the rectangle exactly once, even a merged cell that starts
   * outside it.
   */
  public Iterator intersect(int column, int row, int width, int height) {
    return cellcase.intersect(column, row, width, height);
  }

  /**
   * Returns only cells anchored in this column; a merged cell that merely crosses the column is
   * left out.
   */
  public Iterator getColumn(int column) {
    return cellcase.getColumn(column);
  }

  /**
   * Returns only cells anchored in this row; merged cells from rows above are left out.
   */
  public Iterator getRow(int row) {
    return cellcase.getRow(row);
  }

  /**
   * 合并行fr到tr、列fc到tc(均包含)的区域.
   * 区域中找到的第一个格子被保留并扩展为覆盖整个区域,
   * 其它格子被删除; 若区域中没有格子, 则新建一个空格子.
   */
  public void merge(int fr, int tr, int fc, int tc) {
    // Holds the first cell found in row-major order inside the range; that cell survives and is
    // stretched, and every other cell in the range is removed.
    CellElement ce = null;

    for(int r = fr; r <= tr;r ++){
      for(int c = fc; c <= tc; c ++){
        CellElement temp_ce = cellcase.getCellElement(c, r);

        if(temp_ce != null){
          if(ce == null){
            ce = temp_ce;
          }

          // The whole cell is removed even if it reaches outside the range, so the later slots it
          // covered read as null and it is not counted twice. For example, with A at (0,1) and B
          // at (1,2), merge(1,2,0,1) keeps A at column 0, row 1 with a 2x2 span and drops B and
          // its value.
          cellcase.removeCellElement(temp_ce.getColumn(), temp_ce.getRow());
        }
      }
    }

    if(ce != null){
      // The span fields are set directly because the cell is already out of the grid;
      // addCellElement then writes it into every slot of the range.
      ce.column = fc;
      ce.row = fr;
      ce.columnSpan = tc - fc  + 1;
      ce.rowSpan = tr - fr  + 1;
    }
    else{
      ce = new CellElement(fc, fr, tc - fc  + 1, tr - fr + 1, null);
    }

    cellcase.addCellElement(ce, true);
  }


  /**
   * Read the java object from the xml element.
   * @param xmlElement an xml element.
   */
  public void readXML(Element xmlElement) {
    // The superclass reads its own part of the element first, then each child element is handled
    // by tag name. Tags that are not recognized are skipped.
    super.readXML(xmlElement);
    NodeList children = xmlElement.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      if (child instanceof Element) {
        Element childElement = (Element)child;
        String tagName = childElement.getTagName();
        if (tagName.equals("CellElementList")) {
          ReportXMLUtils.readReportCellElementList(childElement, this);
        } else if ("WorkSheetAttr".equals(tagName)
                || "LinearReportAttr".equals(tagName)
                || "ComplexSheetAttr".equals(tagName)) {
          // All three tag names are read into the same WorkSheetAttr, which is created the first
          // time one of them appears.
          if(this.workSheetAttr == null){
            this.workSheetAttr = new WorkSheetAttr();
          }
          this.workSheetAttr.readXML(childElement);

        } else if (tagName.equals("SheetRegion")) {
            // The page attributes are created on demand. An attribute that is missing leaves the
            // current value unchanged, and a value that is not a number is stored as -1.
            ReportPageAttr rpa = getReportPageAttr();
            if(rpa == null){
                rpa = new ReportPageAttr();
                setReportPageAttr(rpa);
            }

        /**
         * 重复行处理
         */
        String value = BaseUtils.getAttrValue(childElement, "prhf");
            if (value != null) {
                rpa.setRepeatHeaderRowFrom(parseIntWithoutException(value));
            }
        value = BaseUtils.getAttrValue(childElement, "drf");
            if (value != null) {
                rpa.setRepeatHeaderRowTo(parseIntWithoutException(value));
            }
        value = BaseUtils.getAttrValue(childElement, "prff");
            if (value != null) {
                rpa.setRepeatFooterRowFrom(parseIntWithoutException(value));
            }
        value = BaseUtils.getAttrValue(childElement, "frff");
            if (value != null) {
                rpa.setRepeatFooterRowTo(parseIntWithoutException(value));
            }

            /**
             * 重复列的处理
             */
        value = BaseUtils.getAttrValue(childElement, "pcht");
            if (value != null) {
                rpa.setRepeatHeaderColumnFrom(0);//由于pcht的意义含混所以这里采用FROM = 0
                rpa.setRepeatHeaderColumnTo(parseIntWithoutException(value));
            }
        value = BaseUtils.getAttrValue(childElement, "pcff");
             if (value != null) {
                 rpa.setRepeatFooterColumnFrom(parseIntWithoutException(value));
             }
        }else if(tagName.equals("SpreadSheetAttributes")){
            // Works like the SheetRegion branch but reads other attribute names, and here the
            // header column start comes from the XML instead of being set to 0.
            ReportPageAttr rpa = getReportPageAttr();
            if(rpa == null){
                rpa = new ReportPageAttr();
                setReportPageAttr(rpa);
            }

            //重复行处理
            String value = BaseUtils.getAttrValue(childElement, "startRepeatRow");
            if (value != null) {
                rpa.setRepeatHeaderRowFrom(parseIntWithoutException(value));
            }
            value = BaseUtils.getAttrValue(childElement, "endRepeatRow");
            if (value != null) {
                rpa.setRepeatHeaderRowTo(parseIntWithoutException(value));
            }

            //重复列的处理
            value = BaseUtils.getAttrValue(childElement, "startRepeatColumn");
            if (value != null) {
                rpa.setRepeatHeaderColumnFrom(parseIntWithoutException(value));
            }
            value = BaseUtils.getAttrValue(childElement, "endRepeatColumn");
            if (value != null) {
                rpa.setRepeatHeaderColumnTo(parseIntWithoutException(value));
            }
        }
      }
    }
  }

  /**
   * Turns text into an int and maps any parse failure to -1; for example "12" gives 12 and "abc"
   * gives -1.
   */
  private int parseIntWithoutException(String str){

      int result = -1;

      try
      {
          result = Integer.parseInt(str);
      }catch(NumberFormatException nfe){
      }

      return result;
  }

  /**
   * Produce the xml format expression of the java object
   * and print it out.
   * @param printWriter a print writer.
   */
  public void writeXML(PrintWriter printWriter) {
    // The superclass writes its part first, so readXML sees the same order when it reads the file
    // back.
    super.writeXML(printWriter);

    printWriter.println("<CellElementList>");

    // Cells are written once each, as anchors in row-major order; merged cells carry their spans
    // in their own data.
    Iterator ite = cellcase.cellIterator();
    while(ite.hasNext()){
      ReportXMLUtils.writeCellElement(printWriter, (CellElement) ite.next());
    }

    printWriter.println("</CellElementList>");
    // The attributes are written under their own tag, which readXML accepts as WorkSheetAttr.
    if (this.workSheetAttr != null) {
      this.workSheetAttr.writeXML(printWriter);
    }

  }

  public WorkSheet cloneWithoutCell() throws CloneNotSupportedException  {
    // Makes a grid of 10 empty rows with zero columns.
    return this.cloneWithoutCell(10, 0);
  }


  public WorkSheet cloneWithoutCell(int maxRow, int maxColumn) throws CloneNotSupportedException{
    // A shallow superclass copy; everything not replaced below is whatever that clone carries
    // over.
    WorkSheet s = (WorkSheet) super.clone();
    if (workSheetAttr != null) {
        // For a direction other than 2, the copy gets its own attributes and no page attributes.
        // For direction 2, the attribute object stays shared with this sheet and the page
        // attributes are kept.
        if(workSheetAttr.getDirection() != 2){
          s.workSheetAttr = (WorkSheetAttr) workSheetAttr.clone();
          s.reportPageAttr = null;
        }
    }
    // The copy gets maxRow empty rows, each with maxColumn null slots, and a column count of
    // maxColumn.
    s.cellcase = new CellCase(maxRow, maxColumn);

    return s;
  }

  public void cacheCellElement(){
    // Moves the row list into a cache list; calling this again does nothing.
    cellcase.toCache();
  }

  public Object clone() throws CloneNotSupportedException {
    // Unlike cloneWithoutCell, this copies the attributes and every cell, so the copy can be
    // changed without touching this sheet.
    WorkSheet s = (WorkSheet) super.clone();
    if (workSheetAttr != null) {
      s.workSheetAttr = (WorkSheetAttr) workSheetAttr.clone();
    }
    s.cellcase = (CellCase) cellcase.clone();
    return s;
  }

  public void fillBlank(){
    // Afterwards every slot in the grid holds a cell, so a lookup inside the grid no longer
    // returns null.
    cellcase.fillBlank();
  }

/**
 * 存储格子的缓冲器。由格子列表组成
 */
private static class CellCase implements Cloneable, Serializable {

  /**
   * 存格子的行表
   */
  private List rowList;

  /**
   * 列数目
   */
  private int columnCount;

  /**
   * 构造函数
   */
  public CellCase() {
    // One row with one null slot, so the first cell added starts from a column count of 1.
    this(1, 1);
  }

  /**
   * 构造函数
   * @param h 初始的行数
   * @param v 初始的列数
   */
  public CellCase(int h, int v) {
    // h sets the number of rows and v the slots per row and the column count. The row list index
    // is the row number, and the list can hold trailing rows with no cells until
    // recalculateRowCount trims them.
    rowList = new ArrayList(h);

    for (int i = 0; i < h; i++) {
      rowList.add(new Row(v));
    }

    columnCount = v;
  }

  /**
   * 把rowList变为FRCacheList
   */
  public void toCache(){
    // The guard makes this a one-time switch; rows are copied into the new list before the old
    // list is cleared, so no row is lost.
    if(!(rowList instanceof FRCacheList)){
      List t = rowList;
      rowList = new FRCacheList(800, "CE");
      rowList.addAll(t);
      t.clear();
    }
  }

  /**
   * 取所有格子的迭代器
   * @return Iterator
   */
  public Iterator cellIterator() {
    return new CellIterator();

  }

  public Iterator intersect(int column, int row, int width, int height) {
    return new IntersectIterator(column, row, width, height);
  }

  public Iterator getColumn(int column) {
    return new ColumnIterator(column);
  }

  public Iterator getRow(int row) {
    return new RowIterator(row);
  }

  /**
   * Includes trailing empty rows until recalculateRowCount removes them.
   */
  public int getRowCount() {
    return rowList.size();
  }

  public int getColumnCount() {
    return columnCount;
  }

  /**
   *  add 添加格子
   *  @param ce 格子，格子有column和row.
   *  @param removeOld 是否先移除该区域内已有的格子，取false即与原有的重叠
   **/
  public void addCellElement(CellElement ce, boolean removeOld) {
    if(ce == null){
      return;
    }

    int row = ce.getRow();
    int rowspan = ce.getRowSpan();
    int col = ce.getColumn();
    int colspan = ce.getColumnSpan();

    // Cells with invalid positions or spans are rejected here; __nailCellElement does no checks of
    // its own.
    if (row < 0 || rowspan <= 0 || col < 0 || colspan <= 0) {
      return;
    }

    // With removeOld true, every slot the new cell will cover is cleared first, so covered cells
    // are removed as a whole and not partly overwritten.
    if (removeOld){
      //清理 TODO 这里直接==null判断性能会比removeCellElement好，需要改进
      for (int i = 0; i < rowspan; i++) {
        for (int t = 0; t < colspan; t++) {
          removeCellElement(col + t, row + i);
        }
      }
    }

    // When removeOld is false, each overlapped slot now points to the new cell while the old
    // cell's other slots still point to it, so the old cell stays anchored but is partly hidden.
    __nailCellElement(ce);

    // For example, a cell at column 3 spanning 2 columns raises the count to at least 5; rows grow
    // through __nailCellElement.
    columnCount = Math.max(columnCount, col + colspan);
  }

  public CellElement getCellElement(int col, int row) {

      // Only the row index is checked here; a column outside the row's array gives null inside
      // Row.getElement.
      if (row >= rowList.size() || row < 0) {
          return null;
      }


      Row _row = (Row) rowList.get(row);

    return _row.getElement(col);

  }


  /**
   * 移去指定位置上的格子
   * @param col 列
   * @param row 行
   * @return 返回删除的元素
   */
  public CellElement removeCellElement(int col, int row) {
    CellElement ce = getCellElement(col, row);
    if (ce == null) {
      return null;
    } else {
      // Clears every slot the cell still holds, which is how removing a non-anchor slot removes
      // the whole merged cell.
      if(__liftCellElement(ce)){
        // The count is recomputed only when the removed cell touched the right edge; with 5
        // columns, removing a cell at column 3 with span 2 rescans all rows.
        if((ce.getColumn() + ce.getColumnSpan()) == columnCount){
          recalculateColumnCount();
        }

        // In the same way, empty rows are trimmed only when the cell reached the bottom of the
        // list.
        if((ce.getRow() + ce.getRowSpan()) == rowList.size()){
          recalculateRowCount();
        }

        return ce;
      }
      else{
        return null;
      }
    }
  }


  public void removeAllCellElements(){
    // Clears the row list itself, so the next add starts from zero rows and zero columns.
    rowList.clear();
    columnCount = 0;
  }

  /**
   * 在col处插入一列,  用Row代表的行从c开始整体右移
   * @param col
   */
  public void insertColumn(int col){
    // Each row is handled on its own; a row too short to reach col is not shifted and only the
    // column count changes.
    int rowCount = rowList.size();
    Row row;
    CellElement ce;
    for (int r = 0; r < rowCount; r ++) {
      row = (Row) rowList.get(r);

      int rc = row.width() - 1;

      // Goes right to left and moves only anchors, so each cell's column field is increased once
      // even if it covers several slots.
      for (int c_ = rc; c_ >= col; c_ --) {
        ce = row.getElement(c_);
        if (ce != null &&
            ce.getColumn() == c_ &&
            ce.getRow() == r) {
          ce.column ++;
        }
      }

      //原来格子的中间插入一列，格子列span+1
      ce = row.getElement(col);
      // The slot read before the insert decides whether a merged cell crosses col. A cell anchored
      // to the left keeps that slot filled, and its span grows only in its anchor row. For
      // example, a cell at column 1 spanning 3 columns becomes a 4-column span after
      // insertColumn(2).
      row.insert(col);

      if (ce != null &&
          ce.getColumn() < col) {
        if (ce.getRow() == r) {
          ce.columnSpan ++;
        }
        row.setElement(col, ce);
      }
    }

    // Increased on every call, even when no row was long enough to shift.
    columnCount ++;
  }

  /**
   * 在行row处插入一行， Report由上向下顺移
   * @param row
   */
  public void insertRow(int row){
    // An index equal to the row count appends an empty row; larger indexes are ignored.
    if(row > rowList.size()){
      return;
    }

    Row _row;
    // Moves anchor rows down from the bottom up, so every cell at or below the insert point has
    // its row field raised once.
    for (int r = rowList.size() - 1; r >= row; r --) {
      _row = (Row) rowList.get(r);

      int cc = _row.width();
      for (int c = 0; c < cc; c ++) {
        CellElement ce = _row.getElement(c);
        if (ce != null &&
            ce.getColumn() == c &&
            ce.getRow() == r) {
          ce.row ++;
        }
      }
    }

    _row = new Row();
    // Cells anchored above and covering the old row at this index also cover the new row; each
    // rowSpan grows once, at the cell's anchor column.
    if(row < rowList.size()){
      Row lr = (Row) rowList.get(row);
      int cc = lr.width();
      for(int c = 0; c < cc; c ++){
        CellElement ce = lr.getElement(c);
        if(ce != null &&
           ce.getRow() < row){
          if(ce.getColumn() == c){
            ce.rowSpan ++;
          }
          _row.setElement(c, ce);
        }
      }
    }

    rowList.add(row, _row);
  }

  /**
   * 清除整列, 且所有的格子向左推进
   * @param col
   * @see Row.removeColumn
   * @return 被删格子数目
   */
  public int removeColumn(int col){
    // Counts only 1-wide cells anchored in col, which are deleted outright; wider cells lose one
    // column of span and are kept.
    int ret = 0;

    // Only columns inside the column count are removed; anything else returns 0 and leaves the
    // grid unchanged.
    if(col >= columnCount || col < 0){
      return ret;
    }

    int rc = rowList.size();

    for (int r = 0; r < rc; r ++) {
        Row row = (Row) rowList.get(r);
        CellElement ce = row.getElement(col);
        if(ce == null){//此格未定义
          continue;
        }
        if(ce.getColumn() == col &&
           ce.getRow() == r){
          if(__liftCellElement(ce)){
            // A wide cell is stored again one column to the right, so the shift below moves its
            // anchor back to col. For example, a cell at column 2 spanning 3 ends at column 2
            // spanning 2.
            if(ce.getColumnSpan() > 1){//跨列的
              ce.column ++;
              ce.columnSpan --;
              __nailCellElement(ce);
            }
            else{
              ret ++;
            }
          }
        }
        else if(ce.getColumn() < col &&
                ce.getRow() == r){//跨列的
          ce.columnSpan --;
        }
    }

    rc = rowList.size();
    // Moves every anchor to the right of col one step left, including the wide cells that were
    // just stored again at col + 1.
    for (int r = 0; r < rc; r ++) {
        Row row = (Row) rowList.get(r);
        int cc = row.width();
        for (int c = col + 1; c < cc; c ++) {
            CellElement ce = row.getElement(c);
            if (ce != null &&
               ce.getColumn() == c &&
               ce.getRow() == r) {
              ce.column --;
            }
        }
    }

    rc = rowList.size();
    // The slot arrays are shortened last, after the cells' own column fields are correct.
    for (int r = 0; r < rc; r ++) {
      Row row = (Row) rowList.get(r);
      row.removeColumn(col);
    }

    columnCount --;

    return ret;
    }

  /**
   * 清除整行, 且所有的格子向上推进
   * @param row
   * @return 被删格子数目
   */
  public int removeRow(int row){
    // Counts only 1-row cells anchored in row, which are deleted outright; taller cells lose one
    // row of span and are kept.
    int ret = 0;

    // Only rows inside the row list are removed; anything else returns 0.
    if(row >= rowList.size() || row < 0){
      return ret;
    }

    Row _row;
    _row = (Row) rowList.get(row);
    int cellCount = _row.width();

    CellElement ce;
    for (int c = 0; c < cellCount; c ++) {
      ce = _row.getElement(c);
      if(ce == null){//此格未定义
        continue;
      }

      if(ce.getColumn() == c &&
         ce.getRow() == row){
        if(__liftCellElement(ce)){
          // A tall cell is stored again one row lower, so the shift below moves its anchor back to
          // this row index once the row is gone.
          if(ce.getRowSpan() > 1){//跨行的
            ce.row ++;
            ce.rowSpan --;
            __nailCellElement(ce);
          }
          else{
            ret ++;
          }
        }
      }
      else if(ce.getRow() < row &&
              ce.getColumn() == c){//跨行的
        ce.rowSpan --;
      }
    }

    int rowCount = rowList.size();
    Row r;
    // Moves every anchor below the removed row up one step before the row is dropped from the
    // list.
    for (int i = row + 1; i < rowCount; i ++) {
      r = (Row) rowList.get(i);
      int cc = r.width();
      for (int c = 0; c < cc; c ++) {
        ce = r.getElement(c);
        if (ce != null &&
            ce.getColumn() == c &&
            ce.getRow() == i) {
          ce.row --;
        }
      }
    }

    // Rows below now move up one index; the column count is not changed.
    rowList.remove(row);

    return ret;
  }

  /**
   * 将Cellcase高矮胖瘦不一的模样全部补到同样高，宽的矩形。
   * 空位用新建的空格子填充。
   */
  public void fillBlank(){
    int rowc = rowList.size();
    int colc = columnCount;
    List newRowList = new ArrayList(rowc);

    for (int i = 0; i < rowc; i ++) {
      // Each new row is exactly columnCount wide, and empty slots get a new 1x1 blank cell at that
      // position. Merged cells keep sharing their slots.
      Row row = new Row(colc);

      newRowList.add(row);

      Row saveRow = (Row) rowList.get(i);

      for (int t = 0, tc = row.width(); t < tc; t ++) {
          //有可能这行的宽度小于列数
        CellElement ce = saveRow.width() > t ? saveRow.elementData[t] : null;
        if(ce == null){
          ce = new CellElement(t, i);
        }
        row.elementData[t] = ce;
      }
    }

    rowList = newRowList;
  }

  /**
   * The new count is the largest occupied width of any row, so trailing null slots are not
   * counted.
   */
  public void recalculateColumnCount(){
    int cc = 0, rc = rowList.size();

    for (int r = 0; r < rc; r ++) {
      cc = Math.max(cc, ((Row) rowList.get(r)).getNotNullWidth());
    }

    columnCount = cc;
  }

  public void recalculateRowCount(){
    // Removes empty rows only from the bottom and stops at the first row that holds a cell, so
    // empty rows between cells are kept.
    for (int r = rowList.size() - 1; r >= 0; r --) {
      if (((Row) rowList.get(r)).getNotNullWidth() == 0) {
        rowList.remove(r);
      }
      else{
        break;
      }
    }
  }

  private void ensureCapacity(final int rowCount){
    // Appends rows with no array, which costs nothing until a slot in them is set.
    while(rowCount > rowList.size()){
      rowList.add(new Row());
    }
  }

  /**
   * Store the cell element in the case.
   *
   * @param ce cell element
   */
  public void __nailCellElement(CellElement ce) {
    // Writes the same cell reference into every slot of its span, growing rows and the row list as
    // needed; there are no bounds checks, so callers must pass a valid position.
    int row = ce.getRow();
    int col = ce.getColumn();

    ensureCapacity(row + ce.getRowSpan());

    Row _row;
    int rc = ce.getRowSpan();
    for (int i = 0; i < rc; i ++) {
      _row = (Row) rowList.get(row + i);
      for (int t = 0, tc = ce.getColumnSpan(); t < tc; t ++) {
        _row.setElement(col + t, ce);
      }
    }
  }

  public boolean __liftCellElement(CellElement ce){
    if(ce == null){
      return false;
    }
    else{
      int row = ce.getRow();
      int col = ce.getColumn();

      Row _row;
      int rc = ce.getRowSpan();
      for (int i = 0; i < rc; i ++) {
        _row = (Row) rowList.get(row + i);
        for (int t = 0, tc = ce.getColumnSpan(); t < tc; t ++) {
          // Only slots that still point to this cell are cleared, so a slot that a later cell
          // overwrote keeps that cell.
          if(_row.getElement(col + t) == ce){
            _row.setElement(col + t, null);
          }
        }
      }

      return true;
    }
  }

  /**
   * @see java.lang.Object#clone
   */
  public Object clone() throws CloneNotSupportedException {
    // Replaces the shared row list with a new ArrayList, so the copy never uses the cache list.
    CellCase clone = (CellCase) super.clone();

    clone.rowList = new ArrayList(rowList.size());

    CellElement ce;
    Iterator iterator = cellIterator();
    // Each anchor cell is cloned once and stored in every slot it covers, so a merged cell stays
    // one shared object in the copy. Rows are added only up to the lowest cell, so trailing empty
    // rows are not copied.
    while(iterator.hasNext()){
      ce = (CellElement) iterator.next();
      clone.__nailCellElement((CellElement) ce.clone());
    }

    return clone;
  }

  /**
   * 格子的迭代器
   */
  private class CellIterator implements Iterator {

    /**
     * Uses look-ahead: next, nextrow and nextcol hold the element found ahead, and thisrow and
     * thiscol hold the element last returned.
     */
    int thisrow = -1, thiscol = -1, nextrow = 0, nextcol = -1;
    CellElement next = null;

    CellIterator() {
      findNext();
    }

    /**
     * 检查是否还有元素迭代
     * @return true表示还有可以迭代的元素
     */
    public boolean hasNext() {
      return next != null;
    }

    public Object next() {
      if (!hasNext()) {
        throw new NoSuchElementException("At last element");
      }

      CellElement old = next;

      thiscol = nextcol;
      thisrow = nextrow;

      findNext();

      return old;
    }

    public void remove() {
      // Removes the cell last returned. Before the first call to next, the position is -1 and no
      // cell is found, so nothing changes.
      removeCellElement(thiscol, thisrow);
    }

    private void findNext() {
      // The search goes on from the slot after the element found ahead, and from column 0 on later
      // rows.
      int tempnextcol = nextcol + 1;
      for (int r = nextrow; r < rowList.size(); r ++) {
        Row _row = (Row) rowList.get(r);

        for (int c = tempnextcol, sz = _row.width(); c < sz; c ++) {
          CellElement ce = _row.getElement(c);
          // The anchor check skips the extra slots of merged cells, so each cell is returned once.
          if (ce != null &&
              ce.getColumn() == c &&
              ce.getRow() == r) {
            nextrow = r;
            nextcol = c;
            next = ce;
            return;
          }
        }

        //换行后, 从0开始
        tempnextcol = 0;
      }

      next = null;
    }
  }

  /**
   * The rectangle is clamped to the grid, and each cell is reported only at the top-left slot of
   * its overlap with the rectangle.
   */
  private class IntersectIterator implements Iterator {
    private int columnFrom, columnTo, rowFrom, rowTo, thisrow, thiscol, nextrow, nextcol;
    CellElement next = null;

    private IntersectIterator(int column, int row, int width, int height) {
      columnFrom = Math.max(column, 0);
      // For example, asking for column 2 with a width of 10 on a 5-column grid gives columnTo 4.
      columnTo = Math.min(column + width - 1, columnCount - 1);
      rowFrom = Math.max(row, 0);
      rowTo = Math.min(row + height - 1, rowList.size() - 1);
      thisrow = -1;
      thiscol = -1;
      nextrow = rowFrom;
      nextcol = columnFrom - 1;
      findNext();
    }

    /**
     * 检查是否还有元素迭代
     * @return true表示还有可以迭代的元素
     */
    public boolean hasNext() {
      return next != null;
    }

    public Object next() {
      if (!hasNext()) {
        throw new NoSuchElementException("At last element");
      }

      CellElement old = next;

      thiscol = nextcol;
      thisrow = nextrow;

      findNext();

      return old;
    }

    public void remove() {
      removeCellElement(thiscol, thisrow);
    }

    private void findNext(){
      int c = nextcol + 1;
      for (int r = nextrow; r <= rowTo && rowList.size() > r; r ++) {
        Row _row = (Row) rowList.get(r);

        while (c <= columnTo) {
          CellElement ce = _row.getElement(c);
          if(ce == null){
            c++;
            continue;
          }
          // A cell at (1,1) spanning 3x3, checked against a rectangle that starts at (2,2),
          // overlaps from x 2, y 2, so it is returned when the scan reaches slot (2,2) and skipped
          // everywhere else.
          Rectangle interRec = ReportUtils.intersection(ce.getColumn(), ce.getColumn() + ce.getColumnSpan(), ce.getRow(), ce.getRow() + ce.getRowSpan(),
                                                        columnFrom, columnTo + 1, rowFrom, rowTo + 1);
          if (interRec.width > 0 && interRec.height > 0 &&//有交集
              interRec.x == c && interRec.y == r) {//但只在交集左上角的那个格子回调
            nextrow = r;
            nextcol = c;
            next = ce;
            return;
          }
          else{
            c++;
          }
        }

        //换行后, 从columnFrom开始
        c = columnFrom;
      }
      next = null;
    }
  }

  private class RowIterator implements Iterator {

    /**
     * nextcol is the next slot to check; thiscol is the slot the search last stopped on.
     */
    int thiscol = -1, nextcol = 0;
    // column of the element last returned by next()
    int lastcol = -1;
    CellElement next;
    private int rowIndex;

    public RowIterator(int row){
      rowIndex = row;
      findNext();
    }

    /**
     * 检查是否还有元素迭代
     * @return true表示还有可以迭代的元素
     */
    public boolean hasNext() {
      return next != null;
    }

    public Object next() {
      if (!hasNext()) {
        throw new NoSuchElementException("At last element");
      }

      CellElement old = next;

      // The returned element's column is saved before findNext moves thiscol, so remove deletes
      // the element that was returned and not the one found ahead.
      lastcol = thiscol;

      findNext();

      return old;
    }

    public void remove() {
      removeCellElement(lastcol, rowIndex);
    }

    private void findNext() {
        // A row index outside the grid leaves next unchanged, so a new iterator over such a row is
        // empty from the start.
        if (rowIndex < 0 || rowIndex >= rowList.size()) {
            return;
        }


        Row row = (Row) rowList.get(rowIndex);

      while(nextcol < row.width()){
        CellElement ce = row.getElement(nextcol);

        thiscol = nextcol;
        nextcol ++;

        if (ce != null &&
            ce.getColumn() == thiscol &&
            ce.getRow() == rowIndex) {
          next = ce;
          return;
        }
      }

      next = null;
    }
  }

  private class ColumnIterator implements Iterator {

    /**
     * next_row is the next row to check; current_row is the row the search last stopped on, saved
     * into last_row before the look-ahead.
     */
    private int columnIndex, current_row = -1, next_row = 0;
    // row of the element last returned by next()
    private int last_row = -1;
    private CellElement next;

    ColumnIterator(int columnIndex) {
      this.columnIndex = columnIndex;

      findNext();
    }

    /**
     * 检查是否还有元素迭代
     * @return true表示还有可以迭代的元素
     */
    public boolean hasNext() {
      return next != null;
    }

    public Object next() {
      if (!hasNext()) {
        throw new NoSuchElementException("At last element");
      }

      CellElement old = next;

      last_row = current_row;

      findNext();

      return old;
    }

    public void remove() {
      removeCellElement(columnIndex, last_row);
    }

    private void findNext() {
      while (next_row < rowList.size()) {
        Row r = (Row) rowList.get(next_row);

        CellElement ce = r.getElement(columnIndex);

        current_row = next_row;
        next_row ++;

        // Cells anchored in another column or row are skipped, so merged cells crossing this
        // column are left out.
        if (ce != null &&
            ce.getColumn() == columnIndex &&
            ce.getRow() == current_row) {
          next = ce;
          return;
        }
      }

      next = null;
    }
  }

  /**
   *  Row 行.  以数组保存本行各列的格子,
   * 我们在遍历WorkSheet时是这样的, 先遍历Row, 再遍历Row上的Column
   */
  private static class Row implements java.io.Serializable, Cloneable {
    private static final long serialVersionUID = 4518514222514670793L;

    /**
     * Stays null until a slot is first set. Because of the trimming in setElement, width() can be
     * smaller than the sheet's column count.
     */
    private CellElement[] elementData = null;

    Row(){
    }

    Row(int numColumns){
      elementData = new CellElement[numColumns];
    }

    public void setElement(int col, CellElement ce){
      // Grows the array to exactly col + 1 when it is too short; writing null then trims trailing
      // empty slots.
      ensureCapacity(col + 1);

      elementData[col] = ce;

      if(ce == null){
        shrink_array();
      }
    }

    /**
     * 去掉行尾的空位
     * @see setElement
     */
    private void shrink_array(){
      int i;

      // Finds the last non-null slot; for [A, null, B] after index 2 is cleared, the array becomes
      // [A]. If no slot is left, the length is 0 and the array is not null.
      for (i = elementData.length - 1; i >= 0; i --) {
        if(elementData[i] != null){
          break;
        }
      }

      if(i + 1 < width()){
        CellElement[] ele = elementData;
        elementData = new CellElement[i + 1];
        System.arraycopy(ele, 0, elementData, 0, elementData.length);
      }
    }

   /**
    * 在col处插入一元素, 用CellElement代表的Column从c开始向右看齐
    * @param col the column
    */
   public void insert(int col){
     int sz = width();

     // A column at or past the current width is ignored, so short rows stay as they are.
     if(col >= sz || col < 0){
       return;
     }

     ensureCapacity(sz + 1);

     // Moves slots col through the end one step right into the extra slot, then leaves col empty.
     System.arraycopy(elementData, col, elementData, col + 1, sz - col);
     elementData[col] = null;
   }

  /**
   * @param col 列
   * @return 该列的格子, 越界时为null
   */
  public CellElement getElement(int col) {

    if(col >= width() || col < 0)
       return null;

    return elementData[col];
  }

    /**
     * 在col处删除一个元素， 且所有的格子向左推进
     * @param col
     */
    public void removeColumn(int col) {
      int sz = width();

      // A column outside the array is ignored; otherwise the array is rebuilt one slot shorter
      // without col.
      if(col >= sz || col < 0){
        return;
      }

      CellElement[] oldArray = elementData;
      elementData = new CellElement[sz - 1];
      if(col > 0){
        System.arraycopy(oldArray, 0, elementData, 0, col);
      }

      System.arraycopy(oldArray, col + 1, elementData, col, elementData.length - col);
    }

    /**
     * Rrturns the number of elements in this list.
     *
     * @return the number of elements in this list.
     */
    public int width() {
        return elementData == null ? 0 : elementData.length;
    }

    /**
     * 此Row长度， 是从0到最后一个非空的位置算起的.
     * @return the number of elements in this list.
     */
    public int getNotNullWidth(){
      if(elementData == null){
        return 0;
      }

      // Scans from the end, so trailing null slots left by the array constructor do not count.
      for (int i = elementData.length - 1; i >= 0; i --) {
        if(elementData[i] != null){
          return i + 1;
        }
      }

      return 0;
    }

    /**
     * Rrturns a string representation for this object.
     *
     * @return a string representation for this object.
     */
    public String toString() {
        return new StringBuffer().append("size:").append(width()).toString();
    }

    private void ensureCapacity(int cap){
      if(elementData == null){
        elementData = new CellElement[cap];
      }
      else{
        // Grows only when needed, to exactly cap, and keeps the existing slots.
        if(cap > elementData.length){
          CellElement[] oldArray = elementData;
          elementData = new CellElement[cap];
          System.arraycopy(oldArray, 0, elementData, 0, oldArray.length);
        }
      }
    }
    }
  }

}
