package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the formula nodes, with the helpers of the nodes that hold several sub-nodes.
 */
public abstract class AbstractNode implements Node {

    /**
     * The cells all the nodes refer to, in the order of the nodes.
     */
    static List relatedColumnRowList(Node[] nodes) {
        List list = new ArrayList();
        for (int i = 0; i < nodes.length; i++) {
            list.addAll(nodes[i].relatedColumnRowList());
        }
        return list;
    }

    /**
     * The nodes' texts joined by the operators (ops[i] stands before nodes[i + 1]), or by commas
     * when ops is null; with a calculator the texts are exString, otherwise toString.
     */
    static String join(Node[] nodes, String[] ops, Calculator cal) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < nodes.length; i++) {
            if (i > 0) {
                sb.append(ops == null ? "," : ops[i - 1]);
            }
            sb.append(cal == null ? nodes[i].toString() : nodes[i].exString(cal));
        }
        return sb.toString();
    }
}
