package com.fr.report.core.gif;

import static org.junit.Assert.assertEquals;

import com.fr.base.BaseUtils;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class GIFEncoderTest {

    @Test
    public void gifIsReadBackWithItsPixels() throws Exception {
        BufferedImage img = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
        img.setRGB(3, 2, Color.red.getRGB());
        img.setRGB(7, 5, Color.blue.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BaseUtils.writeImage(img, "GIF", out);
        BufferedImage read = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
        assertEquals("GIF8", new String(out.toByteArray(), 0, 4, "ISO-8859-1"));
        assertEquals(8, read.getWidth());
        assertEquals(6, read.getHeight());
        assertEquals(Color.red.getRGB(), read.getRGB(3, 2));
        assertEquals(Color.blue.getRGB(), read.getRGB(7, 5));
        assertEquals(Color.black.getRGB(), read.getRGB(0, 0));

        // fully transparent pixels stay transparent
        BufferedImage argb = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
        argb.setRGB(1, 1, Color.green.getRGB());
        out.reset();
        new GIFEncoder(argb, out).encode();
        read = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(Color.green.getRGB(), read.getRGB(1, 1));
        assertEquals(0, read.getRGB(0, 0) >>> 24);
    }
}
