package com.fr.report;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.IteratorChain;
import com.fr.base.core.SizeIterator;
import com.fr.data.Dictionary;
import com.fr.data.TableData;
import com.fr.data.UpdateInsertRow;
import com.fr.report.core.ParameterHelper;
import com.fr.report.core.ReportHelper;
import com.fr.report.io.ReportExportAttr;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.NameSpace;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A workbook is an ordered list of sheets. Per-sheet methods of Report are forwarded to the
 * selected sheet (see getCurrentReport). getParameters, page iteration, execute, XML and clone
 * cover every sheet.
 */
public class WorkBook implements Report {

    /**
     * sheetNameList and reportList are parallel: entry i of one belongs to entry i of the other,
     * so every insert or removal must touch both at the same index.
     */
    private List sheetNameList = new ArrayList();
    private List reportList = new ArrayList();

    //xmlable 和 temporary 是根据需要存放的参数, 它们和报表本没有关系
    private XMLable xmlable = null;

    private Object temporaryObject = null;

    /**
     * Zero-based. Only setSelectedIndex guards the range. Removing sheets can leave it past the
     * end, which getSelectedReport and getCurrentReport both tolerate.
     */
    private int selectedIndex = 0;

    private WorkBook workBook;

    /**
     * get模板本身
     *
     * @return 模板
     */
    public WorkBook getWorkBook() {
        return workBook;
    }

    /**
     * 设置模板
     *
     * @param wb 模板
     */
    public void setWorkBook(WorkBook wb) {
        this.workBook = wb;
    }

    /**
     * 获取命名空间
     *
     * @return 命名空间
     */
    public NameSpace getNameSpace() {
        return getCurrentReport().getNameSpace();
    }

    /**
     * 设置名字空间
     *
     * @param ns 命名空间
     */
    public void setNameSpace(NameSpace ns) {
        getCurrentReport().setNameSpace(ns);
    }

    /**
     * 该指定的<code>Report</code>中取得所有TableData的名字的迭代器.
     *
     * @return 迭代器.
     */
    public Iterator getTableDataNameIterator() {
        return getCurrentReport().getTableDataNameIterator();
    }

    /**
     * 返回指定的Report的取TableData.
     *
     * @param name 指定的TableData的名字.
     * @return 指定的TableData.
     */
    public TableData getTableData(String name) {
        return getCurrentReport().getTableData(name);
    }

    /**
     * 给当前的Report设置数据集 TableData.
     *
     * @param name 指定的TableData的名字.
     * @param table 数据集
     */
    public void putTableData(String name, TableData table) {
        getCurrentReport().putTableData(name, table);
    }

    /**
     * 把指定名字的数据集重新设置一下名字.
     *
     * @param oldName 原来的数据集名字.
     * @param newName 新的数据集名字.
     * @return 成功则返回true.没有成功就false.
     */
    public boolean renameTableData(String oldName, String newName) {
        return getCurrentReport().renameTableData(oldName, newName);
    }

    /**
     * 删除TableData.
     *
     * @param name 指定的TableData的名字.
     */
    public void removeTableData(String name) {
        getCurrentReport().removeTableData(name);
    }

    /**
     * 清空TableData.
     */
    public void clearAllTableData() {
        getCurrentReport().clearAllTableData();
    }

    /**
     * 清空字典.
     */
    public void clearAllDictionary() {
        getCurrentReport().clearAllDictionary();
    }

    /**
     * 获得指定名称的字典.
     *
     * @param dictionName 名称
     * @return 返回指定的字典.
     */
    public Dictionary getDictionary(String dictionName) {
        return getCurrentReport().getDictionary(dictionName);
    }

    /**
     * 返回DictionaryName的迭代器.
     *
     * @return iterator.
     */
    public Iterator getDictionaryNameIterator() {
        return getCurrentReport().getDictionaryNameIterator();
    }

    /**
     * 加入字典
     *
     * @param dictionaryName 字典名称
     * @param dictionary     字典对象
     */
    public void putDictionary(String dictionaryName, Dictionary dictionary) {
        getCurrentReport().putDictionary(dictionaryName, dictionary);
    }

    /**
     * 移除指定字典
     *
     * @param dictionaryName 字典名称
     */
    public void removeDictionary(String dictionaryName) {
        getCurrentReport().removeDictionary(dictionaryName);
    }

    /**
     * 重命名
     *
     * @param oldName 原来的字典名
     * @param newName 新的字典名
     * @return 名字
     */
    public boolean renameDictionary(String oldName, String newName) {
        return getCurrentReport().renameDictionary(oldName, newName);
    }

    /**
     * 添加一个 Report, 并给它一个默认的名字
     *
     * @param report 要添加的Report.
     * @see #addReport(String,Report)
     */
    public void addReport(Report report) {
        // The default name comes from getNextSheetName, e.g. with sheets "sheet1" and "sheet2" the
        // new one is "sheet3".
        addReport(getNextSheetName(), report);
    }

