/*
 * Implements the Report interface by forwarding each call shown to a wrapped report, so subclasses
 * override only the calls whose behaviour they change. Reads and writes both reach the same
 * wrapped instance, so setters here change the wrapped report itself. clone copies the wrapper and
 * also clones the wrapped report, so the copy never shares it with the original.
 */
package com.fr.report.core;

import com.fr.base.XMLable;
import com.fr.data.Dictionary;
import com.fr.data.TableData;
import com.fr.report.Report;
import com.fr.report.ReportGUIAttr;
import com.fr.report.ReportHF;
import com.fr.report.ReportPageAttr;
import com.fr.report.ReportParameterAttr;
import com.fr.report.ReportSettings;
import com.fr.report.ReportWebAttr;
import com.fr.report.ReportWriteAttr;
import com.fr.report.WorkBook;
import com.fr.report.io.ReportExportAttr;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.NameSpace;

import java.util.Iterator;

/**
 * 封装Report对象
 *  
 */
public abstract class PackedReport implements Report {

	/**
	 * May be null, which clone allows, but every forwarding method dereferences it, so it must be
	 * set before any of them is called.
	 */
	protected Report packee;

	/**
	 * Stores the given report as is, with no copy, so changes made through this wrapper are seen
	 * by any other holder of that report.
	 */
	public PackedReport(Report packee) {
		super();
		this.packee = packee;
	}

	public Report getPackee() {
		return packee;
	}

	/**
	 * Parameters, dictionaries and table data all come straight from the wrapped report; this
	 * class adds none of its own.
	 */
	public Parameter[] getParameters() throws Exception {
		return packee.getParameters();
	}

	public void clearAllDictionary() {
		packee.clearAllDictionary();
	}

	public void clearAllTableData() {
		packee.clearAllTableData();
	}

	public ReportExportAttr getReportExportAttr() {
		return packee.getReportExportAttr();
	}

	public Dictionary getDictionary(String dictName) {
		return packee.getDictionary(dictName);
	}

	public Iterator getDictionaryNameIterator() {
		return packee.getDictionaryNameIterator();
	}

	/**
	 * The scale is passed through unchanged, so header and footer lookup follows the wrapped
	 * report's rules.
	 */
	public ReportHF getFooter(int scale) {
		return packee.getFooter(scale);
	}

	public ReportHF getHeader(int scale) {
		return packee.getHeader(scale);
	}

	public NameSpace getNameSpace() {
		return packee.getNameSpace();
	}

	public String getPaginateScript() {
		return packee.getPaginateScript();
	}

	public ReportGUIAttr getReportGUIAttr() {
		return packee.getReportGUIAttr();
	}

	public ReportPageAttr getReportPageAttr() {
		return packee.getReportPageAttr();
	}

	public ReportParameterAttr getReportParameterAttr() {
		return packee.getReportParameterAttr();
	}

	public ReportSettings getReportSettings() {
		return packee.getReportSettings();
	}

	public ReportWebAttr getReportWebAttr() {
		return packee.getReportWebAttr();
	}

	public ReportWriteAttr getReportWriteAttr() {
		return packee.getReportWriteAttr();
	}

	/**
	 * Sizes are read from the wrapped report on each call, so they reflect any later setRowHeight
	 * or setColumnWidth made through either object.
	 */
	public int getRowHeight(int row) {
		return packee.getRowHeight(row);
	}

	public int getColumnWidth(int column) {
		return packee.getColumnWidth(column);
	}

	public TableData getTableData(String tableDataName) {
		return packee.getTableData(tableDataName);
	}

	public Iterator getTableDataNameIterator() {
		return packee.getTableDataNameIterator();
	}

	public Object getTemporaryObject() {
		return packee.getTemporaryObject();
	}

	public WorkBook getWorkBook() {
		return packee.getWorkBook();
	}

	public XMLable getXMLable() {
		return packee.getXMLable();
	}

	public boolean isAutoRecalculate() {
		return packee.isAutoRecalculate();
	}

	/**
	 * Setters write through to the wrapped report and keep no state in the wrapper.
	 */
	public void setReportExportAttr(ReportExportAttr exportAttr) {
		packee.setReportExportAttr(exportAttr);
	}

	public void putDictionary(String dictName, Dictionary dict) {
		packee.putDictionary(dictName, dict);
	}

	/**
	 * The table data lands in the wrapped report, so it is visible through getTableData and
	 * getTableDataNameIterator on both objects.
	 */
	public void putTableData(String dataName, TableData tableData) {
		packee.putTableData(dataName, tableData);
	}

	public void removeDictionary(String dictName) {
		packee.removeDictionary(dictName);
	}

	public void removeTableData(String dataName) {
		packee.removeTableData(dataName);
	}

	/**
	 * The boolean result is the wrapped report's own answer to whether the rename took place.
	 */
	public boolean renameDictionary(String oldName, String newName) {
		return packee.renameDictionary(oldName, newName);
	}

	public boolean renameTableData(String oldName, String newName) {
		return packee.renameTableData(oldName, newName);
	}

	public void setAutoRecalculate(boolean autoRecalculate) {
		packee.setAutoRecalculate(autoRecalculate);
	}

	public void setFooter(int scale, ReportHF footer) {
		packee.setFooter(scale, footer);
	}

	public void setHeader(int scale, ReportHF header) {
		packee.setHeader(scale, header);
	}

	public void setNameSpace(NameSpace space) {
		packee.setNameSpace(space);
	}

	public void setPaginateScript(String paginateScript) {
		packee.setPaginateScript(paginateScript);
	}

	public void setReportGUIAttr(ReportGUIAttr reportGUIAttr) {
		packee.setReportGUIAttr(reportGUIAttr);
	}

	public void setReportPageAttr(ReportPageAttr pageAttr) {
		packee.setReportPageAttr(pageAttr);
	}

	public void setReportParameterAttr(ReportParameterAttr paramAttr) {
		packee.setReportParameterAttr(paramAttr);
	}

	public void setReportSettings(ReportSettings rs) {
		packee.setReportSettings(rs);
	}

	public void setReportWebAttr(ReportWebAttr webAttr) {
		packee.setReportWebAttr(webAttr);
	}

	public void setReportWriteAttr(ReportWriteAttr writeAttr) {
		packee.setReportWriteAttr(writeAttr);
	}

	public void setRowHeight(int row, int height) {
		packee.setRowHeight(row, height);
	}

	public void setColumnWidth(int column, int width) {
		packee.setColumnWidth(column, width);
	}

	/**
	 * The temporary object is also held by the wrapped report, so it is shared with every other
	 * holder of that report.
	 */
	public void setTemporaryObject(Object obj) {
		packee.setTemporaryObject(obj);
	}

	public void setWorkBook(WorkBook workBook) {
		packee.setWorkBook(workBook);
	}

	public void setXMLable(XMLable xmlable) {
		packee.setXMLable(xmlable);
	}

	/** 
	 * @return a clone of this instance.
	 * @exception CloneNotSupportedException if the object's class does not
	 *               support the <code>Cloneable</code> interface. Subclasses
	 *               that override the <code>clone</code> method can also
	 *               throw this exception to indicate that an instance cannot
	 *               be cloned.
	 * @see java.lang.Cloneable
	 */
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies the field shallowly, so the copy would share the wrapped report until
		// the field is replaced below.
		PackedReport cloneObj = (PackedReport) super.clone();
		if (this.packee != null) {
			// With a null packee the copy keeps null, and its forwarding methods need the field
			// set before use.
			cloneObj.packee = (Report) packee.clone();
		}
		return cloneObj;
	}
}
