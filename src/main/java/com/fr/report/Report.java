package com.fr.report;

import com.fr.base.XMLable;
import com.fr.data.Dictionary;
import com.fr.data.TableData;
import com.fr.data.UpdateInsertRow;
import com.fr.report.io.ReportExportAttr;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.NameSpace;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;

/**
 *	报表接口。
 *<br><br>
<b>模型：</b><br>	
 *	完整的报表应该由如下几部分：<br>
 *	1、WorkBook
 *	2、NameSpace
 *<br><br>
<b>使用说明：</b><br>	
 *	报表继承了XMLable接口，并提供clone方法。<br>
 *	<br>
 */

public interface Report extends XMLable {

	/**
     * 所有单元格的迭代器。
     * @return 所有的cellelement迭代器
    */
	
	public Iterator cellIterator();

	/**
     * 指定行的单元格迭代器。
     * @return 该行的cellelement迭代器
    */
	 
	public Iterator getRow(int row);

	/**
     * 指定列的单元格迭代器。
     * @return 该列的cellelement迭代器
    */
	 
	public Iterator getColumn(int column);

	/**
     * 与指定区域相交的单元格迭代器。
     * @return 区域内的cellelement迭代器
    */
	 
	public Iterator intersect(int row1, int column1, int row2, int column2);

	/**
	 *	得到workbook
	 *
	 *  @return workbook
    */
	 
	public WorkBook getWorkBook();

	/**
	 * Sets the workbook that getWorkBook returns; the class doc lists a workbook as one part of a
	 * complete report.
	 */
	public void setWorkBook(WorkBook wb);

	/**
	 *	得到namespace
	 *
	 *  @return namespace
    */
	 
	public NameSpace getNameSpace();

	/**
	 * Sets the namespace that getNameSpace returns; the class doc lists a namespace as the other
	 * part of a complete report.
	 */
	public void setNameSpace(NameSpace nspace);


	//////////////////////////////////////////////////////////////

	/**
     * TableData迭代器
     * @return TableData迭代器
    */
	 
	public Iterator getTableDataNameIterator();

	/**
	 *	根据TableName，取得TableData
	 *
	 *  @param name
	 *  @return tableData
    */
	 
	public TableData getTableData(String name);

	/**
     * 存储TableData
     * @param name
     * @param tableData
    */
	 
	public void putTableData(String name, TableData tableData);
	
	/**
	 *	TableData改名
	 *
	 *  @param from  to
    */

	public boolean renameTableData(String from, String to);
	
	/**
     * 删除TableData
     * @param name
    */
	 
	public void removeTableData(String name);
	
	/**
	 * 删除报表中所有的tabledata
    */	

	public void clearAllTableData();	
	
	/**
     * 得到报表导出属性
     * @return 报表导出属性
    */

	public ReportExportAttr getReportExportAttr();
	
    /**
     * Sets the export attributes that getReportExportAttr returns.
     */
    public void setReportExportAttr(ReportExportAttr reportExportAttr);

	//////////////////////////////////////////////////////////////
	
	/**
     * Dictionary迭代器
     * @return Dictionary迭代器
    */
	 
	public Iterator getDictionaryNameIterator();
	 
	/**
	 *	根据DictionaryName，取得Dictionary
	 *
	 *  @param name
	 *  @return Dictionary
    */
	 
	public Dictionary getDictionary(String name);
	 
	/**
     * 存储Dictionary
     * @param name
     * @param di
    */ 
	 
	public void putDictionary(String name, Dictionary di);
	
	/**
	 *	Dictionary改名
	 *
	 *  @param from  to
    */
	 
	public boolean renameDictionary(String from, String to);

	/**
     * 删除Dictionary
     * @param name
    */
	 
	public void removeDictionary(String name);
	
	/**
	 * 删除报表中所有的Dictionary
    */
	 
	public void clearAllDictionary();
	//////////////////////////////////////////////////////////////
	 
	/**
	 *	得到reportsettings
	 *
	 *  @return reportsettings
    */
	 
	public ReportSettings getReportSettings();

	/**
	 * Sets the settings object that getReportSettings returns.
	 */
	public void setReportSettings(ReportSettings reportSettings);

	/**
	 *	得到reportpageattr
	 *
	 *  @return reportpageattr
    */
	 
	public ReportPageAttr getReportPageAttr();

