/*
 * Holds the design-time state of one report sheet: named table data and dictionaries kept in
 * parallel name/value lists, page and GUI settings, headers and footers keyed by page type, row
 * heights, column widths, floating elements and assorted attributes. The class is abstract and
 * leaves cellIterator, getCellElement, getColumnCount and execute to subclasses, while its own
 * methods walk cells through cellIterator. Inserting or removing a row or column goes through one
 * private walker that takes a strategy object and shifts sizes, formulas, conditions, parent
 * references, submit values and header/footer formulas. readXML and writeXML map this state to and
 * from XML child tags, and clone replaces the shared collections with copies.
 */
package com.fr.report;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.data.Dictionary;
import com.fr.data.TableData;
import com.fr.data.UpdateInsertRow;
import com.fr.data.condition.Condition;
import com.fr.data.condition.LiteConditionUtils;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.impl.DBTableData;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.core.ConditionGroup;
import com.fr.report.cellElement.core.CustomGrouper;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.RecordGrouper;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ParameterHelper;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.ScriptUtils;
import com.fr.report.core.headerfooter.FormulaHFElement;
import com.fr.report.core.headerfooter.HFElement;
import com.fr.report.io.ReportExportAttr;
import com.fr.report.io.xml.HFElementXML;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.NameSpace;
import com.fr.report.write.BuiltInSQLSubmiter;
import com.fr.report.write.Note;
import com.fr.report.write.Submiter;
import com.fr.util.Utils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Table data and dictionaries are each stored as two parallel lists, where the name at index i
 * belongs to the value at index i, so every add, remove and rename here touches both lists of a
 * pair at the same index.
 */
public abstract class AbstractReport implements Report {
	protected WorkBook workBook;
	/**
	 * Starts null and is only changed through setNameSpace.
	 */
	protected NameSpace nameSpace = null;

	/**
	 * Holds the names matching tableDataList by index; putTableData and renameTableData refuse
	 * null names, so these methods never put a null name here.
	 */
	protected List tableDataNameList = new ArrayList();
	protected List tableDataList = new ArrayList();

	protected List dictNameList = new ArrayList();
	protected List dictList = new ArrayList();

	protected ReportSettings reportSettings = new ReportSettings();
	protected boolean autoRecalculate = false;
	/**
	 * Keyed by an Integer page type; getHeader creates an entry on demand only for type 0, while
	 * other types exist only once setHeader or readXML has stored them.
	 */
	protected Hashtable headerHash = new Hashtable();
	protected Hashtable footerHash = new Hashtable();
	protected ReportGUIAttr reportGUIAttr = new ReportGUIAttr();
	protected ReportWebAttr reportWebAttr = new ReportWebAttr();
	protected ReportExportAttr reportExportAttr = new ReportExportAttr();
	protected ReportWriteAttr reportWriteAttr = new ReportWriteAttr();
	/**
	 * Unlike the other attribute objects this one starts null, and writeXML omits the
	 * ReportPageAttr tag while it stays null.
	 */
	protected ReportPageAttr reportPageAttr = null;
	protected ReportParameterAttr reportParameterAttr = new ReportParameterAttr();


	/**
	 * Written by writeXML only when it implements XMLable; any other object is dropped on save.
	 */
	protected Object temporaryObject = null;
	protected XMLable xmlable = null;
	protected String paginateScript = null;

	/**
	 * Indexed by row; insertRow and removeRow shift it, shrinkToFitRowHeight treats a height of 0
	 * as a hidden row, and readXML replaces the whole object when it meets a RowHeight tag.
	 */
	public DynamicValueList rowHeightList_DEC = new DynamicValueList(
			19, 50);
	/**
	 * Indexed by column; insertColumn and removeColumn shift it, a width of 0 counts as a hidden
	 * column in shrinkToFitRowHeight, and a ColumnWidth tag in readXML replaces the whole object.
	 */
	public DynamicValueList columnWidthList_DEC = new DynamicValueList(
			72, 20);
	
	/**
	 * List order is the stacking order used by the bring and send methods:
	 * bringFloatElementToFront moves an element to the end of the list and sendFloatElementToBack
	 * moves it to index 0.
	 */
	protected List floatElementList = new ArrayList();
	
	/**
	 * 获取模板参数列表
	 * 
	 * @return Parameter[]
	 */
	public Parameter[] getParameters() throws Exception {
		// Passes false for ignoreInvalidSQL; subclasses can call _getParameters(true) directly to
		// collect parameters with that flag turned on.
		return _getParameters(false);
	}

	protected Parameter[] _getParameters(boolean ignoreInvalidSQL)
			throws Exception {
		// Parameters are gathered in a fixed order: those declared in the report parameter
		// attribute first, then those found in the table data, then the global ones.
		List paramList = new ArrayList();

		ParameterHelper.addReportParameterAttrToList(paramList,
				getReportParameterAttr(), true);
		ParameterHelper.addTableDataParameterToList(paramList, this,
				ignoreInvalidSQL);
		ParameterHelper.addGlobal_ParameterToList(paramList);

		return (Parameter[]) paramList.toArray(new Parameter[paramList.size()]);
	}

	public Report execute4Write(Map parameters) {
		// Has no separate write-mode path here; it runs the same execute with the same parameter
		// map.
		return this.execute(parameters);
	}

	public WorkBook getWorkBook() {
		return this.workBook;
	}

	public void setWorkBook(WorkBook workBook) {
		this.workBook = workBook;
	}

	public com.fr.report.script.NameSpace getNameSpace() {
		return this.nameSpace;
	}

