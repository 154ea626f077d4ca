/*
 * Applies one Compare to the value passed to eval, with no column name involved. A compare value
 * that is neither a String nor a Primitive is first offered to the Calculator. When it resolves to
 * something non-null, the comparison runs on a clone carrying that value, so evaluation never
 * alters the stored Compare. XML reading, writing and cloning all go through this single Compare.
 */
package com.fr.data.condition;

import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.data.core.Compare;
import com.fr.report.core.ReportCoreConstants;
import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;

import java.io.PrintWriter;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ObjectCondition extends AbstractCondition {
    /**
     * May be null, in which case eval accepts every value and writeXML writes nothing.
     */
    private Compare compare;

    public ObjectCondition() {
    }

    public ObjectCondition(Compare compare) {
        setCompare(compare);
    }

    public Compare getCompare() {
        return this.compare;
    }

    public void setCompare(Compare compare) {
        this.compare = compare;
    }

    public boolean eval(Object value, Calculator calculator) {
        if (this.compare == null) {
            return true;
        }

        Compare curCompare = getCompare();
        Object compValue = curCompare.getValue();
        // A String or Primitive value is used as it stands, and anything else is resolved first. A
        // null resolution keeps the original value.
        if (!(compValue instanceof String) && !(compValue instanceof Primitive)) {
            Object resolvedValue = calculator.resolveVariable(compValue);
            if (resolvedValue != null) {
                // If cloning fails, the failure is logged and curCompare is still the stored
                // Compare, so the unresolved value is compared.
                try {
                    curCompare = (Compare)this.compare.clone();
                    curCompare.setValue(resolvedValue);
                } catch (CloneNotSupportedException e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
            }
        }
        return curCompare.eval(value);
    }

    public boolean equals(Object obj) {
        if ((obj == null) || (!(obj instanceof ObjectCondition))) {
            return false;
        }

        ObjectCondition oc = (ObjectCondition)obj;
        return ComparatorUtils.equals(oc.getCompare(), getCompare());
    }

    public String toString() {
        StringBuffer result = new StringBuffer();

        result.append("currentValue ");

        result.append(ReportCoreConstants.conditionToString(getCompare()));
        return result.toString();
    }

    public void readXML(Element element) {
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (!(node instanceof Element))
                continue;
            Element child = (Element)node;
            String name = child.getNodeName();
            // Both element names are accepted. Each match builds a fresh Compare, so with several
            // matches the last one wins, and with none the current compare is kept.
            if ("Compare".equals(name) || name.equals("Condition")) {
                this.compare = new Compare(0, "");
                this.compare.readXML(child);
            }
        }
    }

    public void writeXML(PrintWriter writer) {
        if (getCompare() != null)
            getCompare().writeXML(writer);
    }

    /**
     * The Compare is cloned too, so the copy can be changed without touching the original.
     */
    public Object clone() throws CloneNotSupportedException {
        ObjectCondition oc = (ObjectCondition)super.clone();
        if (this.compare != null) {
            oc.compare = ((Compare)this.compare.clone());
        }
        return oc;
    }
}