	/**
	 * Sets the page attributes that getReportPageAttr returns.
	 */
	public void setReportPageAttr(ReportPageAttr reportPageAttr);
	
	/**
	 *	得到reportGUIAttr
	 *
	 *  @return reportGUIAttr
    */
	 
	public ReportGUIAttr getReportGUIAttr();

	/**
	 * Sets the GUI attributes, such as frozen rows and columns, editability, tooltip and note,
	 * that getReportGUIAttr returns.
	 */
	public void setReportGUIAttr(ReportGUIAttr reportGUIAttr);
	
	/**
	 *	得到ReportWebAttr
	 *
	 *  @return reportWebAttr
    */
	 
	public ReportWebAttr getReportWebAttr();

	/**
	 * Sets the web attributes that getReportWebAttr returns.
	 */
	public void setReportWebAttr(ReportWebAttr reportWebAttr);

    /**
	 *	得到reportWriteAttr
	 *
	 *  @return reportWriteAttr
    */
	 
	public ReportWriteAttr getReportWriteAttr();
	

	/**
	 * Sets the write attributes that getReportWriteAttr returns.
	 */
	public void setReportWriteAttr(ReportWriteAttr reportWriteAttr);

	/**
	 * Returns the parameter attributes, paired with setReportParameterAttr.
	 */
	public ReportParameterAttr getReportParameterAttr();

	/**
	 * Sets the parameter attributes that getReportParameterAttr returns.
	 */
	public void setReportParameterAttr(ReportParameterAttr reportParameterAttr);

	/**
	 * 得到header
	 * @param index
	 * @return ReportHF
	*/
	
    public ReportHF getHeader(int index);

	/**
	 * 得到footer
	 * @param index
	 * @return ReportHF
	*/
	
    public ReportHF getFooter(int index);
	
	/**
	 * 设置header
	 * @param index
	 * @param rhf
	*/
	
    public void setHeader(int index, ReportHF rhf);

	/**
	 * 设置footer
	 * @param index
	 * @param rhf
	*/

    public void setFooter(int index, ReportHF rhf);

	/**
	 * 单元格为(col,row)的对象。
	 * @param col 列号
	 * @param row 行号
	 * @return 单元格为(col,row)的对象
	*/
	
	public CellElement getCellElement(int col, int row);
	
	/**
	 * 添加一个单元格
	 * @param cellElement
	*/
	
	public void addCellElement(CellElement cellElement);

	/**
	 *	添加一个单元格
	 *
	 *  @param cellElement
	 *  @param removeOld
    */
	
	public void addCellElement(CellElement cellElement, boolean removeOld);

	/**
	 * 单元格的值
	 * @param col 列
	 * @param row 行
	 * @return 指定单元格的值
    */
	
	public Object getCellValue(int col, int row);

	/**
     * 设置CellValue
     * @param col 列
     * @param row 行
     * @param cvalue 单元格的值
    */
	 
	public void setCellValue(int col, int row, Object cvalue);

	/**
     * 删除指定单元格
     * @param cellElement
     * @return 是否删除成功
    */
	
	public boolean removeCellElement(CellElement cellElement);

	/**
     * 删除指定位置的单元格
     * @param col 列
     * @param row 行
     * @return 被删除的单元格
    */
	 
	public CellElement removeCellElement(int col, int row);

	/**
	 * 删除所有单元格
	*/

	public void removeAllCellElements();

	/**
	 *	对某个区域进行合并
	 * @param col 列
	 * @param row 行
	 * @param columnspan
	 * @param rowspan
	*/

	public void merge(int col, int row, int columnspan, int rowspan);

	/**
     * 插入一列。
     * @param col 列
    */
	
	public void insertColumn(int col);

	/**
     * 插入一行。
     * @param row 行
    */
	
	public void insertRow(int row);

	/**
     * 删除某一列。
     * @param col 列
    */
	
	public void removeColumn(int col);

	/**
     * 删除某一行。
     * @param row 行
    */
	
	public void removeRow(int row);

	/**
	 *	根据名字得到FloatElement。
	 *
	 *  @return floatElement
    */
	 
	public FloatElement getFloatElement(String name);

	/**
	 *	根据名字得到FloatElement。删除该节点。
	 *
	 *  @param s 名字
	 *  @return FloatElement
    */
	 
	public FloatElement removeFloatElement(String s);

	/**
	 *	删除该节点。
	 *
	 *  @param floatElement
	 *  @return 删除结果
    */
	 
