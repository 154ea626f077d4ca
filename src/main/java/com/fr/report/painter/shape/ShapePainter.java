package com.fr.report.painter.shape;

import com.fr.base.Painter;

import java.awt.Shape;

/**
 * 画一个形状的Painter: 形状由绘制区域的大小决定.
 */
public interface ShapePainter extends Painter {
    /**
     * 宽width高height的区域中的形状, 左上角为(0, 0).
     */
    public Shape getShape(double width, double height);
}
