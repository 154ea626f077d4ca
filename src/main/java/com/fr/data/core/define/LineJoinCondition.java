/*
 * Holds one filter condition together with the join code that links it to other conditions. It
 * works in one of two modes chosen by type. In Default mode, a selection column is tested with a
 * Compare. In Formula mode, a formula is held. The condition reads and writes itself as a
 * LineJoinCondition element, and clone and equals cover every part.
 */
package com.fr.data.core.define;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.data.core.Compare;
import com.fr.report.core.ReportCoreConstants;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LineJoinCondition implements Cloneable, Serializable, XMLable {
    /**
     * Default and Formula are the only codes the constructors store in type, and type is written
     * as the type attribute.
     */
    public static int Default = 0;
    public static int Formula = 1;

    private int type = Default; //两种类型, 一种是普通的, 一种是公式

    private com.fr.report.cellElement.Formula formula;
    private int join;
    private SelectionColumn selectionColumn;
    private Compare condition;

    public LineJoinCondition() {
    }

    /**
     * Default-mode constructor. The comparator and argument are wrapped in a new Compare, and
     * formula stays null.
     */
    public LineJoinCondition(int join, SelectionColumn selectionColumn, int comparator, Object arg) {
        this.join = join;
        this.selectionColumn = selectionColumn;
        this.condition = new Compare(comparator, arg);
        this.type = Default;
    }

    /**
     * Formula-mode constructor. selectionColumn and condition stay null.
     */
    public LineJoinCondition(int join, com.fr.report.cellElement.Formula formula) {
        this.join = join;
        this.formula = formula;
        this.type = Formula;
    }

    public int getJoin() {
        return join;
    }

    public SelectionColumn getSelectionColumn() {
        return selectionColumn;
    }

    public void setSelectionColumn(SelectionColumn selectionColumn) {
        this.selectionColumn = selectionColumn;
    }

    public Compare getCondition() {
        return condition;
    }


    /**
     * 返回Formula，仅当type为Formula的时候该值被使用，否则为空。
     *
     * @return Formula
     */
    public com.fr.report.cellElement.Formula getFormula() {
        return formula;
    }

    /**
     * 返回type。当其值为Default的时候，使用Column和Condition进行判断，否则使用Formula。
     *
     * @return Default或者Formula
     */
    public int getType() {
        return type;
    }

    /**
     * Delegates to the Compare, so a condition must already exist. A condition exists after the
     * Default constructor, or after readXML has seen a Compare or Condition element.
     */
    public void setValue(Object arg) {
        condition.setValue(arg);
    }

    /**
     * Built from the column name and the condition text, so the result only makes sense in Default
     * mode.
     */
    public String toString() {
        return this.selectionColumn.getName() + " " + ReportCoreConstants.conditionToString(this.getCondition());
    }

    /**
     * The join and type attributes overwrite the fields only when they are present. Each
     * recognized child element replaces its part with a freshly read object, and parts with no
     * element keep their current value.
     */
    public void readXML(Element xmlElement) {
        String joinValue = null;
        if ((joinValue = BaseUtils.getAttrValue(xmlElement, "join")) != null) {
            join = Integer.parseInt(joinValue);
        }
        String typeValue = null;
        if ((typeValue = BaseUtils.getAttrValue(xmlElement, "type")) != null) {
            type = Integer.parseInt(typeValue);
        }
        Node tempNode = null;
        Element tempElement = null;
        String nodeName = null;
        NodeList tempList = xmlElement.getChildNodes();
        for (int i = 0; i < tempList.getLength(); i++) {
            tempNode = tempList.item(i);
            if (tempNode instanceof Element) {
                tempElement = (Element) tempNode;
                nodeName = tempElement.getNodeName();
                if (nodeName.equals("SelectionColumn")) {
                    selectionColumn = new SelectionColumn();
                    selectionColumn.readXML(tempElement);
                } else if ("Compare".equals(nodeName) || nodeName.equals("Condition")) {
                    // Compare or Condition are both accepted. The Compare is created with
                    // placeholder arguments and then filled by its own readXML.
                    condition = new Compare(0, "");
                    condition.readXML(tempElement);
                } else if (nodeName.equals("Formula")) {
                    formula = new com.fr.report.cellElement.Formula(BaseUtils.getElementValue(tempElement));
                }
            }
        }
    }

    /**
     * Every part that is non-null is written whatever the type, so readXML restores the same
     * parts.
     */
    public void writeXML(PrintWriter writer) {
        writer.println("<LineJoinCondition join=\"" + getJoin() + "\" type=\"" + getType() + "\">");
        if (getSelectionColumn() != null) {
            getSelectionColumn().writeXML(writer);
        }
        if (getCondition() != null) {
            getCondition().writeXML(writer);
        }
        if (getFormula() != null) {
            writer.println("<Formula>");
            // The content goes into CDATA and is read back through BaseUtils.getElementValue.
            writer.println("<![CDATA[" + getFormula().getContent() + "]]>");
            writer.println("</Formula>");
        }

        writer.println("</LineJoinCondition>");
    }

    /**
     * The selection column, Compare and formula are cloned, so the copy shares none of them with
     * the original.
     */
    public Object clone() throws CloneNotSupportedException {
        LineJoinCondition condition = (LineJoinCondition) super.clone();
        condition.type = type;
        if (selectionColumn != null) {
            condition.selectionColumn = (SelectionColumn) selectionColumn.clone();
        }
        if (this.condition != null) {
            condition.condition = (Compare) this.condition.clone();
        }
        if (formula != null) {
            condition.formula = (com.fr.report.cellElement.Formula) formula.clone();
        }
        return condition;
    }

    /**
     * The class must match exactly. Formulas are compared by content, and the last clause
     * separates a missing formula from one whose content is null. For example, a null formula
     * against a formula with null content gives equal contents but returns false.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;
        final LineJoinCondition condition = (LineJoinCondition) o;
        // Selection column, condition and formula content are compared, each of which may be null.
        return join == condition.getJoin() &&
               getType() == condition.getType() &&
               ComparatorUtils.equals(getSelectionColumn(), condition.getSelectionColumn()) &&
               ComparatorUtils.equals(getCondition(), condition.getCondition()) &&
               ComparatorUtils.equals(getFormula() == null ? null : getFormula().getContent(),
                       condition.getFormula() == null ? null : condition.getFormula().getContent()) &&
               (getFormula() == null) == (condition.getFormula() == null);
    }
}
