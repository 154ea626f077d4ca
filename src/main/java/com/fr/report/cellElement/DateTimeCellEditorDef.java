/*
 * Date editor definition whose default pattern also includes hours, minutes and seconds.
 */
package com.fr.report.cellElement;

/**
 * 日期时间编辑。继承自DateCellEditorDef。
 */
public class DateTimeCellEditorDef extends DateCellEditorDef {

	public DateTimeCellEditorDef() {
		setFormatText("yyyy-MM-dd HH:mm:ss");
	}

}
