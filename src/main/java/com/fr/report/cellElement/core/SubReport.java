/*
 * Wraps a report as a nested report that a cell can hold, together with an optional array of
 * external parameter key-value entries and a flag for extending the owner's parameters. execute
 * leaves the wrapped report untouched: it runs a clone that has been topped up with the parent's
 * table data, and returns the result in a new wrapper. paint lays the wrapped report's cells out
 * from its column widths and row heights and draws each one. readXML and writeXML persist the
 * flag, the wrapped report and the parameter array, and clone copies all three deeply.
 */
package com.fr.report.cellElement.core;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.base.core.KTV;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.WorkSheet;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportHelper;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <code>SubReport</code>封装了一个子报表及其外部参数
 * 
 */
public class SubReport implements XMLable {

	public static final String XML_TAG = "SubReport";

	/**
	 * Template report; execute only ever works on a clone of it, so one SubReport can be executed
	 * many times.
	 */
	protected Report packee;
	/**
	 * May be null; writeXML then writes an empty KTVS element and clone leaves the copy's array
	 * null.
	 */
	protected KTV[] parameterKTVS;

	/**
	 * writeXML emits the attribute only when this is true, so a file without it reads back as
	 * false.
	 */
	protected boolean isExtendOwnerParameters = false;

	public SubReport() {
		// A fresh empty sheet gives readXML a report to read the packee element into.
		this(new WorkSheet());
	}

	public SubReport(Report rootRep) {
		this.packee = rootRep;
	}

	/**
	 * 返回被封装的报表对象
	 * 
	 * @return 报表对象
	 */
	public Report getPackee() {
		return this.packee;
	}

	public void setPackee(Report rootRep) {
		this.packee = rootRep;
	}

	/**
	 * 获取分组子表的外部参数数组
	 * 
	 * @return 参数数组
	 */
	public KTV[] getParameterKTVS() {
		return this.parameterKTVS;
	}

	/**
	 * 设置分组子表的外部参数数组
	 * 
	 * @param parameterKTVS
	 *            参数数组
	 */
	public void setParameterKTVS(KTV[] parameterKTVS) {
		this.parameterKTVS = parameterKTVS;
	}

	/**
	 * 是否展开父格子传来的参数
	 * 
	 * @return 是否扩展父参数
	 */
	public boolean isExtendOwnerParameters() {
		return isExtendOwnerParameters;
	}

	/**
	 * 设置是否展开父格子传来的参数
	 * 
	 * @param isExtendOwnerParameters
	 *            true为展开, false为不展开
	 */
	public void setExtendOwnerParameters(boolean isExtendOwnerParameters) {
		this.isExtendOwnerParameters = isExtendOwnerParameters;
	}

	/**
	 * 执行报表
	 * 
	 * @param rootRep
	 *            父表
	 * @param parameter
	 *            参数
	 * @return 执行过的子表
	 */
	public SubReport execute(Report rootRep, Map parameter) {
		Report rootRep0 = null;

		try {
			// 克隆子表
			rootRep0 = (Report) this.packee.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}

		// 父表数据如果在子表中没有定义,就继承父表的数据
		for (Iterator it = rootRep.getTableDataNameIterator(); it.hasNext();) {
			String name = (String) it.next();
			// Only names the sub report lacks are copied, so its own definitions win: if the
			// parent has ds1 and ds2 and the sub report has ds1, only ds2 is added.
			if (rootRep0.getTableData(name) == null) {
				rootRep0.putTableData(name, rootRep.getTableData(name));
			}
		}

		// 平复
		Report rootRep1 = rootRep0.execute(parameter);
		return new SubReport(rootRep1);
	}

