package com.fr.report.core;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.list.IntList;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.core.DataUtils;
import com.fr.report.CellElement;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.SubReport;
import com.fr.report.script.Calculator;
import com.fr.report.script.Function;
import com.fr.report.script.NameSpace;
import com.fr.report.script.SingleRowNameSpace;
import com.fr.report.script.core.parser.CRAddress;
import com.fr.report.script.core.parser.ColumnRowLocation;
import com.fr.report.script.core.parser.ConditionalOrExpression;
import com.fr.report.script.core.parser.DatasetFunctionCall;
import com.fr.report.script.core.parser.LocationDim;
import com.fr.report.script.core.parser.UtilEvalError;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public final class SE {

  private WorkSheet report;
  private Calculator calculator;
  private FamilyMember[][] genealogy;

  /**
   * Cells currently being calculated, checked in resolveColumnRow.
   */
  private List executing_columnrow_list = new ArrayList();
  

  /**
   * Private identity key for the calculator attribute that holds the list of CEs being filtered.
   */
  private static final Object CUR_CE_LIST = new Object();
  


  /**
   * 对于高级运算的计算，除开单元格计算之外的命名空间
   * <p/>
   * 主要实现对ColumnRow表达式的识别功能： $A1 $B1 显示当前纬度的值。
   */
  private class HiConNameSpace implements NameSpace {
    private Map default_columnrow_location_map;

    HiConNameSpace(Map default_columnrow_location_map) {
      this.default_columnrow_location_map = default_columnrow_location_map;
    }

    /**
     * getMethod
     * @param mn Object
     * @param ca Calculator
     * @return null
     */
    public Function getMethod(Object mn, Calculator ca) {
      // No functions are supplied here; only variables are resolved.
      return null;
    }

    /**
     * getVariable
     * @param vn Object
     * @param ca Calculator
     * @return Object
     */
    public Object getVariable(Object vn, Calculator ca) {
      // Matches "$" followed by non-digit word characters and then digits, so "$B12" resolves cell
      // B12. Any other name returns null.
      if (vn instanceof String && ((String)vn).matches("\\$[\\w&&\\D]+\\d+")) {
        return SE.cv_of_ce_array(SE.this.resolveColumnRow(
                                 ColumnRow.valueOf(((String)vn).substring(1)),
                                 default_columnrow_location_map), false);
      } else {
        return null;
      }
    }
  }

  private static final class BE_Extend extends BE {

    int[] rows;

    BE_Extend(PE le, PE ru) {
      super(le, ru);
    }

    protected CE[] __cc_ce_array(Calculator ca) {
      //write the codes to deal with datasource
      Object dealwithobj = get_ce_from().getValue();

      // Relies on the calculator holding the running SE under CUR_SE.
      SE se = ((SE)ca.getAttribute(SE.CUR_SE));
      // The value of the source cell decides how the BE expands. Data columns, subreports and
      // plain values each have their own handling.
      if (dealwithobj instanceof DSColumn) {
        return se.dealWithBEDSColumn(this, (DSColumn)dealwithobj);
      } else if (dealwithobj instanceof SubReport) {
        return se.dealWithSubReport(this, (SubReport)dealwithobj);
      } else {
        return se.dealWithBENormal(this, dealwithobj);
      }
    }
    /**
     * toString
     * @return String
     */
    public String toString() {
      // The hash code tells apart several BE_Extend instances built from the same cell.
      return new StringBuffer().append("BE_Extend:").append
            (beb.columnrow_from())
            .append("<").append(hashCode()).append(">").toString();
    }
  }



  /**
   * Orders row positions by the value at that position in obj_array; order=false reverses the
   * order. Arrays.sort on objects is stable, so equal values keep their row order.
   */
  private static final class ArraySerialComparator2 implements Comparator {
    private Object[] obj_array;
    private boolean order;
    ArraySerialComparator2(Object[] ob_a, boolean od) {
      this.obj_array = ob_a;
      this.order = od;
    }
    /**
     * compare
     * @param o1 Object
     * @param o2 Object
     * @return int
     */
    public int compare(Object o1, Object o2) {
      int se1 = ((Integer)o1).intValue();
      int se2 = ((Integer)o2).intValue();
      int result = ComparatorUtils.compare(obj_array[se1], obj_array[se2]);
      return order ? result : -result;
    }
  }



  private CE[] resolveColumnRow(ColumnRow cr_se, ColumnRowLocation cc_left,
                              ColumnRowLocation cc_up, ConditionalOrExpression
                              segment_filter0, ConditionalOrExpression
                              segment_filter1,
                              ConditionalOrExpression segment_filter2,
                              Map default_columnrow_location_map) {
    CellElement se_ce = report.getCellElement(cr_se.getColumn(),
                                              cr_se.getRow());
    if (se_ce == null) {
      return new CE[0];
    }

    ColumnRow ccr_se = ColumnRow.valueOf(se_ce.getColumn(), se_ce.getRow());

    // A cell that is already being calculated is not calculated again. This stops a reference back
    // into its own calculation chain from recursing.
    if (!this.executing_columnrow_list.contains(ccr_se)) {
      this.calculateCellElement(se_ce);
    }

    // genealogy is indexed by row first, then column.
    FamilyMember leaf_member = genealogy[se_ce.getRow()][se_ce.getColumn()];



    List column_akin_list = new ArrayList();

    List row_akin_list = new ArrayList();

    // Walks the left-parent chain upward from the cell. After reversing, the outermost left parent
    // comes first and the cell itself last. The up chain below is built the same way.
    FamilyMember cfm = leaf_member;
    column_akin_list.add(ccr_se);
    while (cfm.leftParent != null) {
      cfm = cfm.leftParent;
      column_akin_list.add(ColumnRow.valueOf(cfm.current.getColumn(),
                                             cfm.current.getRow()));
    }
    Collections.reverse(column_akin_list);

    cfm = leaf_member;
    row_akin_list.add(ccr_se);
    while (cfm.upParent != null) {
      cfm = cfm.upParent;
      row_akin_list.add(ColumnRow.valueOf(cfm.current.getColumn(),
                                          cfm.current.getRow()));
    }
    Collections.reverse(row_akin_list);



    // When only one direction is given and it names this cell, the same dimension is copied into
    // the other direction so both use the same index.
    if (cc_left!=null && cc_up==null) {
      //有left而无up(A1:$B77 B77:$)
      if(cc_left!=ColumnRowLocation.ALL){
        LocationDim[] lds = cc_left.getDims();
        for(int ldsi=0;ldsi<lds.length;ldsi++){
          if(lds[ldsi].getColumnrow().equals(ccr_se)){
            cc_up = new ColumnRowLocation(new LocationDim[]{
                    new LocationDim(lds[ldsi].getColumnrow(),lds[ldsi].getOp(),lds[ldsi].getIndex())
            });
            break;
          }
        }
      }
    }else if(cc_left==null && cc_up!=null){
      //有up而无left($3:C$ A$6:D$6)
      if(cc_up!=ColumnRowLocation.ALL){
        LocationDim[] lds = cc_up.getDims();
        for(int ldsi=0;ldsi<lds.length;ldsi++){
          if(lds[ldsi].getColumnrow().equals(ccr_se)){
            cc_left = new ColumnRowLocation(new LocationDim[]{
                    new LocationDim(lds[ldsi].getColumnrow(),lds[ldsi].getOp(),lds[ldsi].getIndex())
            });
            break;
          }
        }
      }
    }


    cc_left = mod_columnrow_location(cc_left,default_columnrow_location_map,column_akin_list);
    cc_up = mod_columnrow_location(cc_up,default_columnrow_location_map,row_akin_list);
    //生成了默认的横纵location(cc_left　cc_up)
    BE[] be_array = null;
    // ALL on one side expands only along the other side's chain. Otherwise the up chain is
    // expanded inside each BE produced from the left chain.
    if(cc_left==ColumnRowLocation.ALL){
      //上
      be_array = cc_be_array(row_akin_list, cc_up, null);
    }else if(cc_up==ColumnRowLocation.ALL){
      //左
      be_array = cc_be_array(column_akin_list, cc_left, null);
    }else{
      be_array = cc_be_array(row_akin_list, cc_up,
              cc_be_array(column_akin_list, cc_left, null));
    }


    //生成到了be_array。。
    boolean self_fit = true;

    // If either location names this cell, only the element at that index is taken from each BE
    // instead of all of them. When both name it, the up index wins.
    int select_index = 0;
    if(cc_left!=ColumnRowLocation.ALL){
      LocationDim[] lds = cc_left.getDims();
      for(int ldsi=0;ldsi<lds.length;ldsi++){
        if(lds[ldsi].getColumnrow().equals(ccr_se)){
          select_index = lds[ldsi].getIndex();
          self_fit = false;
          break;
        }
      }
    }
    if(cc_up!=ColumnRowLocation.ALL){
      LocationDim[] lds = cc_up.getDims();
      for(int ldsi=0;ldsi<lds.length;ldsi++){
        if(lds[ldsi].getColumnrow().equals(ccr_se)){
          select_index = lds[ldsi].getIndex();
          self_fit = false;
          break;
        }
      }
    }


    List ce_list = new ArrayList();
    for (int be_i = 0; be_i < be_array.length; be_i++) {
      BE cc_be = be_array[be_i];
      if(self_fit){
        ce_list.addAll(Arrays.asList(cc_be.cc_ce_array(calculator)));
      }else{
        CE ce = cc_be.cc_index_ce(select_index,calculator);
        // A BE with no element at the chosen index contributes nothing.
        if(ce!=null){
          ce_list.add(ce);
        }
      }
    }

    
    if (segment_filter0 != null) {
      // Pushed so that $-references such as $A1 inside the filter resolve against the default
      // locations; it is removed once filtering ends. A CE is kept only when the filter yields
      // Boolean.TRUE.
      HiConNameSpace hinms = new HiConNameSpace(cc_columnrow_index_map_default());
      calculator.pushNameSpace(hinms);
      List temp_list = new ArrayList();//A1:B6    行(B1,B2,B3,...):[A1,A2,A3,...]
      
      // Requires the calculator to already hold a LinkedList under CUR_CE_LIST.
      LinkedList fv_list = (LinkedList)calculator.getAttribute(CUR_CE_LIST);
      
      int ce_list_len = ce_list.size();
      for (int i = 0; i < ce_list_len; i++) {
        CE ce = (CE)ce_list.get(i);

        // Each CE is pushed onto the shared list while the filter is evaluated and popped right
        // after. This also happens when the filter fails with UtilEvalError, so the list goes back
        // to its earlier length.
        fv_list.add(ce);
        
        try {
          if (Boolean.TRUE.equals(segment_filter0.eval(calculator))) {
            temp_list.add(ce);
          }

        } catch (UtilEvalError error) {
          String msg = new StringBuffer()
                  .append("error happens at calculate formula\n")
                  .append("formula expression is ")
                  .append(segment_filter0).append("\n")
                  .append("error message is ").append(error.getMessage())
                  .toString();
          FRContext.getLogger().log(Level.WARNING, msg, error);
        }
        fv_list.removeLast();
      }

      ce_list = temp_list;
      calculator.removeNameSpace(hinms);
    }

    
    //段参数过滤,从1开始。
    int start = 1, end = -1;
    if (segment_filter1 != null) {
      try {
        Object from = segment_filter1.eval(calculator);
        if (from instanceof Number) {
          end = start = ((Number)from).intValue();
        }
      } catch (UtilEvalError error) {
        FRContext.getLogger().log(Level.WARNING, error.getMessage(),
                                    error);
      }
    }


    if (segment_filter2 != null) {
      try {
        Object to = segment_filter2.eval(calculator);
        if (to instanceof Number) {
          end = ((Number)to).intValue();
        }
      } catch (UtilEvalError error) {
        FRContext.getLogger().log(Level.WARNING, error.getMessage(),
                                    error);
      }
    }


    List result = null;
    // Both bounds still at their defaults means no segment was given, so the whole list is kept. A
    // "from" given alone sets end to the same value, so from=2 by itself keeps only the second
    // element.
    if (start == 1 && end == -1) {
      result = ce_list;
    } else {

      //从1算起,负数从末尾算起
      if(start < 0){
        start = ce_list.size() + start;
      }else{
        start--;
      }
      
      // A negative start that reaches past the front, such as -10 over 5 elements, is clamped to
      // index 0.
      start = Math.max(start, 0);

      if (end < 0) {
        end = ce_list.size() + end;
      } else {
        end--;
      }
      
      // End is clamped to the last index. When end falls below start the loop adds nothing, so a
      // "to" of 0 becomes -1 and the result is empty.
      end = Math.min(end, ce_list.size() - 1);//end可以取0.变成一个空的
      result = new ArrayList();
      for (int i = start; i <= end; i++) {
        result.add(ce_list.get(i));
      }
    }
    return (CE[])result.toArray(new CE[result.size()]);
  }










  /**Utility Methods For Resolve*/

  /**
   * $,@$功能实现
   */
  private Object resolveCRAddress(CRAddress cr_address) {
    CE ce = resolveCEParentColumnRow(cr_address.getTarget());
    if (ce != null) {
      // Falls back to 0 when no parent CE is found, which is the same as the first position.
      return new Integer(ce.get_result_index());//从0算起
    } else {
      return new Integer(0);
    }
  }

  /**
   * $,@功能实现
   */
  private Object resolveCRValue(ColumnRow columnRow, Calculator calculator) {
    CE ce = resolveCEParentColumnRow(columnRow);
    if (ce != null) {
      return ce.obj;
    } else {
      return null;
    }
  }

  /**
   * 内置函数的处理
   */
  private Object resolveDatasetFunction(DatasetFunctionCall dfc) {
    // Function names match case-insensitively. Unknown names are logged and yield null.
    String fn_name_lower_case = dfc.getFnName().toLowerCase();

    if ("select".equals(fn_name_lower_case)) {
      return resolveFunction(dfc.getSourceName(), dfc.getArguments(),
                             'S');
    } else if ("group".equals(fn_name_lower_case)) {
      return resolveFunction(dfc.getSourceName(), dfc.getArguments(),
                             'G');
    } else if ("xselect".equals(fn_name_lower_case)) {
      return resolveXFunction(dfc.getSourceName(), dfc.getArguments(),
                              'S');
    } else if ("xgroup".equals(fn_name_lower_case)) {
      return resolveXFunction(dfc.getSourceName(), dfc.getArguments(),
                              'G');
    } else if ("colcount".equals(fn_name_lower_case)) {
      return resolveColumnCount(dfc.getSourceName(), dfc.getArguments());
    } else if ("colname".equals(fn_name_lower_case)) {
      return resolveColumnName(dfc.getSourceName(), dfc.getArguments());
    } else if ("column".equals(fn_name_lower_case)) {
      return resolveColumn(dfc.getSourceName(), dfc.getArguments());
    } else if ("value".equals(fn_name_lower_case)) {
      return resolveValue(dfc.getSourceName(), dfc.getArguments());
    } else {
      FRContext.getLogger().log(Level.WARNING,
                                  new StringBuffer().
                                  append("not supported function name: ")
                                  .append(fn_name_lower_case).toString());
    }
    return null;
  }

  /**
   * 表内函数
   * @return 在无效表或无效数据集时返回null值(注意要与参数不足分开)
   */
  private Object resolveFunction(String _src_name,
                               ConditionalOrExpression[] arguments, char mark) {
    if (arguments.length == 0) {
      return null;
    }
    //source
    TableData td = __name2TableData(_src_name);
    try {
      if (td == null || td.getColumnCount() == 0 ||
          td.getRowCount() == 0) {
        return null;
      }
    } catch (TableDataException error) {
      FRContext.getLogger().log(Level.WARNING, error.getMessage(),
                                  error);
      return null;
    }


    //source 0.当作一个值//需要根据source重写一次

    BE use_cc_BE = current_cc_BE();
    // The current BE must be a BE_Extend, because the source table and row selection are stored on
    // it below.
    CE cur_CE = current_cc_CE();

    int[] select = null;
    // Rows come from the current CE when there is one, otherwise from the current BE.
    if (cur_CE != null) {
      select = cc_ce_source(cur_CE, td);
    } else {
      select = cc_be_source(use_cc_BE, td);
    }
    ((BE_Extend)use_cc_BE).beb.sourceTableData = td;
    ((BE_Extend)use_cc_BE).rows = select;

    //1. filter
    SingleRowNameSpace NS = new SingleRowNameSpace(td, -1, null);
    calculator.pushNameSpace(NS);

    // Argument layout: 0 is the expression, 1 the row filter, 2 the ascending flag, and 3 the
    // group-sort expression.
    if (arguments.length > 1) {
      select = fn_source_filter(arguments[1], select, NS, calculator);
      ((BE_Extend)use_cc_BE).rows = select;
      // An empty selection after filtering returns null.
      if (select.length == 0) {
        return null;
      }
    }

    //2.sort
    boolean sorted = false;
    //default is true
    boolean asc = true;
    if (arguments.length > 2) {
      try {
        // Any result other than Boolean.TRUE means descending. An evaluation error leaves the
        // default, ascending.
        asc = Boolean.TRUE.equals(arguments[2].eval(calculator));

      } catch (UtilEvalError error) {
        String msg = new StringBuffer()
                .append("error happens at calculate formula\n")
                .append("formula expression is ")
                .append(arguments[2]).append("\n")
                .append("error message is ").append(error.getMessage())
                .toString();
        FRContext.getLogger().log(Level.WARNING, msg, error);
      }

      sorted = true;
    }

    //4 group sort
    if (arguments.length > 3) {
      //sort
      ConditionalOrExpression[] sort_expressions = new
              ConditionalOrExpression[] {
              arguments[3]};
      // With a fourth argument, the rows are sorted by it before the expression is evaluated,
      // using the flag from argument 2. The later sort on expression results is then cancelled.
      boolean[] ascending_array = new boolean[] {
              asc};
      ArraySerialComparator1 Comp = new ArraySerialComparator1(
              sort_expressions, ascending_array, select, calculator, NS);
      Integer[] index_array = new Integer[select.length];
      for (int i = 0; i < index_array.length; i++) {
        index_array[i] = new Integer(i);
      }
      Arrays.sort(index_array, Comp);
      int[] rowsView = new int[select.length];
      for (int i = 0; i < select.length; i++) {
        rowsView[i] = select[index_array[i].intValue()];
      }
      select = rowsView;
      sorted=false;
    }
    //3.expression
    Object[] ex_result = fn_cc_ex_result(arguments[0], select, td, NS,
                                       calculator);
    calculator.removeNameSpace(NS);


    //sort
    if (sorted) {
      // Sorts positions rather than values so rows and expression results stay paired. Results [c,
      // a, b] sorted ascending give positions [1, 2, 0], and both arrays are reordered by them.
      ArraySerialComparator2 Comp = new ArraySerialComparator2(ex_result, asc);
      Integer[] index_array = new Integer[select.length];
      for (int i = 0; i < index_array.length; i++) {
        index_array[i] = new Integer(i);
      }
      Arrays.sort(index_array, Comp);
      int[] rowsView = new int[select.length];
      Object[] es = new Object[select.length];
      for (int i = 0; i < select.length; i++) {
        rowsView[i] = select[index_array[i].intValue()];
        es[i] = ex_result[index_array[i].intValue()];
      }
      select = rowsView;
      ex_result = es;
    }


    if ('G' == mark) {
      return fn_gmark_rebuild_result(ex_result, select, use_cc_BE, td);
    } else {
      return fn_smark_rebuild_result(ex_result, select, use_cc_BE, td);
    }
  }

  
  /**
   * 高级表内函数
   * @return 在无效表或无效数据集时返回null值(注意要与参数不足分开)
   */
  private Object resolveXFunction(String _src_name,
                                ConditionalOrExpression[] arguments,
                                char mark) {
    if (arguments.length == 0) {
      return null;
    }
    //source
    TableData td = __name2TableData(_src_name);
    try {
      if (td == null || td.getColumnCount() == 0 ||
          td.getRowCount() == 0) {
        return null;
      }
    } catch (TableDataException error) {
      FRContext.getLogger().log(Level.WARNING, error.getMessage(),
                                  error);
      return null;
    }

    //需要根据source重写一次
    BE use_cc_BE = current_cc_BE();
    CE cur_CE = current_cc_CE();

    int[] select = null;
    if (cur_CE != null) {
      select = cc_ce_source(cur_CE, td);
    } else {
      select = cc_be_source(use_cc_BE, td);
    }
    ((BE_Extend)use_cc_BE).beb.sourceTableData = td;
    ((BE_Extend)use_cc_BE).rows = select;

    //1. filter
    SingleRowNameSpace NS = new SingleRowNameSpace(td, -1, null);
    calculator.pushNameSpace(NS);

    if (arguments.length > 1) {
      select = fn_source_filter(arguments[1], select, NS, calculator);
      ((BE_Extend)use_cc_BE).rows = select;
      if (select.length == 0) {
        return null;
      }
    }

    //2.sort
    if (arguments.length > 2) {
      //sort
      ConditionalOrExpression[] sort_expressions
              = new ConditionalOrExpression[(arguments.length - 1) / 2];
      // Arguments after the filter come in pairs of sort expression and ascending flag. Four
      // arguments give one key whose flag is argument 3. Five arguments give two keys, where the
      // second has no flag and stays ascending.
      boolean[] ascending_array = new boolean[sort_expressions.length];
      Arrays.fill(ascending_array, true);
      for (int i = 0; i < sort_expressions.length; i++) {
        sort_expressions[i] = arguments[2 * i + 2];

        if (2 * i + 3 < arguments.length) {
          boolean asc = true;
          ConditionalOrExpression expression = arguments[2 * i + 3];
          try {
            asc = Boolean.TRUE.equals(expression.eval(calculator));

          } catch (UtilEvalError error) {
            String msg = new StringBuffer()
                    .append("error happens at calculate formula\n")
                    .append("formula expression is ")
                    .append(expression).append("\n")
                    .append("error message is ").append(error.getMessage())
                    .toString();
            FRContext.getLogger().log(Level.WARNING, msg,
                                                error);
          }
          ascending_array[i] = asc;
        }

      }
      ArraySerialComparator1 acomp = new ArraySerialComparator1(
              sort_expressions, ascending_array, select, calculator, NS);
      Integer[] index_array = new Integer[select.length];
      for (int i = 0; i < index_array.length; i++) {
        index_array[i] = new Integer(i);
      }
      // The sort is stable, so rows equal on every key keep their filtered order.
      Arrays.sort(index_array, acomp);
      int[] rowsView = new int[select.length];
      for (int i = 0; i < select.length; i++) {
        rowsView[i] = select[index_array[i].intValue()];
      }
      select = rowsView;

    }

    //3.expression
    Object[] ex_result = fn_cc_ex_result(arguments[0], select, td, NS,
                                       calculator);
    calculator.removeNameSpace(NS);

    if ('G' == mark) {
      return fn_gmark_rebuild_result(ex_result, select, use_cc_BE, td);
    } else {
      return fn_smark_rebuild_result(ex_result, select, use_cc_BE, td);
    }
  }

  /**
   * 表的列数,应该不受数据影响吧
   * @return 总应该大于等于表格的列数
   */
  private Object resolveColumnCount(String _src_name,
                                   ConditionalOrExpression[] arguments) {
    TableData td = __name2TableData(_src_name);

    try {
      // Returns 0 when the column count cannot be read.
      return new Integer(td.getColumnCount());

    } catch (TableDataException error) {
      FRContext.getLogger().log(Level.WARNING, error.getMessage(),
                                  error);
      return new Integer(0);
    }

  }

  /**
   * TableData的某一列的名称.
   * @param _src_name String
   * @return String
   */
  private Object resolveColumnName(String _src_name,
                                  ConditionalOrExpression[] arguments) {

    if (arguments.length == 0 || arguments[0] == null) {
      // Without an argument the name is empty.
      return "";
    }

    ConditionalOrExpression column = arguments[0];
    //没有找到名字的列算其本身

    Object col_obj = null;
    try {
      col_obj = column.eval(calculator);

    } catch (UtilEvalError error) {
      String msg = new StringBuffer()
              .append("error happens at calculate formula\n")
              .append("formula expression is ").append(column).append("\n")
              .append("error message is ").append(error.getMessage())
              .toString();
      FRContext.getLogger().log(Level.WARNING, msg, error);
    }

    String name = null;
    //只有number参数才按列号取列名
    if (col_obj instanceof Number) {
      // Numeric arguments are 1-based, so 1 reads the name of column 0.
      int col_i = ((Number)col_obj).intValue() - 1;
      TableData td = __name2TableData(_src_name);
      try {
        name = td.getColumnName(col_i);
      } catch (TableDataException error) {
        FRContext.getLogger().log(Level.WARNING, error.getMessage(), error);
      }

    }
    // A non-numeric argument, a failed evaluation or a missing name falls back to the expression's
    // own text.
    if (name == null) {
      name = column.toString();
    }

    return name;
  }

  /**
   * 数据集某一列在当前位置下的所有值
   */
  private Object resolveColumn(String _src_name,
                              ConditionalOrExpression[] arguments) {
    if (arguments.length < 1) {
      return null;
    }
    //source
    TableData td = __name2TableData(_src_name);

    int dim_index = fn_cc_column_index(arguments[0], td, calculator);

    //需要根据source重写一次
    BE use_cc_BE = current_cc_BE();
    CE cur_CE = current_cc_CE();

    int[] select = null;
    if (cur_CE != null) {
      select = cc_ce_source(cur_CE, td);
    } else {
      select = cc_be_source(use_cc_BE, td);
    }

    ((BE_Extend)use_cc_BE).beb.sourceTableData = td;
    ((BE_Extend)use_cc_BE).rows = select;

    // Values are read in the order of the current selection, one per selected row.
    Object[] obj_array = new Object[select.length];
    for (int i = 0; i < obj_array.length; i++) {
      obj_array[i] = DataUtils.getTableDataValue(td, select[i], dim_index);
    }

    return fn_smark_rebuild_result(obj_array, select, use_cc_BE, td);
  }

  /**
   * value(行号,列号)
   * @return Object
   */
  private Object resolveValue(String _src_name,
                             ConditionalOrExpression[] arguments) {

    if (arguments.length < 2) {
      return null;
    }
    //source
    TableData td = __name2TableData(_src_name);
    /**
     *下标的表达式
     */
    ConditionalOrExpression row_expression
            = arguments[0];
    ConditionalOrExpression col_expression = arguments[1];

    // Stays at Integer.MIN_VALUE when the row expression is absent, fails or is not a number. A
    // numeric row is 1-based.
    int row_index = Integer.MIN_VALUE;//第一个参数错了,返回null
    try {
      if (row_expression != null) {
        Object row_obj = row_expression.eval(calculator);
        if (row_obj instanceof Number) {
          row_index = ((Number)row_obj).intValue() - 1;

        }
      }
    } catch (UtilEvalError error) {
      String msg = new StringBuffer()
              .append("error happens at calculate formula\n")
              .append("formula expression is ").append(row_expression).append(
              "\n")
              .append("error message is ").append(error.getMessage())
              .toString();
      FRContext.getLogger().log(Level.WARNING, msg, error);
    }

    int col_index = fn_cc_column_index(col_expression, td, calculator);

    return DataUtils.getTableDataValue(td, row_index, col_index);
  }

  private static int[] fn_source_filter(ConditionalOrExpression filter,
                                       int[] rows,
                                       SingleRowNameSpace NS,
                                       Calculator ca) {
    // Keeps the rows whose filter result is Boolean.TRUE, in their original order; rows whose
    // evaluation fails are dropped. A null filter returns the same array.
    if (filter != null) {
      IntList rows_conformed_header = new IntList();

      for (int header_i = 0; header_i < rows.length; header_i++) {
        int header_index = rows[header_i];
        // Points NS at this row so column names in the filter read this row's values.
        NS.setRowIndex(header_index);
        //过滤条件符合的行
        try {
          //如果为true那么记当前行
          if (Boolean.TRUE.equals(filter.eval(ca))) {
            rows_conformed_header.add(header_index);
          }

        } catch (UtilEvalError error) {
          String msg = new StringBuffer()
                  .append("error happens at calculate formula\n")
                  .append("formula expression is ").append(filter).append("\n")
                  .append("error message is ").append(error.getMessage())
                  .toString();
          FRContext.getLogger().log(Level.WARNING, msg, error);
        }
      }
      return rows_conformed_header.toArray();
    }
    return rows;
  }
}
