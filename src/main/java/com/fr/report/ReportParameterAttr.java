/*
 * Holds a report's parameter list and the settings of its parameter window, and moves them to and
 * from XML. readXML walks the direct child elements of the element it is given and acts on each by
 * tag name, so a setting whose element or attribute is missing keeps its current value. writeXML
 * always writes Parameters, Attributes and PWTitle, and writes the form sheet and the processor
 * only when they are set. clone builds a new parameter list of cloned parameters and clones the
 * form sheet and the processor, so the copy does not hold this object's list, sheet or processor.
 */
package com.fr.report;

import com.fr.base.BaseUtils;
import com.fr.base.Inter;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.util.ListSet;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;
import com.fr.report.parameter.ParameterProcessor;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Arrays;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parameters和其中的Parameter的修饰属性.比如在报表执行前需要输入的参数表单
 */
public class ReportParameterAttr implements Serializable, Cloneable {
    /** 下拉方式 */
    public static final int POPUP = 0;
    /** 嵌入方式 */
    public static final int EMBED = 1;

	/** 参数列表 */
	private ListSet parameterListSet = new ListSet();

	/** 是否延时播放 */
    private boolean delayPlaying = true;

    /** 是否显示窗口 */
    private boolean showWindow = true;

    /** 窗口位置 */
    private int windowPosition = POPUP;

    /** 是否使用用户自定义窗口 */
    private boolean userDefineWindow = false;

    /** 参数窗口 */
    private WorkSheet parameterForm = null;

    /**
     * 参数窗口处理器
     */
    private ParameterProcessor parameterProcessor = null;

	/** 用户自定义的参数窗口标题 */
    private String parameterWindowTitle = Inter.getLocText("Parameter");

    /**
     * 取得参数个数。
     * @return 参数个数
     */
    public int getParameterCount() {
    	return parameterListSet.size();
    }

    /**
     * 取得参数。
     * @return 参数。
     */
    public Parameter getParameter(int index) {
    	// The cast holds because addParameter and readXML only ever put Parameter objects into the
    	// list.
    	return (Parameter)parameterListSet.get(index);
    }
    
    /**
     * 取得参数。
     * @return 参数。
     */    
    public Parameter getParameter(String parameterName) {
        // Checks each parameter in list order and returns the first whose name equals the argument
        // exactly, case-sensitive, or null when none matches; every stored parameter must have a
        // non-null name, or the equals call throws.
        for (int i = 0; i < parameterListSet.size(); i++) {
            Parameter current = (Parameter)parameterListSet.get(i);
            if (current.getName().equals(parameterName)) {
                return current;
            }
        }
        return null;
    }

    /**
     * 增加参数。
     * @param parameter 参数。
     */
    public void addParameter(Parameter parameter) {
        parameterListSet.add(parameter);
    }

	/**
	 * 清空参数
	 */
	public void clearParameters() {
		parameterListSet.clear();
    }

    /**
     * 取得用户自定义的参数窗口标题。
     * @return 用户自定义的参数窗口标题
     */
    public String getParameterWindowTitle() {
        return this.parameterWindowTitle;
    }

    /**
     * 设置参数窗口标题。
     * @param title 用户自定义的参数窗口标题。
     */
    public void setParameterWindowTitle(String title) {
        this.parameterWindowTitle = title;
    }

    public boolean isShowWindow() {
        return showWindow;
    }

    public void setShowWindow(boolean showWindow) {
        this.showWindow = showWindow;
    }

    public boolean isDelayPlaying() {
        return delayPlaying;
    }

    public void setDelayPlaying(boolean delayPlaying) {
        this.delayPlaying = delayPlaying;
    }

    /**
     * 获得窗口位置, 0:下拉 1:嵌入
     * @return int
     */
    public int getWindowPosition() {
        return windowPosition;
    }

    /**
     * 设置窗口位置, 0:下拉 1:嵌入
     * @param windowPosition int
     */
    public void setWindowPosition(int windowPosition) {
        this.windowPosition = windowPosition;
    }

    /**
     * 判断是否使用用户自定义窗口.true:使用用户自定义窗口 false:不使用用户自定义窗口
     * @return boolean
     */
    public boolean isUserDefineWindow() {
        return userDefineWindow;
    }

    /**
     * 设置是否使用用户自定义窗口.true:使用用户自定义窗口 false:不使用用户自定义窗口
     * @param userDefineWindow boolean
     */
    public void setUserDefineWindow(boolean userDefineWindow) {
        this.userDefineWindow = userDefineWindow;
    }

    /**
     * 获得用户自定义参数窗口
     * @return WorkSheet
     */
    public WorkSheet getParameterForm() {
        return parameterForm;
    }

    /**
     * 设置用户自定义参数窗口
     * @param parameterForm WorkSheet
     */
    public void setParameterForm(WorkSheet parameterForm) {
        this.parameterForm = parameterForm;
    }

    public ParameterProcessor getParameterProcessor() {
        return parameterProcessor;
    }

