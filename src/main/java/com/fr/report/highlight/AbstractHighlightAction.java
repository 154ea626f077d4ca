package com.fr.report.highlight;

import com.fr.report.CellElement;
import com.fr.report.script.Calculator;

/***
 * 高亮动作的基类
 *
 *
 */
public abstract class AbstractHighlightAction implements HighlightAction {

	/***
	 * 高亮动作
	 * @param sr 格子
	 * @param cal 执行者
	 * 
	 */
	public void action(CellElement sr, Calculator cal) {
		
	}

    /**
     * Shallow field copy. Subclasses with mutable fields override this to copy those fields.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
