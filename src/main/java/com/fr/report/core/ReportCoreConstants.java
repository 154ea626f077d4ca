/*
 * Holds constants shared by the report core: decimal formats, default row and column sizes, the
 * initial grid size, icon resource paths, and condition operator codes 0 to 13. Each code has a
 * localized label, and a Compare condition can be turned into text from its operator label and a
 * value formatted by type.
 */
package com.fr.report.core;

import com.fr.base.Inter;
import com.fr.base.core.BaseCoreConstants;
import com.fr.data.core.Compare;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Primitive;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;

/**
 * 报表core模块的常量定义.
 */
public class ReportCoreConstants {

    /**
     * 计算单元格内容要用的NumberFormat.
     */
    public static NumberFormat DOUBLE_FORMAT = new DecimalFormat("0.00");
    /**
     * 计算单元格内容要用的NumberFormat.
     */
    public static NumberFormat FLOAT_FORMAT = new DecimalFormat("0.0");
    /**
     * 计算单元格内容要用的NumberFormat.
     */
    public static NumberFormat INTEGER_FORMAT = new DecimalFormat("0");
    
    /**
     * Private, so the class is only used through its static members.
     */
    private ReportCoreConstants() {
        
    }
    
    //默认的单元格的高度.
    public static final int DEFAULT_ROW_HEIGHT = 19;
    //默认单元格的宽度
    public static final int DEFAULT_COL_WIDTH = 72;
    
    /**
     * 初始化的单元格的行数
     */
    public static final int INIT_ROW_NUMBER = 50;
    /**
     * 初始化的单元格的列数
     */
    public static final int INIT_COLUMN_NUMBER = 20;

    /////////////////////////////
    ///////Plugin Icon Path//////
    /////////////////////////////
    public static final String FirstIconPath = "/com/fr/web/images/first.png";
    
    /**
     * Each path is an absolute classpath resource name of one PNG image.
     */
    public static final String PreviousIconPath = "/com/fr/web/images/previous.png";
    
    public static final String NextIconPath = "/com/fr/web/images/next.png";
    
    public static final String LastIconPath = "/com/fr/web/images/last.png";
    
    public static final String ReloadIconPath = "/com/fr/web/images/reload.png";
    
    public static final String PageSetupIconPath = "/com/fr/web/images/pageSetup.png";
    
    public static final String FlashPrintIconPath = "/com/fr/web/images/flashPrint.png";
    
    public static final String PDFPrintIconPath = "/com/fr/web/images/pdfPrint.png";
    
    public static final String PDFIconPath = "/com/fr/web/images/pdf.png";

    public static final String ExcelIconPath = "/com/fr/web/images/excel.png";
    
    public static final String ServerPrintIconPath = "/com/fr/web/images/serverPrint.png";
    
    public static final String ExportIconPath = "/com/fr/web/images/export.png";
    
    /**
     * Email的图片路径.
     */
    public static final String EmailIconPath = "/com/fr/web/images/email.png";
    
    /**
     * 默认插件的图片路径.
     */
    public static final String DefaultIconPath = "/com/fr/web/images/default.png";
    
    
    /**
     * Returns a new array on each call; the codes match the cases of getOperatorString.
     */
    public static int[] getAllOperators() {
        return new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};
    }
    
    /**
     * Maps an operator code to a localized label through Inter.getLocText; any code outside 0 to
     * 13 gives an empty string.
     */
    public static String getOperatorString(int operator) {
        switch (operator) {
            case 0:
                return Inter.getLocText("ConditionB-equals");
            case 1:
                return Inter.getLocText("ConditionB-does_not_equal_to");
            case 2:
                return Inter.getLocText("ConditionB-is_greater_than");
            case 3:
                return Inter.getLocText("ConditionB-is_greater_than_or_equal_to");
            case 4:
                return Inter.getLocText("ConditionB-is_less_than");
            case 5:
                return Inter.getLocText("ConditionB-is_less_than_or_equal_to");
            case 6:
                return Inter.getLocText("ConditionB-begins_with");
            case 7:
                return Inter.getLocText("ConditionB-does_not_begin_with");
            case 8:
                return Inter.getLocText("ConditionB-ends_with");
            case 9:
                return Inter.getLocText("ConditionB-does_not_end_with");
            case 10:
                return Inter.getLocText("ConditionB-contains");
            case 11:
                return Inter.getLocText("ConditionB-does_not_contain");
            case 12:
                return Inter.getLocText("ConditionB-in");
            case 13:
                return Inter.getLocText("ConditionB-does_not_in");
            default:
                return "";
        }
    }
       
    /**
     * Compare的字符串, 如: > 3
     * @param compare 条件
     * @return 串
     */
    public static String conditionToString(Compare compare) {
        // Returns null for a null compare; otherwise appends the operator label, then the value. A
        // Date gets a space and en_dateFormat, and a Parameter gets "$" and its name with no
        // space. Primitive.NULL gives " null", a Number gets a space, and anything else is quoted.
        // Example: operator 2 with value 3 gives the greater-than label followed by " 3".
        StringBuffer sb = new StringBuffer();
        if (compare == null) {
            return null;
        }
        sb.append(ReportCoreConstants.getOperatorString(compare.getOp()));
        if (compare.getValue() instanceof Date) {
            sb.append(" ");
            sb.append(BaseCoreConstants.en_dateFormat.format((Date) compare.getValue()));
        } else if (compare.getValue() instanceof Parameter) {
            sb.append("$").append(((Parameter) compare.getValue()).getName());
        }else if(compare.getValue() == Primitive.NULL){
            sb.append(" null");
        }else if (compare.getValue() instanceof Number) {
            sb.append(" ");
            sb.append(compare.getValue());
        } else {
            sb.append(" '");
            sb.append(compare.getValue());
            sb.append("'");
        }
        return sb.toString();
    }
    

}
