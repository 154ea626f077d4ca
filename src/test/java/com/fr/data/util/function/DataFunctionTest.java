package com.fr.data.util.function;

import static org.junit.Assert.assertEquals;

import com.fr.data.core.DataUtils;

import org.junit.Test;

public class DataFunctionTest {

    private static Object run(int code, Object[] data) {
        DataFunction f = AbstractDataFunction.createDataFunction(code);
        f.reset();
        for (int i = 0; i < data.length; i++) {
            f.addData(data[i]);
        }
        return f.getResult();
    }

    @Test
    public void summaryCodesSumUpTheValues() {
        Object[] data = {new Integer(4), "2.5", null, new Integer(1)};
        assertEquals(new Double(7.5), run(1, data));
        assertEquals(new Integer(4), run(3, data));
        assertEquals(new Integer(1), run(4, data));
        assertEquals(new Integer(3), run(5, data));
        assertEquals(new Integer(1), run(0, data));
        assertEquals("SUM", DataUtils.getFunctionDisplayName(AbstractDataFunction.createDataFunction(1)));
        assertEquals("AVERAGE", DataUtils.getFunctionDisplayName(new AverageFunction()));
    }
}