    /**
     * 添加一个名字为 sheetName 的Report.
     *
     * @param sheetName 将此Report的名字设置为sheetName.
     * @param report 要添加的Report.
     */
    public void addReport(String sheetName, Report report) {
        // Appends at the end of both lists.
        addReport(getReportCount(), sheetName, report);
    }

    /**
     * 添加一个 WorkSheet, 并给它一个默认的名字. 实际上与addReport(Report)一样.
     *
     * @param ws 要添加的WorkSheet.
     * @see #addReport(String,Report)
     * @see #addReport(String,Report)
     */
    public void addWorkSheet(WorkSheet ws) {
        addReport(ws);
    }

    /**
     * 添加一个名字为 sheetName 的WorkSheet. 实际上与addReport(String,Report)一样.
     *
     * @param sheetName 将此WorkSheet的名字设置为sheetName.
     * @param ws 要添加的WorkSheet.
     */
    public void addWorkSheet(String sheetName, WorkSheet ws) {
        addReport(sheetName, ws);
    }

    /**
     * 在指定的位置添加一个Report对象,然后调用addReport(int, String, Report)方法
     *
     * @param index 要添加的位置
     * @param report 要添加的Report对象
     */
    public void addReport(int index, Report report) {
        addReport(index, getNextSheetName(), report);

    }

    /**
     * 在指定位置添加有名字的Report对象
     *
     * @param index 要添加的位置
     * @param sheetName 要添加对象的名称
     * @param report 要添加的对象
     */
    public void addReport(int index, String sheetName, Report report) {
        // The name goes in first, so an index outside 0..getReportCount() throws here before
        // either list changes. Adding also makes this workbook the report's owner.
        sheetNameList.add(index, sheetName);
        reportList.add(index, report);
        report.setWorkBook(this);
    }

    /**
     * 得到指定索引位置Report的名字
     *
     * @param index 指定的位置
     * @return 对应位置的Report名字
     */
    public String getSheetName(int index) {
        String name = (String) sheetNameList.get(index);

        // if no name use sheetNum
        if (name == null || name.length() <= 0) {

            // The fallback is zero-based and capitalised, e.g. an empty name at index 0 reads as
            // "Sheet0", unlike the "sheet1" style of getNextSheetName. It is not written back to
            // the list.
            name = new StringBuffer().append("Sheet").append(index).toString();
        }

        return name;
    }

    /**
     * 设置指定索引上的Report名字
     *
     * @param index 所有者
     * @param name Report的名字
     */
    public void setSheetName(int index, String name) {
        // Only the name changes; the report at this index stays where it is.
        sheetNameList.set(index, name);
    }

    /**
     * 得到指定索引位置的Report
     *
     * @param index 指定的位置
     * @return 对应位置的Report
     */
    public Report getReport(int index) {

        return (Report) reportList.get(index);

    }

    /**
     * 设置指定索引位置的Report
     *
     * @param index 指定的位置
     * @param report 设置的Report
     */
    public void setReport(int index, Report report) {
        // The name at this index is kept, and the new report is bound to this workbook.
        reportList.set(index, report);
        report.setWorkBook(this);
    }

    /**
     * 得到WorkSheet
     *
     * @param index 指定的位置
     * @return 对应的WorkSheet
     */
    public WorkSheet getWorkSheet(int index) {

        return (WorkSheet) getReport(index);
    }

    /**
     * 设置WorkSheet
     *
     * @param index 索引
     * @param ws 要设置索引位置的WorkSheet
     */
    public void setWorkSheet(int index, WorkSheet ws) {
        setReport(index, ws);
    }

    /**
     * 设置有名字的Report对象.
     *
     * @param index 指定的位置
     * @param name 设置的名字
     * @param report 设置的Report
     */
    public void setReport(int index, String name, Report report) {
        sheetNameList.set(index, name);
        reportList.set(index, report);
        report.setWorkBook(this);
    }

