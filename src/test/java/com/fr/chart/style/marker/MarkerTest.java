package com.fr.chart.style.marker;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class MarkerTest {

    @Test
    public void dowJonesMarkerTicksOnlyToTheRightOfThePoint() {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setPaint(Color.red);
        new DowJonesMarker().paint(g, 4, 8, 6);
        g.dispose();
        assertEquals(Color.red.getRGB(), img.getRGB(8, 8));
        assertEquals(0, img.getRGB(2, 8));
        assertEquals(0, img.getRGB(12, 8));
    }
}
