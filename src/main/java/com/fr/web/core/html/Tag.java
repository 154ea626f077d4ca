package com.fr.web.core.html;

import com.fr.base.core.util.ListMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An HTML element: name, attributes, css classes, inline style and child fragments.
 * A tag with a null name writes its children only.
 */
public class Tag extends Html {

    // elements written without an end tag
    private static final String VOID_TAGS = ",img,col,br,input,area,hr,meta,link,";

    private String tagName;
    private Map attrMap = new ListMap();
    private List clsList = new ArrayList();
    private Map cssMap = new ListMap();
    private List subList = new ArrayList();

    public Tag(String tagName) {
        this.tagName = tagName;
    }

    public Tag attr(String name, String value) {
        attrMap.put(name, value);
        return this;
    }

    public Tag cls(String cls) {
        if (cls != null && !clsList.contains(cls)) {
            clsList.add(cls);
        }
        return this;
    }

    public Tag css(String name, String value) {
        cssMap.put(name, value);
        return this;
    }

    public Tag sub(Html html) {
        if (html != null) {
            subList.add(html);
        }
        return this;
    }

    public String toHtml() {
        StringBuffer sb = new StringBuffer();
        if (tagName != null) {
            sb.append('<').append(tagName);
            for (Iterator it = attrMap.keySet().iterator(); it.hasNext();) {
                Object name = it.next();
                appendAttr(sb, name.toString(), attrMap.get(name));
            }
            if (clsList.size() > 0) {
                StringBuffer cls = new StringBuffer();
                for (int i = 0; i < clsList.size(); i++) {
                    cls.append(i > 0 ? " " : "").append(clsList.get(i));
                }
                appendAttr(sb, "class", cls);
            }
            if (cssMap.size() > 0) {
                StringBuffer css = new StringBuffer();
                for (Iterator it = cssMap.keySet().iterator(); it.hasNext();) {
                    Object name = it.next();
                    css.append(name).append(':').append(cssMap.get(name)).append(';');
                }
                appendAttr(sb, "style", css);
            }
            sb.append('>');
        }
        for (int i = 0; i < subList.size(); i++) {
            sb.append(((Html) subList.get(i)).toHtml());
        }
        if (tagName != null && VOID_TAGS.indexOf("," + tagName.toLowerCase() + ",") < 0) {
            sb.append("</").append(tagName).append('>');
        }
        return sb.toString();
    }

    private static void appendAttr(StringBuffer sb, String name, Object value) {
        sb.append(' ').append(name).append("=\"");
        String s = value == null ? "" : value.toString();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            sb.append(c == '"' ? "&quot;" : String.valueOf(c));
        }
        sb.append('"');
    }
}
