package com.fr.report.core.gif;

import com.fr.base.core.GraphHelper;

import java.awt.Image;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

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
        if (!ImageIO.write(GraphHelper.createBufferedImageFromImage(image), "gif", output)) {
            throw new IOException("No GIF writer");
        }
    }
}
