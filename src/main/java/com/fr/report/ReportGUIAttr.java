/*
 * Holds a report's editing and display settings: an editable flag that defaults to true, a
 * tooltip, a note, and the frozen column and row, which both default to 0.
 */
package com.fr.report;

import com.fr.report.write.Note;

import java.io.Serializable;

/**
 *	报表属性中的GUIAttr。
<BR>
<br><br>
 */

public class ReportGUIAttr implements Cloneable, Serializable {

	///////////////////////////////////////////////////////// GUIAttr //////////////////////////
	//单元格是否可编辑
    private boolean isEditable = true;
	//该报表的tooltip
	private String tooltipText = null;
	//该报表的批注
	private Note note = null;
	//保存当前冻结的列。
	private int frozenColumn = 0;
	//保存当前冻结的行。
	private int frozenRow = 0;
	
	public ReportGUIAttr(){
		
	}

	public boolean isEditable() {
		return isEditable;
	}

	public void setEditable(boolean isEditable) {
		this.isEditable = isEditable;
	}

	public String getTooltipText() {
		return tooltipText;
	}

	public void setTooltipText(String tooltipText) {
		this.tooltipText = tooltipText;
	}

	public Note getNote() {
		return note;
	}

	public void setNote(Note note) {
		this.note = note;
	}

	public int getFrozenColumn() {
		return frozenColumn;
	}

	public void setFrozenColumn(int frozenColumn) {
		this.frozenColumn = frozenColumn;
	}

	public int getFrozenRow() {
		return frozenRow;
	}

	public void setFrozenRow(int frozenRow) {
		this.frozenRow = frozenRow;
	}
	
	/**
	 * super.clone copies the flag, the ints and the tooltip reference. Only the note is
	 * deep-copied, and only when one is set, so the copy can change its note without touching the
	 * original's.
	 */
	public Object clone() throws CloneNotSupportedException{
		ReportGUIAttr ra = (ReportGUIAttr)super.clone();
		if(this.getNote() != null){
			ra.setNote((Note)this.getNote().clone());
		}
		return ra;
	}
}