	/**
	 * 绘制子表的所有单元格
	 * @param g the graphics object.
	 */
	public void paint(Graphics g, double rowHeight, double columnWidth) {
		// The cast needs a Graphics2D, because translate is used to move the origin for each cell.
		Graphics2D g2d = (Graphics2D) g;

		DynamicValueList columnList = ReportHelper.getColumnWidthList(packee);
		DynamicValueList rowList = ReportHelper.getRowHeightList(packee);

		for (Iterator it = packee.cellIterator(); it.hasNext();) {
			CellElement tempCellElement = (CellElement) it.next();
			Rectangle cellBounds = new Rectangle(tempCellElement.getColumn(),
					tempCellElement.getRow(),
					tempCellElement.getColumnSpan(),
					tempCellElement.getRowSpan());

			// Position is the sum of the sizes before the cell, and size is the sum over its span:
			// with column widths 50, 60, 70, a cell at column 1 spanning 2 gets x 50 and width
			// 130.
			Rectangle rect = new Rectangle(
					columnList.getRangeValue(0, cellBounds.x),
					rowList.getRangeValue(0, cellBounds.y),
					columnList.getRangeValue(cellBounds.x, cellBounds.x + cellBounds.width),
					rowList.getRangeValue(cellBounds.y, cellBounds.y + cellBounds.height));

			// 平移坐标系
			g2d.translate(rect.x, rect.y);
			// Each cell is painted at the origin of the translated space, background first and
			// border last so the border stays on top; the origin is moved back afterwards so
			// offsets do not build up from cell to cell.
			PaintUtils.paintBackground(g2d, tempCellElement.getStyle(),
					rect.width, rect.height);
			PaintUtils.paintGridCellContent(g2d, tempCellElement, rect.width,
					rect.height);
			PaintUtils.paintBorder(g2d, tempCellElement.getStyle(), rect.width,
					rect.height);
			// 恢复坐标系
			g2d.translate(-rect.x, -rect.y);
		}
	}

	/**
	 * 读取XML
	 * 
	 * @param element
	 *            XML节点
	 */
	public void readXML(Element element) {
		// Elements are matched by tag in any order; unknown tags are skipped, and fields whose tag
		// is absent keep their current values.
		NodeList children = element.getChildNodes();

		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (! (node instanceof Element)) {
				continue;
			}

			Element elem = (Element) node;
			String nodeName = elem.getTagName();

			if (nodeName.equals("packee")) {
				// Reads into the existing report object, so packee must not be null here.
				packee.readXML(elem);

			} else if ("KTVS".equals(nodeName)) {
				parameterKTVS = KTV.readKTVArray(elem);

			} else if ("SubReportAttr".equals(nodeName)) {
				String isExtendOwnerParameterStr = BaseUtils
						.getAttrValue(elem, "extendOwnerParameter");
				// A missing attribute keeps the current value; Boolean.valueOf yields true only
				// for "true", ignoring case.
				if (isExtendOwnerParameterStr != null) {
					isExtendOwnerParameters = Boolean
							.valueOf(isExtendOwnerParameterStr).booleanValue();
				}
			}
		}
	}

	/**
	 * 输出XML
	 * 
	 * @param writer
	 *            输出设备
	 */
	public void writeXML(PrintWriter writer) {
		writer.print("<SubReportAttr");
		if (isExtendOwnerParameters) {
			writer.print(" extendOwnerParameter=\"" + isExtendOwnerParameters
					+ "\"");
		}
		writer.println(" />");

		writer.print("<packee>");
		packee.writeXML(writer);
		writer.print("</packee>");

		writer.println("<KTVS>");

		// A null array counts as empty, and null entries are skipped when writing.
		int length = parameterKTVS == null ? 0 : parameterKTVS.length;
		for (int i = 0; i < length; i++) {
			if (parameterKTVS[i] != null) {
				parameterKTVS[i].writeXML(writer);
			}
		}
		writer.println("</KTVS>");
	}

	/**
	 * 复制
	 * 
	 * @return 复制的对象
	 * @throws CloneNotSupportedException
	 *             克隆异常时抛出
	 */
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies fields shallowly, so the report and each parameter entry are cloned
		// again here; null entries stay null at the same positions.
		SubReport subRep = (SubReport) super.clone();
		subRep.setPackee((Report) this.packee.clone());
		if (parameterKTVS != null) {
			List tmpParaKTVS = new ArrayList();
			for (int i = 0; i < parameterKTVS.length; i++) {
				if (parameterKTVS[i] == null) {
					tmpParaKTVS.add(null);
				} else {
					tmpParaKTVS.add(parameterKTVS[i].clone());
				}
			}
			subRep.setParameterKTVS((KTV [])tmpParaKTVS.toArray(new KTV[tmpParaKTVS.size()]));
		}
		return subRep;
	}
}
