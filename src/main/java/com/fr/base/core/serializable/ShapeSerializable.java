package com.fr.base.core.serializable;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 形状不一定可序列化, 用它包装: 按路径写出各段, 读回时还原为GeneralPath.
 */
public class ShapeSerializable implements Serializable {

	private static final long serialVersionUID = -3262948752862151402L;

	private transient Shape shape;

	public ShapeSerializable(Shape shape) {
		this.shape = shape;
	}

	public Shape getShape() {
		return shape;
	}

	/**
	 * 依次写出环绕规则, 以及每段的类型和坐标, 以-1结束.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		PathIterator it = shape.getPathIterator(null);
		out.writeInt(it.getWindingRule());
		float[] coords = new float[6];
		for (; !it.isDone(); it.next()) {
			int type = it.currentSegment(coords);
			out.writeInt(type);
			for (int i = 0; i < pointCount(type) * 2; i++) {
				out.writeFloat(coords[i]);
			}
		}
		out.writeInt(-1);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		GeneralPath path = new GeneralPath(in.readInt());
		float[] c = new float[6];
		for (int type = in.readInt(); type != -1; type = in.readInt()) {
			for (int i = 0; i < pointCount(type) * 2; i++) {
				c[i] = in.readFloat();
			}
			switch (type) {
			case PathIterator.SEG_MOVETO:
				path.moveTo(c[0], c[1]);
				break;
			case PathIterator.SEG_LINETO:
				path.lineTo(c[0], c[1]);
				break;
			case PathIterator.SEG_QUADTO:
				path.quadTo(c[0], c[1], c[2], c[3]);
				break;
			case PathIterator.SEG_CUBICTO:
				path.curveTo(c[0], c[1], c[2], c[3], c[4], c[5]);
				break;
			default:
				path.closePath();
			}
		}
		shape = path;
	}

	/**
	 * 各类路径段带的坐标点数.
	 */
	private static int pointCount(int type) {
		switch (type) {
		case PathIterator.SEG_MOVETO:
		case PathIterator.SEG_LINETO:
			return 1;
		case PathIterator.SEG_QUADTO:
			return 2;
		case PathIterator.SEG_CUBICTO:
			return 3;
		default:
			return 0;
		}
	}
}
