package com.fr.report.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class PrimitiveTest {

    /**
     * The code compares primitives with ==, so a serialized report must get the same instances
     * back; NULL prints as an empty cell.
     */
    @Test
    public void primitivesStaySingleAndNullPrintsEmpty() throws Exception {
        Primitive[] all = {Primitive.NULL, Primitive.ERROR_NAME, Primitive.ERROR_VALUE,
                Primitive.NOFILTER, Primitive.POSITIVE_INFINITY, Primitive.NEGATIVE_INFINITY};
        for (int i = 0; i < all.length; i++) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(all[i]);
            out.close();
            Object back = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
            assertSame(all[i], back);
        }
        assertEquals("", Primitive.NULL.toString());
        assertEquals("#NAME?", Primitive.ERROR_NAME.toString());
    }
}
