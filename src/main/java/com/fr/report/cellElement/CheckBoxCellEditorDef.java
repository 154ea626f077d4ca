package com.fr.report.cellElement;

/**
 * 多选框编辑。
 */
public class CheckBoxCellEditorDef extends ComboBoxCellEditorDef {

}
