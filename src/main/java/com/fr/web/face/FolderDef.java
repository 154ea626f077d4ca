package com.fr.web.face;

import com.fr.base.BaseUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 文件夹节点定义: a folder that groups other nodes; it may be hidden from the navigation panels.
 */
public class FolderDef extends AbstractNodeDef {

    /**
     * 是否显示
     */
    private boolean show = true;

    public FolderDef() {
        super();
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    /**
     * A folder links to nothing.
     */
    public String createURI(HttpServletRequest request) {
        return null;
    }

    public void readXML(Element parent) {
        super.readXML(parent);

        NodeList children = parent.getChildNodes();
        for (int i = 0, len = children.getLength(); i < len; i++) {
            Node child = children.item(i);
            if (child instanceof Element && "FolderAttributes".equals(((Element) child).getTagName())) {
                String value;
                if ((value = BaseUtils.getAttrValue((Element) child, "show")) != null) {
                    setShow(Boolean.valueOf(value).booleanValue());
                }
            }
        }
    }

    /**
     * FolderAttributes is written only for a hidden folder.
     */
    public void writeXML(PrintWriter writer) {
        super.writeXML(writer);

        if (!isShow()) {
            writer.print("<FolderAttributes show=\"false\" />");
        }
    }
}
