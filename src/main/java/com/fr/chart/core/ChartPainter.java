/*
 * A chart that gets its data in one of two ways: it uses data already set on the chart, or it
 * builds data from a filter definition. When there is no data, getChartData falls back to
 * design-time sample data. Model 0 marks designer mode, which always uses the sample data. XML
 * reading and writing extend the chart with a ChartDataDefinition or ReportDataDefinition child.
 * The model value is not written, so a painter read back from XML keeps model 0.
 */
package com.fr.chart.core;

import com.fr.chart.Chart;
import com.fr.data.ChartData;
import com.fr.data.core.DesignModelChartData;
import com.fr.data.core.define.ChartDataDefinition;
import com.fr.data.core.define.FilterDefinition;
import com.fr.data.core.define.ReportDataDefinition;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ChartPainter extends Chart {
    public static final String XML_TAG = "ChartPainter";

    /**
     * Can be null. In that case getChartData falls back to the design sample data, and writeXML
     * writes no definition.
     */
    private FilterDefinition definition;

    private int model = 0;


    public ChartPainter() {

    }

    public ChartPainter(FilterDefinition definition) {
        setDefinition(definition);
    }

    /**
     * Order of choice: data set on the superclass, then sample data when model is 0, then
     * definition.createChartData(). For example, with no data set, model 1 and a null definition,
     * the sample data is returned. With model 1 and a definition, a fresh result from
     * createChartData is returned on each call.
     */
    public ChartData getChartData() {
        if (super.getChartData() != null) {
            return super.getChartData();
        }
        if (getModel() == 0) {
            return DesignModelChartData.getDesignChartData();
        } else {
            if (definition != null) {
                return definition.createChartData();
            } else {
                return DesignModelChartData.getDesignChartData();
            }
        }
    }

    public void setDefinition(FilterDefinition definition) {
        this.definition = definition;
    }

    public FilterDefinition getDefinition() {
        return this.definition;
    }

    // 作设计器标识
    public void setModel(int model) {
        this.model = model;
    }

    // 作设计器标识，为0则表明设计器
    public int getModel() {
        return this.model;
    }

    /**
     * Read the contents.
     *
     * @param element, the XML element storing the content.
     */
    public void readXML(Element element) {
        // The base chart is read first, then the data definition children. If both definition tags
        // are present, the last one in document order replaces the earlier one.
        super.readXML(element);

        NodeList children = element.getChildNodes();

        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element) {
                Element childElement = (Element) child;
                String tagName = childElement.getNodeName();
                if (tagName.equals("ChartDataDefinition")) {
                    ChartDataDefinition temp = new ChartDataDefinition();
                    temp.readXML(childElement);
                    setDefinition(temp);
                } else if (tagName.equals("ReportDataDefinition")) {
                    ReportDataDefinition temp = new ReportDataDefinition();
                    temp.readXML(childElement);
                    setDefinition(temp);
                }
            }
        }
    }


    /**
     * Write the content.
     *
     * @param writer the PrintWriter to write content
     */
    public void writeXML(PrintWriter writer) {
        super.writeXML(writer);
        if (definition != null) {
            definition.writeXML(writer);
        }
    }

    /**
     * Clone
     *
     * @return Cloned Object.
     */
    public Object clone() throws CloneNotSupportedException {
        // The definition is cloned, so the copy and the original don't share one definition
        // object.
        ChartPainter ci = (ChartPainter) super.clone();
        ci.setModel(this.getModel());
        if (getDefinition() != null) {
            ci.setDefinition((FilterDefinition) getDefinition().clone());
        }
        return ci;

    }
}
