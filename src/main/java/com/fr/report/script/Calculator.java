package com.fr.report.script;

import antlr.ANTLRException;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.report.Report;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.ScriptUtils;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.core.parser.Expression;
import com.fr.report.script.core.parser.FRLexer;
import com.fr.report.script.core.parser.FRParser;
import com.fr.report.script.core.parser.UtilEvalError;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Evaluates formulas against the current report and cell.
 * <p>
 * A name is looked up first among the variables set on the calculator (set), then in the name
 * spaces from the last pushed to the first, and last in the default name space, which reads
 * cells of the current report and knows null, nofilter, true and false. Functions are found
 * the same way through the name spaces, then the default one (functions.xml and
 * com.fr.report.script.function). Attributes let the code that runs a report keep its own
 * objects on the calculator.
 */
public class Calculator {
    private Report currentReport;
    private ColumnRow currentColumnRow;
    private Map variables = new HashMap();
    private List nameSpaceList = new ArrayList();
    private NameSpace defaultNameSpace = new AbstractNameSpace() {
    };
    private Map attributes = new HashMap();

    public Calculator() {
        // the cells whose formulas are running, for the death cycle check of ScriptUtils
        setAttribute(ScriptUtils.REC_CE_LIST, new LinkedList());
    }

    public Calculator(Report report) {
        this();
        this.currentReport = report;
    }

    public Report getCurrentReport() {
        return currentReport;
    }

    public void setCurrentReport(Report report) {
        this.currentReport = report;
    }

    public ColumnRow getCurrentColumnRow() {
        return currentColumnRow;
    }

    public void setCurrentColumnRow(ColumnRow columnRow) {
        this.currentColumnRow = columnRow;
    }

    public Object getAttribute(Object key) {
        return attributes.get(key);
    }

    public void setAttribute(Object key, Object value) {
        attributes.put(key, value);
    }

    /**
     * Sets a variable, e.g. set("$$$", value) or set("$name", value); it hides the name in every
     * name space.
     */
    public void set(String name, Object value) {
        variables.put(name, new Variable(value));
    }

    public void pushNameSpace(NameSpace nameSpace) {
        nameSpaceList.add(nameSpace);
    }

    public void removeNameSpace(NameSpace nameSpace) {
        nameSpaceList.remove(nameSpace);
    }

    /**
     * The value of a name, cell, range or other node; a Parameter is looked up as $name and a
     * Formula is evaluated. Null when nothing knows the name.
     */
    public Object resolveVariable(Object name) {
        if (name instanceof Parameter) {
            name = "$" + ((Parameter) name).getName();
        } else if (name instanceof Formula) {
            return ScriptUtils.executeFormula(this, (Formula) name);
        }

        Variable variable = (Variable) variables.get(name);
        if (variable != null) {
            return variable.getValue();
        }
        for (int i = nameSpaceList.size() - 1; i >= 0; i--) {
            Object value = ((NameSpace) nameSpaceList.get(i)).getVariable(name, this);
            if (value != null) {
                return value;
            }
        }
        return defaultNameSpace.getVariable(name, this);
    }

    /**
     * The function of that name, bound to this calculator; null when there is none.
     */
    public Function resolveMethod(Object name) {
        Function function = null;
        for (int i = nameSpaceList.size() - 1; i >= 0 && function == null; i--) {
            function = ((NameSpace) nameSpaceList.get(i)).getMethod(name, this);
        }
        if (function == null) {
            function = defaultNameSpace.getMethod(name, this);
        }
        if (function != null) {
            function.setCalculator(this);
        }
        return function;
    }

    /**
     * Parses a formula (a leading "=" is allowed) and evaluates it; a formula that does not parse
     * is an UtilEvalError.
     */
    public Object eval(String statement) throws UtilEvalError {
        Expression expression;
        try {
            expression = parse(statement);
        } catch (ANTLRException e) {
            throw new UtilEvalError(e.getMessage());
        }
        return expression.eval(this);
    }

    /**
     * The cells a formula refers to, a range giving each of its cells.
     */
    public ColumnRow[] relatedColumnRowArray(String statement) throws ANTLRException {
        List list = parse(statement).relatedColumnRowList();
        return (ColumnRow[]) list.toArray(new ColumnRow[list.size()]);
    }

    /**
     * Rewrites a formula for the cell at columnRow after expansion: each range becomes what
     * ExTool (attribute ExTool.TAG) makes of it. A formula that does not parse comes back as is.
     */
    public String exStatement(ColumnRow columnRow, String statement) {
        setCurrentColumnRow(columnRow);
        try {
            return parse(statement).exString(this);
        } catch (ANTLRException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            return statement;
        }
    }

    private static Expression parse(String statement) throws ANTLRException {
        statement = statement.trim();
        if (statement.startsWith("=")) {
            statement = statement.substring(1);
        }
        return new FRParser(new FRLexer(new StringReader(statement))).parse();
    }
}
