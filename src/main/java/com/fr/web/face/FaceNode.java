/*
 * A node of the interface tree that holds one NodeDef and an ordered list of child nodes, and
 * reads and writes itself as nested FaceNode elements. readXML recurses into each child FaceNode
 * element. It builds the NodeDef from the class attribute of a NodeDef element, mapping known
 * class-name suffixes to the built-in types and loading any other class by name. writeXML writes
 * the NodeDef with its runtime class name, then each child in order.
 */
package com.fr.web.face;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.core.FRCoreContext;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 图形界面树节点
 *
 */
public class FaceNode implements XMLable {
    /**
     * 按树节点定义
     */
    private NodeDef nodeDef;

    /**
     * 下属节点定义列表
     */
    private List faceNodeList = new ArrayList();

    public NodeDef getNodeDef() {
        return nodeDef;
    }

    public void setNodeDef(NodeDef nodeDef) {
        this.nodeDef = nodeDef;
    }

    public void addChild(FaceNode faceNode) {
        faceNodeList.add(faceNode);
    }

    public int getChildCount() {
        return faceNodeList.size();
    }

    public FaceNode getChild(int index) {
        return (FaceNode) faceNodeList.get(index);
    }

    public void clearChildren() {
        faceNodeList.clear();
    }

    /**
     * 读取
     */
    public void readXML(Element parent) {
        NodeList children = parent.getChildNodes();

        int length = children.getLength();
        for (int i = 0; i < length; i++) {
            Node child = children.item(i);
            if (child instanceof Element) {

                Element ele = (Element) child;
                String tagName = ele.getTagName();

                if ("FaceNode".equals(tagName)) {
                    // The child is added before its content is read, so the children keep the
                    // order they have in the document.
                    FaceNode fNode = new FaceNode();
                    addChild(fNode);
                    fNode.readXML(ele);
                } else if ("NodeDef".equals(tagName)) {
                    String className;
                    if ((className = BaseUtils.getAttrValue(ele, "class")) != null) {
                        NodeDef nodeDef = null;

                        // 兼容性代码
                        if (className.endsWith(".ReportletDef")) {
                            // The checks go by suffix, so any package prefix matches, e.g.
                            // "x.y.FolderDef" gives FolderDef; both ".ReportletDef" and
                            // ".ViewReportletDef" give ViewReportletDef.
                            nodeDef = new ViewReportletDef();
                        } else if (className.endsWith(".ViewReportletDef")) {
                            nodeDef = new ViewReportletDef();
                        } else if (className.endsWith(".WriteReportletDef")) {
                            nodeDef = new WriteReportletDef();
                        } else if (className.endsWith(".WebURLDef")) {
                            nodeDef = new WebURLDef();
                        } else if (className.endsWith(".FolderDef")) {
                            nodeDef = new FolderDef();
                        } else {
                            // 自定义类
                            try {
                                // A custom class must have a public no-argument constructor and
                                // implement NodeDef. Any failure, including a ClassCastException,
                                // is logged as a warning and leaves this node without a
                                // definition.
                                nodeDef = (NodeDef) FRCoreContext.classForName(className).newInstance();
                            } catch (Exception e) {
                                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                            }
                        }
                        // When the class attribute is missing or the class cannot be built,
                        // nodeDef keeps its earlier value, which is null for a freshly read node.
                        if (nodeDef != null) {
                            nodeDef.readXML(ele);
                            setNodeDef(nodeDef);
                        }
                    }
                }
            }
        }
    }

    /**
     * 写入
     */
    public void writeXML(PrintWriter writer) {
        writer.println("<FaceNode>");

        if (nodeDef != null) {
            // The runtime class name is written, so a node read from a ".ReportletDef" name is
            // written back under ViewReportletDef's full class name.
            writer.println("<NodeDef class=\"" + nodeDef.getClass().getName() + "\">");
            nodeDef.writeXML(writer);
            writer.println("</NodeDef>");
        }

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            FaceNode faceNode = getChild(i);
            faceNode.writeXML(writer);
        }

        writer.println("</FaceNode>");
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields only, so the copy shares the same NodeDef and the same child
        // list object, and a child added to one shows in both.
        return super.clone();
    }
}
