/*
 * Converts AWT images to and from a layout of four bytes per pixel in red, green, blue, alpha
 * order, and stores byte arrays in XML as deflated, Ascii85-encoded text inside CDATA. writeImage
 * and readImage wrap that text in an Image element with width and height attributes, while
 * encodeImage and decodeImage do the same pixel conversion without XML. readByteArray undoes the
 * steps of writeByteArray in reverse order. Both decoders call checkImageSize before their pixel
 * loops.
 */
package com.fr.base.core;

import com.fr.base.BaseUtils;
import com.fr.util.Utils;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * <p/>
 * Reads and writes images and byte arrays as XML.
 *
 */
public class ObjectXML {
	public ObjectXML() {
	}

	public static void writeImage(PrintWriter writer, Image icon) {
		// A null image writes nothing, so readers must allow the Image element to be absent.
		if (icon == null) {
			return;
		}

		// Waits for the image to load so that width and height are known.
		GraphHelper.waitForImage(icon);

		int width = icon.getWidth(null);
		int height = icon.getHeight(null);
		writer.println("<Image width=\"" + width + "\" height=\"" + height
				+ "\">");

		// pixels are written as red, green, blue, alpha bytes
		int[] grabedpixels = Utils.grabImagePixelsArray(icon, width, height);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		for (int i = 0; i < grabedpixels.length; i++) {
			int pixel = grabedpixels[i];
			// The grabbed pixel is a packed ARGB int: 0x80FF2010 is written as the bytes FF, 20,
			// 10, 80.
			baos.write((byte) (0x000000FF & (pixel >> 16)));
			baos.write((byte) (0x000000FF & (pixel >> 8)));
			baos.write((byte) (0x000000FF & (pixel)));
			baos.write((byte) (0x000000FF & (pixel >> 24)));
		}
		writeByteArray(writer, baos.toByteArray());
		writer.println("</Image>");
	}

	public static Image readImage(Element image_el) {
		int width = 0, height = 0;
		String w = BaseUtils.getAttrValue(image_el, "width");
		if (w != null) {
			width = Integer.parseInt(w);
		}
		String h = BaseUtils.getAttrValue(image_el, "height");
		if (h != null) {
			height = Integer.parseInt(h);
		}
		byte[] pixels = readByteArray(image_el);
		checkImageSize(width, height, pixels);
		// The loop reads width*height*4 bytes; checkImageSize has already ensured there are that
		// many, and any extra trailing bytes are ignored.
		int[] imgpix = new int[width * height];

		int j = 0, i = 0;

		for (int l = 0; l < height; l++) {
			for (int c = 0; c < width; c++) {
				int red = pixels[j++] & 0xFF;
				int green = pixels[j++] & 0xFF;
				int blue = pixels[j++] & 0xFF;
				int alpha = pixels[j++] & 0xFF;
				// Rebuilds ARGB from the four bytes: FF, 20, 10, 80 give back 0x80FF2010.
				imgpix[i++] = (alpha << 24) | (red << 16) | (green << 8) | blue;
			}
		}
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		// Offset 0 and scanline length width match the row-by-row order in which imgpix was
		// filled.
		return toolkit.createImage(new MemoryImageSource(width, height,
				imgpix, 0, width));
	}

	public static byte[] encodeImage(Image icon) {
		// Unlike writeImage there is no null check, so a null image throws here.
		GraphHelper.waitForImage(icon);

		int width = icon.getWidth(null);
		int height = icon.getHeight(null);
		int[] pixels = Utils.grabImagePixelsArray(icon, width, height);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		for (int i = 0; i < pixels.length; i++) {
			int pixel = pixels[i];
			baos.write((byte) (0x000000FF & (pixel >> 16)));
			baos.write((byte) (0x000000FF & (pixel >> 8)));
			baos.write((byte) (0x000000FF & (pixel)));
			baos.write((byte) (0x000000FF & (pixel >> 24)));
		}
		return baos.toByteArray();
	}

	public static Image decodeImage(int width, int height, byte[] pixels) {
		checkImageSize(width, height, pixels);
		int[] imgpix = new int[width * height];

		int j = 0, i = 0;

		for (int l = 0; l < height; l++) {
			for (int c = 0; c < width; c++) {
				int red = pixels[j++] & 0xFF;
				int green = pixels[j++] & 0xFF;
				int blue = pixels[j++] & 0xFF;
				int alpha = pixels[j++] & 0xFF;
				imgpix[i++] = (alpha << 24) | (red << 16) | (green << 8) | blue;
			}
		}
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		return toolkit.createImage(new MemoryImageSource(width, height,
				imgpix, 0, width));
	}


	public static void writeByteArray(PrintWriter writer, byte[] bytes) {
		// Flate、Ascii85编码后再对特殊字符编码, 每行100个字符
		writer.print("<![CDATA[");
		// The bytes are deflated, then Ascii85-encoded, then special XML characters are escaped;
		// readByteArray reverses these three steps.
		String str = (new String(XMLEncodeUtils.encodeAscii85(XMLEncodeUtils
				.zipDeflate(bytes))));
		str = XMLEncodeUtils.encodeSpecialXMLString(str);
		// Splits the text into lines of at most 100 characters: 250 characters give lines of 100,
		// 100 and 50.
		for (int i = 0; i < str.length(); i += 100) {
			writer.println(str.substring(i, i + Math.min(str.length() - i, 100)));
		}
		writer.println("]]>");
	}


	public static byte[] readByteArray(Element bytea) {
		String str = BaseUtils.getElementValue(bytea);
		// 去掉写出时加入的换行
		str = Utils.replaceAllString(str, "\n", "");
		str = XMLEncodeUtils.decodeSpecialXMLString(str);
		str = (str == null ? "" : str);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		for (int i = 0; i < str.length(); i++) {
			char chr = str.charAt(i);
			if (!Character.isWhitespace(chr)) {
				// Each char is cast to a byte, keeping only its low 8 bits, which is enough for
				// the ASCII text that Ascii85 produces.
				baos.write((byte) chr);
			}
		}
		return (XMLEncodeUtils.zipInflate(XMLEncodeUtils.decodeAscii85(baos
				.toByteArray())));
	}

	private static void checkImageSize(int width, int height, byte[] pixels) {
		// Computed in long so that large sizes cannot overflow: 50000x50000x4 is 10^10, beyond the
		// int range. Negative sizes or too few bytes throw IllegalArgumentException; a zero size
		// passes even with a null array.
		long required = (long) width * (long) height * 4L;
		int available = (pixels == null) ? 0 : pixels.length;
		if (width < 0 || height < 0 || required > available) {
			throw new IllegalArgumentException("Invalid image size: " + width + "x" + height);
		}
	}
}
