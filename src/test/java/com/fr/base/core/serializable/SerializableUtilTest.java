package com.fr.base.core.serializable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SerializableUtilTest {

    /** Images and shapes go through a file wrapped, and come back with the same pixels and outline. */
    @Test
    public void wrappedImageAndShapeSurviveAFile() throws Exception {
        BufferedImage img = new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB);
        img.setRGB(0, 0, 0x80FF0000);
        img.setRGB(2, 1, 0xFF00FF00);
        List list = new ArrayList();
        list.add(new ImageSerializable(img));
        list.add(new ShapeSerializable(new Ellipse2D.Double(0, 0, 20, 10)));

        File f = File.createTempFile("ser", ".tmp");
        f.deleteOnExit();
        SerializableUtil.writeSerializable(f, (ArrayList) list);
        List back = (List) SerializableUtil.readSerializable(f);

        BufferedImage img2 = (BufferedImage) ((ImageSerializable) back.get(0)).getImage();
        assertEquals(3, img2.getWidth());
        assertEquals(2, img2.getHeight());
        assertEquals(0x80FF0000, img2.getRGB(0, 0));
        assertEquals(0xFF00FF00, img2.getRGB(2, 1));
        assertEquals(0, img2.getRGB(1, 1));

        Shape s = ((ShapeSerializable) back.get(1)).getShape();
        assertEquals(new Rectangle2D.Double(0, 0, 20, 10), s.getBounds2D());
        assertTrue(s.contains(10, 5));
        assertFalse(s.contains(1, 1));

        // a second write replaces the file content
        SerializableUtil.writeSerializable(f, "again");
        assertEquals("again", SerializableUtil.readSerializable(f));
    }
}
