/*
 * Presents the data lines of delimited text log files in one directory as rows of a table.
 * setFileRule turns each [?NAME|default?] placeholder into a report parameter. Before each
 * directory scan, getNewFileRule puts the parameter values into the rule, and genRegularRule turns
 * its '*' and '?' wildcards into a regex that picks file names in parentDir. initial counts every
 * matching file's data lines into a cumulative index, getValueAt serves rows from a window that
 * reLoad fills with at most maxRowSize lines, and loadColumnName reads column names from a header
 * line. Each of the two loads runs once, until setFileRule or the public setters clear its flag.
 */
package com.fr.data.impl;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.data.AbstractTableData;
import com.fr.report.parameter.Parameter;
import com.fr.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LogTableData extends AbstractTableData implements XMLable {
	/**
	 * 列名
	 */
	private List columnNameList;
	/**
	 * 存储二维数据
	 */
	private List rowColumnList;
	/**
	 * 值之间的界限符
	 */
	private String delimiter = null;
	/**
	 * 父目录
	 */
	private String parentDir = null;
	/**
	 * fileRule文法是：*表示任意字符，用？表示一个字母长度, [?DAY |10?]表示日参数，参数名为DAY, 默认值然后，[?MON|10?]表示月参数，默认值为10.
	 */
	private String fileRule = null;
	/**
	 * 真正可用于匹配文件名的正则表达式
	 */
	private String regularRules = null;
	/**
	 * 忽略前面n行
	 */
	int skipLineNum = 1;
	/**
	 * 已加载数据的起始行、一次加载行数与结束行
	 */
	int startRow = 0;
	/**
	 * Upper bound on rows held in memory; reLoad also stops a window at the end of the file
	 * holding its first row.
	 */
	int maxRowSize = 20000;
	int endRow = startRow + maxRowSize;
	/**
	 * Total data lines over all matching files, not counting each file's skipped header lines.
	 */
	int rowNum;
	/**
	 * For two files with 5 and 3 data lines the array is [0, 5, 8], and file i owns global rows
	 * from rowNumArray[i] up to, but not including, rowNumArray[i+1].
	 */
	private int[] rowNumArray;// 各日志文件的累计行数，第一个元素总是0
	/**
	 * 符合fileRule定义条件的文件列表
	 */
	private List fileNameList;
	private boolean isInitialed = false;
	private boolean isColumnNameLoaded = false;

	public LogTableData() {
		// Tab is the default separator; writeXML stores it as TTT.
		this.delimiter = "\t";
		columnNameList = new ArrayList();
		rowColumnList = new ArrayList();
		fileNameList = new ArrayList();
	}

	public String getParentDir() {
		return parentDir;
	}

	public String getFileRule() {
		return fileRule;
	}

	public void setParentDir(String para) {
		parentDir = para;
	}

	public void setInitialed(boolean isInitialed) {
		this.isInitialed = isInitialed;
	}

	public void setColumnNameLoaded(boolean isColumnNameLoaded) {
		this.isColumnNameLoaded = isColumnNameLoaded;
	}

	/**
	 * Each placeholder's text is split on '|' into a name and an optional default, and only the
	 * first occurrence of a name is kept. For example "log_[?DAY|10?].txt" yields parameter DAY
	 * with default "10". A '[?' with no closing '?]' ends the scan.
	 */
	public void setFileRule(String para) {
		fileRule = para;

		List paramList = new ArrayList();
		String fileRule = getFileRule();
		int p = 0;
		do {
			int pStart = fileRule.indexOf("[?", p);
			if (pStart < 0)
				break;
			int pEnd = fileRule.indexOf("?]", pStart + 2);
			if (pEnd <= pStart)
				break;
			
			String s = fileRule.substring(pStart + 2, pEnd);
			if (s != null && s.length() > 0) {
				String name = s;
				String defaultValue = null;
				String[] nameAndDefault = Utils.splitString(s, "|");
				if (nameAndDefault.length > 0)
					name = nameAndDefault[0];
				if (nameAndDefault.length > 1)
					defaultValue = nameAndDefault[1];
				boolean isAdded = false;
				for (int i = 0; i < paramList.size(); i++) {
					if (ComparatorUtils.equals(name, ((Parameter) paramList.get(i)).getName())) {
						isAdded = true;
						break;
					}
				}
				if (!isAdded)
					paramList.add(new Parameter(name, defaultValue));
			}
			
			p = pEnd + 2;
		} while (true);
		
		// A new parameter whose value is still null takes the value of a same-named parameter
		// already held, so a value set for that name before the rule changed is kept.
		Parameter[] ps = this.getParameters();
		if (ps != null) {
			for (int i = 0; i < paramList.size(); i++) {
				Parameter p1 = (Parameter) paramList.get(i);
				if (p1.getValue() == null) {
					for (int j = 0; j < ps.length; j++) {
						Parameter p2 = ps[j];
						if (ComparatorUtils.equals(p1.getName(), p2.getName()))
							p1.setValue(p2.getValue());
					}
				}
			}
		}
		if (paramList.size() > 0) {
			Parameter[] pa = new Parameter[paramList.size()];
			paramList.toArray(pa);
			this.parameters = pa;
		} else
			this.parameters = null;

		// The rule changed, so the next access must rebuild the file list, row counts and column
		// names.
		this.setInitialed(false);
		this.setColumnNameLoaded(false);
	}

	/**
	 * Copies the text outside placeholders as is and replaces each placeholder with its
	 * parameter's value; a placeholder whose name matches no parameter is dropped. With DAY set to
	 * 15, "log_[?DAY|10?].txt" becomes "log_15.txt".
	 */
	private String getNewFileRule() {
		Parameter[] ps = getParameters();
		if (ps != null && ps.length > 0) {
			StringBuffer sb = new StringBuffer();
			int p = 0;
			do {
				int pStart = p;
				p = fileRule.indexOf("[?", p);
				if (p < 0) {
					sb.append(fileRule.substring(pStart));
					break;
				}
				sb.append(fileRule.substring(pStart, p));

				int pEnd = fileRule.indexOf("?]", p + 2);
				if (pEnd <= p) {
					sb.append(fileRule.substring(p));
					break;
				}

				String s = fileRule.substring(p + 2, pEnd);
				if (s != null && s.length() > 0) {
					String name = s;
					String[] nameAndDefault = Utils.splitString(s, "|");
					if (nameAndDefault.length > 0)
						name = nameAndDefault[0];

					for (int i = 0; i < ps.length; i++)
						if (ComparatorUtils.equals(name, ps[i].getName())) {
							sb.append(ps[i].getValue());
							break;
						}
				}

				p = pEnd + 2;
			} while (true);
			return sb.toString();
		}
		return fileRule;
	}

	/**
	 * If parentDir is not a directory, this returns without setting isInitialed, so the next call
	 * tries again and rowNum keeps its earlier value.
	 */
	private void initial() {
		if (isInitialed)
			return;
		genRegularRule();
		File dir = new File(parentDir);
		if (!dir.isDirectory())
			return;
		fileNameList.clear();
		File[] files = dir.listFiles();
		for (int i = 0, len = files.length; i < len; i++) {
			if (files[i].isDirectory())
				continue;
			String name = files[i].getName();
			// Because isLegal uses find, the pattern only has to occur somewhere in the name.
			boolean isLegal = isLegal(regularRules, name);
			if (isLegal)
				fileNameList.add(files[i]);
		}
		// One slot more than there are files: slot 0 holds 0 and slot i+1 holds the running total
		// after file i.
		this.rowNumArray = new int[fileNameList.size() + 1];
		this.rowNumArray[0] = 0;
		this.rowNum = 0;
		int i = 0;
		while (i < fileNameList.size()) {
			try {
				FileReader fr = new FileReader((File) fileNameList.get(i));
				BufferedReader br = new BufferedReader(fr);
				// Header lines are not counted, matching the skip that reLoad applies before
				// reading rows.
				for (int j = 0; j < skipLineNum; j++)
					br.readLine();
				while ((br.readLine()) != null)
					rowNum++;
				rowNumArray[i + 1] = rowNum;
				fr.close();
				br.close();
			} catch (Exception ex) {
				throw new RuntimeException(ex.getMessage(), ex);
			}
			i++;
		}
		// This call is made only when at least one file matches, because reLoad starts with
		// fileNameList.get(0).
		if (fileNameList.size() > 0)
			reLoad(0);
		this.isInitialed = true;
	}

	/**
	 * 重新加载以rowIndex为起始行，长度为maxRowSize的数据子集
	 * 
	 * @param rowIndex
	 *            起始行
	 */
	private void reLoad(int rowIndex) {
		File file = (File) fileNameList.get(0);
		this.rowColumnList.clear();
		// 1.rowIndex=0，即小于第一个文件中行数
		if (rowIndex == 0 && rowNumArray[1] > 0) {
			try {
				FileReader fr = new FileReader(file);
				BufferedReader br = new BufferedReader(fr);
				this.startRow = 0;
				this.endRow = this.maxRowSize;
				// Clamp to the first file's size: a first file with 300 data lines gives endRow
				// 300, not 20000.
				this.endRow = this.endRow < rowNumArray[1] ? this.endRow : rowNumArray[1];
				for (int k = 0; k < skipLineNum; k++)
					br.readLine();
				for (int j = 0; j < endRow; j++) {
					String[] sourceStrings = Utils.splitString(br.readLine(), delimiter);
					List l = new ArrayList();
					for (int i = 0; i < sourceStrings.length; i++)
						l.add(sourceStrings[i]);
					rowColumnList.add(l);
				}
				fr.close();
				br.close();
			} catch (Exception ex) {
			}
			return;
		}
		// 2.rowIndex>0,遍历需要查询行在那个文件中
		int m = 1;
		// m becomes the slot in rowNumArray that holds the end of the chosen file's range.
		for (int i = 0; i < rowNumArray.length - 1; i++) {
			if (rowIndex >= rowNumArray[i] && rowIndex < rowNumArray[i + 1]) {
				file = (File) fileNameList.get(i);
				m = i + 1;
				break;
			}
		}
		this.startRow = rowIndex;
		// Lines to pass over inside the chosen file. With [0, 5, 8] and rowIndex 6, the second
		// file is chosen, extraline is 1 and endRow is min(20006, 8) = 8, so rows 6 and 7 are
		// loaded.
		int extraline = this.startRow - rowNumArray[m - 1];
		this.endRow = this.startRow + this.maxRowSize;// 光标指在this.endRow的前一位
		this.endRow = this.endRow < rowNumArray[m] ? this.endRow : rowNumArray[m];
		try {
			FileReader fr = new FileReader(file);
			BufferedReader br = new BufferedReader(fr);
			for (int k = 0; k < skipLineNum; k++)
				br.readLine();
			for (int k = 0; k < extraline; k++)
				br.readLine();
			for (int j = this.startRow; j < this.endRow; j++) {
				String[] s = Utils.splitString(br.readLine(), delimiter);
				List l = new ArrayList();
				for (int i = 0; i < s.length; i++)
					l.add(s[i]);
				rowColumnList.add(l);
			}
			fr.close();
			br.close();
		} catch (Exception ex) {
		}
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	public int getColumnCount() {
		loadColumnName();
		return columnNameList.size();
	}

	public String getColumnName(int columnIndex) {
		loadColumnName();
		return (columnIndex < columnNameList.size()) ? columnNameList.get(columnIndex).toString() : null;
	}

	public int getRowCount() {
		initial();
		return rowNum;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		initial();
		// The window is [startRow, endRow), and the list below is indexed relative to startRow.
		if (rowIndex < startRow || rowIndex >= endRow)
			reLoad(rowIndex);
		List rowValue = (List) rowColumnList.get(rowIndex - startRow);
		// A line with fewer fields than the requested column gives null instead of an error.
		return columnIndex < rowValue.size() ? rowValue.get(columnIndex) : null;
	}

	public boolean hasRow(int rowCount) {
		// Goes through getRowCount, so this check triggers the directory scan if it has not run
		// yet.
		return (rowCount >= 0 && rowCount < getRowCount());
	}

	public boolean isLegal(String regularRule, String judgeString) {
		Pattern p = Pattern.compile(regularRule);
		Matcher m = p.matcher(judgeString);
		return m.find();
	}

	/**
	 * The literal TTT is turned back into a tab, undoing writeXML. fileRule goes through
	 * setFileRule, which rebuilds the parameters.
	 */
	public void readXML(Element el) {
		NodeList children = el.getChildNodes();
		for (int j = 0; j < children.getLength(); j++) {
			Node ch = children.item(j);
			if (!(ch instanceof Element))
				continue;
			Element ele = (Element) ch;
			if (ele.getTagName().equals("LogTableDataAttr")) {
				String value;
				if ((value = BaseUtils.getAttrValue(ele, "parentDir")) != null)
					setParentDir(value);
				if ((value = BaseUtils.getAttrValue(ele, "fileRule")) != null)
					setFileRule(value);
				if ((value = BaseUtils.getAttrValue(ele, "delimiter")) != null)
					if ("TTT".equals(value))
						setDelimiter("\t");
					else
						setDelimiter(value);
			}
		}
	}

	public void writeXML(PrintWriter writer) {
		// 这里将delimiter里的 TAB字符转换 成 TTT作为XML的属性保存
		String delimiterStr = delimiter;
		if ("\t".equals(delimiter))
			delimiterStr = "TTT";
		writer.println("<LogTableDataAttr parentDir=\"" + parentDir + "\" fileRule=\"" + fileRule + "\" delimiter=\""
				+ delimiterStr + "\" />");
	}

	/**
	 * Column names come from the trimmed first line of the first matching file returned by
	 * listFiles, whose order is unspecified, split on delimiter. If no file matches, the flag
	 * stays false and the next call scans again.
	 */
	private void loadColumnName() {
		if (isColumnNameLoaded)
			return;

		genRegularRule();
		columnNameList.clear();
		File dir = new File(parentDir);
		if (!dir.isDirectory())
			return;
		File[] files = dir.listFiles();
		for (int i = 0, len = files.length; i < len; i++) {
			if (files[i].isDirectory())
				continue;
			String name = files[i].getName();
			boolean isLegal = isLegal(regularRules, name);
			try {
				if (isLegal) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(files[i])));
					String line = reader.readLine();
					if (line != null) {
						String[] nameStrings = Utils.splitString(line.trim(), delimiter);

						for (int j = 0; j < nameStrings.length; j++)
							columnNameList.add(nameStrings[j]);
					}
					reader.close();
					this.isColumnNameLoaded = true;
					return;
				}
			} catch (Exception exc) {
				throw new RuntimeException(exc.getMessage(), exc);
			}
		}
	}

	/**
	 * Each '*' becomes \w* and each run of n '?' becomes \w{n}, so "app??_*" becomes
	 * "app\w{2}_\w*". Other characters are copied unchanged and keep their regex meaning. ptr
	 * moves past each inserted text so that text is not rewritten.
	 */
	private void genRegularRule() {
		String fileRule = getNewFileRule();
		StringBuffer sbu = new StringBuffer(fileRule);
		int ptr = 0;
		// replace * and ?
		while (ptr < sbu.length()) {
			if (sbu.charAt(ptr) == '*') {
				sbu.replace(ptr, ptr + 1, "\\w*");
				ptr = ptr + "\\w*".length();
			} else if (sbu.charAt(ptr) == '?') {
				int tmp = ptr + 1;
				int num = 1;
				while (tmp < sbu.length() && sbu.charAt(tmp) == '?') {
					num = num + 1;
					tmp = tmp + 1;
				}
				String regularStr = "\\w{" + String.valueOf(num) + "}";
				sbu.replace(ptr, tmp, regularStr);
				ptr = ptr + regularStr.length();
			} else
				ptr++;
		}
		this.regularRules = new String(sbu);
	}

}