    public void setParameterProcessor(ParameterProcessor parameterProcessor) {
        this.parameterProcessor = parameterProcessor;
    }

    /**
     * 读取xml
     * @param parent Element
     */
    public void readXML(Element parent) {
    	// Holds the new sheet so the same instance can be stored on this object and then filled by
    	// its own readXML.
    	WorkSheet pform = null;
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element) {
                Element ele = (Element) child;
                String tag = ele.getNodeName();
                if ("Parameters".equals(tag)) {
                    Parameter[] paras = ReportXMLUtils.readParameters(ele);
                    if (paras != null) {
                    	// The old parameters are dropped only when readParameters returns a
                    	// non-null array, so a null result leaves the current list as it was.
                    	this.clearParameters();
                        parameterListSet.addAll(Arrays.asList(paras));
                    }
                } else if ("Attributes".equals(tag)) {
                    String temp = null;
                    if ((temp = BaseUtils.getAttrValue(ele, "showWindow")) != null) {
                        // Boolean.valueOf gives true only for the text "true" in any letter case;
                        // any other value, such as "yes", sets false.
                        this.setShowWindow(Boolean.valueOf(temp));
                    }
                    if ((temp = BaseUtils.getAttrValue(ele, "delayPlaying")) != null) {
                        this.setDelayPlaying(Boolean.valueOf(temp));
                    }
                    if ((temp = BaseUtils.getAttrValue(ele, "windowPosition")) != null) {
                        // The value is not range-checked against POPUP and EMBED, and text that is
                        // not an integer throws NumberFormatException, which ends the read early.
                        this.setWindowPosition(Integer.parseInt(temp));
                    }
                    if ((temp = BaseUtils.getAttrValue(ele, "userDefineWindow")) != null) {
                        this.setUserDefineWindow(Boolean.valueOf(temp));
                    }
                } else if ("WorkSheet".equals(tag)) {
                    this.setParameterForm(pform = new WorkSheet());
                    pform.readXML(ele);
                } else if ("PP".equals(tag)) {
                	this.setParameterProcessor(ReportXMLUtils.readParameterProcessor(ele));
                } else if ("PWTitle".equals(tag)) {
                    // A PWTitle element replaces the localized default title set when the field is
                    // initialized.
                    this.setParameterWindowTitle(BaseUtils.getElementValue(ele));
                } 
            }
        }
    }

    /**
     * 写xml
     * @param writer PrintWriter
     */
    public void writeXML(PrintWriter writer) {
		// An empty list still writes an empty Parameters element, which readXML passes to
		// readParameters.
		if (parameterListSet != null) {
			writer.println("<Parameters>");
			for (int i = 0; i < parameterListSet.size(); i++) {
                ReportXMLUtils.writeParameter(writer, this.getParameter(i));
            }
			writer.println("</Parameters>");
        }

        // All four attributes are written on every call, matching the attribute names that the
        // Attributes branch of readXML looks for.
        writer.println("<Attributes showWindow=\"" + this.isShowWindow() + "\"" +
                       " delayPlaying=\"" + this.isDelayPlaying() + "\"" +
                       " windowPosition=\"" + this.getWindowPosition() + "\"" +
                       " userDefineWindow=\"" + this.isUserDefineWindow() + "\" />");
        writer.print("<PWTitle>");
        // The title goes inside a CDATA section so characters such as < and & need no escaping; a
        // null title is printed as the text null.
        writer.print("<![CDATA[");
        writer.print(this.getParameterWindowTitle());
        writer.print("]]>");
        writer.println("</PWTitle>");

        if (this.parameterForm != null) {
            writer.println("<WorkSheet>");
            this.getParameterForm().writeXML(writer);
            writer.println("</WorkSheet>");
        }
        
		// A processor that equals the shared default is left out, so after reading it back the
		// field keeps whatever value it already held, null on a new object.
		if (this.parameterProcessor != null && !ComparatorUtils.equals(parameterProcessor, ParameterProcessor.defaultInstance)) {
			ReportXMLUtils.writeParameterProcessor(writer, parameterProcessor);
		}
    }

    /**
     * 克隆方法。
     * @exception CloneNotSupportedException 
     * @return 克隆出的新对象。
     */
    public Object clone() throws CloneNotSupportedException {
    	// super.clone copies every field as is, so the references replaced below would otherwise
    	// be shared with this object.
    	ReportParameterAttr ppc = (ReportParameterAttr)super.clone();

		if (this.parameterForm != null) {
        	ppc.setParameterForm((WorkSheet)parameterForm.clone());
		}
		
		// A fresh list is needed because the copy would otherwise add its cloned parameters to
		// this object's own list.
		ppc.parameterListSet = new ListSet();
		int size = parameterListSet.size();
		for (int i=0; i<size; i++) {
			ppc.parameterListSet.add(this.getParameter(i).clone());
		}
		
		if (this.parameterProcessor != null) {
			ppc.setParameterProcessor((ParameterProcessor)parameterProcessor.clone());
		}
		
        return ppc;
    }
}
