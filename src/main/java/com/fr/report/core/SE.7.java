package com.fr.report.core;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FT;
import com.fr.base.core.list.IntList;
import com.fr.chart.core.ChartPainter;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.Report;
import com.fr.report.ReportHF;
import com.fr.report.ReportWriteAttr;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.headerfooter.FormulaHFElement;
import com.fr.report.core.headerfooter.HFElement;
import com.fr.report.javaScript.JavaScript;
import com.fr.report.javaScript.JavaScriptImpl;
import com.fr.report.javaScript.NameJavaScriptGroup;
import com.fr.report.javaScript.ReportletHyperlink;
import com.fr.report.javaScript.WebHyperlink;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.AbstractNameSpace;
import com.fr.report.script.Calculator;
import com.fr.report.script.Function;
import com.fr.report.script.NameSpace;
import com.fr.report.script.core.ExTool;
import com.fr.report.script.core.parser.CRAddress;
import com.fr.report.script.core.parser.ColumnRowRange;
import com.fr.report.script.core.parser.DatasetFunctionCall;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public final class SE {

    private Calculator calculator;
    private Boxer2D boxer2D;
    
    private static final class CE_Extend extends CE {
      int[] rows = null;
      
      CE_Extend(int[] rows, Object obj, BE be){
        super(obj, be);
        this.rows = rows;
      }
    
      public String toString(){
        return new StringBuffer().append("CE:").append(be_from.beb.columnrow_from()).append("<").append(hashCode()).append(">").toString();
      }
    }
    
    private class HiConNameSpace implements NameSpace {
    	private Map default_columnrow_location_map;
    	
        HiConNameSpace(Map default_columnrow_location_map){
        	this.default_columnrow_location_map = default_columnrow_location_map;
        }
        
        public Function getMethod(Object obj, Calculator cal) {
            return null;
        }
    
        /**
         * Only "$"-prefixed cell references are resolved, relative to the default location map.
         * Anything else returns null so another namespace can answer.
         */
        public Object getVariable(Object obj, Calculator c) {
            // The pattern needs "$", then one or more non-digit word characters, then digits.
            // "$AB12" matches and "AB12" goes to ColumnRow.valueOf. "$12" and "AB12" do not match.
            if(obj instanceof String && ((String)obj).matches("\\$[\\w&&\\D]+\\d+")){
                return cv_of_ce_array(resolveColumnRow(ColumnRow.valueOf(((String)obj).substring(1)), default_columnrow_location_map), false);
            }
        	return null;
        }
    }
    
    private class LNS extends AbstractNameSpace {
      private NameSpace parent = null;
    
      LNS(NameSpace ns){
        this.parent = ns;
      }
    
      public Function getMethod(Object obj, Calculator cal) {
        Function func = this.parent == null ? null : this.parent.getMethod(obj, cal);
      
        return  func == null ? super.getMethod(obj, cal) : func;
      }
    
      public Object getVariable(Object key, Calculator calculator) {
        Object var_only_name = null;
    
        // A non-null result from the parent namespace wins, even over cell references and dataset
        // columns.
        if((var_only_name = this.parent == null ? null : parent.getVariable(key, calculator)) != null){
          return var_only_name;
        }
    
        if(key instanceof ColumnRowRange){
          var_only_name = cv_of_ce_array(resolveColumnRowRange((ColumnRowRange)key), false);
        }else if(key instanceof DatasetFunctionCall){
          var_only_name = resolveDatasetFunction((DatasetFunctionCall)key);
        }else if(key instanceof CRAddress){
          var_only_name = resolveCRAddress((CRAddress)key);
        }else if(key instanceof ColumnRow){
          var_only_name = cv_of_ce_array(resolveColumnRowValue((ColumnRow)key), false);
        }else if(key instanceof AnDSColumn){
            var_only_name = resolveAnDSColumn(((AnDSColumn)key).getDsName(), ((AnDSColumn)key).getColumn());
        }
    
        if(var_only_name != null){
          return var_only_name;
        }
        return resolveName(key instanceof String ? (String)key : null, calculator);
      }
    
      private Object resolveName(String str, Calculator calculator){
        if(str == null){
          return null;
        }
        
        // resolveCRValue runs only for its side effect. The value returned is still the one from
        // super.getVariable.
        if(str.matches("\\$[\\w&&\\D]+\\d+")){//列行之类的
          resolveCRValue(ColumnRow.valueOf(str.substring(1)), calculator); //处理层面的接口
        }
        
        return super.getVariable(str, calculator);
      }
    }

    private static final class CEComparableComparator implements Comparator {
        private Comparator comparator = null;
        //谁大谁小 1变小 0变大
        private int order = 1;  
        public CEComparableComparator(Comparator comparator ,int order){
            this.comparator = comparator;
            this.order = order;
        }
        
        /**
         * @param Object o1, Object o2
         * return int o1<o2 return -1, o1>o2 return 1
         */
        public int compare(Object o1, Object o2) {
            if((o1 instanceof CEComparable) && (o2 instanceof CEComparable)){
                CEComparable oo1 = (CEComparable)o1;
                CEComparable oo2 = (CEComparable)o2;
                int compareRes;
                // With no comparator given, ComparatorUtils.compare orders the raw values.
                if (comparator == null){
                    compareRes =  ComparatorUtils.compare(oo1.comparable, oo2.comparable);
                }else{
                    compareRes = comparator.compare(oo1.comparable, oo2.comparable);
                }
                // 1 keeps the comparison's order, and any other value reverses it.
                if (order == 1){
                    return compareRes;
                }
                return 0-compareRes;
            }
            // If either side is not a CEComparable, the pair compares as equal. Under the stable
            // Collections.sort, such elements keep their relative order.
            return 0;
        }
    }
    
    private static final class CEComparable {
        private CE_Extend ce = null;
        private Object comparable = null;
        public CEComparable(CE_Extend ce, Object comparable){
            this.ce = ce;
            this.comparable = comparable;
        }
    }
    

    //这里是model,仅针对索引模型操作
    private static final class BoxR {
      /**
       * i is the current index in the expanded grid, and oi is the index of the template row it
       * came from.
       */
      int i = 0;
      int oi = 0;
      List box_list = Collections.EMPTY_LIST;
      boolean sorted = true;
    
      private static final Comparator box_list_sort_com = new Comparator(){
        public int compare(Object obj1, Object obj2) {
          Box b1 = (Box)obj1;
          Box b2 = (Box)obj2;
          
          return b1.getColumn() - b2.getColumn();
        }
      };
      
      private static final Comparator box_list_search_com = new Comparator(){
        public int compare(Object box, Object intg) {
          Box b = (Box)box;
          Integer o = (Integer)intg;
    
          return b.getColumn() - o.intValue();
        }
      };
    
      BoxR(int originIndex, int index){
        this.oi = originIndex;
        this.i = index;
      }
    
      private void add_box(Box b){
        // box_list starts as the shared immutable empty list. It is replaced before the first add,
        // so the shared list is never written to.
        if(box_list == Collections.EMPTY_LIST){
          box_list = new ArrayList();
        }
    
        box_list.add(b);
        sorted = false;
      }
    
      /**
       * Sorting waits until a lookup after any add, so many nails cost one sort. If two boxes
       * share a column, binarySearch may return either one.
       */
      private Box get_box(int column){     
        if(sorted == false){  
          Collections.sort(box_list, box_list_sort_com);
          sorted = true;
        }
    
        // The search comparator takes the list element first and the Integer key second, matching
        // binarySearch's argument order.
        int search_ind = Collections.binarySearch(box_list, new Integer(column), box_list_search_com);
        if(search_ind >= 0){
          return (Box)box_list.get(search_ind);
        }
    
        return null;
      }
    
      public String toString(){
        return new StringBuffer().append("ROW:[").append(oi).append("->").append(i).append("]").toString();
      }
    }
    
    private static final class BoxC {
      int i = 0;
      int oi = 0;
    
      BoxC(int originIndex, int index){
        this.oi = originIndex;
        this.i = index;
      }
    
      public String toString(){
        return new StringBuffer().append("COL:[").append(oi).append("->").append(i).append("]").toString();
      }
    }
    
    private static final class BoxCES extends Box {
      CE[] ce_array = null;
      
      /**
       * ces must be non-empty, since spans and location come from ces[0]. Every CE in the array is
       * pointed back to this box.
       */
      BoxCES(CE[] ces, BoxR r, BoxC c){
        
        super(r, c);
        
        this.ce_array = ces;
        
        for(int i = 0; i < ces.length; i++){
          ces[i].box = this;
        }
      }
    
      public int getColumnSpan() {
        return ce_array[0].be_from.get_ce_from().getColumnSpan();
      }
      
      public int getRowSpan() {
        return ce_array[0].be_from.get_ce_from().getRowSpan();
      }
      
      public CE location_tar(){
        return ce_array[0];
      }
      
      /**
       * The clone is placed at the box's current column and row. If cloning fails, an empty cell
       * with a null value is used. The result is cached, so cc_box_cv then returns its value
       * instead of recomputing.
       */
      public CellElement baseCellElement(int columnSpan, int rowSpan){
        CellElement ce = ce_array[0].be_from.get_ce_from();
        try{
          cellElement = ce.clone(box_column.i, box_row.i, columnSpan, rowSpan);
        }catch(CloneNotSupportedException ex){
          FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
          cellElement = new CellElement(box_column.i, box_row.i, columnSpan, rowSpan, null);
        }
    
        return cellElement;
      }
    
      /**
       * Before baseCellElement has run, the value is computed from the whole CE array.
       */
      public Object cc_box_cv(){
        if(cellElement != null){
          return cellElement.getValue();
        }else{
          return cv_of_ce_array(ce_array, true);
        }
      }
    }
    
    private static final class BoxCE extends Box {
      CE ce;
    
      BoxCE(CE ce, BoxR r, BoxC c){
        
        super(r, c);
        
        this.ce = ce;
        ce.box = this;
      }
    
      public int getColumnSpan() {
        return ce.be_from.get_ce_from().getColumnSpan();
      }
      
      public int getRowSpan() {
        return ce.be_from.get_ce_from().getRowSpan();
      }
      
      public CE location_tar(){
        return ce;
      }
      
      public CellElement baseCellElement(int columnSpan, int rowSpan){
        CellElement ce1 = ce.be_from.get_ce_from();
        try{
          cellElement = ce1.clone(box_column.i, box_row.i, columnSpan, rowSpan);
        }catch(CloneNotSupportedException ex){
          FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
          cellElement = new CellElement(box_column.i, box_row.i, columnSpan, rowSpan, null);
        }
    
        return cellElement;
      }
      
      public Object cc_box_cv(){
        if(cellElement != null){
          return cellElement.getValue();
        }else{
          return ce.obj;
        }
      }
    }
    
    private abstract static class Box {
      BoxR box_row;
      BoxC box_column;
      CellElement cellElement;
      
      Box(BoxR br, BoxC bc){
        this.box_row = br;
        this.box_column = bc;
      }
    
      public int getColumn() {
        return box_column.i;
      }
    
      public int getRow() {
        return box_row.i;
      }
    
      public abstract int getColumnSpan();
      public abstract int getRowSpan();
      public abstract CE location_tar();
      public abstract CellElement baseCellElement(int columnSpan, int rowSpan);
      public abstract Object cc_box_cv();
    
      public String toString(){
        return new StringBuffer().append("Box[").append(ColumnRow.valueOf(box_column.i, box_row.i)).append("]").toString();
      }
    }
    
    private final class Boxer2D {
      final List rows;
      final List columns;
    
      /**
       * Every row and column starts with origin index equal to current index.
       */
      Boxer2D(int row, int column){
        rows = new ArrayList(row);
    
        for(int ix = 0; ix < row; ix++){
          rows.add(new BoxR(ix, ix));
        }
    
        columns = new ArrayList(column);
    
        for(int ix = 0; ix < column; ix++){
          columns.add(new BoxC(ix, ix));
        }
      }
    
      private Box getBox(int row, int column){
        BoxR row_box = null;
    
        // An out-of-range row gives null. A missing column also gives null through get_box.
        if(row >= 0 && row < rows.size()){
          row_box = (BoxR)rows.get(row);
        }
    
        if(row_box != null){
          return row_box.get_box(column);
        }
    
        return null;
      }
    
      /**
       * row and column must be valid list positions, or List.get throws.
       */
      private Box __nail(CE ce, int row, int column){
        BoxR r_box = (BoxR)rows.get(row);
        BoxC c_box = (BoxC)columns.get(column);
    
        BoxCE box = new BoxCE(ce, r_box, c_box);
        r_box.add_box(box);
        return box;
      }
    
      private Box __nail(CE[] ces, int row, int column){
        BoxR r_box = (BoxR)rows.get(row);
        BoxC c_box = (BoxC)columns.get(column);
    
        BoxCES box = new BoxCES(ces, r_box, c_box);
        r_box.add_box(box);
        return box;
      }
    
      
      //根据已知集合的Row的originIndex,插入到当前的rowOrignalIndex之前
      private int insertRows(int beginRowOriginalIndex, FT[] rowOriginalIndexArray){
        // A null array inserts nothing and returns 0. Each FT covers list positions from..to
        // inclusive. They are read before the insert, so the copies take the origin indexes of the
        // rows they duplicate.
        if(rowOriginalIndexArray == null){
          return 0;
        }
        
        IntList rowIndexList = new IntList();
        for (int i = 0; i < rowOriginalIndexArray.length; i++){
          FT ft = rowOriginalIndexArray[i];
          for (int index = ft.from; index <= ft.to; index++){
            rowIndexList.add(((BoxR)(rows.get(index))).oi);
          }
        }
        
        return insertRows(beginRowOriginalIndex, rowIndexList.toArray());
      }
      
      //根据已知集合的Row的originIndex,插入到当前的rowOrignalIndex之前
      private int insertRows(int beginRowOriginalIndex, int[] rowOriginalIndexArray){
        BoxR[] rArray = new BoxR[rowOriginalIndexArray.length];
        
        for(int ix = 0; ix < rowOriginalIndexArray.length; ix++){
          rArray[ix] = new BoxR(rowOriginalIndexArray[ix], beginRowOriginalIndex + ix);
        }
        
        rows.addAll(beginRowOriginalIndex, Arrays.asList(rArray));
        
        int size = rArray.length;
        int len = rows.size();
        
        // shift the rows
        // 插入进去以后从起始OriINdex下标后的下标依次后移
        for(int ix = beginRowOriginalIndex + size; ix < len; ix++){
          BoxR row = (BoxR)rows.get(ix);
          row.i += size;
        }
        
        return rowOriginalIndexArray.length;
      }
      
      /**
       * Works like insertRows for columns. A null array inserts nothing.
       */
      private int insertColumns(int beginColumnOriginalIndex, FT[] columnOriginalIndexArray){
        if(columnOriginalIndexArray == null){
          return 0;
        }
        
        IntList colIndexList = new IntList();
        for (int i = 0; i < columnOriginalIndexArray.length; i++){
          FT ft = columnOriginalIndexArray[i];
          for (int index = ft.from; index <= ft.to; index++){
            colIndexList.add(((BoxC)(columns.get(index))).oi);
          }
        }
        return insertColumns(beginColumnOriginalIndex, colIndexList.toArray());
      }
    
      /**
       * Shifting BoxC.i moves every box in the column, because Box.getColumn reads the shared BoxC
       * and never a stored number.
       */
      private int insertColumns(int beginColumnOriginalIndex, int[] columnOriginalIndexArray){
        BoxC[] cArray = new BoxC[columnOriginalIndexArray.length];
        
        for(int ix = 0; ix < columnOriginalIndexArray.length; ix++){
          cArray[ix] = new BoxC(columnOriginalIndexArray[ix], beginColumnOriginalIndex + ix);
        }
        
        columns.addAll(beginColumnOriginalIndex, Arrays.asList(cArray));
    
        int size = cArray.length;
        int len = columns.size();
    
        for(int ix = beginColumnOriginalIndex + size; ix < len; ix++){
          BoxC col = (BoxC)columns.get(ix);
          col.i += size;
        }
    
        return columnOriginalIndexArray.length;
      }
    
      private Report toReport(WorkSheet to_report, boolean asForm,boolean adjustPageSettings,boolean lock) {
        Box[][] box2D = to2D();
        int rowCount = rows.size();
        int colCount = columns.size();
        
        // fo holds each template cell's extendable flag at [row][column]. Every cell must lie
        // inside the template's row and column counts.
        byte[][] fo = new byte[to_report.getRowCount()][to_report.getColumnCount()];
        Iterator it = to_report.cellIterator();
        while(it.hasNext()){
            CellElement ce = (CellElement)it.next();
            fo[ce.getRow()][ce.getColumn()] = ce.getCellExpandAttr().getExtendable();
        }
        
        WorkSheet rep = null;
        try{
            // The output sheet is sized to the expanded grid. A clone failure is rethrown
            // unchecked.
            rep = to_report.cloneWithoutCell(rowCount, colCount);
        }catch(CloneNotSupportedException ex){
            throw new RuntimeException(ex);
        }
    
        calculator.setAttribute(ExTool.TAG, ex_tool);
    
        for(int i = 0; i < box2D.length; i++){
          Box[] o = box2D[i];
          for(int j = 0; j < o.length; j++){
            CellElement ce = box2CellElement(o[j], box2D, fo, rowCount, colCount, adjustPageSettings);
            if(ce != null){
                // In lock mode, a formula whose source is reserved for web is rewritten for its
                // new position. The first character of the source content is dropped before
                // rewriting.
                if(lock && ce.getValue() instanceof Formula){
                    Object v = o[j].location_tar().be_from.get_ce_from().getValue();
                    if(v instanceof Formula && ((Formula)v).isReserveInWeb()){
                        ((Formula)ce.getValue()).setContent(calculator.exStatement(ColumnRow.valueOf(ce.getColumn(),ce.getRow()), ((Formula)v).getContent().substring(1)));
                    }
                }
                rep.addCellElement(ce, false);
            }
          }
        }
    
        //float elements 的调整
        it = rep.floatIterator();
        while(it.hasNext()){
            FloatElement fe = (FloatElement)it.next();
            fe.setColumn(fresh_column_index(fe.getColumn(), true));
            fe.setRow(fresh_row_index(fe.getRow(), true));
            Object value = fe.getValue();
            if (value instanceof ChartPainter){
                ChartPainter chartPainter = (ChartPainter)value;
                chartPainter = dealWithChartPainter(null,chartPainter);
                fe.setValue(chartPainter);
            }
        }
        int rLen = this.rows.size();
        // Each output row takes the height of its origin template row, so copied rows inherit it.
        // Column widths follow the same rule.
        for(int i = 0; i < rLen; i++){
            rep.setRowHeight(i, to_report.getRowHeight(((BoxR)this.rows.get(i)).oi));
        }
        
        int cLen = this.columns.size();
        for(int i = 0; i < cLen; i++){
            rep.setColumnWidth(i, to_report.getColumnWidth(((BoxC)this.columns.get(i)).oi));
        }
        
        // The current report must be set before postfix runs on the cells.
        calculator.setCurrentReport(rep);
        it = rep.cellIterator();
        while(it.hasNext()){
          CellElement ce = (CellElement)it.next();
          postfix(ce);
        }
        
        // makeColumnBreak may return a different report, so header and footer handling must use
        // the reassigned rep.
        rep = makeColumnBreak(rep);//分页符合并单元格的处理
        dealWithHeaderFooter(rep);
        
        Object value = null;
        boolean autoAdjustRowHeight = false;
        Iterator ite = rep.cellIterator();
        // One cell asking for auto row height is enough to shrink every row of the sheet.
        while(ite.hasNext()){
            CellElement c = (CellElement)ite.next();
            if(c!=null && c.getCellGUIAttr()!=null 
                    && c.getCellGUIAttr().getAutoAdjustRowHeight()!=0){
                autoAdjustRowHeight = true;
                break;
            }
        }
        //行高自适应，根据参数或者单元格属性去定
        if(rep.getReportSettings().isShrinkRowHeightToFitContent() || autoAdjustRowHeight){
            rep.shrinkToFitRowHeight();
        }
      
        // This runs after all cell, height and break changes so it sees the final layout.
        rep.recalculateCellCase();
        PaginateReport toReturn = new PaginateReport(rep);
        
        // The origin index of every output row and column is recorded so the paginated report can
        // map back to the template.
        IntList currentIntList = toReturn.getRowOIIntList();
        for(int i = 0, len = boxer2D.rows.size(); i < len; i++){
            currentIntList.add(((BoxR)boxer2D.rows.get(i)).oi);
        }
        
        currentIntList = toReturn.getColumnOIIntList();
        for(int i = 0, len = boxer2D.columns.size(); i < len; i++){
            currentIntList.add(((BoxC)boxer2D.columns.get(i)).oi);
        }
        
        // Only the non-form result caches its cell elements.
        if(!asForm){
            rep.cacheCellElement();
            return toReturn;
        }
        
        ReportWriteAttr rwa = toReturn.getReportWriteAttr();
        if(rwa != null) {
            NameJavaScriptGroup njsg = rwa.getLinks();
            if(njsg != null) {
                for (int i = 0; i < njsg.size(); i++) {
                    JavaScript js = njsg.getNameHyperlink(i).getJavaScript();
                    Parameter[] parameters = null;
                    if(js instanceof ReportletHyperlink){
                        parameters = ((ReportletHyperlink)js).getParameters();
                    }else if(js instanceof WebHyperlink){
                        parameters = ((WebHyperlink)js).getParameters();
                    }else if(js instanceof JavaScriptImpl){
                        parameters = ((JavaScriptImpl)js).getParameters();
                    }
                    if (parameters != null) {
                        for (int j = 0; j < parameters.length; j++) {
                            Parameter parameter = parameters[j];
                            int type = parameter.getType();
                            // Type 10 parameters are blanked. Type 7 parameters must hold a
                            // Formula, or the cast throws. Their result is evaluated with the
                            // position set to column 0, row 0.
                            if(type == 10){
                                parameter.setValue("");
                            }else if(type == 7){
                                Formula formula = (Formula)parameter.getValue();
                                formula.setResult(ScriptUtils.executeFormula(calculator,formula,ColumnRow.valueOf(0,0)));
                            }
                        }
                    }
                }
            }
        }

        return new Form(toReturn);
      }
    
      /*
       * 下面主要处理公式的问题
       */
      private void dealWithHeaderFooter(Report oRep){
        // A null report is a no-op.
        if(oRep == null){return;}
        
        // Header and footer slots 0 through 4 inclusive are checked. Empty slots are skipped, and
        // only formula elements in the left, center and right lists are processed.
        for(int i = 0; i <= 4; i++){
          if(oRep.getHeader(i) != null){
            ReportHF rhf = oRep.getHeader(i);
            for(int j = 0; j < rhf.getLeftList().size(); j++){
              HFElement hf = (HFElement)rhf.getLeftList().get(j);
              if(hf instanceof FormulaHFElement){
                dealWithFormulaHFElement((FormulaHFElement) hf);
              }
            }
            for(int j = 0; j < rhf.getCenterList().size(); j++){
              HFElement hf = (HFElement)rhf.getCenterList().get(j);
              if(hf instanceof FormulaHFElement){
                dealWithFormulaHFElement((FormulaHFElement) hf);
              }
            }
            for(int j = 0; j < rhf.getRightList().size(); j++){
              HFElement hf = (HFElement)rhf.getRightList().get(j);
              if(hf instanceof FormulaHFElement){
                dealWithFormulaHFElement((FormulaHFElement) hf);
              }
            }
          }
          if(oRep.getFooter(i) != null){
            ReportHF rhf = oRep.getFooter(i);
            for(int j = 0; j < rhf.getLeftList().size(); j++){
              HFElement hf = (HFElement)rhf.getLeftList().get(j);
              if(hf instanceof FormulaHFElement){
                dealWithFormulaHFElement((FormulaHFElement) hf);
              }
            }
            for(int j = 0; j < rhf.getCenterList().size(); j++){
              HFElement hf = (HFElement)rhf.getCenterList().get(j);
              if(hf instanceof FormulaHFElement){
                dealWithFormulaHFElement((FormulaHFElement) hf);
              }
            }
            for(int j = 0; j < rhf.getRightList().size(); j++){
              HFElement hf = (HFElement)rhf.getRightList().get(j);
              if(hf instanceof FormulaHFElement){
                dealWithFormulaHFElement((FormulaHFElement) hf);
              }
            }
          }
        }
      }
    }
}
