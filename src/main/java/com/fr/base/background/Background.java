package com.fr.base.background;

import java.awt.Graphics;
import java.awt.Shape;
import java.io.Serializable;

/**
 * 背景: 填充给定的形状. 背景的XML读写见BaseXMLUtils.readBackground/writeBackground.
 */
public abstract class Background implements Cloneable, Serializable {

	/**
	 * 用背景填充形状.
	 * @param g 画布
	 * @param shape 要填充的形状
	 */
	public abstract void paint(Graphics g, Shape shape);

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
