package com.fr.report.script;

/**
 * A scope the Calculator asks for names and functions; null means "not mine", and the
 * Calculator then asks the next name space.
 */
public interface NameSpace {
    /**
     * @param name a name (String), a ColumnRow, a ColumnRowRange or another node that the formula
     *             refers to
     */
    public Object getVariable(Object name, Calculator calculator);

    public Function getMethod(Object name, Calculator calculator);
}
