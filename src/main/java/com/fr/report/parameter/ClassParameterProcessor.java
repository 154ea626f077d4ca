package com.fr.report.parameter;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.core.FRCoreContext;

import java.io.PrintWriter;
import java.util.Map;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parameter processor that delegates to a ParameterProcessor class loaded by name.
 */
public class ClassParameterProcessor extends AbstractParameterProcessor implements XMLable {
    
    private String className;
    private ParameterProcessor _pp = null;
    
    public ClassParameterProcessor() {
    }

    public ClassParameterProcessor(String className) {
        this.setClassName(className);
    }

    /**
     * ClassPath returns to which to use for parameter preprocessing class.
     * @return ClassPath.
     */
    public String getClassName() {
        return className;
    }

    /**
     * Set the class used for preprocessing parameters.
     * @param className ClassPath.
     */
    public void setClassName(String className) {
        this.className = className;
    }
    
    /**
     * Create an instance of ParameterProcessor.
     */
    private ParameterProcessor createParameterProcessor(){
    	// The processor is created once and cached. If loading fails, the default instance is
    	// cached instead, so a bad class name is logged only once per object.
    	if (_pp == null) {
    		try {
    			// Any failure here falls back to ParameterProcessor.defaultInstance: an unknown
    			// class, a missing no-arg constructor, or a class that is not a
    			// ParameterProcessor.
    			_pp = (ParameterProcessor)FRCoreContext.classForName(this.getClassName()).newInstance();
    		} catch (Exception e) {
    			FRContext.getLogger().log(Level.WARNING,"ClassName: " + this.getClassName());
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
    			_pp = ParameterProcessor.defaultInstance;
    		}                     	
    	}
    	return _pp;    	
    }    
    
    /**
     * Process parameter values.
     * @param parameterMap parameter.
     * @return Results of the conversion.
     */
    public Map process(Map parameterMap) {
        return createParameterProcessor().process(parameterMap);
    }

    /**
     * Read the contents from the template file XML file.
     * @param element XML node.
     */
    public void readXML(Element element) {
        NodeList nodeList = element.getChildNodes();
        // If several ClassPPAttr children have a className, the last one wins. Without any, the
        // current class name is kept.
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (!(node instanceof Element)) {
                continue;
            }
            Element ppAttrElement = (Element) node;
            String tag = ppAttrElement.getTagName();

            String className;
            if (tag.equals("ClassPPAttr")
                    && (className = BaseUtils.getAttrValue(ppAttrElement, "className")) != null) {
                this.setClassName(className);
            }
        }
    }

    /**
     * XML file to write the contents of the template.
     * @param pw XML file.
     */
    public void writeXML(PrintWriter pw) {
        pw.println("<ClassPPAttr className=\"" + this.getClassName() + "\" />");
    }

    /**
     * Clone
     * @return the clone.
     * @throws CloneNotSupportedException if cloning is not supported.
     */
    public Object clone() throws CloneNotSupportedException {
    	// The clone takes only the class name and starts with an empty cache, so it loads its own
    	// processor instance on first use.
    	return new ClassParameterProcessor(this.className);
    }
}
