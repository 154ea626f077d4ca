package com.fr.report.core.gif;

import com.fr.base.core.GraphHelper;

import java.awt.Image;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * 把图片写成GIF. 图片先等加载完复制成ARGB图片, 再交给JDK的GIF编码器,
 * 它把颜色缩减到256色以内, 全透明的像素写成透明色.
 */
public class GIFEncoder {

    private Image image;
    private OutputStream output;

    public GIFEncoder(Image image, OutputStream output) {
        this.image = image;
        this.output = output;
    }

    /**
     * Writes the image to the stream, which is left open.
     */
    public void encode() throws IOException {
        // ImageIO.write takes the first GIF writer registered, which may be freehep's (it fails headless)
        Iterator writers = ImageIO.getImageWritersByFormatName("gif");
        while (writers.hasNext()) {
            ImageWriter writer = (ImageWriter) writers.next();
            if (writer.getClass().getName().startsWith("com.sun.imageio.")) {
                ImageOutputStream ios = ImageIO.createImageOutputStream(output);
                writer.setOutput(ios);
                writer.write(GraphHelper.createBufferedImageFromImage(image));
                writer.dispose();
                // flushes to output without closing it
                ios.close();
                return;
            }
        }
        throw new IOException("No GIF writer");
    }
}
