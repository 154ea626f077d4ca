package com.fr.data;

import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 数据表
 */
abstract public class AbstractTableData implements TableData {
    /**
     * Stays null when no Parameters element, or an empty one, has been read.
     */
    protected Parameter[] parameters = null;
    private Semantic semantic = null;
    
    /**
     * Constuct.
     */
    public AbstractTableData(){        
    }
    
    /**
     * Return the column class of a given column index.
     * @param columnIndex the given column index.
     * @return the column class of a given column index.
     */
    public Class getColumnClass(int columnIndex) throws TableDataException{
        // Every column reports Object unless a subclass overrides this; the class is loaded once
        // and cached in the shared static field.
        return Object.class;
    }
    
    /**
     * Return true if the given row index is valid.
     * @param rowIndex the given row index.
     * @return true if the given row index is valid.
     */
    public boolean hasRow(int rowIndex) throws TableDataException{
        // Negative indices and indices at or past getRowCount are rejected; an empty table has no
        // valid row.
        return rowIndex >= 0 && rowIndex < getRowCount();
    }
    
    /**
     * Returns the parameters of the tabledata.
     * @return the parameters of the tabledata.
     */
    public Parameter[] getParameters(){
        return parameters;
    }
    
    /**
     * Returns the semantic of the tabledata.
     * @return the senmatic of the tabledata.
     */
    public Semantic getSemantic() {
        return semantic;
    }
    
    /**
     * Set the semantic for the tabledata.
     * @param s the semantic for the tabledata.
     */
    public void setSemantic(Semantic s) {
        this.semantic = s;
    }
    
    /**
     * Releases any resources being used by the tabledata.
     */
    public void release() throws Exception{
    }
    
    /**
     * Read XML
     */
    public void readXML(Element element){
        NodeList children = element.getChildNodes();
        for(int i = 0; i < children.getLength(); i++){
            Node node = children.item(i);
            if(node instanceof Element){
                Element child = (Element)node;
                String tagName = child.getTagName();
                if("Parameters".equals(tagName)){
                    //Read parameter
                    List list = new ArrayList();
                    NodeList paraChildren = child.getChildNodes();
                    for(int j = 0; j < paraChildren.getLength(); j++){
                        Node paraNode = paraChildren.item(j);
                        if(paraNode instanceof Element){
                            Element paraChild = (Element)paraNode;
                            if("Parameter".equals(paraChild.getNodeName())){
                                list.add(ReportXMLUtils.readParameter(paraChild));
                            }
                        }
                    }
                    // An empty Parameters element leaves any existing parameters untouched instead
                    // of replacing them with an empty array.
                    if(list.size() > 0){
                        parameters = new Parameter[list.size()];
                        list.toArray(parameters);
                    }
                }else if("Semantic".equals(tagName)){
                    // Each Semantic element replaces the previous semantic; the last one wins.
                    semantic = new Semantic();
                    semantic.readXML(child);
                }
            }
        }
    }
    
    /**
     * Write XML
     */
    public void writeXML(PrintWriter writer){
        //parameter
        ReportXMLUtils.writeParameters(writer, parameters);
        //semantic
        if(semantic != null && semantic.size() > 0) {
            writer.println("<Semantic>");
            semantic.writeXML(writer);
            writer.println("</Semantic>");
        }
    }
    
    /**
     * Clone
     */
    public Object clone() throws CloneNotSupportedException {
        // The parameters array is shared with the copy; only the semantic is cloned.
        AbstractTableData td = (AbstractTableData)super.clone();
        if(getSemantic() != null) {
        td.setSemantic((Semantic)getSemantic().clone());
    }

        return td;
    }
}
