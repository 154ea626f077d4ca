package com.fr.report.script;

/**
 * A function declared in functions.xml: its formula name and the class that runs it.
 */
public class FunctionDef {
    private String name;
    private String className;

    public FunctionDef(String name, String className) {
        this.name = name;
        this.className = className;
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }
}
