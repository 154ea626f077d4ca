package com.fr.base.background;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.serializable.ImageSerializable;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 图片背景: 按布局把图片画在形状的外接矩形中, 超出形状的部分被裁掉.
 */
public class ImageBackground extends Background {

	private static final long serialVersionUID = -6436392046395226468L;

	// 图片不可序列化, 由writeObject/readObject经ImageSerializable写出读入
	private transient Image image = null;
	// 图片布局, 见GraphHelper.paintImage, 默认平铺
	private int layout = 0;
	// 指定的图片宽高, -1表示用图片本身的大小
	private double specifiedImageWidth = -1;
	private double specifiedImageHeight = -1;

	public ImageBackground() {
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public int getLayout() {
		return layout;
	}

	public void setLayout(int layout) {
		this.layout = layout;
	}

	public double getSpecifiedImageWidth() {
		return specifiedImageWidth;
	}

	public void setSpecifiedImageWidth(double specifiedImageWidth) {
		this.specifiedImageWidth = specifiedImageWidth;
	}

	public double getSpecifiedImageHeight() {
		return specifiedImageHeight;
	}

	public void setSpecifiedImageHeight(double specifiedImageHeight) {
		this.specifiedImageHeight = specifiedImageHeight;
	}

	public void paint(Graphics g, Shape shape) {
		if (image == null) {
			return;
		}
		Rectangle2D bounds = shape.getBounds2D();
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.clip(shape);
		g2d.translate(bounds.getX(), bounds.getY());
		GraphHelper.paintImage(g2d, (int) bounds.getWidth(), (int) bounds.getHeight(), image, null,
				layout, (int) specifiedImageWidth, (int) specifiedImageHeight);
		g2d.dispose();
	}

	public int hashCode() {
		return layout;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ImageBackground)) {
			return false;
		}
		ImageBackground ib = (ImageBackground) obj;
		return layout == ib.layout && specifiedImageWidth == ib.specifiedImageWidth
				&& specifiedImageHeight == ib.specifiedImageHeight
				&& ComparatorUtils.imageEquals(image, ib.image);
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(image == null ? null : new ImageSerializable(image));
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		ImageSerializable img = (ImageSerializable) in.readObject();
		image = img == null ? null : img.getImage();
	}
}
