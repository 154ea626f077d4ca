package com.fr.report.cellElement;

import com.fr.base.Painter;
import com.fr.cell.editor.CellEditor;

/**
 * 单元格编辑器定义。
 */
public interface CellEditorDef extends Painter{
    /**
     * 创建标准的个性单元格编辑器。
     * @return 创建的个性单元格编辑器。
     */
    public CellEditor createCellEditor();
}
