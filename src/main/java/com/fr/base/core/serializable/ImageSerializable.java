package com.fr.base.core.serializable;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 图片不可直接序列化, 用它包装: 写出宽、高和ARGB像素, 读回时还原为BufferedImage.
 */
public class ImageSerializable implements Serializable {

	private static final long serialVersionUID = 4506938498726397842L;

	private transient Image image;

	public ImageSerializable(Image image) {
		this.image = image;
	}

	public Image getImage() {
		return image;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// PixelGrabber等图片加载完再取ARGB像素; 加载失败时宽高为-1, 读回的图片为null
		PixelGrabber pg = new PixelGrabber(image, 0, 0, -1, -1, true);
		try {
			pg.grabPixels();
		} catch (InterruptedException e) {
			throw new InterruptedIOException(e.getMessage());
		}
		int width = pg.getWidth();
		int height = pg.getHeight();
		out.writeInt(width);
		out.writeInt(height);
		if (width > 0 && height > 0) {
			out.writeObject(pg.getPixels());
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		int width = in.readInt();
		int height = in.readInt();
		if (width > 0 && height > 0) {
			int[] pixels = (int[]) in.readObject();
			BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			img.setRGB(0, 0, width, height, pixels, 0, width);
			image = img;
		}
	}
}
