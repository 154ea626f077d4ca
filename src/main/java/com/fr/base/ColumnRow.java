/*
 * Immutable zero-based cell position, converted to and from names such as A3, where the letters
 * give the column and the number gives the row, each shifted by one. Instances come only from the
 * valueOf factories. Positions in columns 0 to 4 and rows 0 to 9 are shared from a preallocated
 * table, so compare positions with equals, not ==.
 */
package com.fr.base;

import com.fr.base.core.BaseCoreUtils;

import java.io.Serializable;

/** 
 * 不可变的二维坐标轴对象，包含两方面信息：字段列的索引column和记录行的索引row。
*/

public class ColumnRow implements Serializable, Cloneable {    

    private int column;

    private int row;
    
    /**
     * 缓存常用的列行对象，避免重复创建。
     * 私有内部类，JVM在第一次被使用时才加载.
     */
    private static class ColumnRowCache {
        /**
         * 缓存值（列1~列5，行1~行10）。
         */
        static final ColumnRow[][] cache = new ColumnRow[5][10];
        static {  //静态初始化时创建全部缓存对象.
            // The holder class is initialized the first time valueOf reads cache, which creates
            // all 50 instances at once; cache[i][j] is column i, row j.
            for (int i = 0; i < cache.length; i++) {
                int len = cache[i].length;
                for (int j = 0; j < len; j++) {
                    cache[i][j] = new ColumnRow(i, j);
                }
            }
        }
    }
    
    /** 
     * 根据指定的列和行构造一列行对。 
     * @param column 列
     * @param row 行
     * @return 二维坐标轴对象
     */
    public static ColumnRow valueOf(int column, int row) {
    	// For example, valueOf(2, 7) returns the same shared instance on every call, while
    	// valueOf(5, 0) or any negative index builds a new object.
    	if(column >=0 && column < 5 && row >=0 && row < 10){
    			return ColumnRowCache.cache[column][row];
    	}
        return new ColumnRow(column, row);
    }
    
    /** 
     * 返回字符串的列行对 
     * @param str 字符串，如A3
     * @return 二维坐标轴对象
     */
    public static ColumnRow valueOf(String str){
        // (-1,-1) lies outside the cache range, so each failed parse returns a new instance that
        // stands for no cell.
        ColumnRow cr = valueOf(-1, -1);
        if (str == null) {
            return cr;
        }
        
        // Surrounding whitespace is ignored and letters may be either case, but anything other
        // than letters followed by digits, such as "3A" or "A-3", returns (-1,-1).
        String s = str.trim();
        //只接受字母加数字的格式.
        if(!s.matches("[a-zA-Z]+\\d+")) return cr;
 
        // Letters and digits are split with regex replacements; for "B12" the row is 12 - 1 = 11.
        // A digit run too large for an int makes parseInt throw, and the (-1,-1) result is kept.
        try {
        	cr = valueOf(BaseCoreUtils.convertABCToInt(s.replaceAll("\\d", ""))-1,
            		Integer.parseInt(s.replaceAll("[a-zA-Z]", ""))-1);
        } catch (NumberFormatException e) {
        	
        }
        return cr;
    }

    /** 
     * 构造一新列行对。 
     * @param column 列
     * @param row 行
     */
    private ColumnRow(int column, int row) {
        this.column = column;
        this.row = row;
    }

    /** 
     * 返回列的索引 
     * @return 列的索引
     */
    public int getColumn() {
        return this.column;
    }
    
    /** 
     * 返回行的索引 
     * @return 行的索引
     */
    public int getRow() {
        return this.row;
    }

    /**
     * 返回该obj的字符串形式(如A3).
     * @return 字符串
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();        
        // Adds one back to both indices to undo valueOf(String), so row 2 prints as 3.
        buf.append(BaseCoreUtils.convertIntToABC(column+1)).append(row+1);                
        return buf.toString();
    }

    /**
     * 算法类似于String.hashCode.
     */
	public int hashCode() {
    	// For column 1, row 2: 37*17+1 = 630, then 37*630+2 = 23312.
    	int result = 17;
        result = 37*result + column;
        result = 37*result + row;
        return result;		
	}

	public boolean equals(Object obj) {
        // Compares values, because positions outside the cached range with the same indices are
        // separate objects.
        return (obj != null && obj instanceof ColumnRow)
        	&& this.getColumn() == ((ColumnRow)obj).getColumn()
        	&& this.getRow() == ((ColumnRow)obj).getRow();				
	}    

	/**
	 * 浅拷贝.
	 */
	public Object clone() throws CloneNotSupportedException{
		// Both fields are ints, so the shallow copy is fully independent and equals the original.
		return super.clone();
		
	}
}
