package com.fr.report.core;

import com.fr.base.BaseUtils;
import com.fr.base.Inter;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.FRCoreContext;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellEditorDef;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.CheckBoxCellEditorDef;
import com.fr.report.cellElement.ComboBoxCellEditorDef;
import com.fr.report.cellElement.DateCellEditorDef;
import com.fr.report.cellElement.DateTimeCellEditorDef;
import com.fr.report.cellElement.FileCellEditorDef;
import com.fr.report.cellElement.NumberCellEditorDef;
import com.fr.report.cellElement.TextCellEditorDef;
import com.fr.report.write.ValueVerifier;
import com.fr.util.Utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.freehep.graphicsio.swf.SWFGraphics2D;

/**
 * 前台报表处理工具
 */
public class ReportUtils {

    // 不使用
    private ReportUtils() {
    }

    /**
     * 点(0, 0)是否包含在区域内
     *
     * @param startx 区域左上角x坐标
     * @param starty 区域左上角y坐标
     * @param w      区域宽
     * @param h      区域高
     * @param maxx   区域x最大边界值
     * @param maxy   区域y最大边界值
     * @return 点(0, 0)是否包含在区域内
     */
    public static boolean contains(int startx, int starty, int w, int h,
                                   int maxx, int maxy) {
        // Combining the values with OR gives a negative result if either value is negative, which
        // rejects a negative width or height in a single test.
        if ((w | h) < 0) {
            return false;
        }
        if (maxx < startx || maxy < starty) {
            return false;
        }
        int x = startx + w;
        int y = starty + h;
        // This returns true only when both the x end and the y end either wrap past
        // Integer.MAX_VALUE or go beyond the max bound.
        return ((x < startx || x > maxx) && (y < starty || y > maxy));

    }

    /**
     * 区域是否包含在区域内
     *
     * @param startx 第一个区域左上角x坐标
     * @param starty 第一个区域左上角y坐标
     * @param w      第一个区域宽
     * @param h      第一个区域高
     * @param maxx   第一个区域x最大边界值
     * @param maxy   第一个区域y最大边界值
     * @param _w     第二个区域宽
     * @param _h     第二个区域高
     * @return 区域是否包含在区域内
     */
    public static boolean contains(int startx, int starty, int w, int h,
                                   int maxx, int maxy, int _w, int _h) {
        // Rejects the region if any of the four sizes is negative, using the same OR test as
        // above.
        if ((w | h | _w | _h) < 0) {
            return false;
        }
        if (maxx < startx || maxy < starty) {
            return false;
        }
        int x = startx + w;
        int _x = maxx + _w;
        // A sum that is not greater than its base means the addition overflowed, or the size is
        // zero. The overflowed and non-overflowed cases are compared differently, so that a
        // wrapped end still orders correctly.
        if (_x <= maxx) {
            if (x >= startx || _x > x) {
                return false;
            }
        } else {
            if (x >= startx && _x > x) {
                return false;
            }
        }
        int y = starty + h;
        int _y = maxy + _h;
        if (_y <= maxy) {
            if (y >= starty || _y > y) {
                return false;
            }
        } else {
            if (y >= starty && _y > y) {
                return false;
            }
        }

        return true;
    }

    /**
     * 区域是否相交
     *
     * @param x  第一个区域left
     * @param y  第一个区域top
     * @param w  第一个区域width
     * @param b  第一个区域height
     * @param x2 第二个区域left
     * @param y2 第二个区域top
     * @param w2 第二个区域width
     * @param b2 第二个区域height
     * @return 是否相交
     */
    public static boolean intersects(int x, int y, int w, int b, int x2,
                                     int y2, int w2, int b2) {
        // Empty or negative sizes never intersect.
        if (w <= 0 || b <= 0 || w2 <= 0 || b2 <= 0) {
            return false;
        }

        int xw = x + w;    // x + width
        int yh = y + b;    // y + height
        int xw2 = x2 + w2;    // x2 + width2
        int yh2 = y2 + b2;    // y2 + height2

        // Each clause allows the right or bottom edge to wrap past Integer.MAX_VALUE. When nothing
        // overflows, this reduces to the usual strict overlap test, so rectangles that only touch
        // at an edge do not intersect.
        return (xw2 < x2 || xw2 > x) && (yh2 < y2 || yh2 > y) && (xw < x || xw > x2) && (yh < y || yh > y2);
    }

