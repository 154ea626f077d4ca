package com.fr.report.cellElement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class TextFormatTest {

    @Test
    public void valuesStayTextAndTheInstanceIsUnique() throws Exception {
        assertEquals("0012", TextFormat.getInstance().format("0012"));
        assertEquals("3.50", TextFormat.getInstance().parseObject("3.50"));
        // the web writer tells the text format apart with ==
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(TextFormat.getInstance());
        assertSame(TextFormat.getInstance(), new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject());
    }
}
