package com.fr.base.background;

import com.fr.base.core.serializable.ImageSerializable;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 纹理背景: 用TexturePaint平铺填充.
 */
public class TextureBackground extends Background {

	private static final long serialVersionUID = 6117564396235427286L;

	// TexturePaint不可序列化, 由writeObject/readObject按图片和锚点矩形写出读入
	private transient TexturePaint texturePaint = null;

	public TextureBackground() {
	}

	public TexturePaint getTexturePaint() {
		return texturePaint;
	}

	public void setTexturePaint(TexturePaint texturePaint) {
		this.texturePaint = texturePaint;
	}

	public void paint(Graphics g, Shape shape) {
		if (texturePaint == null) {
			return;
		}
		Graphics2D g2d = (Graphics2D) g;
		Paint oldPaint = g2d.getPaint();
		g2d.setPaint(texturePaint);
		g2d.fill(shape);
		g2d.setPaint(oldPaint);
	}

	public int hashCode() {
		return texturePaint == null ? 0 : texturePaint.getAnchorRect().hashCode();
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof TextureBackground)) {
			return false;
		}
		TexturePaint tp = ((TextureBackground) obj).texturePaint;
		if (tp == null || texturePaint == null) {
			return tp == texturePaint;
		}
		return tp.getImage() == texturePaint.getImage()
				&& tp.getAnchorRect().equals(texturePaint.getAnchorRect());
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(texturePaint == null ? null : new ImageSerializable(texturePaint.getImage()));
		out.writeObject(texturePaint == null ? null : texturePaint.getAnchorRect());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		ImageSerializable img = (ImageSerializable) in.readObject();
		Rectangle2D anchor = (Rectangle2D) in.readObject();
		if (img != null && img.getImage() != null) {
			texturePaint = new TexturePaint((BufferedImage) img.getImage(), anchor);
		}
	}
}
