package com.fr.report.core;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class CoreHelpersTest {

    @Test
    public void unionCoversBothRectsFromTheInvertedStart() {
        Rect all = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
        all.union(new Rect(2, 3, 3, 3));
        all.union(new Rect(1, 5, 1, 6));
        assertEquals(1, all.left);
        assertEquals(3, all.top);
        assertEquals(3, all.right);
        assertEquals(6, all.bottom);
    }

    @Test
    public void toolbarIconKeepsItsImageWhenSerialized() throws Exception {
        ToolbarIconNameImage icon = new ToolbarIconNameImage("first", new BufferedImage(16, 12, BufferedImage.TYPE_INT_ARGB));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(icon);
        ToolbarIconNameImage read = (ToolbarIconNameImage) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("first", read.getIconName());
        assertEquals(16, read.getImage().getWidth(null));
        assertEquals(12, read.getImage().getHeight(null));
    }
}