    /**
     * 求两个区域的交集
     *
     * @param left1   第一个区域left
     * @param right1  第一个区域right
     * @param top1    第一个区域top
     * @param bottom1 第一个区域bottom
     * @param left2   第二个区域left
     * @param right2  第二个区域right
     * @param top2    第二个区域top
     * @param bottom2 第二个区域bottom
     * @return 矩形区域
     */
    public static Rectangle intersection(int left1, int right1, int top1, int bottom1, int left2, int right2, int top2, int bottom2) {
        if (left1 < left2) {
            left1 = left2;
        }
        if (top1 < top2) {
            top1 = top2;
        }
        if (right1 > right2) {
            right1 = right2;
        }
        if (bottom1 > bottom2) {
            bottom1 = bottom2;
        }

        int w = right1 - left1;
        int h = bottom1 - top1;

        // No int can be less than Integer.MIN_VALUE, so these clamps never change anything. A
        // negative w or h is passed through, and the returned Rectangle is then empty when the
        // regions do not overlap.
        if (w < Integer.MIN_VALUE) {
            w = Integer.MIN_VALUE;
        }
        if (h < Integer.MIN_VALUE) {
            h = Integer.MIN_VALUE;
        }

        return new Rectangle(left1, top1, w, h);
    }


    /**
     * 判断由参数指定的单元格范围是否交叉, 起始位置为0
     *
     * @param column 第一个单元格范围起始列
     * @param csp    第一个单元格范围跨列数
     * @param row    第一个单元格范围起始行
     * @param rsp    第一个单元格范围跨行数
     * @return true 如果参数指定的单元格范围交叉
     */
    public static boolean cellRCAcross(int column, int csp, int row, int rsp) {
        if (csp <= 0 || rsp <= 0) {
            return false;
        }
        // Compares the span of columns with the span of rows as two closed intervals on one axis.
        // For example, column 2 with a span of 3 covers 2..4, and row 4 with a span of 1 covers
        // 4..4, so the result is true.
        return (Math.min(column, column + csp - 1) <= Math.max(row, row + rsp
                - 1))
                && (Math.max(column, column + csp - 1) >= Math.min(row, row
                + rsp - 1));
    }

    /**
     * 点是否包含在行区域内
     *
     * @param startPos 行区域起始坐标
     * @param w        行区域宽
     * @param offset   待判断的点
     * @param pos      点偏移量
     * @return 点是否包含在行区域内
     */
    public static boolean lineContains(int startPos, int w, int offset,
                                       int pos) {
        // Rejects a negative length or a negative distance.
        if ((w | pos) < 0) {
            return false;
        }
        if (offset < startPos) {
            return false;
        }
        int end = startPos + w;
        int endOffset = offset + pos;
        // Handles overflow in the same way as the two-region contains.
        if (endOffset <= offset) {
            if (end >= startPos || endOffset > end) {
                return false;
            }
        } else {
            if (end >= startPos && endOffset > end) {
                return false;
            }
        }
        return true;
    }

    /**
     * 处理模板
     *
     * @param templatePath 模板路径
     * @param out          输出流
     * @param envMap       处理数据表
     */
    public static void dealWithTemplate(String templatePath, PrintWriter out, Map envMap) throws IOException {
        InputStream in = BaseUtils.readResource(templatePath);

        if (in == null) {
            throw new IOException("Not found template: " + templatePath);
        }

        dealWithTemplate(in, out, envMap);
        // The stream is closed only on success. If reading throws, the stream stays open.
        in.close();
    }

