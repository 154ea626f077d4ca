package com.fr.report.core;

import com.fr.report.core.headerfooter.HFElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The three zones of a header or footer, each a list of HFElement in paint order.
 */
public class ReportHFCore implements Cloneable {
    private List leftList = new ArrayList();
    private List centerList = new ArrayList();
    private List rightList = new ArrayList();

    public List getLeftList() {
        return leftList;
    }

    public void setLeftList(List leftList) {
        this.leftList = leftList;
    }

    public List getCenterList() {
        return centerList;
    }

    public void setCenterList(List centerList) {
        this.centerList = centerList;
    }

    public List getRightList() {
        return rightList;
    }

    public void setRightList(List rightList) {
        this.rightList = rightList;
    }

    /**
     * The lists and their elements are copied, since running a report writes into its elements.
     */
    public Object clone() throws CloneNotSupportedException {
        ReportHFCore core = (ReportHFCore) super.clone();
        core.leftList = cloneList(leftList);
        core.centerList = cloneList(centerList);
        core.rightList = cloneList(rightList);
        return core;
    }

    private static List cloneList(List list) throws CloneNotSupportedException {
        if (list == null) {
            return null;
        }
        List result = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            result.add(((HFElement) list.get(i)).clone());
        }
        return result;
    }
}
