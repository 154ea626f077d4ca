package com.fr.report.script;

import java.util.Iterator;
import java.util.Map;

/**
 * Resolves the parameters of a report run, written $name in a formula, from the map of
 * parameter values (keys without the "$"). A key of another case is found when no key matches
 * exactly.
 */
public class ParameterMapNameSpace implements NameSpace {
    private Map parameterMap;

    public ParameterMapNameSpace(Map parameterMap) {
        this.parameterMap = parameterMap;
    }

    public Object getVariable(Object name, Calculator calculator) {
        if (parameterMap == null || !(name instanceof String) || !((String) name).startsWith("$")) {
            return null;
        }
        String key = ((String) name).substring(1);
        if (parameterMap.containsKey(key)) {
            return parameterMap.get(key);
        }
        for (Iterator it = parameterMap.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            if (entry.getKey() instanceof String && key.equalsIgnoreCase((String) entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    public Function getMethod(Object name, Calculator calculator) {
        return null;
    }
}