    /**
     * 获取Report对应索引
     *
     * @param rp Report对象
     * @return 对应索引
     */
    public int indexOfReport(Report rp) {
        for (int i = 0; i < reportList.size(); i++) {
            // Comparison is by identity, so an equal but distinct report is not found; -1 when
            // absent.
            if (rp == reportList.get(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 通过名字删除指定WorkSheet
     *
     * @param name 指定的sheet名字
     */
    public void removeReport(String name) {
        // Uses an exact, case-sensitive match on the stored name. Only the first sheet with that
        // name is removed, and nothing happens when none matches. Fallback names from getSheetName
        // are not stored, so they never match.
        int index = sheetNameList.indexOf(name);

        if (index != -1) {
            sheetNameList.remove(index);
            ((Report) reportList.remove(index)).setWorkBook(null);
        }
    }

    /**
     * 移除全部Report
     */
    public void removeReports() {
        // Each removed report is detached from this workbook. selectedIndex is left as it is.
        sheetNameList.clear();
        for (int i = 0; i < reportList.size(); i++) {
            ((Report) reportList.get(i)).setWorkBook(null);
        }
        reportList.clear();
    }

    /**
     * 删除位置为index处的Report对象
     *
     * @param index 要删除的Report对象在List中的位置
     */
    public void removeReport(int index) {
        ((Report) reportList.remove(index)).setWorkBook(null);
        // The report is removed first, so an out-of-range index throws there, before the name list
        // changes.
        sheetNameList.remove(index);
    }

    /**
     * 返回这个Report的 child Report 的数量.
     *
     * @return Report的数量.
     */
    public int getReportCount() {
        return reportList.size();
    }

    /**
     * 返回这个workbook中 WorkSheet 的数量.
     *
     * @return WorkSheet 的数量.
     */
    public int getWorkSheetCount() {
        return getReportCount();
    }

    /**
     * Description 重新计算所有公式
     *
     * @param parameterHashMap 参数
     */
    public void recalculate(Map parameterHashMap) {
    	// Recalculates all sheets. Any failure is logged as a warning and not passed on to the
    	// caller.
    	try {
        	ReportHelper.recalculate(this, false);
    	} catch (Throwable e) {
    		FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
    	}

    }

    /**
     * 当前 Report 是否自动重新计算.
     *
     * @return 是则返回<code>true</code>.
     * @see #setAutoRecalculate
     */
    public boolean isAutoRecalculate() {
        return getCurrentReport().isAutoRecalculate();
    }

    /**
     * 设置当前Report是否自动重新计算.
     *
     * @param autoRecalculate 如果自动重新计算,则为 <code>true</code>.
     * @see #isAutoRecalculate()
     */
    public void setAutoRecalculate(boolean autoRecalculate) {
        getCurrentReport().setAutoRecalculate(autoRecalculate);
    }

    /**
     * 获取临时对象属性
     *
     * @return Report也许拥有的临时对象.
     */
    public Object getTemporaryObject() {
        return temporaryObject;
    }

    /**
     * 设置临时对象
     *
     * @param obj Report也许拥有的临时对象.
     */
    public void setTemporaryObject(Object obj) {
        temporaryObject = obj;
    }

    /**
     * 取得与本 <code>WorkBook</code>实例相关联的XMLable.
     *
     * @return XMLable
     */
    public XMLable getXMLable() {
        return xmlable;
    }

    /**
     * 设置与本 <code>WorkBook</code>实例相关联的XMLable.
     *
     * @param xmlable XMLable
     */
    public void setXMLable(XMLable xmlable) {
        this.xmlable = xmlable;
    }

    /**
     * 取得当前选定的页的序号, 便于预览打印使用.
     *
     * @return 当前选定的页的序号 0,1,2不 1,2,3,
     */
    public int getSelectedIndex() {

        return selectedIndex;
    }

    /**
     * 设置当前选定的页.
     *
     * @param index 0,1,2不 1,2,3
     */
    public void setSelectedIndex(int index) {

        // An out-of-range index is ignored and the previous selection stays.
        if (index >= 0 && index < getReportCount()) {

            selectedIndex = index;
        }
    }

    /**
     * 取得当前选定的页.
     *
     * @return Report
     */
    public Report getSelectedReport() {

        // Null when no valid sheet is selected, e.g. on an empty workbook.
        if (selectedIndex >= 0 && selectedIndex < reportList.size()) {

            return (Report) reportList.get(selectedIndex);
        }

        return null;
    }

    /**
     * 取得当前选定的页. 没有选定的页时返回一个新的空WorkSheet, 避免出现空
     *
     * @return Report
     */
    private Report getCurrentReport() {

        // Out of range (e.g. on an empty workbook) this returns a new WorkSheet that is not stored
        // in reportList. Getters forwarded here then see its defaults, and setters forwarded here
        // are not kept.
        if (selectedIndex >= 0 && selectedIndex < reportList.size()) {

            return (Report) reportList.get(selectedIndex);
        }

        return new WorkSheet();
    }

    /**
     * 取得当前选定的页的ReportSettings属性.
     *
     * @return ReportSettings
     * @see com.fr.report.ReportSettings
     */
    public ReportSettings getReportSettings() {
        return getCurrentReport().getReportSettings();
    }

    /**
     * 设置当前选定的页的ReportSettings属性.
     *
     * @param attr ReportSettings
     * @see com.fr.report.ReportSettings
     */
    public void setReportSettings(ReportSettings attr) {
        getCurrentReport().setReportSettings(attr);
    }

    /**
     * 取得当前选定的页的ReportPageAttr.
     *
     * @return ReportPageAttr
     * @see com.fr.report.ReportPageAttr
     */
    public ReportPageAttr getReportPageAttr() {
        return getCurrentReport().getReportPageAttr();
    }

    /**
     * 设置当前选定的页的ReportPageAttr.
     *
     * @param attr ReportPageAttr
     * @see com.fr.report.ReportPageAttr
     */
    public void setReportPageAttr(ReportPageAttr attr) {
        getCurrentReport().setReportPageAttr(attr);
    }

    /**
     * 取得该页的ReportGUIAttr属性.
     *
     * @return ReportGUIAttr
     * @see com.fr.report.ReportGUIAttr
     */
    public ReportGUIAttr getReportGUIAttr() {
        return getCurrentReport().getReportGUIAttr();
    }

    /**
     * 设置该页的ReportGUIAttr.
     *
     * @param attr ReportGUIAttr
     * @see com.fr.report.ReportGUIAttr
     */
    public void setReportGUIAttr(ReportGUIAttr attr) {
        getCurrentReport().setReportGUIAttr(attr);
    }

    /**
     * 取得当前选定的页的ReportWebAttr.
     *
     * @return ReportWebAttr
     * @see com.fr.report.ReportWebAttr
     */
    public ReportWebAttr getReportWebAttr() {
        return getCurrentReport().getReportWebAttr();
    }

    /**
     * 设置当前选定的页的ReportWebAttr.
     *
     * @param attr ReportWebAttr
     * @see com.fr.report.ReportWebAttr
     */
    public void setReportWebAttr(ReportWebAttr attr) {
        getCurrentReport().setReportWebAttr(attr);
    }

    /**
     * 取得当前选定的页的ReportWriteAttr.
     *
     * @return ReportWriteAttr
     */
    public ReportWriteAttr getReportWriteAttr() {
        return getCurrentReport().getReportWriteAttr();
    }

    /**
     * 设置当前选定的页的ReportWriteAttr.
     *
     * @param att ReportWriteAttr
     */
    public void setReportWriteAttr(ReportWriteAttr att) {
        getCurrentReport().setReportWriteAttr(att);
    }

    /**
     * 取得当前选定的页的ReportParameterAttr.
     *
     * @return ReportParameterAttr
     * @see com.fr.report.ReportParameterAttr
     */
    public ReportParameterAttr getReportParameterAttr() {
        return getCurrentReport().getReportParameterAttr();
    }

    /**
     * 设置当前选定的页的ReportParameterAttr.
     *
     * @param attr ReportParameterAttr
     * @see com.fr.report.ReportParameterAttr
     */
    public void setReportParameterAttr(ReportParameterAttr attr) {
        getCurrentReport().setReportParameterAttr(attr);
    }

    /**
     * 根据index获取表头
     *
     * @param index 索引
     * @return 表头
     */
    public ReportHF getHeader(int index) {
        return getCurrentReport().getHeader(index);
    }

    /**
     * 根据index获取表尾
     *
     * @param index 索引
     * @return 表尾
     */
    public ReportHF getFooter(int index) {
        return getCurrentReport().getFooter(index);
    }

    /**
     * 根据index设置表头
     *
     * @param index 索引
     * @param header 表头
     */
    public void setHeader(int index, ReportHF header) {
        getCurrentReport().setHeader(index, header);
    }

    /**
     * 根据index设置表尾
     *
     * @param index 索引
     * @param footer 表尾
     */
    public void setFooter(int index, ReportHF footer) {
        getCurrentReport().setFooter(index, footer);
    }

    /**
     * 返回指定位置上的 <code>CellElement</code>.
     *
     * @param columnIndex x-位置上的 index.
     * @param rowIndex y-位置上的 index.
     * @return <code>CellElement</code> 指定位置, 或者 <code>null</code>
     *         if 没有定义过单元格地址
     */
    public CellElement getCellElement(int columnIndex, int rowIndex) {
        return getCurrentReport().getCellElement(columnIndex, rowIndex);
    }

    /**
     * 添加一个CellElement. 如果这个地址有数据,则覆盖
     *
     * @param ce 单元格元素
     */
    public void addCellElement(CellElement ce) {
        getCurrentReport().addCellElement(ce);
    }

    /**
     * 添加一个CellElement. 如果这个地址有数据,则覆盖
     *
     * @param ce 单元格元素
     * @param removeOld 是否删除旧的
     */
    public void addCellElement(CellElement ce, boolean removeOld) {
        getCurrentReport().addCellElement(ce, removeOld);
    }

    /**
     * 取得指定location的单元格的值.
     *
     * @param columnIndex 列.
     * @param rowIndex 行.
     * @return Object 当前Object值. 如果单元格的数据集(TableData)为null,返回单元格上的值.
     */
    public Object getCellValue(int columnIndex, int rowIndex) {
        return getCurrentReport().getCellValue(columnIndex, rowIndex);

    }

    /**
     * 设置指定location单元格的值.
     *
     * @param columnIndex 列
     * @param rowIndex 行
     * @param value 需要设置的对象
     */
    public void setCellValue(int columnIndex, int rowIndex, Object value) {
        getCurrentReport().setCellValue(columnIndex, rowIndex, value);
    }

    /**
     * 删除指定的 CellElement.
     *
     * @param ce 需要被删除的单元格元素
     * @return 当且仅当 CellElement 是当前 Elementcase 的一部分并且已经被成功删除的时候,返回值为
     *         <code>true</code>
     */
    public boolean removeCellElement(CellElement ce) {
        return getCurrentReport().removeCellElement(ce);
    }

    /**
     * 删除指定位置的 CellElement.
     *
     * @param columnIndex 列
     * @param rowIndex 行
     * @return 指定位置旧的 CellElement.
     */
    public CellElement removeCellElement(int columnIndex, int rowIndex) {
        return getCurrentReport().removeCellElement(columnIndex, rowIndex);
    }

    /**
     * 删除所有的 <code>CellElement</code>.
     */
    public void removeAllCellElements() {
        getCurrentReport().removeAllCellElements();
    }

    /**
     * 在当前页插入列
     *
     * @param column 列号
     */
    public void insertColumn(int column) {
        getCurrentReport().insertColumn(column);
    }

    /**
     * 在当前页插入行
     *
     * @param row 行号
     */
    public void insertRow(int row) {
        getCurrentReport().insertRow(row);
    }

    /**
     * 在当前页删除列
     *
     * @param column 列号
     */
    public void removeColumn(int column) {
        getCurrentReport().removeColumn(column);
    }

    /**
     * 在当前页删除行
     *
     * @param row 行号
     */
    public void removeRow(int row) {
        getCurrentReport().removeRow(row);
    }

    /**
     * 当前页的自动调整行高
     */
    public void shrinkToFitRowHeight() {
        getCurrentReport().shrinkToFitRowHeight();
    }

    /**
     * 处理updateInsert的具体逻辑
     *
     * @param uir 具体的updateInsert
     * @return updateInsert
     */
    public UpdateInsertRow[] dealWithUpdateInsertRow(UpdateInsertRow uir) {
        return getCurrentReport().dealWithUpdateInsertRow(uir);
    }

    /**
     * 返回用来遍历浮动元素的迭代器.注意:浮动元素按照纵向次序进行迭代.
     *
     * @return 迭代器.
     * @see java.util.Iterator
     */
    public Iterator floatIterator() {
        return getCurrentReport().floatIterator();
    }

    /**
     * 获得该单元格元素.
     *
     * @param name 该单元格元素的名字.
     * @return 浮动单元格.未找到则返回null.如果浮动单元格超过1个,则返回第一个找到的.
     */
    public FloatElement getFloatElement(String name) {
        return getCurrentReport().getFloatElement(name);
    }

    /**
     * 删除旧的浮动单元格,并返回删除的单元格.
     *
     * 在返回的时候，返回旧的 FloatElement.
     *
     * @param name 单元格名称.
     * @return 如果未找到,会返回null. 如果找到多个,则返回第一个找到的FloatElement.
     */
    public FloatElement removeFloatElement(String name) {
        return getCurrentReport().removeFloatElement(name);
    }

    /**
     * 移除浮动单元格.
     *
     * @param element 需要移除的元素
     * @return 是则返回true
     */
    public boolean removeFloatElement(FloatElement element) {
        return getCurrentReport().removeFloatElement(element);
    }

    /**
     * 删除所有的浮动单元格.
     */
    public void removeAllFloatElements() {
        getCurrentReport().removeAllFloatElements();
    }

    /**
     * 添加浮动单元格.
     *
     * @param fe 需要添加的对象
     */
    public void addFloatElement(FloatElement fe) {
        getCurrentReport().addFloatElement(fe);
    }

    /**
     * 返回该模板的参数,这里是必须取得所有Report的参数.
     *
     * @return Parameter的数组
     * @throws Exception 计算的历程中也许抛出的异常
     */
    public Parameter[] getParameters() throws Exception {
        // Gathers the parameters of every sheet, not only the selected one; ParameterHelper merges
        // each sheet's array into the list.
        List parameterList = new ArrayList();

        int reportCount = getReportCount();

        // 所有Report的参数都在这里.
        for (int i = 0; i < reportCount; i++) {
            ParameterHelper.addParametersToParameterList(parameterList, getReport(i).getParameters());
        }

        return (Parameter[]) parameterList.toArray(new Parameter[parameterList.size()]);

    }

    /**
     * 当前page分页脚本
     *
     * @return 分页脚本.
     */
    public String getPaginateScript() {
        return getCurrentReport().getPaginateScript();
    }

    /**
     * 设置当前的分页脚本
     *
     * @param paginateScript 分页脚本
     */
    public void setPaginateScript(String paginateScript) {
        getCurrentReport().setPaginateScript(paginateScript);
    }

    /**
     * 根据索引取得行高
     *
     * @param index 索引
     * @return 行高
     */
    public int getRowHeight(int index) {
        return getCurrentReport().getRowHeight(index);

    }

    /**
     * 根据索引设置行高
     *
     * @param index 索引
     * @param val 设置行高
     */
    public void setRowHeight(int index, int val) {
        getCurrentReport().setRowHeight(index, val);
    }

    /**
     * 根据索引取得列宽
     *
     * @param index 索引
     * @return 列宽
     */
    public int getColumnWidth(int index) {
        return getCurrentReport().getColumnWidth(index);

    }

    /**
     * 根据索引设置列宽
     *
     * @param index 索引
     * @param val 设置列宽
     */
    public void setColumnWidth(int index, int val) {
        getCurrentReport().setColumnWidth(index, val);

    }

    /**
     * 将指定浮动元素带到最前端
     *
     * @param fe 需要移动的浮动元素
     */
    public void bringFloatElementToFront(FloatElement fe) {
        getCurrentReport().bringFloatElementToFront(fe);
    }

    /**
     * 将指定浮动元素向最后一个
     *
     * @param fe 需要移动的浮动元素
     */
    public void sendFloatElementToBack(FloatElement fe) {
        getCurrentReport().sendFloatElementToBack(fe);

    }

    /**
     * 向前一次移动
     *
     * @param fe 需要移动的浮动元素
     */
    public void bringFloatElementForward(FloatElement fe) {
        getCurrentReport().bringFloatElementForward(fe);

    }

    /**
     * 向后移动
     *
     * @param fe 需要移动的浮动元素
     */
    public void sendFloatElementBackward(FloatElement fe) {
        getCurrentReport().sendFloatElementBackward(fe);
    }

    /**
     * 取得行数，其实是最大的row+1.
     *
     * @return 行数
     */
    public int getRowCount() {
        return getCurrentReport().getRowCount();
    }

    /**
     * 取得列数，其实是最大的col+1.
     *
     * @return 列数
     */
    public int getColumnCount() {
        return getCurrentReport().getColumnCount();
    }

    /**
     * 系统内部调用的execute, Java内部的execute
     *
     * @param parameterHashMap Map
     * @return execute之后的Report对象.
     */
    public Report execute(Map parameterHashMap) {
        WorkBook wb = null;

        try {

            // Works on a clone so this template stays unchanged. The clone's sheets are then
            // replaced one by one with their executed results, and setReport binds each result to
            // the clone.
            wb = (WorkBook) clone();

        } catch (CloneNotSupportedException e) {

            // The checked exception is wrapped so that execute needs no throws clause.
            throw new RuntimeException(e);

        }

        for (int i = 0; i < wb.getReportCount(); i++) {
            wb.setReport(i, wb.getReport(i).execute(parameterHashMap));

        }

        return wb;

    }

    /**
     * 打印或预览时，返回execute之后的Report对象.
     *
     * @param params Map 参数
     * @return execute之后的Report对象clone.
     */
    public Report execute4Write(Map params) {
        WorkBook wb = null;

        try {
            // Same pattern as execute, using each sheet's execute4Write.
            wb = (WorkBook) this.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }

        for (int i = 0; i < wb.getReportCount(); i++) {
            wb.setReport(i, wb.getReport(i).execute4Write(params));
        }
        return wb;
    }

    /**
     * 返回<code>ReportPage</code>的迭代器, 分页时需要的.
     *
     * @return 迭代器
     * @see com.fr.report.ReportPage
     */
    public Iterator generateReportPageIterator() {
        int reportCount = this.getReportCount();
        Report rp;
        List iteratorList = new ArrayList();

        for (int i = 0; i < reportCount; i++) {
            rp = this.getReport(i);
            // Null sheets are skipped.
            if (rp != null) {
                iteratorList.add(rp.generateReportPageIterator());
            }
        }

        // Numbering starts at the selected sheet's first page number and runs across all sheets.
        // For example, first page 1 with sheets of 3 and 2 pages gives pages 1 to 5, each with a
        // total of 5.
        return new MultiIterator(iteratorList, this.getReportSettings().getFirstPageNumber());
    }

    /**
     * 返回<code>ReportPage</code>的迭代器, 分页时需要的.
     *
     * @return 迭代器
     * @see com.fr.report.ReportPage
     */
    public Iterator generateReportPageIterator_2() {
        // Unlike generateReportPageIterator, pages are chained as each sheet returns them, without
        // renumbering or a total.
        List iteratorList = new ArrayList();

        int reportCount = this.getReportCount();
        for (int i = 0; i < reportCount; i++) {
            Iterator iterator = this.getReport(i).generateReportPageIterator();
            iteratorList.add(iterator);
        }

        Iterator[] iterators = (Iterator[]) iteratorList.toArray(new Iterator[iteratorList.size()]);

        return new IteratorChain(iterators);

    }

    /**
     * 读取XML
     *
     * @param reader 读取元素
     */
    public void readXML(Element reader) {
        NodeList children = reader.getChildNodes();

        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            // Only element children matter; text and comment nodes between tags are passed over.
            if (!(node instanceof Element))
                continue;
            Element childElement = (Element) node;
            String tagName = childElement.getTagName();
            if ("Report".equals(tagName)) {
                Report r = null;
                // The class attribute names the Report implementation to instantiate before it
                // reads its own content.
                String name = BaseUtils.getAttrValue(childElement, "class");
                if (name != null) {
                    r = ReportXMLUtils.readReportFromClassName(name);
                }

                r.readXML(childElement);
                // With neither attribute present, the sheet is stored under "", which getSheetName
                // shows as "Sheet" plus its index.
                String sheetName = "";

                // 有name属性时以name为准, 否则使用title
                name = BaseUtils.getAttrValue(childElement, "title");
                if (name != null) {
                    sheetName = name;
                }

                name = BaseUtils.getAttrValue(childElement, "name");
                if (name != null) {
                    sheetName = name;
                }

                addReport(sheetName, r);

                r.setWorkBook(this);

            } else if (tagName.equals("WorkBookAttributes")) {
                String autoRecalculate;
                if ((autoRecalculate = BaseUtils.getAttrValue(childElement, "autoRecalculate")) != null) {
                    // This is forwarded to the selected sheet, so it only sticks when a Report
                    // element was read before this element. Otherwise it lands on a throwaway
                    // WorkSheet.
                    setAutoRecalculate(Boolean.valueOf(autoRecalculate));
                }
                // 兼容拼写错误的旧属性名
                if ((autoRecalculate = BaseUtils.getAttrValue(childElement, "autoRecalcaculate")) != null) {
                    // Read after the current name, so when both attributes exist the misspelled
                    // one wins.
                    setAutoRecalculate(Boolean.valueOf(autoRecalculate));
                }
            } else if ("XMLable".equals(tagName)) {
                XMLable xmlable = null;
                String name = BaseUtils.getAttrValue(childElement, "class");
                if (name != null) {
                    try {
                        // The class is loaded by name and built with its no-argument constructor.
                        // If that fails the value stays null; if only readXML fails, the partly
                        // read object is still kept.
                        xmlable = (XMLable) FRCoreContext.classForName(name).newInstance();
                        xmlable.readXML(childElement);
                    } catch (Exception exx) {
                        FRContext.getLogger().log(Level.WARNING, exx.getMessage(), exx);
                    }
                }
                setXMLable(xmlable);
            } else if ("TemporaryObject".equals(tagName)) {
                // Same handling as for XMLable; the result is stored as the temporary object.
                XMLable xmlable = null;
                String name = BaseUtils.getAttrValue(childElement, "class");
                if (name != null) {
                    try {
                        xmlable = (XMLable) FRCoreContext.classForName(name).newInstance();
                        xmlable.readXML(childElement);
                    } catch (Exception exx) {
                        FRContext.getLogger().log(Level.WARNING, exx.getMessage(), exx);
                    }
                }
                this.setTemporaryObject(xmlable);
            }
        }
    }

    /**
     * 写XML
     *
     * @param writer 输出
     */
    public void writeXML(PrintWriter writer) {
        // Sheets are written in list order, and null entries are skipped. Names go through
        // getSheetName, so an empty name is saved as e.g. "Sheet0". Only the name attribute is
        // written, never title.
        int ReportCount = getReportCount();

        for (int i = 0; i < ReportCount; i++) {
            Report r = getReport(i);
            if (r != null) {
                String name = r.getClass().getName();
                writer.println(new StringBuffer()
                        .append("<Report class=\"")
                        .append(name)
                        .append("\"")
                        .append(" name=\"")
                        .append(BaseXMLUtils
                                .xmlAttrEncode(this.getSheetName(i)))
                        .append("\">").toString());

                r.writeXML(writer);
                writer.println("</Report>");
            }
        }

        // Written with its runtime class name so that readXML can recreate it by reflection.
        if (getXMLable() != null) {

            writer.println(new StringBuffer().append("<XMLable class=\"").append(
                    getXMLable().getClass().getName()).append("\">").toString());
            getXMLable().writeXML(writer);
            writer.println("</XMLable>");
        }
        if (temporaryObject != null) {
            // A temporary object that is not an XMLable is not written, so it is lost on a save
            // and load.
            if (temporaryObject instanceof XMLable) {
                writer.println(new StringBuffer().append("<TemporaryObject class=\"").append(
                        temporaryObject.getClass().getName()).append("\">").toString());
                ((XMLable) temporaryObject).writeXML(writer);
                writer.println("</TemporaryObject>");
            }
        }
    }

    /**
     * clonse 出自身报表的复制
     *
     * @return 复制的对象
     * @throws CloneNotSupportedException 是否允许复制
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so the lists are rebuilt below. selectedIndex and
        // the temporary object are carried over as they are, the latter shared by reference.
        WorkBook wo = (WorkBook) super.clone();

        List nameList = new ArrayList();
        List reportList = new ArrayList();

        for (int i = 0; i < this.getReportCount(); i++) {
            // Names are taken through getSheetName, so empty names become fixed "SheetN" names in
            // the copy.
            nameList.add(this.getSheetName(i));

            Report rp = (Report) this.getReport(i).clone();

            reportList.add(rp);

            // Each copied sheet points to the copy, not to this workbook.
            rp.setWorkBook(wo);
        }

        wo.sheetNameList = nameList;
        wo.reportList = reportList;

        // 如果有xmlable, 也要clone, well, 我们不知道这个具体类型, 希望它实现了clone
        if (this.getXMLable() != null) {

            // How deep this copy goes depends on the XMLable's own clone.
            wo.setXMLable((XMLable) getXMLable().clone());
        }

        return wo;
    }

    /**
     * 返回当前选定的sheet的cell的遍历器.
     *
     * @return 迭代器, 可得 CellElement.
     */
    public Iterator cellIterator() {

        return getCurrentReport().cellIterator();
    }

    /**
     * 返回当前选定的sheet的列的遍历器.
     *
     * @param col 列号. (from 0)
     * @return 迭代器, 可得 CellElement, 可能没有.
     */
    public Iterator getColumn(int col) {

        return getCurrentReport().getColumn(col);
    }

    /**
     * 返回当前选定的sheet的行的遍历器.
     *
     * @param row 行号. (from 0)
     * @return 迭代器, 可得 CellElement, 可能没有.
     */
    public Iterator getRow(int row) {

        return getCurrentReport().getRow(row);
    }

    /**
     * 添加合并单元格
     *
     * @param column 列号
     * @param row    行号
     * @param colSpan 跨列数
     * @param rowSpan 跨行数
     */
    public void merge(int column, int row, int colSpan, int rowSpan) {

        getCurrentReport().merge(column, row, colSpan, rowSpan);
    }

    /**
     * 返回 CellElement 一个区域. 获取一个区域所跨的所有CellElement
     *
     * @param column 列号
     * @param row    行号
     * @param colSpan 跨列数
     * @param rowSpan 跨行数
     * @return 区域
     */
    public Iterator intersect(int column, int row, int colSpan, int rowSpan) {

        return getCurrentReport().intersect(column, row, colSpan, rowSpan);
    }

    private String getNextSheetName() {
        // This is the result when no name has the form sheetN with N from 1 upward, matched
        // ignoring case.
        String nextSheetName = "sheet1";

        for (int i = 0; i < sheetNameList.size(); i++) {
            String sheetName = (String) sheetNameList.get(i);
            // Only digits may follow "sheet", with no leading zero, so "sheet0" and "sheet01"
            // don't count.
            if (sheetName.toLowerCase().matches("^sheet[1-9]\\d*$")) {
                // The candidate is one more than this name, e.g. "Sheet4" gives "sheet5".
                nextSheetName = "sheet" + (Integer.parseInt(sheetName.toLowerCase().substring(5)) + 1);
                if (i != sheetNameList.size() - 1) {
                    // If the candidate is already taken, later names are tried; the last name in
                    // the list is used without this check. Examples: [sheet1, sheet2] gives
                    // sheet3; [sheet1, Report] gives sheet2; [sheet1, sheet2, Chart] gives sheet3.
                    if (containsIgnoreCase(sheetNameList, nextSheetName)) {
                        continue;
                    }
                }
                break;
            }
        }
        return nextSheetName;
    }

    private boolean containsIgnoreCase(List list, String target) {

        for (int i = 0; i < list.size(); i++) {
            Object element = list.get(i);
            // Non-String entries never match.
            if (element instanceof String) {
                if (((String) element).equalsIgnoreCase(target))
                    return true;
            }
        }
        return false;
    }

    /**
     * 取得当前选定页的ReportExportAttr.
     *
     * @return 报表指定导出的属性
     */
    public ReportExportAttr getReportExportAttr() {
        return getCurrentReport().getReportExportAttr();
    }

    /**
     * 设置当前选定页的ReportExportAttr.
     *
     * @param attr ReportExportAttr
     */
    public void setReportExportAttr(ReportExportAttr attr) {

        getCurrentReport().setReportExportAttr(attr);
    }

    /**
     * 多个page迭代器综合, 依次遍历并统一设置页码.
     *
     */
    private static class MultiIterator implements Iterator {

        /**
         * Sum over the sub-iterators that are SizeIterators; any other kind adds nothing to the
         * total.
         */
        private int totalPage = 0;

        /**
         * Stays -1 for an empty list, so hasNext is false at once.
         */
        private int currentIndex = -1;

        private List iteratorList = null;

        private int currentPageNumber = 0;

        public MultiIterator(List iteratorList, int firstPage) {
            this.iteratorList = iteratorList;

            this.currentPageNumber = firstPage;

            for (int i = 0; i < iteratorList.size(); i++) {

                Iterator iterator = (Iterator) iteratorList.get(i);
                if (iterator instanceof SizeIterator) {
                    totalPage += ((SizeIterator) iterator).getSize();
                }
            }

            if (this.iteratorList.size() > 0) {
                currentIndex = 0;
            }
        }

        /**
         * 下一页存在且拥有ReportPage.
         *
         * @return 还有下一页则返回true
         */
        public boolean hasNext() {
            // Skips exhausted sub-iterators. next relies on this having moved currentIndex
            // forward.
            while (currentIndex >= 0 && currentIndex < iteratorList.size()) {
                if (((Iterator) iteratorList.get(currentIndex)).hasNext()) {
                    return true;
                }
                currentIndex++;
            }
            return false;
        }

        /**
         * 取得下一页ReportPage.
         *
         * @return <code>ReportPage</code>
         */
        public Object next() {

            if (currentIndex >= 0 && currentIndex < iteratorList.size()) {

                ReportPage t = (ReportPage) ((Iterator) iteratorList.get(currentIndex)).next();
                // Every page gets the overall total and a running number that continues across
                // sheets.
                t.setTotalPages(totalPage);
                t.setCurrentPageNumber(currentPageNumber);
                currentPageNumber++;
                return t;
            }

            // Past the last sub-iterator this returns null rather than throwing.
            return null;
        }

        /**
         * remove
         */
        public void remove() {
        }

    }

}
