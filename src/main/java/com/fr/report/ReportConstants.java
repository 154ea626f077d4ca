/*
 * Holds shared constants for reports and the designer: page orientation, the scope of an
 * operation, summary tags, page-position cases and selection move directions. The private
 * constructor means the class is used only through its static final fields.
 */
package com.fr.report;

/**
 *	报表、设计器相关的一些常量。
 *	<BR>
 *	<br><br>
 */

public class ReportConstants{
	 public static final int PORTRAIT = 0;
	 
	 public static final int LANDSCAPE = 1;
	 
	private ReportConstants(){
		
	}
	
	 public static final int CURRENT_CELLELEMENT = 0;//作用范围为当前格子
	 public static final int CURRENT_ROW = 1;//作用范围为当前行。
	 public static final int CURRENT_COLUMN = 2;//作用范围为当前列
	 
	 public static final String DETAIL_TAG = "$";
	 public static final String SUMMARY_TAG = "$$";
	 public static final String GRAND_SUMMARY_TAG = "$$$";
	
	 /**
	  * CURRENT holds the same text as GRAND_SUMMARY_TAG, so a string comparison cannot tell the
	  * two apart.
	  */
	 public static final String CURRENT = "$$$";
	 
	//分页情况。
	 public static final int REPORTPAGE_DEFAULT = 0;
	 public static final int REPORTPAGE_FIRST = 1;
	 public static final int REPORTPAGE_LAST = 2;
	 public static final int REPORTPAGE_ODD = 3;
	 public static final int REPORTPAGE_EVEN = 4;
	 
	 	
	/**
	 *	默认类型,即按照正常模式移动到下一个格子
	 */	
	public static final int MOVE_DIRECTION_DEFAULT = 0;

	/**
	 *	选中框向上移动
	 */
	public static final int MOVE_DIRECTION_UP = 1;

	/**
	 *	选中框向左移动
	 */
	public static final int MOVE_DIRECTION_LEFT = 2;

	/**
	 *	选中框向下移动
	 */
	public static final int MOVE_DIRECTION_DOWN = 3;

	/**
	 *	选中框向右移动
	 */
	public static final int MOVE_DIRECTION_RIGHT = 4;
		
}
