package com.fr.base;

import java.awt.Graphics;

/**
 * 绘图接口.
 */

public interface Painter extends XMLable {
	/**
     * 在指定的Graphics中绘制内容.
	 * @param g 指定的Graphics.
	 * @param width 绘制的宽度
	 * @param height 绘制的高度
	 * @param attr 元素的单元格属性
     */    
    public void paint(Graphics g, double width, double height, Style attr);
}