	public void setNameSpace(com.fr.report.script.NameSpace nameSpace) {
		this.nameSpace = nameSpace;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	// TableData
	// ////////////////////////////////////////////////////////////////////////////////////////////
	public Iterator getTableDataNameIterator() {
		return tableDataNameList.iterator();
	}

	public com.fr.data.TableData getTableData(String name) {
		// indexOf compares with equals, so a null or unknown name gives -1 and the method returns
		// null instead of throwing.
		int index = tableDataNameList.indexOf(name);
		if (index == -1) {
			return null;
		} else
			return (com.fr.data.TableData) tableDataList.get(index);
	}

	/**
	 * 添加TableData
	 * 
	 */
	public void putTableData(String name, com.fr.data.TableData tableData) {
		// null不能作为key存在
		if (name == null) {
			return;
		}

		// A single lookup decides all three outcomes; for example put("ds1", null) deletes ds1,
		// and put("ds1", td) either replaces it in place or appends it.
		int index = tableDataNameList.indexOf(name);

		// A null value acts as a delete, so this method doubles as removeTableData for callers
		// that already hold a possibly null value.
		if (tableData == null) {
			// 如果key对应的value为null，则将key和value都从列表中删除
			if (index != -1) {
				tableDataNameList.remove(index);
				tableDataList.remove(index);
			}
		} else {
			// 如果key已存在
			if (index != -1) {
				// Replacing in place keeps the entry's position, and writeXML writes entries in
				// list order, so saved order stays stable.
				tableDataList.set(index, tableData);
			} else {
				tableDataNameList.add(name);
				tableDataList.add(tableData);
			}
		}
	}

	/**
	 * Returns true only when oldName exists and differs from newName; on success every cell whose
	 * DSColumn points at the old data set name is rewritten to the new one.
	 */
	public boolean renameTableData(String oldName, String newName) {
		if (newName == null || oldName == null) {
			return false;
		}

		// Equal names return false before any lookup, so the cell scan below never runs for a
		// no-op rename.
		if (ComparatorUtils.equals(oldName, newName)) {
			return false;
		}

		int index = tableDataNameList.indexOf(oldName);
		if (index != -1) {
			tableDataNameList.set(index, newName);
			// Walks every cell so DSColumn values that refer to the data set by name keep
			// resolving after the rename; other cell value types are left alone.
			Iterator it = cellIterator();
			while (it.hasNext()) {
				Object value = ((CellElement) it.next()).getValue();
				if (value instanceof DSColumn) {
					DSColumn dsColumn = (DSColumn) value;
					if (ComparatorUtils.equals(dsColumn.getDSName(), oldName)) {
						dsColumn.setDSName(newName);
					}
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 删除指定名称的tableData。
	 * 
	 */
	public void removeTableData(String name) {
		// null不能作为key存在
		if (name == null) {
			return;
		}

		// Same effect as putTableData(name, null): both parallel lists lose the entry at the
		// shared index, and an unknown name changes nothing.
		int index = tableDataNameList.indexOf(name);
		// 如果key已经存在
		if (index != -1) {
			tableDataNameList.remove(index);
			tableDataList.remove(index);
		}
	}

	/**
	 * 删除所有的tableData及其对应名称
	 * 
	 */
	public void clearAllTableData() {
		// Both lists are cleared together to keep the name/value pairing; readInnerTableDataMap
		// calls this before loading, so a TableDataMap tag replaces rather than merges.
		this.tableDataNameList.clear();
		this.tableDataList.clear();
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	// Dictionary
	// ////////////////////////////////////////////////////////////////////////////////////////////
	public Iterator getDictionaryNameIterator() {
		return dictNameList.iterator();
	}

	public Dictionary getDictionary(String name) {
		// Looks the name up in dictNameList and reads dictList at the same index, relying on the
		// two lists staying aligned.
		int index = dictNameList.indexOf(name);
		if (index == -1) {
			return null;
		} else {
			return (Dictionary) dictList.get(index);
		}
	}

	/**
	 * 添加Dictionary
	 * 
	 */
	public void putDictionary(String name, Dictionary dictionary) {
		// null不能作为key存在
		if (name == null) {
			return;
		}

		// Follows the same rules as putTableData: null name is ignored, null dictionary removes,
		// an existing name is replaced in place and a new name is appended.
		int index = dictNameList.indexOf(name);

		if (dictionary == null) {
			// 如果key对应的value为null，则将key和value都从列表中删除
			if (index != -1) {
				dictNameList.remove(index);
				dictList.remove(index);
			}
		} else {
			// 如果key已存在
			if (index != -1) {
				dictList.set(index, dictionary);
			} else {
				dictNameList.add(name);
				dictList.add(dictionary);
			}
		}
	}

	/**
	 * Unlike renameTableData, equal old and new names return true when the name exists, and no
	 * cell contents are rewritten.
	 */
	public boolean renameDictionary(String oldName, String newName) {
		if (newName == null || oldName == null) {
			return false;
		}

		int index = dictNameList.indexOf(oldName);
		if (index != -1) {
			dictNameList.set(index, newName);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 删除指定名称的dictionary。
	 * 
	 */
	public void removeDictionary(String name) {
		// null不能作为key存在
		if (name == null) {
			return;
		}

		int index = dictNameList.indexOf(name);
		// 如果key已经存在
		if (index != -1) {
			dictNameList.remove(index);
			dictList.remove(index);
		}
	}

	/**
	 * Called by readInnerDictionaryMap before it reads, so a DictMap tag replaces all
	 * dictionaries.
	 */
	public void clearAllDictionary() {
		this.dictNameList.clear();
		this.dictList.clear();
	}

	public ReportSettings getReportSettings() {
		return this.reportSettings;
	}

	public void setReportSettings(ReportSettings reportSettings) {
		this.reportSettings = reportSettings;
	}

	public ReportPageAttr getReportPageAttr() {
		return this.reportPageAttr;
	}

	public void setReportPageAttr(ReportPageAttr reportPageAttr) {
		this.reportPageAttr = reportPageAttr;
	}

	public ReportGUIAttr getReportGUIAttr() {
		return this.reportGUIAttr;
	}

	public void setReportGUIAttr(ReportGUIAttr reportGUIAttr) {
		this.reportGUIAttr = reportGUIAttr;
	}

	public ReportWebAttr getReportWebAttr() {
		return this.reportWebAttr;
	}

	public void setReportWebAttr(ReportWebAttr reportWebAttr) {
		this.reportWebAttr = reportWebAttr;
	}

	public void setReportExportAttr(ReportExportAttr reportExportAttr) {
		this.reportExportAttr = reportExportAttr;
	}

	public ReportExportAttr getReportExportAttr() {
		return this.reportExportAttr;
	}

	public ReportWriteAttr getReportWriteAttr() {
		return this.reportWriteAttr;
	}

	public void setReportWriteAttr(ReportWriteAttr reportWriteAttr) {
		this.reportWriteAttr = reportWriteAttr;
	}

	public ReportParameterAttr getReportParameterAttr() {
		return this.reportParameterAttr;
	}

	public void setReportParameterAttr(ReportParameterAttr reportParameterAttr) {
		this.reportParameterAttr = reportParameterAttr;
	}

	/**
	 * Only page type 0 is created on demand; for example getHeader(0) on a fresh report stores an
	 * empty ReportHF, which writeXML will then write as a Header tag, whereas getHeader(1) returns
	 * null until one has been set.
	 */
	public ReportHF getHeader(int reportPageType) {
		ReportHF header = (ReportHF) this.headerHash.get(new Integer(
				reportPageType));
		if (header == null && reportPageType == 0) {
			header = new ReportHF();
			this.headerHash.put(new Integer(reportPageType), header);
		}
		return header;
	}

	/**
	 * A null header removes the entry for that page type rather than storing null, because
	 * Hashtable cannot hold null values.
	 */
	public void setHeader(int reportPageType, ReportHF header) {
		if (header == null) {
			this.headerHash.remove(new Integer(reportPageType));
		} else {
			this.headerHash.put(new Integer(reportPageType), header);
		}
	}

	/**
	 * Mirrors getHeader: an empty footer is created and stored only for page type 0, and other
	 * types return null until set.
	 */
	public ReportHF getFooter(int reportPageType) {
		ReportHF footer = (ReportHF) this.footerHash.get(new Integer(
				reportPageType));
		if (footer == null && reportPageType == 0) {
			footer = new ReportHF();
			this.footerHash.put(new Integer(reportPageType), footer);
		}
		return footer;
	}

	public void setFooter(int reportPageType, ReportHF footer) {
		if (footer == null) {
			this.footerHash.remove(new Integer(reportPageType));
		} else {
			this.footerHash.put(new Integer(reportPageType), footer);
		}
	}

	/**
	 * Delegates to the two-argument overload with true as the flag.
	 */
	public void addCellElement(CellElement cellElement) {
		this.addCellElement(cellElement, true);
	}
	
	/**
	 * Each of these four methods builds the matching strategy object and hands it to the shared
	 * walker, so all structural edits follow the same steps.
	 */
	public void insertColumn(int column) {
		 __mod_column_row(new InsertColumnMOD(column));
	}
	
	public void insertRow(int row) {
		 __mod_column_row(new InsertRowMOD(row));
	}
	
	public void removeColumn(int column) {
		 __mod_column_row(new RemoveColumnMOD(column));
	}

	public void removeRow(int row) {
		 __mod_column_row(new RemoveRowMOD(row));
	}
	
	/**
	 * Applies one row or column edit across the whole report: sizes first, then every cell's
	 * formulas, conditions, parent cells, highlights and formula presents, then built-in SQL
	 * submit values, then header and footer formulas.
	 */
	private void __mod_column_row(MOD_COLUMN_ROW imod){
		// A negative index makes intercept return true, so nothing is changed at all, not even the
		// size lists.
		if(imod == null || imod.intercept()) return ;
		
		// The width or height list is shifted before any references so it always moves together
		// with the formulas that refer to it.
		imod.mod_cwidth_rheight();
		Iterator iter = cellIterator();
		while (iter.hasNext()) {
	        CellElement cellElement = (CellElement) iter.next();
	        Object cellValue = cellElement.getValue();

	        // 公式
	        if (cellValue instanceof com.fr.report.cellElement.Formula) {
	        	com.fr.report.cellElement.Formula formula = (com.fr.report.cellElement.Formula) cellValue;
	            // substring(1) drops the leading character before shifting and the shifted text is
	            // stored as the new content, so the content must be non-null and at least one
	            // character long.
	            String content = formula.getContent();
	            // 第一个字符是=
	            formula.setContent(imod.mod_fm_statement(content.substring(1)));
	        }
	        // DSColumn
	        else if (cellValue instanceof DSColumn) {
	            // 当DSColumn填充了内容,修改DSColumn中的condition
	        	imod.mod_condition(((DSColumn) cellValue).getCondition());

	            // 若在DSColumn设置了CustomGrouper，需要修改其ConditionGroup
	        	RecordGrouper recordGrouper = ((DSColumn) cellValue).getGrouper();
	            // Only a CustomGrouper carries condition groups, so other groupers need no change
	            // here; each group's condition is rewritten in place through mod_condition.
	            if (recordGrouper instanceof CustomGrouper) {
	                ConditionGroup[] conditionGroups = ((CustomGrouper) recordGrouper).getConditionGroups();
	                for (int j = 0; j < conditionGroups.length; j++) {
	                    // 修改ConditionGroup
	                	imod.mod_condition(conditionGroups[j].getCondition());
	                }
	            }

	            // 重新设置排序公式
	            if (((DSColumn) cellValue).getSortFormula() != null) {
	                ((DSColumn) cellValue).setSortFormula(imod.mod_fm_statement(((DSColumn) cellValue).getSortFormula()));
	            }

	            // 重新设置SelectCount
	            if (((DSColumn) cellValue).getSelectCount() != null &&
	            		((DSColumn) cellValue).getSelectCount().getFormulaCount() != null) {
	            	((DSColumn) cellValue).getSelectCount().setFormulaCount(
	            			imod.mod_fm_statement(((DSColumn) cellValue).getSelectCount().getFormulaCount()));
	            }

	            // 重新设置公式
	            if (((DSColumn) cellValue).getResult() != null)
	                ((DSColumn) cellValue).setResult(imod.mod_fm_statement(((DSColumn) cellValue).getResult()));
	        }

	        // 父格
	        CellExpandAttr attr = cellElement.getCellExpandAttr();
	        // Left and up parent cells are absolute ColumnRow references, so they move with the
	        // edit; mod_columnrow returns null unchanged when a parent is not set.
	        if (attr != null) {
	            attr.setLeftParentColumnRow(imod.mod_columnrow(attr.getLeftParentColumnRow()));
	            attr.setUpParentColumnRow(imod.mod_columnrow(attr.getUpParentColumnRow()));
	        }

	        // Highlight的condition
	        com.fr.report.highlight.HighlightGroup hg = cellElement.getHighlightGroup();
	        // Only AbstractHighlight subclasses expose a condition here, so other Highlight
	        // implementations are skipped.
	        if (hg != null) {
	        	final int count = hg.size();
	            for (int k = 0; k < count; k++) {
	                com.fr.report.highlight.Highlight highlight = hg.getHighlight(k);
	                if (highlight instanceof com.fr.report.highlight.AbstractHighlight) {
	                	imod.mod_condition(((com.fr.report.highlight.AbstractHighlight) highlight).getCondition());
	                }
	            }
	        }

	        // Present
	        com.fr.report.cellElement.Present present = cellElement.getPresent();
	        // Unlike cell formulas, the present's formula content is passed to mod_fm_statement
	        // whole, with no first character stripped.
	        if (present instanceof com.fr.report.cellElement.FormulaPresent) {
	        	com.fr.report.cellElement.FormulaPresent present2 = (com.fr.report.cellElement.FormulaPresent) present;
	            String contenet = present2.getFormulaContent();
	            present2.setFormulaContent(imod.mod_fm_statement(contenet));
	        }
	    }
		

	    // For built-in SQL submitters, column values that are ColumnRow cell references are
	    // shifted so submitted values still come from the same cells after the edit.
	    if (reportWriteAttr != null) {
			// jdbc web页面Submit
			ReportWriteAttr attr = reportWriteAttr;
			int writerCount = attr.getSubmiterCount();
			for (int i = 0; i < writerCount; i++) {
				Submiter submiter = attr.getSubmiter(i);
				if (submiter instanceof BuiltInSQLSubmiter) {
					UpdateInsertRow updateInsertRow = ((BuiltInSQLSubmiter) submiter)
							.getUpdateInsertRow();
					for (int j = 0, len = updateInsertRow.getColumnNameValueCount(); j < len; j++) {
						Object columnValue = updateInsertRow.getColumnValue(j);
						if (columnValue instanceof ColumnRow) {
							updateInsertRow.setColumnValue(j, imod.mod_columnrow((ColumnRow) columnValue));
						}
						else
							if (columnValue instanceof String) {
								String statement = (String) columnValue;
								if (statement.startsWith("=")) {
								}
							}
					}
				}
			}
		}
	    
	    // Header与Footer
	    for (int i = 0; i <= 4; i++) {
	    	// Page types 0 through 4 are visited; because getHeader(0) and getFooter(0) create
	    	// entries on demand, type 0 is always processed and the others only when present.
	    	if (getHeader(i) != null) {
	    		ReportHF header = getHeader(i);
	            // Left, center and right lists are scanned in turn; only FormulaHFElement entries
	            // with non-null content are rewritten, and text or other elements stay as they
	            // are.
	            for (int k = 0; k < header.getLeftList().size(); k++) {
	                com.fr.report.core.headerfooter.HFElement element = (com.fr.report.core.headerfooter.HFElement) header.getLeftList().get(k);
	                if (element instanceof com.fr.report.core.headerfooter.FormulaHFElement) {
	                    String formulaContent = ((FormulaHFElement) element).getFormulaContent();
	                    if (formulaContent != null) {
	                        ((FormulaHFElement) element).setFormulaContent(imod.mod_fm_statement(formulaContent));
	                    }
	                }
	            }
	            for (int k = 0; k < header.getCenterList().size(); k++) {
	                com.fr.report.core.headerfooter.HFElement element = (com.fr.report.core.headerfooter.HFElement) header.getCenterList().get(k);
	                if (element instanceof FormulaHFElement) {
	                    String formulaContent = ((FormulaHFElement) element).getFormulaContent();
	                    if (formulaContent != null) {
	                        ((FormulaHFElement) element).setFormulaContent(imod.mod_fm_statement(formulaContent));
	                    }
	                }
	            }
	            for (int k = 0; k < header.getRightList().size(); k++) {
	                com.fr.report.core.headerfooter.HFElement element = (com.fr.report.core.headerfooter.HFElement) header.getRightList().get(k);
	                if (element instanceof FormulaHFElement) {
	                    String formulaContent = ((FormulaHFElement) element).getFormulaContent();
	                    if (formulaContent != null) {
	                        ((FormulaHFElement) element).setFormulaContent(imod.mod_fm_statement(formulaContent));
	                    }
	                }
	            }
	    	}
	    	// Same three-list pass as for the header, applied to the footer of this page type.
	    	if (getFooter(i) != null) {
	    		ReportHF footer = getFooter(i);
	            for (int k = 0; k < footer.getLeftList().size(); k++) {
	                com.fr.report.core.headerfooter.HFElement element = (com.fr.report.core.headerfooter.HFElement) footer.getLeftList().get(k);
	                if (element instanceof FormulaHFElement) {
	                    String formulaContent = ((FormulaHFElement) element).getFormulaContent();
	                    if (formulaContent != null) {
	                        ((FormulaHFElement) element).setFormulaContent(imod.mod_fm_statement(formulaContent));
	                    }
	                }
	            }
	            for (int k = 0; k < footer.getCenterList().size(); k++) {
	                com.fr.report.core.headerfooter.HFElement element = (com.fr.report.core.headerfooter.HFElement) footer.getCenterList().get(k);
	                if (element instanceof FormulaHFElement) {
	                    String formulaContent = ((FormulaHFElement) element).getFormulaContent();
	                    if (formulaContent != null) {
	                        ((FormulaHFElement) element).setFormulaContent(imod.mod_fm_statement(formulaContent));
	                    }
	                }
	            }
	            for (int k = 0; k < footer.getRightList().size(); k++) {
	                com.fr.report.core.headerfooter.HFElement element = (com.fr.report.core.headerfooter.HFElement) footer.getRightList().get(k);
	                if (element instanceof FormulaHFElement) {
	                    String formulaContent = ((FormulaHFElement) element).getFormulaContent();
	                    if (formulaContent != null) {
	                        ((FormulaHFElement) element).setFormulaContent(imod.mod_fm_statement(formulaContent));
	                    }
	                }
	            }
	    	}
	    }
	}
	
	 /**
	  * Strategy for one structural edit: intercept rejects the edit, mod_cwidth_rheight shifts the
	  * size list, mod_fm_statement rewrites a formula string, mod_columnrow maps a single
	  * reference and mod_condition rewrites a condition in place.
	  */
	 private static interface MOD_COLUMN_ROW{
		 public boolean intercept();
		 public void mod_cwidth_rheight();
		 public String mod_fm_statement(String old);
		 public ColumnRow mod_columnrow(ColumnRow columnrow);
		 public void mod_condition(Condition condition);
	 }
	 
	 /**
	  * Inserts a column at the given index: the width list gets a new slot there, formulas are
	  * moved by +1 from that column, and references at or after it shift right.
	  */
	 private class InsertColumnMOD implements MOD_COLUMN_ROW{
		 private int column;
		 public InsertColumnMOD(int column){
 			this.column = column;
		 }
		 public boolean intercept(){
			 return column < 0;
		 }
		 public void mod_cwidth_rheight() {
	 		columnWidthList_DEC.insert(column);
		 }
		 
		 public String mod_fm_statement(String old){
  			return ScriptUtils.moveColumn(old, column, 1);
		 }
		 
		 public ColumnRow mod_columnrow(ColumnRow columnrow){
			 // Uses >= so a reference to the insertion column itself moves too; inserting at
			 // column 2 turns column 3 into 4 and column 2 into 3, while column 1 stays 1.
			 if (columnrow != null && columnrow.getColumn() >= this.column) {
				return ColumnRow.valueOf(columnrow.getColumn() + 1, columnrow.getRow());
			}
			return columnrow;
		 }
		 
		 public void mod_condition(Condition condition){
			 LiteConditionUtils.convertLiteConditionWhenInsertCol(condition, column);
		 }
	 }
	 
	 /**
	  * Row counterpart of InsertColumnMOD: the height list gets a slot at the row, formulas are
	  * moved by +1 and references at or below the row shift down.
	  */
	 private class InsertRowMOD implements MOD_COLUMN_ROW{
		 private int row;
		 public InsertRowMOD(int row){
			this.row = row;
		 }
		 public boolean intercept(){
			 return row < 0;
		 }
		 public void mod_cwidth_rheight() {
			 rowHeightList_DEC.insert(row);
		 }
		 
		 public String mod_fm_statement(String old){
 			return ScriptUtils.moveRow(old, row, 1);
		 }
		 
		 public ColumnRow mod_columnrow(ColumnRow columnrow){
			  // Inserting at row 4 turns a reference to row 4 into row 5 and row 6 into row 7,
			  // while row 3 is left as it is.
			  if (columnrow != null && columnrow.getRow() >= this.row) {
				    return ColumnRow.valueOf(columnrow.getColumn(), columnrow.getRow() + 1);
				}
				return columnrow;
		 }
		 
		 public void mod_condition(Condition condition){
			 LiteConditionUtils.convertLiteConditionWhenInsertRow(condition, row);
		 }
	 }
	 
	 /**
	  * Removes a row: the height list drops that slot, formulas are moved by -1 from the row, and
	  * references below it shift up.
	  */
	 private class RemoveRowMOD implements MOD_COLUMN_ROW{
		 private int row;
		 public RemoveRowMOD(int row){
				this.row = row;
		 }
		 public boolean intercept(){
			 return row < 0;
		 }
		 public void mod_cwidth_rheight() {
			  rowHeightList_DEC.remove(row);
		 }
		 
		 public String mod_fm_statement(String old){
 			return ScriptUtils.moveRow(old, row, -1);
		 }
		 
		 public ColumnRow mod_columnrow(ColumnRow columnrow){
			// Uses a strict > so a reference to the removed row itself is returned unchanged;
			// removing row 4 turns row 5 into 4 and leaves rows 4 and 3 as they were.
			if (columnrow != null && columnrow.getRow() > this.row) {
			    return ColumnRow.valueOf(columnrow.getColumn(), columnrow.getRow() - 1);
			 }
			 return columnrow;
		 }
		 
		 public void mod_condition(Condition condition){
			 LiteConditionUtils.convertLiteConditionWhenRemoveRow(condition, row);
		 }
	 }
	 
	 /**
	  * Column counterpart of RemoveRowMOD: the width list drops the slot and references to the
	  * right of the column shift left by one.
	  */
	 private class RemoveColumnMOD implements MOD_COLUMN_ROW{
		 private int column;
		 public RemoveColumnMOD(int column){
				this.column = column;
		 }
		 public boolean intercept(){
			 return column < 0;
		 }
		 public void mod_cwidth_rheight() {
			columnWidthList_DEC.remove(column);
		 }
		 
		 public String mod_fm_statement(String old){
  			return ScriptUtils.moveColumn(old, column, -1);
		 }
		 
		 public ColumnRow mod_columnrow(ColumnRow columnrow){
			// Removing column 2 turns a reference to column 5 into column 4, while a reference to
			// column 2 or column 1 is returned as it is.
			if (columnrow != null && columnrow.getColumn() > this.column) {
			    return ColumnRow.valueOf(columnrow.getColumn() - 1, columnrow.getRow());
		    }
		    return columnrow;
		 }
		 
		 public void mod_condition(Condition condition){
			 LiteConditionUtils.convertLiteConditionWhenRemoveCol(condition, column);
		 }
	 }

	 
	 /**
	  * @return 当前报表中与矩形相交的元素
	  */
	 public Iterator intersect(int x,int y,int w,int h) {
		// Collects matching cells into a new list first, so the returned iterator reflects the
		// cells at call time; x, y, w and h are compared in the same column and row units as cell
		// positions and spans.
		List list = new ArrayList();
		Iterator it = cellIterator();
		while(it.hasNext()){
			CellElement ce = (CellElement)it.next();
			if(ReportUtils.intersects(ce.getColumn(),ce.getRow(),
					ce.getColumnSpan(),ce.getRowSpan(),x,y,w,h))
				list.add(ce);
		}
		return list.iterator();
	}

	/**
	 * 获得报表中的临时对象。
	 * <p>
	 * 
	 */
	public Object getTemporaryObject() {
		return this.temporaryObject;
	}

	/**
	 * 设置报表中的临时对象。
	 * <p>
	 * 
	 */
	public void setTemporaryObject(Object temporaryObject) {
		this.temporaryObject = temporaryObject;
	}

	/**
	 * 获得报表中的XMLable对象。
	 * <p>
	 * 
	 * @return XMLable对象
	 */
	public com.fr.base.XMLable getXMLable() {
		return this.xmlable;
	}

	/**
	 * 设置报表中的XMLable对象。
	 * <p>
	 * 
	 * @param xmlable
	 *            XMLable对象
	 */
	public void setXMLable(com.fr.base.XMLable xmlable) {
		this.xmlable = xmlable;
	}

	public String getPaginateScript() {
		return this.paginateScript;
	}

	public void setPaginateScript(String script) {
		this.paginateScript = script;
	}

	/**
	 * Reads straight from rowHeightList_DEC, so the value follows any insert, remove or readXML
	 * replacement of that list.
	 */
	public int getRowHeight(int row) {
		return this.rowHeightList_DEC.get(row);
	}

	/**
	 * Sets the height of the row.
	 * 
	 * @param row
	 *            the row number to set the height for.
	 * @param height
	 *            The height; negative values become 0.
	 */
	public void setRowHeight(int row, int height) {
		// A height of 0 is what shrinkToFitRowHeight treats as a hidden row, so clamping negatives
		// to 0 makes them hidden rows.
		if (height < 0)
			height = 0;
		this.rowHeightList_DEC.set(row, height);
	}

	public int getColumnWidth(int column) {
		return this.columnWidthList_DEC.get(column);
	}

	/**
	 * Sets the width of the column.
	 * 
	 * @param column
	 *            the column number to set the width of
	 * @param width
	 *            The width; negative values become 0.
	 */
	public void setColumnWidth(int column, int width) {
		// A width of 0 is treated as a hidden column by shrinkToFitRowHeight, which then skips
		// cells lying only in that column.
		if (width < 0)
			width = 0;
		this.columnWidthList_DEC.set(column, width);
	}
	
	/**
	 * Appends to the end, which is the front of the stacking order; names are not checked, so two
	 * elements may share one name.
	 */
	public void addFloatElement(FloatElement fe) {
		this.floatElementList.add(fe);
	}
	
	/**
	 * Searches from the start and returns the first match; with elements named "a" at indexes 0
	 * and 3, this returns the one at 0.
	 */
	public FloatElement getFloatElement(String name) {
		final int size = this.floatElementList.size();
		for (int i = 0; i < size; i++) {
			FloatElement fe = (FloatElement) this.floatElementList.get(i);
			if (ComparatorUtils.equals(fe.getName(), name)) {
				return fe;
			}
		}
		return null;
	}
	
	public Iterator floatIterator() {
		return this.floatElementList.iterator();
	}

	public FloatElement removeFloatElement(String name) {
		// Searches from the end, so with elements named "a" at indexes 0 and 3 this removes and
		// returns the one at index 3, unlike getFloatElement.
		for(int i = this.floatElementList.size() - 1; i>= 0; i--) {
			FloatElement fe = (FloatElement)this.floatElementList.get(i);
			if(ComparatorUtils.equals(fe.getName(),name)) {
				this.floatElementList.remove(i);
				return fe;
			}
		}
		return null;
	}
	
	public boolean removeFloatElement(FloatElement fe) {
		// Both indexOf and remove(Object) use equals, so the first equal element is the one
		// removed and the result is true.
		int index = this.floatElementList.indexOf(fe);
		if (index >= 0) {
			return this.floatElementList.remove(fe);
		} else {
			return false;
		}
	}

	public void removeAllFloatElements() {
		this.floatElementList.clear();
	}
	
	
	
	public void bringFloatElementToFront(FloatElement fe) {
		int index = this.floatElementList.indexOf(fe);
		// An unknown element or one already last is left alone; otherwise it is taken out and
		// appended, which changes every later element's index by one.
		if(index == -1 || index == this.floatElementList.size() -1) return;
		this.floatElementList.remove(index);
		this.floatElementList.add(fe);
	}
	
	/**
	 * Moves the element to index 0; an unknown element or one already at index 0 returns without
	 * change.
	 */
	public void sendFloatElementToBack(FloatElement fe) {
		int index = this.floatElementList.indexOf(fe);
		if(index == -1 || index == 0) return;
		this.floatElementList.remove(index);
		this.floatElementList.add(0, fe);
	}
	
	public void bringFloatElementForward(FloatElement fe) {
		int index = this.floatElementList.indexOf(fe);
		if(index == -1 || index == this.floatElementList.size() -1) return;
		// Swaps with the next neighbour only; for [a, b, c], bringing a forward gives [b, a, c].
		Utils.swap(this.floatElementList, index, index + 1);
	}
	
	/**
	 * Swaps with the previous neighbour; for [a, b, c], sending c backward gives [a, c, b], and an
	 * element at index 0 stays put.
	 */
	public void sendFloatElementBackward(FloatElement fe) {
		int index = this.floatElementList.indexOf(fe);
		if(index == -1 || index == 0) return;
		Utils.swap(this.floatElementList, index, index - 1);
	}

	/**
	 * 报表是否自动重算。
	 * <p>
	 * 
	 */
	public boolean isAutoRecalculate() {
		return this.autoRecalculate;
	}

	/**
	 * 设置报表是否自动重算。
	 * <p>
	 * 
	 * @param auto
	 *            重算参数
	 */
	public void setAutoRecalculate(boolean auto) {
		this.autoRecalculate = auto;
	}

	/**
	 * 设置报表中所有的锁定或根据内容可伸展的单元格的行高
	 * <p>
	 * 
	 */
	public void shrinkToFitRowHeight() {
		// Grows row heights so cell contents fit, in two passes over the cells, and only ever
		// raises heights, never lowers them. uniform is filled lazily with the list of auto-adjust
		// cells the first time a mode-0 cell needs it.
		Object uniform = null;
		Iterator it = cellIterator();
		Iterator cit = cellIterator();

		/*
		 * 收集需要调整行高的单元格
		 */
		final List autoColumnList = new ArrayList();
		// 报表的列宽列表
		final DynamicValueList dvl = ReportHelper.getColumnWidthList(this);
		// 报表的行高列表
		final DynamicValueList dhl = ReportHelper.getRowHeightList(this);
		// First pass: collects every cell whose auto-adjust mode is nonzero, so the second pass
		// can tell whether a row already holds such a cell.
		while (cit.hasNext()) {
			CellElement ce = (CellElement) cit.next();
			if (ce != null) {
				CellGUIAttr attr = ce.getCellGUIAttr();
				if (attr == null)
					attr = CellGUIAttr.DEFAULT_CELLGUIATTR;
				if (attr.getAutoAdjustRowHeight() != 0)
					autoColumnList.add(ce);
			}
		}

		// Second pass: mode 1 cells always grow their rows, mode 0 cells only do so when the
		// report setting asks for it and no auto-adjust cell shares their row; other nonzero modes
		// get no adjustment but still mark their row.
		while (it.hasNext()) {
			CellElement ce = (CellElement) it.next();
			if (ce != null) {
				CellGUIAttr attr = ce.getCellGUIAttr();
				if (attr == null)
					attr = CellGUIAttr.DEFAULT_CELLGUIATTR;
				// A cell that is not visible, or is shown in neither preview nor print, never
				// affects a row height.
				if (!attr.isVisible()
						|| (!attr.isPreviewContent() && !attr
								.isPrintContent()))
					continue; // 不显示的单元格不处理
				if (attr.getAutoAdjustRowHeight() == 1) {
					if (ce.getValue() == null)
						continue;

					int rowIndex = ce.getRow();
					// Widths and heights come from the lists ReportHelper returns, and changes
					// below are written into that height list, not into rowHeightList_DEC
					// directly.
					int currentWidth = dvl.getRangeValue(ce.getColumn(),
							ce.getColumn() + ce.getColumnSpan());
					if (currentWidth == 0)
						continue; /* 该列为隐藏列 */

					int currentHeight = dhl.getRangeValue(ce.getRow(),
							ce.getRow() + ce.getRowSpan());
					if (currentHeight == 0)
						continue; /* 该行为隐藏行 */

					// preferredHeight表示内容显示的实际高度
					int preferredHeight = PaintUtils
							.analyzeCellElementPreferredHeight(ce, currentWidth);
					// A single-row cell only raises its own row to at least the preferred height,
					// and a row whose height is 0 stays hidden.
					if (ce.getRowSpan() == 1) {
						// 当前行高小于0,为隐藏行,不处理,只处理大于0的行高
						if (dhl.get(ce.getRow()) > 0)
							dhl.set(ce.getRow(), Math.max(preferredHeight, dhl
									.get(ce.getRow())));
						continue;
					}

					// For a spanning cell the shortfall is split across the spanned rows that are
					// not hidden.
					int lastRow = ce.getRow() + ce.getRowSpan() - 1;

					int actualSpan = ce.getRowSpan();
					/*
					 * 收缩跨行单元格所跨行中高度为0(隐藏)的单元格
					 */
					for (int i = rowIndex; i <= lastRow; i++) {
						// actualSpan counts spanned rows whose height is not 0, so hidden rows get
						// no share of the extra height.
						if (dhl.get(i) == 0)
							actualSpan--;
					}
					// Example: range value 40, preferred 71, two visible rows out of three: diff
					// is 31, each visible row gains 31 / 2 = 15 by integer division, and the
					// remainder of 1 is dropped.
					int diff = preferredHeight - currentHeight;
					if (diff > 0) {
						/*
						 * 跨行的单元格需要在一些行中增大行高来容纳自身及其供它跨.
						 */
						for (int i = ce.getRow(); i <= lastRow; i++) {
							// Skip any rows that are *hidden*.
							if (dhl.get(i) > 0)
								dhl.set(i, dhl.get(i) + diff / actualSpan);
						}
					}
				} else if (attr.getAutoAdjustRowHeight() == 0
						&& getReportSettings().isShrinkRowHeightToFitContent()) {
					if (uniform == null) {
						uniform = autoColumnList;
					}
					/*
					 * 同一行没有根据需要伸展的单元格
					 */
					int intersectCount = -1;
					// Checks every column of the cell's row; finding any cell from the auto-adjust
					// list in that row stops a mode-0 cell from changing the row.
					for (int i = 0; i < getColumnCount(); i++) {
						if (((List) uniform).contains(getCellElement(i, ce
								.getRow()))) {
							intersectCount = i;
							break;
						}
					}
					if (intersectCount != -1)
						continue; /* 该行为根据内容伸展行 */

					// From here on the steps match the mode 1 branch: skip empty, hidden-column
					// and hidden-row cells, then raise single rows or share the shortfall over
					// visible spanned rows.
					if (ce.getValue() == null)
						continue;
					int rowIndex = ce.getRow();
					int currentWidth = dvl.getRangeValue(ce.getColumn(),
							ce.getColumn() + ce.getColumnSpan());
					if (currentWidth == 0)
						continue; /* 该列为隐藏列 */

					int currentHeight = dhl.getRangeValue(ce.getRow(),
							ce.getRow() + ce.getRowSpan());
					if (currentHeight == 0)
						continue; /* 该行为隐藏行 */

					int preferredHeight = PaintUtils
							.analyzeCellElementPreferredHeight(ce, currentWidth);
					if (ce.getRowSpan() == 1) {
						if (dhl.get(ce.getRow()) > 0)
							dhl.set(ce.getRow(), Math.max(preferredHeight, dhl
									.get(ce.getRow())));
						continue;
					}
					int lastRow = ce.getRow() + ce.getRowSpan() - 1;

					int actualSpan = ce.getRowSpan();

					for (int i = rowIndex; i <= lastRow; i++) {
						if (dhl.get(i) == 0)
							actualSpan--;
					}
					int diff = preferredHeight - currentHeight;
					if (diff > 0) {
						for (int i = ce.getRow(); i <= lastRow; i++) {
							if (dhl.get(i) > 0)
								dhl.set(i, dhl.get(i) + diff / actualSpan);
						}
					}
				}
			}
		}
	}

	public UpdateInsertRow[] dealWithUpdateInsertRow(UpdateInsertRow uiRow) {
		UpdateInsertRow uhrow = uiRow;
		// Works on a copy when cloning succeeds; if clone throws, the warning is logged and the
		// caller's own object is returned inside the array.
		try {
			uhrow = (UpdateInsertRow) uiRow.clone();
		} catch (CloneNotSupportedException ex) {
			FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
		}
		// Always returns a one-element array here; the array return type lets an override split
		// one row into several.
		return new UpdateInsertRow[] { uhrow };
	}

	/**
	 * 读取报表的XML内容.
	 * <p>
	 * 
	 * @param tnodes
	 *            报表的XML元素
	 */
	public void readXML(Element tnodes) {
		// showWindow is turned off before any child tag is read, so only a ReportParameterAttr tag
		// read later can turn it back on.
		reportParameterAttr.setShowWindow(false);

		NodeList nl = tnodes.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node node = nl.item(i);
			if (node instanceof Element) {
				Element el = (Element) node;
				String tagName = el.getTagName();
				// Child tags are dispatched by name and unknown tags are ignored; a tag that
				// appears twice is applied twice, with the later one overriding.
				if ("TableDataMap".equals(tagName)) {
					readInnerTableDataMap(el);
				} else if ("DictMap".equals(tagName)) {
					readInnerDictionaryMap(el);
				} else if ("ReportSettings".equals(tagName)) {
					// The existing settings object is read into rather than replaced, so fields
					// the tag leaves out keep their current values.
					ReportSettings reportSettings = getReportSettings();
					if (reportSettings == null) {
						reportSettings = new ReportSettings();
						setReportSettings(reportSettings);
					}
					reportSettings.readXML(el);
				} else if ("ReportPageAttr".equals(tagName)) {
					// A fresh page attribute object replaces the old one, so nothing carries over
					// from the previous value.
					ReportPageAttr reportPageAttr = new ReportPageAttr();
					reportPageAttr.readXML(el);
					setReportPageAttr(reportPageAttr);
				} else if (tagName.equals("DesignAttributes")) {
					readDesignAttributes(el);
				} else if ("AutoRecalculate".equals(tagName)) {
					// Boolean.valueOf gives true only for "true" in any letter case; any other
					// text sets auto recalculation to false.
					String valueString = BaseUtils.getElementValue(el);
					if (valueString != null) {
						setAutoRecalculate(Boolean.valueOf(valueString)
								.booleanValue());
					}
				} else if ("XMLable".equals(tagName)) {
					XMLable xmlable = null;
					// The class attribute is loaded by name and built with its no-arg constructor;
					// a missing attribute or a failed load leaves null, which then replaces any
					// previous XMLable.
					String className = BaseUtils.getAttrValue(el, "class");
					if (className != null) {
						try {
							xmlable = (XMLable) FRCoreContext.classForName(
									className).newInstance();
							xmlable.readXML(el);
						} catch (Exception ex) {
							FRContext.getLogger().log(Level.WARNING,
									ex.getMessage(), ex);
						}
					}
					setXMLable(xmlable);
				} else if ("ReportWebAttr".equals(tagName)) {
					ReportWebAttr reportWebAttr = getReportWebAttr();
					if (reportWebAttr == null) {
						reportWebAttr = new ReportWebAttr();
						setReportWebAttr(reportWebAttr);
					}
					reportWebAttr.readXML(el);
				} else if ("ReportParameterAttr".equals(tagName)) {
					ReportParameterAttr reportParameterAttr = getReportParameterAttr();
					if (reportParameterAttr == null) {
						reportParameterAttr = new ReportParameterAttr();
						setReportParameterAttr(reportParameterAttr);
					}
					reportParameterAttr.readXML(el);
				} else if ("ReportWriteAttr".equals(tagName)) {
					ReportWriteAttr reportWriteAttr = new ReportWriteAttr();
					reportWriteAttr.readXML(el);
					setReportWriteAttr(reportWriteAttr);
				} else if ("PaginateScript".equals(tagName)
						|| "ExecuteScript".equals(tagName)) {
					// Both tag names load into the paginate script, but writeXML always writes it
					// back under PaginateScript.
					String valueString = BaseUtils.getElementValue(el);
					if (valueString != null) {
						setPaginateScript(valueString);
					}
				} else if (tagName.equals("Header")) {
					readReportHF(el, true);
				} else if (tagName.equals("Footer")) {
					readReportHF(el, false);
				} else if (tagName.equals("RowHeight")) {
					// The tag needs a defaultValue attribute; without it readDynamicValueList
					// returns null and that null becomes the height list.
					rowHeightList_DEC = readDynamicValueList(el);
				} else if (tagName.equals("ColumnWidth")) {
					columnWidthList_DEC = readDynamicValueList(el);
				} else if (tagName.equals("FloatElementList")) {
					ReportXMLUtils.readReportFloatElementList(el, this);
				} else if ("TemporaryObject".equals(tagName)) {
					XMLable xmlable = null;
					String className = BaseUtils.getAttrValue(el, "class");
					if (className != null) {
						try {
							xmlable = (XMLable) FRCoreContext.classForName(
									className).newInstance();
							xmlable.readXML(el);
						} catch (Exception ex) {
							FRContext.getLogger().log(Level.WARNING,
									ex.getMessage(), ex);
						}
					}
					setTemporaryObject(xmlable);
				} else if (tagName.equals("PageSetup")) {
					/*
					 * 简单导入旧格式中关于打印配置的信息。
					 */
					readPageSetup(el);
				} else if ("Parameters".equals(tagName)
						|| tagName.equals("FormulaParameters")) {
					/*
					 * 加载报表参数
					 */
					ReportParameterAttr reportParameterAttr = getReportParameterAttr();
					if (reportParameterAttr == null) {
						reportParameterAttr = new ReportParameterAttr();
						reportParameterAttr.setShowWindow(false);
						setReportParameterAttr(reportParameterAttr);
					}
					// Parameters from these tags are appended to the existing parameter attribute,
					// not swapped in, so they add to any read earlier.
					Parameter parameters[] = ReportXMLUtils.readParameters(el);
					if (parameters != null) {
						for (int j = 0; j < parameters.length; j++) {
							reportParameterAttr.addParameter(parameters[j]);
						}
					}
				}
			}
		}
	}

	/**
	 * 加载报表内部的TableDataMap段内容。
	 * 
	 * @param el
	 *            内部的TableDataMap段。
	 */
	private void readInnerTableDataMap(Element el) {
		// Existing table data is cleared first, so the map tag fully replaces the report's data
		// sets.
		this.clearAllTableData();
		NodeList nl = el.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node subNode = nl.item(i);
			if (subNode instanceof Element) {
				Element subEl = (Element) subNode;
				String sname = subEl.getTagName();
				if (sname.equals("NameTableData")) {
					String nameWithTableData = null;
					TableData td = null;
					// A missing name attribute leaves the name null, and putTableData then ignores
					// the entry.
					String ttname = BaseUtils.getAttrValue(subEl, "name");
					if (ttname != null) {
						nameWithTableData = ttname;
					}
					NodeList subList = subEl.getChildNodes();
					for (int j = 0; j < subList.getLength(); j++) {
						Node x = subList.item(j);
						if (x instanceof Element) {
							Element sSubEl = (Element) x;
							// If several TableData children appear, each one overwrites td, so
							// only the last one is stored.
							if ("TableData".equals(sSubEl.getNodeName())) {
								td = DataXMLUtils.readXMLTableData(sSubEl);
								if (td instanceof DBTableData) {
									DBTableData dbData = (DBTableData) td;
								}
							}
						}
					}
					// With no TableData child td stays null, and putTableData treats that as a
					// delete, so the name is not added.
					putTableData(nameWithTableData, td);
				}
			}
		}
	}

	private void readInnerDictionaryMap(Element el) {
		// Mirrors readInnerTableDataMap for NameDictionary tags: clear first, read the name
		// attribute, keep the last Dictionary child.
		this.clearAllDictionary();
		NodeList nl = el.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node subNode = nl.item(i);
			if (subNode instanceof Element) {
				Element subEl = (Element) subNode;
				String sname = subEl.getTagName();
				if (sname.equals("NameDictionary")) {
					String nameWithDictionary = null;
					Dictionary dictionary = null;
					String ttname = BaseUtils.getAttrValue(subEl, "name");
					if (ttname != null) {
						nameWithDictionary = ttname;
					}
					NodeList subList = subEl.getChildNodes();
					for (int j = 0; j < subList.getLength(); j++) {
						Node x = subList.item(j);
						if (x instanceof Element) {
							Element sSubEl = (Element) x;
							if ("Dictionary".equals(sSubEl.getNodeName())) {
								dictionary = DataXMLUtils.readXMLDictionary(sSubEl);
							}
						}
					}
					// A null name or a null dictionary leaves the freshly cleared lists without
					// this entry, by the rules of putDictionary.
					putDictionary(nameWithDictionary, dictionary);
				}
			}
		}
	}

	/**
	 * 读取旧格式中的PageSetup标签，写入报表的页面设置。
	 * <p>
	 * 
	 * @param el
	 *            PageSetup标签
	 */
	private void readPageSetup(Element el) {
		String value = null;
		// Numbers are parsed with Integer.parseInt or Double.parseDouble, so a malformed attribute
		// throws NumberFormatException out through readXML.
		if ((value = BaseUtils.getAttrValue(el, "firstPageNumber")) != null) {
			getReportSettings().setFirstPageNumber(Integer.parseInt(value));
		}
		if ((value = BaseUtils.getAttrValue(el, "orientation")) != null) {
			getReportSettings().setOrientation(Integer.parseInt(value));
		}
		if ((value = BaseUtils.getAttrValue(el, "resolution")) != null) {
			getReportSettings().setResolution(Integer.parseInt(value));
		}
		if ((value = BaseUtils.getAttrValue(el, "pageOrder")) != null) {
			getReportSettings().setPageOrder(Integer.parseInt(value));
		}
		// When shrinkToFit is absent the setting defaults to true, unlike the other attributes,
		// which keep their current values when absent.
		if ((value = BaseUtils.getAttrValue(el, "shrinkToFit")) != null) {
			getReportSettings()
					.setShrinkRowHeightToFitContent(
							Boolean.valueOf(value).booleanValue());
		} else {
			getReportSettings().setShrinkRowHeightToFitContent(true);
		}
		if ((value = BaseUtils.getAttrValue(el, "isHorizontalCenterOnPage")) != null) {
			getReportSettings().setHorizontalCenterOnPage(
					Boolean.valueOf(value).booleanValue());
		}
		if ((value = BaseUtils.getAttrValue(el, "isVerticalCenterOnPage")) != null) {
			getReportSettings().setVerticalCenterOnPage(
					Boolean.valueOf(value).booleanValue());
		}
		if ((value = BaseUtils.getAttrValue(el, "firstPageNumber")) != null) {
			getReportSettings().setFirstPageNumber(Integer.parseInt(value));
		}
		if ((value = BaseUtils.getAttrValue(el, "headerHeight")) != null) {
			getReportSettings().setHeaderHeight(Double.parseDouble(value));
		}
		if ((value = BaseUtils.getAttrValue(el, "footerHeight")) != null) {
			getReportSettings().setFooterHeight(Double.parseDouble(value));
		}
		if ((value = BaseUtils.getAttrValue(el, "previewBackground")) != null) {
			getReportSettings().setPreviewBackground(Boolean.valueOf(value).booleanValue());
		}
		if ((value = BaseUtils.getAttrValue(el, "printBackground")) != null) {
			getReportSettings().setPrintBackground(Boolean.valueOf(value).booleanValue());
		}
		// Child tags cover paper size, margins, header and footer with their heights, and
		// background.
		NodeList nl = el.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node subNode = nl.item(i);
			if (subNode instanceof Element) {
				Element subEl = (Element) subNode;
				String tagName = subEl.getTagName();
				if (tagName.equals("PaperSize")) {
					// A missing paper size object is created and stored first, so width and height
					// can be set one at a time.
					PaperSize paperSize = getReportSettings().getPaperSize();
					if (paperSize == null) {
						paperSize = new PaperSize();
						getReportSettings().setPaperSize(paperSize);
					}

					if ((value = BaseUtils.getAttrValue(subEl, "width")) != null) {
						paperSize.setWidth(Double.parseDouble(value));
					}

					if ((value = BaseUtils.getAttrValue(subEl, "height")) != null) {
						paperSize.setHeight(Double.parseDouble(value));
					}
				} else if (tagName.equals("Margin")) {
					Margin margin = getReportSettings().getMargin();
					if (margin == null) {
						margin = new Margin();
						getReportSettings().setMargin(margin);
					}
					if ((value = BaseUtils.getAttrValue(subEl, "top")) != null) {
						margin.setTop(Double.parseDouble(value));
					}
					if ((value = BaseUtils.getAttrValue(subEl, "left")) != null) {
						margin.setLeft(Double.parseDouble(value));
					}
					if ((value = BaseUtils.getAttrValue(subEl, "bottom")) != null) {
						margin.setBottom(Double.parseDouble(value));
					}
					if ((value = BaseUtils.getAttrValue(subEl, "right")) != null) {
						margin.setRight(Double.parseDouble(value));
					}
				} else if (tagName.equals("Header")) {
					// A nested Header carries its height as an attribute that goes into the report
					// settings before the header content itself is read.
					if ((value = BaseUtils.getAttrValue(subEl, "height")) != null) {
						getReportSettings().setHeaderHeight(Double.parseDouble(value));
					}
					readReportHF(subEl, true);
				} else if (tagName.equals("Footer")) {
					if ((value = BaseUtils.getAttrValue(subEl, "height")) != null) {
						getReportSettings().setFooterHeight(Double.parseDouble(value));
					}
					readReportHF(subEl, false);
				} else if (tagName.equals("Background")) {
					this.getReportSettings().setBackground(BaseXMLUtils.readBackground(subEl));					
				}
			}
		}
	}

	/**
	 * 读取Header或Footer。
	 * <p>
	 * Examples:
	 * <code>
	 *       
	 * &lt;Header&gt;
	 *                &lt;LeftList&gt;..&lt;/LeftList&gt;  &lt;CenterList&gt;..&lt;/CenterList&gt;
	 * &lt;RightList&gt;..&lt;/RightList&gt;
	 *          &lt;/Header&gt;  
	 *            
	 * &lt;Footer&gt;
	 *                &lt;LeftList&gt;..&lt;/LeftList&gt;  &lt;CenterList&gt;..&lt;/CenterList&gt;
	 * &lt;RightList&gt;..&lt;/RightList&gt; 
	 *           &lt;/Footer&gt;   
	 *      </code>
	 * 
	 * @param el
	 *            Header或Footer
	 * @param isHeader
	 *            是否正在解析Header
	 */
	private void readReportHF(Element el, boolean isHeader) {
		// A new ReportHF is stored under its page type before it is filled, so it replaces any
		// earlier header or footer for that type; a missing reportPageType means type 0.
		ReportHF headerAndFooter = new ReportHF();
		String value = null;
		if ((value = BaseUtils.getAttrValue(el, "reportPageType")) != null) {
			if (isHeader) {
				setHeader(Integer.parseInt(value), headerAndFooter);
			} else {
				setFooter(Integer.parseInt(value), headerAndFooter);
			}
		} else {
			if (isHeader) {
				setHeader(0, headerAndFooter);
			} else {
				setFooter(0, headerAndFooter);
			}
		}
		/*
		 * Header中共有三个部分：Left、Center、Right
		 */
		NodeList nl = el.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node subNodes = nl.item(i);
			if (subNodes instanceof Element) {
				Element subEl = (Element) subNodes;
				String tagName = subEl.getTagName();
				if (tagName.equals("LeftList")) {
					List leftList = headerAndFooter.getLeftList();
					if (leftList == null) {
						leftList = new ArrayList();
						headerAndFooter.setLeftList(leftList);
					}
					// Each list is cleared before it is filled, so repeated LeftList, CenterList
					// or RightList tags keep only the last one's elements.
					leftList.clear();
					readHFElement(leftList, subEl);
				} else if (tagName.equals("CenterList")) {
					List centerList = headerAndFooter.getCenterList();
					if (centerList == null) {
						centerList = new ArrayList();
						headerAndFooter.setCenterList(centerList);
					}
					centerList.clear();
					readHFElement(centerList, subEl);
				} else if (tagName.equals("RightList")) {
					List rightList = headerAndFooter.getRightList();
					if (rightList == null) {
						rightList = new ArrayList();
						headerAndFooter.setRightList(rightList);
					}
					rightList.clear();
					readHFElement(rightList, subEl);
				} else if (tagName.equals("Background")) {
					headerAndFooter.setBackground(BaseXMLUtils.readBackground(subEl));
				}
			}
		}
	}

	/**
	 * 读取各个HF Element。具体可以参照HFElementXML类。
	 * <p>
	 * 
	 * @param list
	 *            左、中、右的列表
	 * @param el
	 *            当前HFElement
	 * @see com.fr.report.core.headerfooter.HFElement
	 * @see com.fr.report.io.xml.HFElementXML
	 */
	private void readHFElement(List list, Element el) {
		// Every element child goes through HFElementXML.readXML in document order, which keeps the
		// left-to-right order of the elements.
		NodeList nl = el.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node subNodes = nl.item(i);
			if (subNodes instanceof Element) {
				Element subEl = (Element) subNodes;
				HFElement hfElement = HFElementXML.readXML(subEl);

				// Children that HFElementXML cannot turn into an element come back null and are
				// skipped.
				if (hfElement != null) {
					list.add(hfElement);
				}
			}
		}
	}

	private void readDesignAttributes(Element el) {
		String value = null;
		// writeXML writes isEditable only when it is false, so a missing attribute leaves the
		// current editable flag unchanged.
		if ((value = BaseUtils.getAttrValue(el, "isEditable")) != null) {
			getReportGUIAttr().setEditable(Boolean.valueOf(value).booleanValue());
		}

		NodeList nl = el.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node subNodes = nl.item(i);
			if (subNodes instanceof Element) {
				Element subEl = (Element) subNodes;
				String tagName = subNodes.getNodeName();
				if (tagName.equals("ToolTipText")) {
					if ((value = BaseUtils.getElementValue(subEl)) != null) {
						getReportGUIAttr().setTooltipText(value);
					}
				} else if (tagName.equals("Note")) {
					Note note = null;
					// The note class is loaded by name with a no-arg constructor; with no class
					// attribute or a failed load, null is stored and clears any previous note.
					String className = BaseUtils.getAttrValue(subEl, "class");
					if (className != null) {
						try {
							note = (Note) FRCoreContext.classForName(className).newInstance();
							note.readXML(subEl);
						} catch (Exception ex) {
							FRContext.getLogger().log(Level.WARNING,
									ex.getMessage(), ex);
						}
					}
					getReportGUIAttr().setNote(note);
				}
			}
		}
	}

	private DynamicValueList readDynamicValueList(Element el) {
		// Returns null when defaultValue is absent, and then the element text is not read at all.
		DynamicValueList dvl = null;
		String value = null;
		if ((value = BaseUtils.getAttrValue(el, "defaultValue")) != null) {
			try {
				dvl = new DynamicValueList(Integer.parseInt(value));
			} catch (NumberFormatException ex) {
				// A non-integer default such as "72.5" is parsed as a double and truncated to 72.
				dvl = new DynamicValueList((int) Double.parseDouble(value));
			}
		}
		// The text is a comma-separated list whose position is the row or column index; "19,,25"
		// sets indexes 0 and 2 and leaves index 1 unset.
		if (dvl != null && (value = BaseUtils.getElementValue(el)) != null) {
			String[] valueArr = Utils.splitString(value, ',');
			for (int i = 0; i < valueArr.length; i++) {
				// Empty items are skipped without moving later items, so each value stays at its
				// own index.
				if (valueArr[i] != null && valueArr[i].length() > 0) {
					dvl.set(i, (int) Double.parseDouble(valueArr[i]));
				}
			}
		}
		return dvl;
	}

	/**
	 * 输出XML代码。
	 * <p>
	 * 
	 * @param writer
	 *            用于输出的writer
	 */
	public void writeXML(PrintWriter writer) {
		// Sections are written in a fixed order, and readXML dispatches by tag name, so it does
		// not depend on that order.
		if (tableDataNameList != null && tableDataNameList.size() > 0) {
			// 将报表TableData内容写出。
			writer.println("<TableDataMap>");
			for (int i = 0; i < tableDataNameList.size(); i++) {
				// "" + name turns a null name into the text "null" before attribute encoding, so
				// writing never throws on a missing name.
				String name = (String) tableDataNameList.get(i);
				TableData tableData = (TableData) tableDataList.get(i);
				// 将每个TableData的内容写出。
				writer
						.println("<NameTableData name=\""
								+ BaseXMLUtils.xmlAttrEncode("" + name)
								+ "\">");
				if (tableData != null) {
					DataXMLUtils.writeXMLTableData(writer, tableData);
				}
				writer.println("</NameTableData>");
			}
			writer.println("</TableDataMap>");
		}
		if (dictNameList != null && dictNameList.size() > 0) {
			// 将报表Dictionary内容写出。
			writer.println("<DictMap>");
			for (int i = 0; i < dictNameList.size(); i++) {
				String name = (String) dictNameList.get(i);
				Dictionary dictionary = (Dictionary) dictList.get(i);
				// 将每个Dictionary的内容写出。
				writer.println("<NameDictionary name=\""
						+ BaseXMLUtils.xmlAttrEncode("" + name) + "\">");
				if (dictionary != null) {
					DataXMLUtils.writeXMLDictionary(writer, dictionary);
				}
				writer.println("</NameDictionary>");
			}
			writer.println("</DictMap>");
		}

		// ReportSettings writes its own enclosing tag, while ReportPageAttr and
		// ReportParameterAttr are wrapped here by this method.
		ReportSettings reportSettings = getReportSettings();
		if (reportSettings != null) {
			reportSettings.writeXML(writer);
		}

		ReportPageAttr reportPageAttr = getReportPageAttr();
		if (reportPageAttr != null) {
			writer.println("<ReportPageAttr>");
			reportPageAttr.writeXML(writer);
			writer.println("</ReportPageAttr>");
		}

		ReportParameterAttr reportParameterAttr = getReportParameterAttr();
		if (reportParameterAttr != null) {
			writer.println("<ReportParameterAttr>");
			reportParameterAttr.writeXML(writer);
			writer.println("</ReportParameterAttr>");
		}

		// AutoRecalculate is always written, so a saved report always restores this flag
		// explicitly.
		writer.print("<AutoRecalculate>");
		writer.print(isAutoRecalculate());
		writer.println("</AutoRecalculate>");

		ReportGUIAttr rga = getReportGUIAttr();
		writer.print("<DesignAttributes");
		// The DesignAttributes tag is always written, but isEditable appears only when it is
		// false, which readDesignAttributes relies on.
		if (!rga.isEditable()) {
			writer.print(" isEditable=\"" + rga.isEditable() + "\"");
		}
		writer.println(">");
		if (rga.getTooltipText() != null) {
			writer.println("<ToolTipText>");
			writer.println("<![CDATA[" + getReportGUIAttr().getTooltipText()
					+ "]]>");
			writer.println("</ToolTipText>");
		}
		if (rga.getNote() != null) {
			// The runtime class name is written so readDesignAttributes can build the same Note
			// type again on load.
			writer.println("<Note class=\"" + rga.getNote().getClass().getName()
					+ "\">");
			rga.getNote().writeXML(writer);
			writer.println("</Note>");
		}
		writer.println("</DesignAttributes>");

		if (getXMLable() != null) {
			writer.println("<XMLable class=\"" + getXMLable().getClass().getName()
					+ "\">");
			getXMLable().writeXML(writer);
			writer.println("</XMLable>");
		}

		ReportWebAttr reportWebAttr = getReportWebAttr();
		if (reportWebAttr != null) {
			writer.println("<ReportWebAttr>");
			reportWebAttr.writeXML(writer);
			writer.println("</ReportWebAttr>");
		}

		ReportWriteAttr reportWriteAttr = getReportWriteAttr();
		if (reportWriteAttr != null) {
			reportWriteAttr.writeXML(writer);
		}

		// Headers and footers come out in Hashtable key order, not sorted; each tag carries its
		// reportPageType, so reading does not depend on that order.
		Enumeration enumeration = this.headerHash.keys();
		while (enumeration.hasMoreElements()) {
			Integer key = (Integer) enumeration.nextElement();
			ReportHF header = (ReportHF) headerHash.get(key);
			writeHF(writer, header, true, key.intValue());
		}
		enumeration = this.footerHash.keys();
		while (enumeration.hasMoreElements()) {
			Integer key = (Integer) enumeration.nextElement();
			ReportHF footer = (ReportHF) footerHash.get(key);
			writeHF(writer, footer, false, key.intValue());
		}

		String paginateScript = getPaginateScript();
		// An empty or null script is not written, so after a reload the script is null rather than
		// empty.
		if (paginateScript != null && paginateScript.length() > 0) {
			writer.println("<PaginateScript>");
			writer.print("<![CDATA[");
			writer.print(paginateScript);
			writer.println("]]>");
			writer.println("</PaginateScript>");
		}

		// The opening tag is left without its closing bracket; writeDynamicValueList adds the
		// defaultValue attribute and the closing bracket.
		writer.print("<RowHeight");
		writeDynamicValueList(writer, this.rowHeightList_DEC);
		writer.println("</RowHeight>");

		writer.print("<ColumnWidth");
		writeDynamicValueList(writer, this.columnWidthList_DEC);
		writer.println("</ColumnWidth>");

		int size = floatElementList.size();
		// The FloatElementList tag is written only when there is at least one floating element.
		if (size > 0) {
			writer.println("<FloatElementList>");
			for (int i = 0; i < size; i++) {
				ReportXMLUtils.writeFloatElement(writer, (FloatElement) floatElementList.get(i));
			}
			writer.println("</FloatElementList>");
		}

		// A temporary object that is not XMLable is silently left out of the saved output.
		if (temporaryObject != null
				&& this.temporaryObject instanceof XMLable) {
			writer.println("<TemporaryObject class=\""
					+ this.temporaryObject.getClass().getName() + "\">");
			((XMLable) this.temporaryObject).writeXML(writer);
			writer.println("</TemporaryObject>");
		}
	}

	/**
	 * 输出页眉或页脚。
	 * 
	 * @param writer
	 *            输出writer
	 * @param header
	 *            页眉、页尾内容
	 * @param isHeader
	 *            是否是页眉
	 * @param pageType
	 *            页面类型
	 */
	private void writeHF(PrintWriter writer, ReportHF header,
			boolean isHeader, int pageType) {
		// The page type is always written, so readReportHF never falls back to type 0 for output
		// from this method.
		if (isHeader) {
			writer.print("<Header");
		} else {
			writer.print("<Footer");
		}
		writer.println(" reportPageType=\"" + pageType + "\">");

		// The background is written before the three lists; null lists are left out, and
		// readReportHF then keeps the lists of its new ReportHF as they are.
		BaseXMLUtils.writeBackground(writer, header.getBackground());	
		
		List leftList = header.getLeftList();
		if (leftList != null) {
			writeHFElementList(writer, leftList, "LeftList");
		}
		List centerList = header.getCenterList();
		if (centerList != null) {
			writeHFElementList(writer, centerList, "CenterList");
		}
		List rightList = header.getRightList();
		if (rightList != null) {
			writeHFElementList(writer, rightList, "RightList");
		}
		if (isHeader) {
			writer.println("</Header>");
		} else {
			writer.println("</Footer>");
		}
	}

	private void writeHFElementList(PrintWriter writer, List list,
			String tagName) {
		// Wraps the elements in the given tag so readReportHF can route them to the left, center
		// or right list.
		writer.println("<" + tagName + ">");
		for (int i = 0; i < list.size(); i++) {
			HFElement hfElement = (HFElement) list.get(i);
			HFElementXML.writeXML(writer, hfElement);
		}
		writer.println("</" + tagName + ">");
	}

	private void writeDynamicValueList(PrintWriter writer, DynamicValueList dvl) {
		// The list is trimmed before writing, and values from index 0 to getLastIndex are joined
		// by commas; heights 19 and 25 are written as "19,25".
		dvl.trimToSize();
		writer.println(" defaultValue=\"" + dvl.getDefaultValue() + "\">");
		StringBuffer sb = new StringBuffer();
		for (int i = 0, n = dvl.getLastIndex(); i <= n; i++) {
			if (i != 0)
				sb.append(",");
			sb.append(dvl.get(i));
		}
		writer.print("<![CDATA[");
		writer.print(sb.toString());
		writer.println("]]>");
	}

	/**
	 * 拷贝
	 * 
	 * @return 拷贝实例。
	 */
	public Object clone() throws CloneNotSupportedException {
		AbstractReport reportBlock = null;
		// super.clone gives a shallow copy; the code below replaces each shared collection and
		// attribute with a copy so edits to one report do not change the other.
		reportBlock = (AbstractReport) super.clone();

		// Name strings are copied by reference, which is enough since the new list is separate
		// from the original.
		List cloneTableDataNameList = new ArrayList();
		for (int i = 0; i < tableDataNameList.size(); i++) {
			String currentName = (String) tableDataNameList.get(i);
			cloneTableDataNameList.add(currentName);
		}
		reportBlock.tableDataNameList = cloneTableDataNameList;

		List cloneTableDataList = new ArrayList();
		for (int i = 0; i < tableDataList.size(); i++) {
			TableData tableData = (TableData) tableDataList.get(i);
			// Each table data entry is cloned, so a data set changed in the copy does not change
			// the original.
			cloneTableDataList.add(tableData.clone());
		}
		reportBlock.tableDataList = cloneTableDataList;

		List cloneDictNameList = new ArrayList();
		for (int i = 0, size = dictNameList.size(); i < size; i++) {
			cloneDictNameList.add(dictNameList.get(i));
		}
		reportBlock.dictNameList = cloneDictNameList;

		List cloneDictList = new ArrayList();
		for (int i = 0, size = dictList.size(); i < size; i++) {
			Dictionary dictionary = (Dictionary) dictList.get(i);
			cloneDictList.add(dictionary.clone());
		}
		reportBlock.dictList = cloneDictList;

		// workBook, nameSpace, reportPageAttr, reportExportAttr, temporaryObject and
		// paginateScript are not replaced here and stay shared through super.clone.
		reportBlock.setReportSettings((ReportSettings) getReportSettings()
				.clone());

		if (getXMLable() != null)
			reportBlock.setXMLable((XMLable) getXMLable().clone());

		reportBlock.setReportGUIAttr((ReportGUIAttr) getReportGUIAttr().clone());
		reportBlock.setReportWebAttr((ReportWebAttr) getReportWebAttr().clone());
		reportBlock.setReportWriteAttr((ReportWriteAttr) getReportWriteAttr()
				.clone());
		reportBlock
				.setReportParameterAttr((ReportParameterAttr) getReportParameterAttr()
						.clone());

		// A new Hashtable with cloned ReportHF values, so header edits in the copy stay apart; the
		// keys are Integer values and are reused.
		Hashtable cloneHeaderHash = new Hashtable();
		Enumeration enumeration = headerHash.keys();
		while (enumeration.hasMoreElements()) {
			Object key = enumeration.nextElement();
			ReportHF header = (ReportHF) headerHash.get(key);
			cloneHeaderHash.put(key, header.clone());
		}
		reportBlock.headerHash = cloneHeaderHash;

		Hashtable cloneFooterHash = new Hashtable();
		enumeration = footerHash.keys();
		while (enumeration.hasMoreElements()) {
			Object key = enumeration.nextElement();
			ReportHF footer = (ReportHF) footerHash.get(key);
			cloneFooterHash.put(key, footer.clone());
		}
		reportBlock.footerHash = cloneFooterHash;

		// Size lists are cloned so row and column edits on the copy leave the original's sizes
		// alone.
		reportBlock.rowHeightList_DEC = (DynamicValueList) rowHeightList_DEC
				.clone();
		reportBlock.columnWidthList_DEC = (DynamicValueList) columnWidthList_DEC
				.clone();

		List cloneFloatElementList = null;
		try {
			// Builds an empty list of the same runtime class through reflection; if that fails,
			// the warning is logged and the copy keeps the list shared by super.clone.
			cloneFloatElementList = (List) FRCoreContext.classForName(floatElementList.getClass().getName()).newInstance();
		} catch (ClassNotFoundException ce) {
			FRContext.getLogger().log(Level.WARNING, ce.getMessage(), ce);
		}catch (InstantiationException ie) {
			FRContext.getLogger().log(Level.WARNING, ie.getMessage(), ie);
		}catch (IllegalAccessException ia) {
			FRContext.getLogger().log(Level.WARNING, ia.getMessage(), ia);
		}
		
		// Each floating element is cloned into the new list in the same order, which keeps the
		// stacking order.
		if(cloneFloatElementList != null) {
			int size = floatElementList.size();
			for (int i = 0; i < size; i++) {
				FloatElement fe = (FloatElement) floatElementList.get(i);
				cloneFloatElementList.add(fe.clone());
			}
			
			reportBlock.floatElementList = cloneFloatElementList;
		}
		
		// The returned copy is fully built before it is handed back, so callers never see a
		// half-copied report.
		return reportBlock;
	}

}
