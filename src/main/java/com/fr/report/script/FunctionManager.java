package com.fr.report.script;

import com.fr.base.BaseUtils;
import com.fr.base.XMLFileManager;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The functions of resources/functions.xml, which add to or replace the built-in functions of
 * com.fr.report.script.function:
 * <pre>
 * &lt;FunctionManager&gt;
 * &lt;Function name="MYFUNC" class="com.company.MYFUNC"/&gt;
 * &lt;/FunctionManager&gt;
 * </pre>
 */
public class FunctionManager extends XMLFileManager {
    private List functionDefList = new ArrayList();

    public FunctionManager() {
    }

    public int getFunctionDefCount() {
        return functionDefList.size();
    }

    public FunctionDef getFunctionDef(int index) {
        return (FunctionDef) functionDefList.get(index);
    }

    /**
     * Replaces the functions read before; a Function element without name or class is skipped.
     */
    public void readXML(Element parent) {
        functionDefList.clear();

        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element && "Function".equals(((Element) child).getTagName())) {
                String name = BaseUtils.getAttrValue((Element) child, "name");
                String className = BaseUtils.getAttrValue((Element) child, "class");
                if (name != null && className != null) {
                    functionDefList.add(new FunctionDef(name, className));
                }
            }
        }
    }

    public void writeXML(PrintWriter writer) {
        writer.println("<FunctionManager>");
        for (int i = 0; i < getFunctionDefCount(); i++) {
            FunctionDef def = getFunctionDef(i);
            writer.println("<Function name=\"" + def.getName() + "\" class=\"" + def.getClassName() + "\"/>");
        }
        writer.println("</FunctionManager>");
    }
}
