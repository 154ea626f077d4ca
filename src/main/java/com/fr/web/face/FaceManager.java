/*
 * Holds the settings of the graphical interface together with the root of its node tree, and reads
 * and writes both as a FaceManager XML element. readXML copies each attribute found on the
 * Attributes element, so missing ones keep their field defaults, and builds a new tree from a
 * FaceNode element. writeXML writes dayOfMonth every time but the other attributes only when they
 * differ from those defaults, so a round trip restores the same values. searchNodeDef walks the
 * tree by a path of node names to find a node definition.
 */
package com.fr.web.face;

import com.fr.base.BaseUtils;
import com.fr.base.XMLFileManager;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.ComparatorUtils;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 图形化界面管理器定义
 *
 */
public class FaceManager extends XMLFileManager {

    /**
     * Defaults to 7 and is always written out; readXML parses it with Integer.parseInt, so a
     * non-numeric attribute throws NumberFormatException.
     */
    private int dayOfMonth = 7;
    
    /**
     * 树
     */
    private FaceNode rootFaceNode = new FaceNode();
    
    /**
     * 文档图标视图
     */
    private boolean outlookView = true;

    private boolean showHomePage = true;
    
    private boolean homeTabClosable = false;
    
    /**
     * A null title or path is left out of the written XML, so reading that output back keeps them
     * null.
     */
    private String homeTabTitle = null;

    private String homeURLPath = null;

    public FaceManager() {
        super();
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public void setDayOfMonth(int dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public FaceNode getRootFaceNode() {
        return rootFaceNode;
    }

    public void setRootFaceNode(FaceNode rootFaceNode) {
        this.rootFaceNode = rootFaceNode;
    }

    /**
     * 返回文档图标视图
     *
     */
    public boolean isOutlookView() {
        return this.outlookView;
    }

    /**
     * 设置文档图标视图
     *
     */
    public void setOutlookView(boolean outlookView) {
        this.outlookView = outlookView;
    }

    /**
     * 返回是否显示主页
     *
     */
    public boolean isShowHomePage() {
        return this.showHomePage;
    }

    /**
     * 设置是否显示主页
     *
     */
    public void setShowHomePage(boolean showHomePage) {
        this.showHomePage = showHomePage;
    }

    /**
     * 返回主页面板标签是否可以关闭
     *
     */
    public boolean isHomeTabClosable() {
        return this.homeTabClosable;
    }

    /**
     * 设置主页面板标签是否可以关闭
     *
     */
    public void setHomeTabClosable(boolean homeTabClosable) {
        this.homeTabClosable = homeTabClosable;
    }

    /**
     * 返回主页面板标题
     *
     */
    public String getHomeTabTitle() {
        return this.homeTabTitle;
    }

    /**
     * 设置主页面板标题
     *
     */
    public void setHomeTabTitle(String homeTabTitle) {
        this.homeTabTitle = homeTabTitle;
    }

    /**
     * 返回主页连接
     *
     */
    public String getHomeURLPath() {
        return this.homeURLPath;
    }

    /**
     * 设置主页连接
     *
     */
    public void setHomeURLPath(String homeURLPath) {
        this.homeURLPath = homeURLPath;
    }


    /**
     * 查找报表节点定义
     *
     * @param names 各个层次的名字
     *
     * @return 如果找到返回报表节点定义, 否则返回null
     *
     */
    public NodeDef searchNodeDef(String names[]) {
        // Walks one tree level per name, starting below the root. Returns null for a null or empty
        // array. It also returns null when a name matches no child at its level.
        if (names == null || names.length <= 0) {
            return null;
        }

        FaceNode faceNode = getRootFaceNode();
        for (int i = 0; i < names.length; i++) {
            int childCount = faceNode.getChildCount();
            FaceNode next = null;
            for (int j = 0; j < childCount; j++) {
                FaceNode child = faceNode.getChild(j);
                // Each child is expected to carry a NodeDef, since its name is read without a null
                // check; when two siblings share a name, the first in list order wins. Example:
                // {"Sales","Q1"} finds the root child named Sales, then its child named Q1.
                if (ComparatorUtils.equals(child.getNodeDef().getName(), names[i])) {
                    next = child;
                    break;
                }
            }
            if (next == null) {
                return null;
            }
            faceNode = next;
        }

        if (faceNode != null && faceNode != getRootFaceNode()) {
            return faceNode.getNodeDef();
        }

        return null;
    }

    /**
     * 读取
     *
     */
    public void readXML(Element parent) {
        NodeList children = parent.getChildNodes();

        int length = children.getLength();
        for (int i = 0; i < length; i++) {
            Node child = children.item(i);
            if (child instanceof Element) {
                Element ele = (Element) child;
                String tagName = ele.getTagName();

                if ("Attributes".equals(tagName)) {
                    String value;
                    // Each attribute is read on its own; Boolean.valueOf gives true only for
                    // "true" in any case, and false for any other text.
                    if ((value = BaseUtils.getAttrValue(ele, "dayOfMonth")) != null) {
                        setDayOfMonth(Integer.parseInt(value));
                    }
                    if ((value = BaseUtils.getAttrValue(ele, "outlookView")) != null) {
                        setOutlookView(Boolean.valueOf(value).booleanValue());
                    }
                    if ((value = BaseUtils.getAttrValue(ele, "showHomePage")) != null) {
                        setShowHomePage(Boolean.valueOf(value).booleanValue());
                    }
                    if ((value = BaseUtils.getAttrValue(ele, "homeTabClosable")) != null) {
                        setHomeTabClosable(Boolean.valueOf(value).booleanValue());
                    }
                    if ((value = BaseUtils.getAttrValue(ele, "homeTabTitle")) != null) {
                        setHomeTabTitle(value);
                    }
                    if ((value = BaseUtils.getAttrValue(ele, "homeURLPath")) != null) {
                        setHomeURLPath(value);
                    }
                } else if ("FaceNode".equals(tagName)) {
                    // Every FaceNode element replaces the root with a fresh node, so when there
                    // are several, the last one wins; the root is set before its children are read
                    // into it.
                    FaceNode root = new FaceNode();
                    setRootFaceNode(root);
                    root.readXML(ele);
                }
            }
        }
    }

    /**
     * 写入
     *
     */
    public void writeXML(PrintWriter writer) {
        writer.println("<FaceManager>");
        // The line break after dayOfMonth falls between attributes inside the start tag, which XML
        // allows as whitespace.
        writer.println("<Attributes dayOfMonth=\"" + getDayOfMonth() + "\"");
        // Only values that differ from the defaults are written: outlookView and showHomePage when
        // false, homeTabClosable when true.
        if (!isOutlookView()) {
            writer.print(" outlookView=\"" + isOutlookView() + "\"");
        }
        if (!isShowHomePage()) {
            writer.print(" showHomePage=\"" + isShowHomePage() + "\"");
        }
        if (isHomeTabClosable()) {
            writer.print(" homeTabClosable=\"" + isHomeTabClosable() + "\"");
        }
        if (getHomeTabTitle() != null) {
            writer.print(" homeTabTitle=\"" + BaseXMLUtils.xmlAttrEncode(getHomeTabTitle()) + "\"");
        }
        if (getHomeURLPath() != null) {
            writer.print(" homeURLPath=\"" + BaseXMLUtils.xmlAttrEncode(getHomeURLPath()) + "\"");
        }
        writer.println(" />");

        FaceNode root = getRootFaceNode();
        // A null root writes no FaceNode element, and reading that output back keeps the default
        // empty root.
        if (root != null) {
            root.writeXML(writer);
        }

        writer.println("</FaceManager>");
    }
}
