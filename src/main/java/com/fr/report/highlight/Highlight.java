package com.fr.report.highlight;

import com.fr.base.XMLable;
import com.fr.report.CellElement;
import com.fr.report.script.Calculator;

/***
 * 
 * 判断条件是否成立，然后执行相应的动作
 *
 *
 */
public interface Highlight extends XMLable{

    /***
     * 判断条件是否成立
     * @param e 执行条件的格子
     * @param c 执行者
     * @return 条件是否成立
     */
	public boolean eval(CellElement e, Calculator c);
	
	/***
	 * 执行相应的动作
	 * @param e 高亮动作的格子
     * @param c 执行者
     */
	public void action(CellElement e, Calculator c);
}
