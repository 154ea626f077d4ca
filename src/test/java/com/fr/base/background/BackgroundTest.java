package com.fr.base.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class BackgroundTest {

    private static BufferedImage paint(Background bg, Rectangle2D shape) {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        bg.paint(g, shape);
        g.dispose();
        return img;
    }

    @Test
    public void colorFillsOnlyTheShapeAndNullColorPaintsNothing() {
        BufferedImage img = paint(ColorBackground.getInstance(Color.red), new Rectangle(2, 2, 4, 4));
        assertEquals(Color.red.getRGB(), img.getRGB(3, 3));
        assertEquals(0, img.getRGB(8, 8));
        assertEquals(0, paint(ColorBackground.getInstance(), new Rectangle(0, 0, 16, 16)).getRGB(3, 3));
        assertEquals(ColorBackground.getInstance(Color.red), ColorBackground.getInstance(new Color(255, 0, 0)));
        assertFalse(ColorBackground.getInstance(Color.red).equals(ColorBackground.getInstance()));
    }

    @Test
    public void patternSetBitsTakeForegroundOthersBackground() {
        PatternBackground pb = new PatternBackground();
        pb.setPatternIndex(3); // horizontal lines on rows 0 and 4
        pb.setForeground(Color.blue);
        pb.setBackground(Color.yellow);
        BufferedImage img = paint(pb, new Rectangle(0, 0, 16, 16));
        assertEquals(Color.blue.getRGB(), img.getRGB(5, 4));
        assertEquals(Color.blue.getRGB(), img.getRGB(9, 8));
        assertEquals(Color.yellow.getRGB(), img.getRGB(5, 5));
    }

    @Test
    public void textureSurvivesSerializationAndTiles() throws Exception {
        BufferedImage tile = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
        tile.setRGB(0, 0, Color.green.getRGB());
        TextureBackground tb = new TextureBackground();
        tb.setTexturePaint(new TexturePaint(tile, new Rectangle(0, 0, 2, 2)));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(tb);
        out.close();
        TextureBackground back = (TextureBackground) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();

        assertNotNull(back.getTexturePaint());
        BufferedImage img = paint(back, new Rectangle(0, 0, 16, 16));
        assertEquals(Color.green.getRGB(), img.getRGB(6, 6));
        assertEquals(0, img.getRGB(7, 6));
    }
}
