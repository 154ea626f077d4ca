/*
 * Holds one data-validation rule: a comparison formula, its prompt message, and the outcome of
 * evaluating it. setExpression splits the formula at the first comparison operator that divides it
 * into two sides, and an evaluator later computes each side separately. The evaluator writes back
 * the overall result, each side's result, the cells each side refers to, and a SUCCESS, ERROR or
 * WARNING type. getSheetColumnRows merges the cells of both sides, and toString renders the
 * outcome for display.
 */
package com.fr.report.write;

import com.fr.base.Inter;
import com.fr.base.SheetColumnRow;
import com.fr.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Cloneable so that a copy can carry a changed message while the stored rule stays unchanged.
 */
public class ValueVerifier implements Cloneable, Serializable {
    public static final int SUCCESS = 0; //验证公式的结果为真的时候返回成功
    public static final int ERROR = 1; //验证公式的结果为假的时候，显示错误信息
    public static final int WARNING = 2; //验证公式的结果为返回错误提示信息。
    
    private String expression = ""; //数据校验公式
    private String leftExpression = null; //公式左边表达式
    private String rightExpression = null; //公式右边表达式
    /**
     * Starts as ERROR until an evaluation sets it; toString prints the message for every type
     * except SUCCESS.
     */
    private int type = ERROR; //类型
    private String message = ""; //提示信息
    private Object result; //表达式计算结果
    private Object leftResult; //左边表达式的结果
    private Object rightResult; //右边表达式的结果
    /**
     * Cells referenced by the left side, filled in by the evaluator; null until then.
     */
    private SheetColumnRow[] leftSheetColumnRows;
    private SheetColumnRow[] rightSheetColumnRows;
    
    public ValueVerifier() {
        
    }
    
    public ValueVerifier(String expression, String message) {
        this.setExpression(expression);
        this.setMessage(message);
    }
    
    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
        
        // The first operator whose split gives exactly two pieces wins, so the two-character
        // operators come before the one-character ones they contain, and "==" comes before "=".
        String[] operators = new String[] {
            ">=",
            "<=",
            "==",
            ">",
            "<",
            "!=",
            "="
        };
        
        String[] arr;
        for (int i = 0; i < operators.length; i++) {
            arr = Utils.splitString(this.expression, operators[i]);
            
            // A null result or any piece count other than two means this operator does not give
            // one left and one right side, so the next operator is tried; when none fits,
            // leftExpression and rightExpression are not touched.
            if (arr == null || arr.length != 2) {
                continue;
            }
            
            this.leftExpression = arr[0];
            this.rightExpression = arr[1];
            
            // a single "=" is normalized to "=="
            if ("=".equals(operators[i])) {
                // Example: for "A1=B1", where only "=" is present, the halves are "A1" and "B1"
                // and the stored expression becomes "A1==B1".
                this.expression = new StringBuffer().append(this.leftExpression).append("==").append(this.rightExpression).toString();
            }
            
            break;
        }
    }

    
    public int getType() {
        return type;
    }

    
    public void setType(int type) {
        this.type = type;
    }

    
    public String getMessage() {
        return message;
    }

    
    public void setMessage(String message) {
        this.message = message;
    }

    
    public String getLeftExpression() {
        return leftExpression;
    }

    
    public void setLeftExpression(String leftExpression) {
        this.leftExpression = leftExpression;
    }

    
    public String getRightExpression() {
        return rightExpression;
    }

    
    public void setRightExpression(String rightExpression) {
        this.rightExpression = rightExpression;
    }

    
    public Object getResult() {
        return result;
    }

    
    public void setResult(Object result) {
        this.result = result;
    }

    
    public Object getLeftResult() {
        return leftResult;
    }

    
    public void setLeftResult(Object leftResult) {
        this.leftResult = leftResult;
    }

    
    public Object getRightResult() {
        return rightResult;
    }

    
    public void setRightResult(Object rightResult) {
        this.rightResult = rightResult;
    }

    
    public SheetColumnRow[] getLeftSheetColumnRows() {
        return leftSheetColumnRows;
    }

    
    public void setLeftSheetColumnRows(SheetColumnRow[] leftSheetColumnRows) {
        this.leftSheetColumnRows = leftSheetColumnRows;
    }

    
    public SheetColumnRow[] getRightSheetColumnRows() {
        return rightSheetColumnRows;
    }

    
    public void setRightSheetColumnRows(SheetColumnRow[] rightSheetColumnRows) {
        this.rightSheetColumnRows = rightSheetColumnRows;
    }

    /**
     * Concatenates left cells then right cells into a new array. Null or empty sides are skipped,
     * so the result is an empty array rather than null when neither side has cells. A cell used on
     * both sides appears twice.
     */
    public SheetColumnRow[] getSheetColumnRows() {
    	List list = new ArrayList();
    	
    	SheetColumnRow[] arr = this.getLeftSheetColumnRows();
    	
    	if (arr != null && arr.length > 0) {
    		for (int i = 0; i < arr.length; i++) {
    			list.add(arr[i]);
    		}
    	}
    	
    	arr = this.getRightSheetColumnRows();
    	
    	if (arr != null && arr.length > 0) {
    		for (int i = 0; i < arr.length; i++) {
    			list.add(arr[i]);
    		}
    	}
    	
    	arr = new SheetColumnRow[list.size()];
    	list.toArray(arr);
    	
    	return arr;
    }
    
    /**
     * Produces, for example, "[Error] Expression: A1==B1  Message: text" with localized labels; a
     * type outside the three constants leaves the brackets empty.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        
        sb.append("[");
        if (this.getType() == SUCCESS)
        	sb.append(Inter.getLocText("Success"));
        else if (this.getType() == ERROR)
            sb.append(Inter.getLocText("Error"));
        else if (this.getType() == WARNING)
            sb.append(Inter.getLocText("Warning"));
        sb.append("]");
        sb.append(" ");
        sb.append(Inter.getLocText("Expression"));
        sb.append(": ");
        sb.append(this.expression);
        // A passing rule is shown without its message.
        if (this.getType() == SUCCESS) return sb.toString();
        sb.append("  ");
        sb.append(Inter.getLocText("Message"));
        sb.append(": ");
        sb.append(this.message);
        
        return sb.toString();
    }
    
    /**
     * Object.clone copies field references, so the clone shares the SheetColumnRow arrays and
     * result objects with the original.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
