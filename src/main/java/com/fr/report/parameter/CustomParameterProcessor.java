/*
 * Overrides chosen parameter values through unit processors keyed by parameter name. process runs
 * the inherited processing first, then stores each non-null unit processor's result under its
 * parameter name. getParameters gathers the parameters that AbstractUnitProcessor entries declare.
 * readXML and writeXML save the map as a UnitProcessorMap element holding one
 * ParameterUnitProcessor per name, each with a nested UP element.
 */
package com.fr.report.parameter;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.base.core.BaseXMLUtils;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.UnitProcessor.AbstractUnitProcessor;
import com.fr.report.parameter.UnitProcessor.UnitProcessor;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * CustomParameterProcessor is a multiple types of parameters for custom pre-treatment.
 * 
 *
 */
public class CustomParameterProcessor extends AbstractParameterProcessor implements XMLable {
    /**
     * Keys are parameter name strings; values are UnitProcessor objects or null, since readXML
     * stores null when an entry has no UP child. setUnitProcessorMap assigns the caller's map
     * itself, so later changes to it show here.
     */
    private Map unitProcessorMap;

    /**
     * Construct.
     */
    public CustomParameterProcessor() {
        this.unitProcessorMap = new HashMap();
    }

    public Map process(Map parameterMap) {
        // The inherited result comes first, so a unit processor's output replaces any value it
        // already holds for the same name.
        Map processedMap = super.process(parameterMap);
        Iterator unitProcessorIt = unitProcessorMap.entrySet().iterator();
        while (unitProcessorIt.hasNext()) {
            Map.Entry entry = (Map.Entry) unitProcessorIt.next();
            String parameterName = (String) entry.getKey();
            UnitProcessor unitProcessor = (UnitProcessor) unitProcessorMap.get(parameterName);
            if (unitProcessor != null) {
                // Each unit processor receives the original input map, not processedMap, so it
                // sees raw input and none of the other units' results.
                processedMap.put(parameterName, unitProcessor.process(parameterMap));
            }
        }
        return processedMap;
    }

    /**
     * Get parameter and parameters corresponding preprocessing units map.
     * 
     * @return Parameters and parameters of some units. map categories
     */
    public Map getUnitProcessorMap() {
        return unitProcessorMap;
    }

    /**
     * Set the collection of parameters and parameter processing units corresponding.
     * 
     * @param unitProcessorMap parameter and the parameter name corresponding to the processed units map category.
     */
    public void setUnitProcessorMap(Map unitProcessorMap) {
        this.unitProcessorMap = unitProcessorMap;
    }

    /**
     * Returns as an array of all parameters. In general, there only has an expression of units handles.
     */
    public Parameter[] getParameters() {
        // Entries whose value is not an AbstractUnitProcessor, nulls included, add nothing.
        // Repeated parameters are all kept, in the map's iteration order.
        List parameterList = new ArrayList();
        Iterator unitProcessorIt = unitProcessorMap.entrySet().iterator();
        while (unitProcessorIt.hasNext()) {
            Map.Entry entry = (Map.Entry) unitProcessorIt.next();
            Object unitProcessor = entry.getValue();
            if (unitProcessor instanceof AbstractUnitProcessor) {
                Parameter[] parameters = ((AbstractUnitProcessor) unitProcessor).getParameters();
                for (int i = 0; i < parameters.length; i++) {
                    parameterList.add(parameters[i]);
                }
            }
        }
        // An empty map, or one with no AbstractUnitProcessor values, yields a zero-length array.
        return (Parameter[]) parameterList.toArray(new Parameter[parameterList.size()]);
    }

    /**
     * Read the contents from the template file XML file.
     * @param element XML node.
     */
    public void readXML(Element element) {
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (!(node instanceof Element)) {
                continue;
            }
            Element tableData = (Element) node;
            String tag = tableData.getTagName();

            String value;
            // Only UnitProcessorMap children are read. Entries are added to the current map
            // without clearing it, so reading into a filled map merges the two.
            if (tag.equals("UnitProcessorMap")) {
                NodeList mapList = tableData.getChildNodes();
                for (int j = 0; j < mapList.getLength(); j++) {
                    node = mapList.item(j);
                    if (!(node instanceof Element)) {
                        continue;
                    }
                    Element childNode = (Element) node;
                    if (childNode.getTagName().equals("ParameterUnitProcessor")) {
                        String parameterName = null;
                        UnitProcessor up = null;
                        // Without a parameter attribute the name stays null and the entry is
                        // dropped at the put below.
                        if ((value = BaseUtils.getAttrValue(childNode, "parameter")) != null) {
                            parameterName = value;
                        }
                        NodeList upList = childNode.getChildNodes();
                        for (int k = 0; k < upList.getLength(); k++) {
                            node = upList.item(k);
                            if (!(node instanceof Element)) {
                                continue;
                            }
                            childNode = (Element) node;
                            // If there are several UP children, the last one read wins.
                            if ("UP".equals(childNode.getNodeName())) {
                                up = ReportXMLUtils.readUnitProcessor(childNode);
                            }
                        }
                        if (parameterName != null) {
                            // A repeated parameter name replaces the processor stored earlier for
                            // that name.
                            unitProcessorMap.put(parameterName, up);
                        }
                    }
                }
            }
        }
    }

    /**
     * XML file to write the contents of the template.
     * @param pw XML file.
     */
    public void writeXML(PrintWriter pw) {
        // An empty map writes no element at all.
        if (unitProcessorMap != null && unitProcessorMap.size() > 0) {
            pw.println("<UnitProcessorMap>");
            Iterator unitProcessorIt = unitProcessorMap.entrySet().iterator();
            while (unitProcessorIt.hasNext()) {
                Map.Entry entry = (Map.Entry) unitProcessorIt.next();
                String parameterName = (String) entry.getKey();
                UnitProcessor unitProcessor = (UnitProcessor) unitProcessorMap.get(parameterName);
                // Null processors are not written, so names that readXML mapped to null are lost
                // on the next save.
                if (unitProcessor != null) {
                    // Concatenating with "" means a null key would be written as the text "null".
                    pw.println("<ParameterUnitProcessor parameter=\"" + BaseXMLUtils.xmlAttrEncode("" + parameterName) + "\">");
                    ReportXMLUtils.writeUnitProcessor(pw, unitProcessor);
                    pw.println("</ParameterUnitProcessor>");
                }
            }
            pw.println("</UnitProcessorMap>");
        }
    }
}
