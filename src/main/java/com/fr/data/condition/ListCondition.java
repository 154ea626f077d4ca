/*
 * Holds an ordered list of sub-conditions, each tagged with a join code, and combines them
 * strictly left to right: join 0 means AND, and in eval any other code means OR. The same list
 * drives two evaluators: eval tests a single value, and evalTableData picks row indices of a
 * table. It also drives toString, equals, XML reading and writing, and cloning. There is no
 * operator precedence, so the order in which entries are added is the order in which they are
 * combined.
 */
package com.fr.data.condition;

import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.list.IntList;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.core.define.LineJoinCondition;
import com.fr.report.script.Calculator;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ListCondition extends AbstractCondition {
    /**
     * Entries are JoinCondition objects. The join code of the first entry is ignored by both
     * evaluators and by toString.
     */
    private List joinConditionList = new ArrayList();

    public int getJoinConditionCount() {
        return this.joinConditionList.size();
    }

    public void addCondition(Condition condition) {
    	addJoinCondition(new JoinCondition(0, condition));
    }

    public void addJoinCondition(int join, Condition condition) {
        addJoinCondition(new JoinCondition(join, condition));
    }

    public void addJoinCondition(JoinCondition jc) {
        Condition condition = jc.getCondition();
        if (condition == null) {
            return;
        }
        // An empty ListCondition is skipped like a null one, because it adds nothing: inner_eval
        // treats it as true. Entries read by readXML do not pass through this filter.
        if (condition instanceof ListCondition && ((ListCondition)condition).getJoinConditionCount() == 0) {
            return;
        }
        this.joinConditionList.add(jc);
    }

	/**
	 * 添加一种类型的关联过滤条件
	 */
	public void addLineJoinCondition(LineJoinCondition ljc) {
		// The new condition is added first and configured afterwards, which works because the list
		// keeps the reference. A type that is neither Default nor Formula adds nothing.
		if(ljc.getType() == LineJoinCondition.Default){
			CommonCondition condition = new CommonCondition();
			addJoinCondition(ljc.getJoin(), condition);
			condition.setColumnName(ljc.getSelectionColumn().getName());
			condition.setCompare(ljc.getCondition());
		}else if(ljc.getType() == LineJoinCondition.Formula){
			FormulaCondition condition = new FormulaCondition();
			addJoinCondition(ljc.getJoin(), condition);
			condition.setFormula(ljc.getFormula());
		}
	}

    /**
     * Out-of-range indices give null rather than an exception, unlike setJoinCondition, which
     * relies on List.set and throws.
     */
    public JoinCondition getJoinCondition(int index) {
        if ((index < 0) || (index >= this.joinConditionList.size())) {
            return null;
        }
        return (JoinCondition)this.joinConditionList.get(index);
    }

    public void setJoinCondition(int index, JoinCondition jc) {
        this.joinConditionList.set(index, jc);
    }

    public void removeJoinCondition(int index) {
        if ((index < 0) || (index >= this.joinConditionList.size())) {
            return;
        }
        this.joinConditionList.remove(index);
    }

    public void clearJoinConditions() {
        this.joinConditionList.clear();
    }

    public boolean eval(Object value, Calculator calculator) {
        return inner_eval(value, calculator);
    }

    /**
     * Returns the indices of the rows that satisfy the list. AND entries narrow the running result
     * by passing it to the next condition. OR entries run against the original columnIndices and
     * are unioned with the running result. Example with 3 rows, null indices and A and B or C:
     * start [0,1,2]; A gives [0,2]; B on [0,2] gives [2]; C on all rows gives [1]; the union gives
     * [1,2].
     */
    public int[] evalTableData(TableData tabledata, int[] columnIndices, Calculator calculator)
    {
      int[] result = new int[0];

      if (tabledata == null) {
        return result;
      }
      // If the row count cannot be read, the failure is logged and rowLength stays 0, so with null
      // columnIndices evaluation starts from IntList.range(0).
      int rowLength = 0;
      try {
        rowLength = tabledata.getRowCount();
      } catch (TableDataException tex) {
        FRContext.getLogger().log(Level.WARNING, tex.getMessage(), tex);
      }

      // "or" conditions are evaluated against the original indices, which may be null
      result = (null == columnIndices) ? IntList.range(rowLength) : columnIndices;

      // With no entries the loop does nothing and the starting set is returned, which matches
      // inner_eval returning true for an empty list.
      int jcLen = getJoinConditionCount();
      for (int i = 0; i < jcLen; i++) {
        JoinCondition jc = getJoinCondition(i);
        Condition c = jc.getCondition();
        // The first entry always narrows, whatever its join code. A join code other than 0 or 1
        // leaves the running result as it is.
        if ((i == 0) || (jc.getJoin() == 0)) {
          result = c.evalTableData(tabledata, result, calculator);
        } else if (jc.getJoin() == 1)
          result = IntList.unionArray(result, c.evalTableData(tabledata, columnIndices, calculator));
      }
      // The table data is released only after all entries have run. A failure here is printed, and
      // the computed result is still returned.
      try
      {
        tabledata.release();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      return result;
    }

    private boolean inner_eval(Object value, Calculator calculator) {
        int len = getJoinConditionCount();

        // An empty list accepts every value.
        if (len <= 0) {
            return true;
        }

        boolean result = false;

        for (int i = 0; i < len; i++) {
            JoinCondition joinCondition = getJoinCondition(i);
            int join = joinCondition.getJoin();
            Condition condition = joinCondition.getCondition();

            // Short-circuiting applies: with AND a false result skips the next condition, and with
            // OR a true one skips it. Example: true OR x AND false yields (true OR x) AND false =
            // false, and x is never evaluated.
            if (i == 0) {
                result = condition.eval(value, calculator);
            } else if (join == 0) {
                result = (result) && (condition.eval(value, calculator));
            } else {
                result = (result) || (condition.eval(value, calculator));
            }
        }

        return result;
    }

    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append("(");
        for (int i = 0; i < this.joinConditionList.size(); i++) {
            JoinCondition jc = (JoinCondition)this.joinConditionList.get(i);
            // The join word is written before every entry after the first, even when its condition
            // is null, so a null entry shows as an empty slot such as (a and ).
            if (i != 0) {
                if (jc.getJoin() == 0)
                    result.append(" and ");
                else {
                    result.append(" or ");
                }
            }
            if (jc.getCondition() != null) {
                result.append(jc.getCondition().toString());
            }
        }
        result.append(")");
        return result.toString();
    }

    /**
     * Equal when both lists have the same length and the entries match pairwise in order, so the
     * same entries in another order are not equal.
     */
    public boolean equals(Object obj) {
        if ((obj == null) || (!(obj instanceof ListCondition))) {
            return false;
        }

        ListCondition lc = (ListCondition)obj;

        if (lc.getJoinConditionCount() != getJoinConditionCount()) {
            return false;
        }

        int len = getJoinConditionCount();
        for (int i = 0; i < len; i++) {
            if (!ComparatorUtils.equals(lc.getJoinCondition(i), getJoinCondition(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Clears first, so reading replaces the current entries. Each JoinCondition child element is
     * appended before it reads its own content. Other elements and text nodes are ignored.
     */
    public void readXML(Element element) {
        clearJoinConditions();
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (!(node instanceof Element))
                continue;
            Element child = (Element)node;
            if (child.getNodeName().equals("JoinCondition")) {
                JoinCondition joinCondition = new JoinCondition();
                this.joinConditionList.add(joinCondition);
                joinCondition.readXML(child);
            }
        }
    }

    /**
     * Writes only the entries, with no enclosing element. The caller supplies the outer tag, which
     * readXML is later handed.
     */
    public void writeXML(PrintWriter writer) {
        int jcLen = getJoinConditionCount();
        for (int i = 0; i < jcLen; i++) {
            JoinCondition jc = getJoinCondition(i);
            jc.writeXML(writer);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        ListCondition lc = (ListCondition)super.clone();
        // super.clone would leave both objects sharing one list, so a new list of cloned entries
        // is built. Adding or replacing entries in the clone then leaves the original unchanged.
        List new_list = new ArrayList();
        for (int i = 0; i < getJoinConditionCount(); i++) {
            new_list.add(getJoinCondition(i).clone());
        }
        lc.joinConditionList = new_list;
        return lc;
    }
}
