/*
 * Mutable cell position that, unlike ColumnRow, also carries a sheet index and has setters for all
 * three values; equality and hashing use all three.
 */
package com.fr.base;

import java.io.Serializable;

/**
 * 带Sheet属性的二维坐标对象
 * 
 */
public class SheetColumnRow implements Serializable, Cloneable {
	private int sheetIndex;
	private int column;
	private int row;

	public SheetColumnRow() {
		// The no-argument form starts at sheet -1, column 0, row 0.
		this(-1, 0, 0);
	}

	public SheetColumnRow(int sheetIndex, int column, int row) {
		this.sheetIndex = sheetIndex;
		this.column = column;
		this.row = row;
	}

	public int getSheetIndex() {
		return this.sheetIndex;
	}

	public void setSheetIndex(int sheetIndex) {
		this.sheetIndex = sheetIndex;
	}

    /** 
     * 返回列的索引 
     * @return 列的索引 
     */
    public int getColumn() {
        return column;
    }

    /** 
     * 设置列的索引 
     * @param column 列的索引 
     */
    public void setColumn(int column) {
        this.column = column;
    }
    
    /** 
     * 返回行的索引 
     * @return 行的索引 
     */
    public int getRow() {
        return row;
    }

    /** 
     * 设置行的索引 
     * @param row 行的索引 
     */
    public void setRow(int row) {
        this.row = row;
    }

	//hashCode和equals都包含sheetIndex属性
   public boolean equals(Object obj) {
        // The sheet index takes part, so the same column and row on two different sheets are
        // unequal.
        return (obj != null && obj instanceof SheetColumnRow)
        	&& this.getSheetIndex() == ((SheetColumnRow)obj).getSheetIndex()
        	&& this.getColumn() == ((SheetColumnRow)obj).getColumn()
        	&& this.getRow() == ((SheetColumnRow)obj).getRow();				
	}   

	public int hashCode() {
		int result = 17;
		// Every field is mutable and feeds the hash, so changing one while the object is a HashMap
		// key or sits in a HashSet makes it unreachable there. For sheet 0, column 1, row 2 the
		// steps give 629, 23274 and 861140.
		result = 37 * result + sheetIndex;
		result = 37 * result + column;
		result = 37 * result + row;
		return result;
	}

	public String toString() {
		// Gives a label such as "SheetIndex: 0  Column: 1  Row: 2", not the letter-digit form that
		// ColumnRow.toString produces.
		return "SheetIndex: " + sheetIndex + "  Column: " + column + "  Row: "
			+ row;
	}

	//浅拷贝
    public Object clone() throws CloneNotSupportedException {    	
		// All fields are ints, so the shallow copy is independent, and setters on the clone leave
		// the original unchanged.
		return super.clone();		
    }    


}
