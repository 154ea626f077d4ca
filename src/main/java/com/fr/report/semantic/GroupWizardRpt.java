/*
 * Builds a grouped report from a wizard setup: a list of wizard cell elements, some of which are
 * marked as group columns by IndexGroup entries that point at them by list position and carry
 * summary definitions. generateReport creates a one-sheet workbook, registers every named table
 * data, and calls insertIntoReport at the top-left cell. insertIntoReport merges conditions per
 * data set, lays out group columns left to right with headers above and summary rows beneath, then
 * places the remaining elements to their right. readXML and writeXML persist both lists inside a
 * GroupWizardRpt element after the superclass content.
 */
package com.fr.report.semantic;

import com.fr.base.ColumnRow;
import com.fr.base.Inter;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.util.ListMap;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.Condition;
import com.fr.data.condition.ListCondition;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.ReportParameterAttr;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.TableDataColumn;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.FunctionGrouper;
import com.fr.report.core.AnDSColumn;

import java.awt.Color;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GroupWizardRpt extends AbstractWizardRpt {
    /**
     * Groups in the order they become report columns; each holds the position of its element in
     * wizardCellElementList, so the two lists must stay consistent.
     */
    private List indexGroupList = new ArrayList();
    /**
     * Elements in wizard order; groups, summaries and indexOfGroupList all refer to them by list
     * position.
     */
    private List wizardCellElementList = new ArrayList();
    public GroupWizardRpt(){
    }
    /**
     * Table data is copied into the workbook by name before cells are placed. The parameter window
     * settings are applied after layout from the wizard's own values, so the setWindowPosition
     * call near the end is the one that remains.
     */
    public WorkBook generateReport() {
        WorkBook wb = new WorkBook();
        WorkSheet report = new WorkSheet();
        report.setAutoRecalculate(false);
        wb.getReportSettings().setShrinkRowHeightToFitContent(true);
        report.getReportSettings().setShrinkRowHeightToFitContent(true);
        wb.getReportParameterAttr().setWindowPosition(1);
        wb.addReport(report);
        Iterator ite = getTableDataNameIterator();
        while (ite.hasNext()) {
            String tableName = (String)ite.next();
            wb.putTableData(tableName, getTableData(tableName));
        }
        // Layout starts at the top-left cell, so headers go in row 0 and data cells in row 1.
        insertIntoReport(report, ColumnRow.valueOf(0, 0));
        ReportParameterAttr attr = wb.getReportParameterAttr();
        if(attr == null) {
            attr = new ReportParameterAttr();
            wb.setReportParameterAttr(attr);
        }
        attr.setShowWindow(isShowParameterWindow());
        attr.setWindowPosition(getParameterWindowPosition());
        return wb;
    }
    public void addWizardCellElement(WizardCellElement wce) {
        wizardCellElementList.add(wce);
    }
    public int getWizardCellElementSize() {
        return wizardCellElementList.size();
    }
    public WizardCellElement getWizardCellElement(int i) {
        return (WizardCellElement)wizardCellElementList.get(i);
    }
    public int indexOfWizardCellElement(Object o) {
        return wizardCellElementList.indexOf(o);
    }
    public void clearWizardCellElements() {
        wizardCellElementList.clear();
    }
    public void addIndexGroup(IndexGroup ig) {
        indexGroupList.add(ig);
    }
    public int getIndexGroupCount() {
        return indexGroupList.size();
    }
    public IndexGroup getIndexGroup(int i) {
        return (IndexGroup)indexGroupList.get(i);
    }
    public void clearIndexGroups() {
        indexGroupList.clear();
    }
    // Report column of an element: its group position if grouped, otherwise its index shifted by the groups with a greater index.
    public int indexOfGroupList(int columnIndex) {
        // Example: groups point at elements 2 and 0. Element 2 gives 0 and element 0 gives 1
        // (their group positions). Element 1 counts only group 2 as larger, giving 2. Element 3
        // has no larger group index, giving 3.
        int offset = 0;
        for (int i = 0; i < indexGroupList.size(); i++) {
            if (((IndexGroup)indexGroupList.get(i)).getIndex() == columnIndex)
                return i;
            else if (((IndexGroup)indexGroupList.get(i)).getIndex() > columnIndex)
                offset++;
        }
        return columnIndex + offset;
    }
    /**
     * Must be called after all elements and groups are set. It rewrites each element's condition:
     * the merged condition ends up on the first element of each data set, and later elements of
     * that data set are left with none.
     */
    public void insertIntoReport(Report report, ColumnRow columnRow) {
    	ListMap listMap = new ListMap();
    	Map dsListMap = new HashMap();
    	// First pass: collects each element's condition into one ListCondition per data set name,
    	// keyed in listMap.
    	for(int i = 0; i < wizardCellElementList.size(); i++) {
    		WizardCellElement wce = (WizardCellElement)wizardCellElementList.get(i);
    		String ds = wce.getTableDataName();
    		ListCondition lc = (ListCondition) listMap.get(ds);
    		if(lc == null){
    			lc = new ListCondition();
    			listMap.put(ds, lc);
    		}
    		Condition cond = wce.getCondition();
            if (cond != null){
            	if (cond instanceof ListCondition){
					ListCondition rcd = (ListCondition)cond;
					// Walks the joined conditions from last to first so that removing entry k does
					// not shift entries still to be visited.
					for(int k = rcd.getJoinConditionCount() - 1; k >= 0;  k--){
						 Condition c = rcd.getJoinCondition(k).getCondition();
						 if(c instanceof CommonCondition){
							 CommonCondition cc = (CommonCondition)c;
							 String nowds = wce.getTableDataName();
							 String nowcc = cc.getColumnName();
							 Object value = cc.getCompare().getValue();
							 // A comparison against a column of another data set is turned around:
							 // the column and the compared column swap sides, so the condition now
							 // filters that other data set by this element's column. It is moved
							 // out of this element's list into dsListMap under the other data
							 // set's name.
							 if(value instanceof AnDSColumn){
								AnDSColumn anc = (AnDSColumn)value;
								String ds2 = anc.getDsName();
								cc.setColumnName(TableDataColumn.getColumnName(anc.getColumn()));
								anc.setDsName(nowds);
								anc.setColumn(TableDataColumn.createColumn(nowcc));
								ListCondition lc2 = (ListCondition) dsListMap.get(ds2);
	    						if(lc2 == null){
	    							lc2 = new ListCondition();
	    							dsListMap.put(ds2, lc2);
	    						}
	    						lc2.addCondition(cc);
	    						rcd.removeJoinCondition(k);
							 }
						 } 
					}
				}
            	// What remains is put in front of conditions gathered from earlier elements of the
            	// same data set.
            	lc.addJoinCondition(0,cond);
            }
            // Cleared here so that only the second pass decides which element carries the merged
            // condition.
            wce.setCondition(null);
    	}
    	// Second pass: the first element of each data set receives the merged condition plus any
    	// conditions turned around from other data sets. Removing the entry from listMap stops
    	// later elements of the same data set from receiving it again.
    	for(int i = 0; i < wizardCellElementList.size(); i++) {
    		WizardCellElement wce = (WizardCellElement)wizardCellElementList.get(i);
    		String ds = wce.getTableDataName();
    		ListCondition lc = (ListCondition) listMap.get(ds);
    		if(lc != null){
    			wce.setCondition(lc);
    			if(dsListMap.get(ds) != null){
    				lc.addCondition((Condition) dsListMap.get(ds));
    			}
    			listMap.remove(ds);
    		}
        }
        int column = columnRow.getColumn();
        int row = columnRow.getRow();
        // Counts summary rows already placed by inner groups. Groups are laid out from the last
        // (innermost) to the first, so each outer group cell spans 1 + shiftRow rows and covers
        // the summary rows of the groups inside it.
        int shiftRow = 0;
        for (int i = indexGroupList.size() - 1; i >= 0; i--) {
            IndexGroup indexGroup = (IndexGroup)indexGroupList.get(i);
            WizardCellElement wce = (WizardCellElement)wizardCellElementList.get(indexGroup.getIndex());
            if (wce == null)
                continue;
            CellElement ce = wce.toCellElement(i + column, 1 + row, 1, 1 + shiftRow, (byte) 0);
            if (ce != null  && ce.getValue() instanceof DSColumn) {
                String headerText = TableDataColumn.getColumnName(((DSColumn)ce.getValue()).getColumn());
                report.addCellElement(new CellElement(i + column, row, 1, 1, headerText));
            }
            report.addCellElement(ce);
            int maxWidth = wce.getColumnWidth();
            report.setColumnWidth(ce.getColumn(), maxWidth);
            int mh = Math.max(report.getRowHeight(ce.getRow()), wce.getRowHeight());
            report.setRowHeight(ce.getRow(), mh);
            IndexGroup ig = (IndexGroup)indexGroupList.get(i);
            for (int j = 0; j < ig.getIndexSummaryCount(); j++) {
                IndexSummary is = ig.getIndexSummary(j);
                // Example with column 0, row 0 and shiftRow 0: a summary on an element mapped to
                // report column 3 lands in row 2. Its formula names the column letter built from
                // is_column + 1, with row number 1 + row + 1, the 1-based form of the data row.
                int is_column = indexOfGroupList(is.getIndex()) + column;
                int is_row = 2 + row + shiftRow;
                CellElement sce = null;
                // Function numbers outside 1 to 5 leave sce null, so no summary cell is added.
                switch (is.getFunctionIndex()) {
                    case 1 : {
                        sce = new CellElement(is_column, is_row, new Formula("=SUM(" + BaseCoreUtils.convertIntToABC(is_column+1)  + (1 + row + 1) + ")"));
                    }
                    break;
                    case 2 : {
                        sce = new CellElement(is_column, is_row, new Formula("=COUNT(" + BaseCoreUtils.convertIntToABC(is_column+1) + (1 + row + 1) + ")"));
                    }
                    break;
                    case 3 : {
                        sce = new CellElement(is_column, is_row, new Formula("=AVERAGE(" + BaseCoreUtils.convertIntToABC(is_column+1) + (1 + row + 1) + ")"));
                    }
                    break;
                    case 4 : {
                        sce = new CellElement(is_column, is_row, new Formula("=MAX(" + BaseCoreUtils.convertIntToABC(is_column+1) + (1 + row + 1) + ")"));
                    }
                    break;
                    case 5 : {
                        sce = new CellElement(is_column, is_row, new Formula("=MIN(" + BaseCoreUtils.convertIntToABC(is_column+1) + (1 + row + 1) + ")"));
                    }
                    break;
                    default : break;
                }
                if (sce != null) {
                    CellExpandAttr cea = sce.getCellExpandAttr();
                    if (cea == null){
                        cea = new CellExpandAttr();
                        sce.setCellExpandAttr(cea);
                    }
                    // Making the group cell the left parent repeats the summary once per expanded
                    // group value instead of using the default parent.
                    cea.setLeftParentColumnRow(ColumnRow.valueOf(i + column, 1 + row));
                    cea.setLeftParentDefault(false); 
                    report.addCellElement(sce);
                }
            }
            // Only groups with summaries get a label cell and a row shift. The label formula
            // appends the localized Summary text to the value of the group column's header-row
            // cell.
            if (ig.getIndexSummaryCount() > 0) {
                int is_column = i + column;
                int is_row = 2 + row + shiftRow;
                CellElement sce = new CellElement(is_column, is_row, new Formula(
                    "=" + BaseCoreUtils.convertIntToABC(i + column + 1) + (row + 1) + " + \"" + Inter.getLocText("Summary") + "\""));
                CellExpandAttr cea = sce.getCellExpandAttr();
                if (cea == null) {
                    cea = new CellExpandAttr();
                    sce.setCellExpandAttr(cea);
                }
                cea.setLeftParentColumnRow(ColumnRow.valueOf(i + column, 1 + row));
                cea.setLeftParentDefault(false); 
                report.addCellElement(sce);
                // Empty positions to the right, up to the last element column, are filled with
                // blank cells parented to the same group, so the whole summary row expands with
                // the group. Cells already holding a summary are kept.
                for (int j = is_column + 1; j < getWizardCellElementSize() + column; j++) {
                    if (report.getCellElement(j, is_row) != null)
                        continue;
                    CellElement uce = new CellElement(j, is_row);
                    CellExpandAttr uce_cea = uce.getCellExpandAttr();
                    if (uce_cea == null) {
                        uce_cea = new CellExpandAttr();
                        uce.setCellExpandAttr(uce_cea);
                    }
                    uce_cea.setLeftParentColumnRow(ColumnRow.valueOf(i + column, 1 + row));
                    uce_cea.setLeftParentDefault(false); 
                    report.addCellElement(uce);
                }
                shiftRow++;
            }
        }
        // Plain elements: indexOfGroupList returns a position inside the group range only for
        // grouped elements, so those are skipped. The rest go one row below the header, to the
        // right of the group columns.
        for (int i = 0; i < wizardCellElementList.size(); i++) {
            int index = indexOfGroupList(i);
            if (0 <= index && index < indexGroupList.size())
                continue;
            WizardCellElement wce = (WizardCellElement)wizardCellElementList.get(i);
            CellElement ce = wce.toCellElement(index + column, 1 + row, (byte) 0);
            if (ce != null  && ce.getValue() instanceof DSColumn) {
                DSColumn dsc = (DSColumn) ce.getValue();
                // Each plain data column gets a FunctionGrouper with divide mode 1 in place of its
                // existing grouper.
                FunctionGrouper grouper = new FunctionGrouper();
                grouper.setDivideMode(1);
                dsc.setGrouper(grouper);
                String headerText = TableDataColumn.getColumnName(dsc.getColumn());
                report.addCellElement(new CellElement(index + column, row, 1, 1, headerText));
            }
            report.addCellElement(ce);
            int maxWidth = wce.getColumnWidth();
            report.setColumnWidth(ce.getColumn(), maxWidth);
            int mh = Math.max(report.getRowHeight(ce.getRow()), wce.getRowHeight());
            report.setRowHeight(ce.getRow(), mh);
        }
        // Gives every placed cell a style-1 black border on all four sides, including headers,
        // summaries and blank fillers.
        Iterator iter = report.cellIterator();
        while (iter.hasNext()) {
            CellElement ce = (CellElement)iter.next();
            if (ce == null)
                continue;
            ce.setStyle(ce.getStyle().deriveBorder(
            			1, Color.black, 1, Color.black,
            			1, Color.black, 1, Color.black));
        }
        // Conditions are attached last, through the inherited addWCelllElementCondition, after the
        // two passes have reassigned them.
        for(int i = 0; i < wizardCellElementList.size(); i++) {
        	addWCelllElementCondition(report, (WizardCellElement)wizardCellElementList.get(i));
        }
    }
    /**
     * Both lists are emptied before reading, so reading replaces their contents. Child order sets
     * list order, which matters because groups refer to elements by position.
     */
    public void readXML(Element ele){
        super.readXML(ele);
        clearIndexGroups();
        clearWizardCellElements();
        NodeList children = ele.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (!(node instanceof Element)) {
                continue;
            }
            Element child = (Element)node;
            String ctn = child.getTagName();
            // writeXML nests the lists in a GroupWizardRpt element.
            if ("GroupWizardRpt".equals(ctn)) {
                // Switching to the nested element's children and setting i to -1 restarts the scan
                // at its first child after the loop increment.
                children = child.getChildNodes();
                i = -1;
                continue;
            }
            if ("IndexGroup".equals(ctn)) {
                IndexGroup ig = new IndexGroup();
                ig.readXML(child);
                addIndexGroup(ig);
            } else if ("WizardCellElement".equals(ctn)) {
                WizardCellElement wce = new WizardCellElement();
                wce.readXML(child);
                addWizardCellElement(wce);
            }
        }
    }
    /**
     * Groups are written before elements; readXML accepts them in either order.
     */
    public void writeXML(PrintWriter writer){
        super.writeXML(writer);
        writer.println("<GroupWizardRpt>");
        for (int i = 0; i < getIndexGroupCount(); i++) {
            IndexGroup ig = getIndexGroup(i);
            writer.println("<IndexGroup>");
            ig.writeXML(writer);
            writer.println("</IndexGroup>");
        }
        for (int i = 0; i < getWizardCellElementSize(); i++) {
            WizardCellElement wce = getWizardCellElement(i);
            writer.println("<WizardCellElement>");
            wce.writeXML(writer);
            writer.println("</WizardCellElement>");
        }
        writer.println("</GroupWizardRpt>");
    }
}