    /**
     * 处理模板
     *
     * @param in     模板
     * @param out    输出流
     * @param envMap 处理数据表
     */
    public static void dealWithTemplate(InputStream in, PrintWriter out, Map envMap) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        dealWithTemplate(reader, out, envMap);
        reader.close();
    }

    /**
     * 处理模板
     *
     * @param in  模板
     * @param out 输出流
     * @param env 处理数据表
     */
    private static void dealWithTemplate(BufferedReader in, PrintWriter out, Map env) throws IOException {
        // 提取出#()#(I)的表达式。
        Pattern p = Pattern.compile("#\\([^\\)]+\\)(#\\(I\\))?");

        String line;
        while ((line = in.readLine()) != null)  // null if the end of the stream has been reached
        {
            Matcher m = p.matcher(line);
            // end marks the part of the line already written. Text between matches, and the tail
            // after the last match, is copied as it is.
            int start, end = 0;
            while (m.find()) {
                start = m.start();

                // 输出不是表达式的部分。
                out.print(line.substring(end, start));
                end = m.end();

                // 现在的token就是一个表达式
                String patt = line.substring(start, end);
                String value = null;

                if (patt.endsWith("#(I)")) {
                    // 国际化
                    String exp = patt.substring("#(".length(), patt.length() - ")#(I)".length());
                    value = Inter.getLocText(exp);

                } else {
                    // 替换变量
                    String exp = patt.substring("#(".length(), patt.length() - ")".length());
                    if (env.get(exp) != null) {
                        value = env.get(exp).toString();
                    }
                }

                // A missing variable, or an entry whose value is null, leaves the whole #(...)
                // token in the output unchanged.
                if (value != null) {
                    patt = value;
                }

                out.print(patt);
            }

            // Output the rest of the line
            out.println(line.substring(end, line.length()));
        }
        out.flush();
    }


    /**
     * 判断一个单元格是否可编辑
     *
     * @param report    报表
     * @param cellValue 单元格
     * @return 是否可编辑
     */
    public static boolean isEditableCellElement(Report report, CellElement cellValue) {
        if (cellValue == null) {
            return report.getReportGUIAttr().isEditable();
        }

        CellGUIAttr ga = cellValue.getCellGUIAttr();
        if (ga == null) {
            ga = CellGUIAttr.DEFAULT_CELLGUIATTR;
        }

        // 0: 跟随报表设置, 2: 不可编辑
        if (ga.getEditableState() == 0) {
            return report.getReportGUIAttr().isEditable();

        } else if (ga.getEditableState() == 2) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * valueVerifier的新版本表达式
     *
     * @param verifier 需要转换的valueVerifier的表达式
     * @return 新版本的表达式
     */
    public static String getNewExpression(ValueVerifier verifier) {
        String tmp = verifier.getExpression();
        // The split runs only when the expression has no "==", so splitting on "==" gives one part
        // and the expression is always returned unchanged.
        if (tmp.indexOf("==") == -1) {
            String[] res = Utils.splitString(tmp, "==");
            if (res != null && res.length == 2) {
                tmp = res[0] + "==" + res[1];
            }
        }
        return tmp;
    }


    /**
     * 从ReportPage的列表中构造一个Report对象
     *
     * @param reportPages 构造Report对象使用的ReportPage的列表
     * @return 构造的Report对象
     */
    public static Report createReportFromReportPages(Iterator reportPages) {
        // 构造一个复合WorkSheet来保存一个或多个ReportPage
        Report report = new WorkSheet();

        // 每一个ReportPage形成一个区域保存到WorkSheet中。
        while (reportPages.hasNext()) {
            // 当前的ReportPage复制到WorkSheet中的单元格位置
            // The page goes past the cells already copied. The first page starts at 0, because an
            // empty WorkSheet still counts one column and one row.
            boolean empty = !report.cellIterator().hasNext();
            int curRdx = empty ? 0 : report.getColumnCount();
            int curRdy = empty ? 0 : report.getRowCount();

            // 当前的ReportPage
            ReportPage reportPage = (ReportPage) reportPages.next();
            // ReportPage在这里变成了一个普通的WorkSheet，便于接下来的位移。
            Report source = createReportFromReportPage(reportPage);

            for (Iterator iterator = source.cellIterator(); iterator.hasNext(); ) {
                CellElement ce = (CellElement) iterator.next();

                CellElement newCe = ce.deriveCellElement(ce.getColumn() + curRdx, ce.getRow() + curRdy);

                // 增加一个新的CellElement
                report.addCellElement(newCe, false);
            }
        }

        return report;
    }

    /**
     * 从一个ReportPage构造一个普通的Report对象
     * The new WorkSheet holds only this page's rows, columns and cells.
     *
     * @param reportPage 构造Report对象使用的ReportPage
     * @return 构造的Report对象
     */
    public static Report createReportFromReportPage(ReportPage reportPage) {
        return reportPage.toReport();
    }


    /**
     * 将输入编辑定义转换为字符串
     *
     * @param editorDef 输入编辑定义
     * @return 对应编辑定义的字符串
     */
    public static String cellEditorDefToString(CellEditorDef editorDef) {
        if (editorDef == null) {
            return Inter.getLocText("Text");
        }

        if (editorDef instanceof TextCellEditorDef) {
            return Inter.getLocText("Text");
        } else if (editorDef instanceof NumberCellEditorDef) {
            return Inter.getLocText("Number");
        } else if (editorDef instanceof CheckBoxCellEditorDef) {
            return Inter.getLocText("Form-CheckBox");
        } else if (editorDef instanceof ComboBoxCellEditorDef) {
            return Inter.getLocText("ComboBox");
        } else if (editorDef instanceof DateTimeCellEditorDef) {
            return Inter.getLocText("Time");
        } else if (editorDef instanceof DateCellEditorDef) {
            return Inter.getLocText("Date");
        } else if (editorDef instanceof FileCellEditorDef) {
            return Inter.getLocText("File");
        }

        return Inter.getLocText("Text");
    }


    public static void reportPage2Flash(ReportPage reportPage, OutputStream out) {
        if (reportPage == null || out == null) return;

        // 标记当前线程正在输出Flash
        FRCoreContext.TMAP.put(Thread.currentThread(), Boolean.TRUE);


        final int PW = reportPage.getPaperWidth();
        final int PH = reportPage.getPaperHeight();

        SWFGraphics2D swf = new SWFGraphics2D(out, new Dimension(PW, PH));

        swf.startExport();
        // Fills the whole page with white first, so areas that the page does not paint are not
        // left transparent in the output.
        ColorBackground.getInstance(Color.white).paint(swf, new Rectangle2D.Double(0, 0, PW, PH));
        reportPage.printPaint(swf, true);
        swf.endExport();

        FRCoreContext.TMAP.remove(Thread.currentThread());
    }
}
