package com.fr.report.parameter;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the parameter processors: processing returns a copy of the parameters as given,
 * which subclasses may change without touching the caller's map.
 */
public abstract class AbstractParameterProcessor implements ParameterProcessor {

    public Map process(Map parameterMap) {
        return new HashMap(parameterMap);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