	public boolean removeFloatElement(FloatElement floatElement);

	/**
     * 删除所有的FloatElements
    */
	 
	public void removeAllFloatElements();

	/**
     * FloatElement迭代器
     * @return floatelement迭代器
    */
	 
	public Iterator floatIterator();

	/**
	 *	添加FloatElement
	 *
	 *  @param floatElement
    */
	
	public void addFloatElement(FloatElement floatElement);

	/**
	 *	所有参数
	 *
	 *  @return 所有参数对象数组
    */
	
	public Parameter[] getParameters() throws Exception;

	/**
	 *	报表解析器
	 *
	 *  @return 报表解析器
    */

	public XMLable getXMLable();

	/**
	 * Sets the object that getXMLable returns as this report's parser.
	 */
	public void setXMLable(XMLable parser);

	/**
	 *	得到临时设置对象
	 *
	 *  @return 得到临时设置对象
    */

	public Object getTemporaryObject();

	/**
     * 设置临时对象
     * @param obj
    */
	 
	public void setTemporaryObject(Object obj);

	/**
     * 得到分页脚本，内容是JavaScript脚本。
     * @return 分页脚本
    */
	 
	public String getPaginateScript();

 	/**
     * @param evalString 分页脚本
    */

	public void setPaginateScript(String evalString);

	/**
	 * 得到某一行的高度
	 * @param row 行号
	 * @return int
    */
	
	public int getRowHeight(int row);

	/**
	 * 设置某一行的高度
	 * @param row 行号
	 * @param height 高度
	*/

	public void setRowHeight(int row, int height);
	
	/**
	 * 得到某一列的宽度
	 * @param col 列号
	 * @return int
    */
	
	public int getColumnWidth(int col);

	/**
	 * 设置某一列的宽度
	 * @param col 列号
	 * @param width 宽度
	*/

	public void setColumnWidth(int col, int width);

 	/**
     * 将floatelement放到最前面
     * @param flElement floatelement
    */
	 
	public void bringFloatElementToFront(FloatElement flElement);
	
 	/**
     * 将floatelement放到最后面
     * @param flElement floatelement
    */
	 
	public void sendFloatElementToBack(FloatElement flElement);
	
 	/**
     * 将floatelement前移一步
     * @param flElement floatelement
    */
	 
	public void bringFloatElementForward(FloatElement flElement);
	
 	/**
     * 将floatelement后移一步
     * @param flElement floatelement
    */
	 
	public void sendFloatElementBackward(FloatElement flElement);

	/**
	 *	列数。
	 *
	 *  @return 列数
    */
	
	public int getColumnCount();

	/**
	 *	行数。
	 *
	 *  @return 行数
    */
	
	public int getRowCount();

	/**
	 * 获取自动计算属性
	 *
	 * @return 自动计算属性
	 *
	 */

	public boolean isAutoRecalculate();

	/**
	 *	设置autoRecalculate自动计算属性。
	 *
	 *  @param autoR 自动计算属性。
    */
	 
	public void setAutoRecalculate(boolean autoR);

	/**
	 *	重新计算整个report。
	 *
	 *  @param parameters 参数
     */
	
	public void recalculate(Map parameters);

	/**
	 *	执行报表
	 *
	 *  @param parameters 参数
     */
	
	public Report execute(Map parameters);

	/**
	 *	执行填报报表
	 *
	 *  @param parameters 参数
     */
	 
	public Report execute4Write(Map parameters);

	/**
	 *	得到PageIterator
     */

	public Iterator generateReportPageIterator();

	/**
     * 收缩到合适行距
    */
	 
	public void shrinkToFitRowHeight();

	/**
	 *	得到updateInsertRow。
	 *
	 *  @param updateInsertRow
	 *  @return updateInsertRow
    */

	public UpdateInsertRow[] dealWithUpdateInsertRow(UpdateInsertRow updateInsertRow);

	/**
	 * Reads the report from a DOM element; it is the input counterpart of writeXML.
	 */
	public void readXML(Element element);

	/**
	 * Writes the report as XML text to the given writer; it is the output counterpart of readXML.
	 */
	public void writeXML(PrintWriter writer);

    /**
     * Object.clone is protected, so it is redeclared public here. That lets callers holding only a
     * Report clone it without a cast to the implementing class.
     */
    public Object clone() throws CloneNotSupportedException;

}
