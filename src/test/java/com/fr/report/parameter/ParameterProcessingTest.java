package com.fr.report.parameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ParameterProcessingTest {

    @Test
    public void defaultProcessingCopiesTheParameters() {
        Map given = new HashMap();
        given.put("a", "1");
        Map processed = ParameterProcessor.defaultInstance.process(given);
        assertEquals(given, processed);
        processed.put("b", "2");
        assertNull(given.get("b"));
    }

    @Test
    public void referenceResolvesToTheNamedParameter() {
        Parameter area = new Parameter("area", "north");
        Parameter[] parameters = new Parameter[]{new Parameter("year"), area};
        assertSame(area, area.toParameterRef().toParameter(parameters));
        Parameter missing = new ParameterRef("month").toParameter(parameters);
        assertEquals("month", missing.getName());
        assertNotSame(parameters[0], missing);
    }
}
