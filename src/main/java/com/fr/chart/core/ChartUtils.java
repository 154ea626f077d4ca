/*
 * Chart drawing and data helpers that share no state. fixDoubleValue rebuilds a double from its
 * IEEE 754 bit fields. paintText and the 3D shape painters draw onto a Graphics2D, and paintText
 * restores the graphics state it changes. The legend, table data and cell-list helpers turn chart
 * definitions and strings into arrays. convertStringToColumnRow hands each comma-separated part to
 * dealStringWithOutComma, which adds cells to one shared list in order and skips duplicates.
 */
package com.fr.chart.core;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.background.Background;
import com.fr.base.core.BaseCoreConstants;
import com.fr.base.core.GraphHelper;
import com.fr.chart.Chart;
import com.fr.chart.ChartDescriptor;
import com.fr.chart.style.PieChartStyle;
import com.fr.data.ChartData;
import com.fr.data.DatasourceManager;
import com.fr.data.TableData;
import com.fr.data.core.DataUtils;
import com.fr.data.core.define.ChartDataDefinition;
import com.fr.data.impl.NameTableData;
import com.fr.util.Utils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.Dimension2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * 图表工具类.
 */
public class ChartUtils {
    /**
     * 按IEEE 754的符号位、指数和尾数重新计算double值
     */
    public static double fixDoubleValue(double d) {
        // The raw bits are read as 1 sign bit, 11 exponent bits and 52 fraction bits, which are
        // the standard double layout.
        long bits = Double.doubleToRawLongBits(d);
        int sign = (bits >> 63) == 0 ? 1 : -1;
        int exponent = (int) ((bits >> 52) & 0x7ffL);
        // A normal number gets the implicit leading 1 (bit 52) added to its fraction. A subnormal
        // (exponent 0) gets its fraction doubled instead, so its value becomes fraction times
        // 2^-1074.
        long mantissa = (exponent == 0) ? (bits & 0xfffffffffffffL) << 1 : (bits & 0xfffffffffffffL) |  (0x0010000000000000L)  ;
        // 1075 is the exponent bias 1023 plus the 52 fraction bits. For d = 1.0 the exponent is
        // 1023 and the mantissa is 2^52, so 2^52 * 2^(1023-1075) gives 1.0.
        return sign * mantissa * Math.pow(2, exponent - 1075);
    }
    /**
     * 根据index取得数组的元素.
     *
     * @param i     索引
     * @param array 数组
     * @return 元素
     */
    public static Object getObject(int i, Object[] array) {
        // A null or empty array yields null rather than an exception.
        if (array == null || array.length <= 0) {
            return null;
        }
        // The index wraps around, so a palette repeats: i = 5 with 3 elements picks index 2. A
        // negative i gives a negative remainder, so i must not be negative.
        return array[i % array.length];
    }

    /**
     * 返回String的尺寸
     *
     * @param text
     * @param font
     * @param direction
     * @return 尺寸
     */
    public static Dimension2D getTextDimension(String text, FRFont font, int direction, int maxLength4String, int borderLineType) {
        // Null or empty text takes no space, border included.
        if (text == null || text.length() <= 0) {
            return new Dimension(0, 0);
        }

        Dimension2D dim = null; //文本的尺寸
        if (direction == 1)//竖着写
        {
            // For vertical text the string is measured at 90 degrees. The two sides are then
            // swapped and rescaled by the character count to describe one character per line.
            dim = GraphHelper.stringDimension(text, font, 90, BaseCoreConstants.DEFAULT_FRC);
            int charCount = text.length();//字符的个数

            // For example, 4 characters measured as 10 by 40 become 2.5 wide and 160 high.
            dim.setSize(dim.getHeight() / charCount, dim.getWidth() * charCount);
        } else//横着写
        {
            dim = GraphHelper.stringDimension(text, font, maxLength4String, BaseCoreConstants.DEFAULT_FRC);
        }

        //尺寸需要包括边框
        int lineWidth = GraphHelper.getLineStyleSize(borderLineType);
        // The border width plus one unit of padding is added on every side: a line width of 1 adds
        // 4 to both width and height.
        dim.setSize(
                dim.getWidth() + 2 * (lineWidth + 1),
                dim.getHeight() + 2 * (lineWidth + 1)
        );
        return dim;
    }


    /**
     * 画文本
     *
     * @param g       图形引擎
     * @param bounds  范围
     * @param text    待画的文本
     * @param bg      文本的背景
     * @param font    字体
     * @param dir     显示的方向
     * @param angle   文本的角度
     * @param lineStyle
     * @param color
     */
    public static void paintText(Graphics2D g, Rectangle2D bounds, String text, Background bg, FRFont font, int dir, int angle, int lineStyle, Color color) {
        // Draws unscaled, passing a scale of 1.0.
        paintText(g, bounds, text, bg, font, dir, angle, lineStyle, color, 1.0);
    }

    /**
     * 画文本
     *
     * @param g       图形引擎
     * @param bounds  范围
     * @param text    待画的文本
     * @param bg      文本的背景
     * @param font    字体
     * @param dir     显示的方向
     * @param angle   文本的角度
     * @param lineStyle
     * @param color
     * @param scale   缩放
     */
    public static void paintText(Graphics2D g, Rectangle2D bounds, String text, Background bg, FRFont font, int dir, int angle, int lineStyle, Color color, double scale) {
        // Applies one scale factor to both axes.
        paintText(g, bounds, text, bg, font, dir, angle, lineStyle, color, scale, scale);
    }

    /**
     * 画文本
     *
     * @param g       图形引擎
     * @param bounds  范围
     * @param text    待画的文本
     * @param bg      文本的背景
     * @param font    字体
     * @param dir     显示的方向
     * @param angle   文本的角度
     * @param lineStyle
     * @param scaleX  x坐标伸缩
     * @param scaleY  y坐标伸缩
     */
    public static void paintText(Graphics2D g, Rectangle2D bounds, String text, Background bg, FRFont font, int dir, int angle, int lineStyle, Color color, double scaleX, double scaleY) {
        // Null or empty text draws nothing at all, background included.
        if (text == null || text.length() <= 0) {
            return;
        }

        // The bounds are scaled about their own centre. With x = 0, width 100 and scaleX 0.5, the
        // rectangle becomes x = 25, width 50.
        Rectangle2D rect = new Rectangle2D.Double(bounds.getX() + bounds.getWidth() / 2 - bounds.getWidth() / 2 * scaleX, bounds.getY() + bounds.getHeight() / 2 - bounds.getHeight() / 2 * scaleY, bounds.getWidth() * scaleX, bounds.getHeight() * scaleY);

        // Clip, stroke, paint and font are saved here and restored at the end, so the caller's
        // Graphics2D is left as it was.
        Shape clip = g.getClip();
        g.clip(rect);
        // After the translate, all drawing below uses coordinates relative to the rectangle's
        // top-left corner.
        g.translate(rect.getX(), rect.getY());
        Stroke st = g.getStroke();
        Paint p = g.getPaint(); //记住当前的颜色
        Font f = g.getFont(); //记住当前的字体
        if (bg != null) {
            // The background fills the whole scaled rectangle before the border and text are drawn
            // over it.
            bg.paint(g, new Rectangle2D.Double(0, 0, rect.getWidth(), rect.getHeight())); //画背景(填充)
        }

        int lineWidth = GraphHelper.getLineStyleSize(lineStyle);//线型的宽度

        // Line style 0 draws no border. Otherwise the clip is narrowed to the inside of the
        // border, so the text cannot paint over it.
        if (lineStyle != 0) {
            g.setPaint(color);
            GraphHelper.drawRect(g, 0, 0, rect.getWidth() - lineWidth, rect.getHeight() - lineWidth, lineStyle); //画边框

            g.clip(new Rectangle2D.Double(lineWidth, lineWidth, rect.getWidth() - 2 * lineWidth, rect.getHeight() - 2 * lineWidth));
        }

        g.setFont(font);
        // The text colour comes from the font, while the color argument is used only for the
        // border.
        g.setPaint(font.getForeground()); //用指定的颜色画字

        g.scale(scaleX, scaleY); //某些Label需考虑伸缩

        // Rotation applies only to horizontal text (dir 0). The angle is negated because Java
        // angles run opposite to the chart's convention, and the string is rotated about the
        // rectangle's centre.
        if ((angle != 0) && (dir == 0)) //Java的角度和纸上的是反的
        {
            GraphHelper.drawRotatedString(g, text, rect.getWidth() / 2, rect.getHeight() / 2, -angle); //画被旋转的字
        } else //横着写或者竖着写
        {
            // The ascent is added so that the given y is the baseline and the top of the glyphs
            // sits at the border.
            int ascent = g.getFontMetrics().getAscent(); //上升高度，因为只有基线是一致的

            if (dir == 1) //竖着写
            {
                //每个字符单独画一行
                StringBuffer buf = new StringBuffer();
                // The buffer holds exactly one character each pass, because the character is
                // removed again after drawing.
                for (int i = 0; i < text.length(); i++) {
                    buf.append(text.charAt(i));

                    // Each character gets its own line. With line width 1 and ascent 10, the
                    // baselines fall at 11, 22, 33 and so on.
                    GraphHelper.drawString(g, buf.toString(), lineWidth, (lineWidth + ascent) * (i + 1));

                    buf.delete(0, 1);
                }
            } else {
                GraphHelper.drawString(g, text, lineWidth, lineWidth + ascent);
            }
        }

        g.setFont(f); //恢复字体
        g.setPaint(p); //恢复笔刷
        g.setStroke(st);

        // The scale is undone before the translate because it was applied after the translate; the
        // inverse steps must run in reverse order.
        g.scale(1.0 / scaleX, 1.0 / scaleY); //恢复坐标
        g.translate(-rect.getX(), -rect.getY());
        g.setClip(clip); //恢复裁剪
    }

    /**
     * 计算Legend的label标签有那些值
     *
     * @param chartData ChartData
     * @param cd        图表定义
     * @return 返回有哪些Category的Label
     */
    public static Object[] caculateLegendLabelArray(ChartData chartData, ChartDescriptor cd) {
        // When the count is zero the result is an empty array, not null.
        Object[] labelArray = null;

        // A pie legend lists category labels, while every other style lists series labels.
        if (cd.getChartStyle() instanceof PieChartStyle) {
            //Pie的Legend要显示Category Label
            labelArray = new Object[chartData.getCategoryLabelCount()];
            for (int i = 0; i < chartData.getCategoryLabelCount(); i++) {
                labelArray[i] = chartData.getCategoryLabel(i);
            }
        } else {
            //其他图表的Legend要显示Serie Lable
            labelArray = new Object[chartData.getSeriesCount()];
            for (int i = 0; i < chartData.getSeriesCount(); i++) {
                labelArray[i] = chartData.getSeriesLabel(i);
            }
        }

        return labelArray;
    }

    /**
     * 画一个3D的Rectangle
     *
     * @param g           Graphics2D
     * @param x           主图的左上角X
     * @param y           主图的左上角Y
     * @param w           主图的宽度
     * @param h           主图的高度
     * @param seriesColor series的颜色
     */
    public static void draw3DRectangle(Graphics2D g, double x, double y, double w, double h, Color seriesColor, boolean hasFill, boolean isVertical) {
        // A null colour falls back to the first colour in the chart palette.
        if (seriesColor == null) {
            seriesColor = ChartCoreConstants.CHART_COLOR_ARRAY[0];
        }

        // The gradient runs from the base color to this highlight at the one-third line and back
        // again.
        Color brighter = seriesColor.brighter();//高亮度的

        // Vertical bars run the gradient top to bottom, and horizontal bars run it left to right.
        // With h = 90 the bands cover 0 to 30 and 30 to 90, and the highlight sits at 30.
        if (isVertical) {
            // Filled mode draws both bands at 70% opacity. The composite is not reset, so it stays
            // in effect for the caller.
            if (hasFill) {
                //半透明地画渐变色
                g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7F));
                g.setPaint(new GradientPaint((float) x, (float) y, seriesColor, (float) x, (float) (y + h / 3), brighter));
                GraphHelper.fillRect(g, x, y, w, h / 3);

                g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7F));
                g.setPaint(new GradientPaint((float) x, (float) (y + h / 3), brighter, (float) x, (float) (y + h), seriesColor));
                GraphHelper.fillRect(g, x, y + h / 3, w, 2 * h / 3);
            } else {
                //不透明地画渐变色
                g.setPaint(new GradientPaint((float) x, (float) y, seriesColor, (float) x, (float) (y + h / 3 + 1), brighter));
                // The first band is one unit longer than a third, so it overlaps the start of the
                // second band. It is drawn with whatever composite the caller has set, and the
                // composite becomes fully opaque only before the second band.
                GraphHelper.fillRect(g, x, y, w, h / 3 + 1);

                g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
                g.setPaint(new GradientPaint((float) x, (float) (y + h / 3), brighter, (float) x, (float) (y + h), seriesColor));
                GraphHelper.fillRect(g, x, y + h / 3, w, 2 * h / 3);
            }
        } else {
            if (hasFill) {
                //半透明地画渐变色
                g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7F));
                g.setPaint(new GradientPaint((float) x, (float) y, seriesColor, (float) (x + w / 3), (float) y, brighter));
                GraphHelper.fillRect(g, x, y, w / 3, h);

                g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7F));
                g.setPaint(new GradientPaint((float) (x + w / 3), (float) y, brighter, (float) (x + w), (float) y, seriesColor));
                GraphHelper.fillRect(g, x + w / 3, y, 2 * w / 3, h);
            } else {
                //不透明地画渐变色
                g.setPaint(new GradientPaint((float) x, (float) y, seriesColor, (float) (x + w / 3 + 1), (float) y, brighter));
                // Same overlap as the vertical case, applied along x.
                GraphHelper.fillRect(g, x, y, w / 3 + 1, h);

                g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
                g.setPaint(new GradientPaint((float) (x + w / 3), (float) y, brighter, (float) (x + w), (float) y, seriesColor));
                GraphHelper.fillRect(g, x + w / 3, y, 2 * w / 3, h);
            }
        }
    }

    /**
     * 画一个3D圆形
     *
     * @param g           Graphics2D
     * @param x           基准点X
     * @param y           基准点Y
     * @param w           宽度
     * @param h           高度
     * @param seriesColor
     * @param hasFill
     */
    public static void draw3DEllipse(Graphics2D g, double x, double y, double w, double h, Color seriesColor, boolean hasFill, boolean isVertical) {
        double baseX = x;
        double baseY = y;
        double ellipseWidth = w;
        double ellipseHeight = h;

        if (seriesColor == null) {
            seriesColor = ChartCoreConstants.CHART_COLOR_ARRAY[0];
        }

        Color brighter = seriesColor.brighter();//高亮度的

        //圆形的下半部分
        Shape rect = new Rectangle2D.Double(baseX, baseY + ellipseHeight / 2, ellipseWidth, ellipseHeight / 2);
        Area area = new Area(rect);

        Shape circle = new Ellipse2D.Double(baseX, baseY, ellipseWidth, ellipseHeight);
        Area circleArea = new Area(circle);

        circleArea.intersect(area);//求交集

        // Only the horizontal case paints anything. With isVertical true this method draws
        // nothing.
        if (!isVertical) {
            if (hasFill) {
                g.setPaint(seriesColor);

                g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7F));
                g.fill(new Ellipse2D.Double(baseX, baseY, ellipseWidth, ellipseHeight));
            } else {
                g.setPaint(seriesColor);
                g.fill(new Ellipse2D.Double(baseX, baseY, ellipseWidth, ellipseHeight));
            }
        }
    }

    /**
     * 画一个3D的圆柱
     *
     * @param g           Graphics2D
     * @param x           基准点X
     * @param y           基准点Y
     * @param w           宽度
     * @param h           高度
     * @param seriesColor
     * @param hasFill
     */
    public static void draw3DCylinder(Graphics2D g, double x, double y, double w, double h, Color seriesColor, boolean hasFill, boolean isVertical) {
        // The ellipses are w/4 high and centred on the top and bottom edges. With w = 40, each is
        // 10 high and the top one spans y-5 to y+5.
        if (seriesColor == null) {
            seriesColor = ChartCoreConstants.CHART_COLOR_ARRAY[0];
        }

        //画圆柱的底部
        draw3DEllipse(g, x, y + h - w / 8, w, w / 4, seriesColor, false, isVertical);
        // The composite is set to opaque before the body because draw3DRectangle, with hasFill
        // false, draws its first band using the current composite.
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
        //画圆柱的主体
        draw3DRectangle(g, x, y, w, h, seriesColor, false, isVertical);

        //画圆柱的顶部
        g.setPaint(seriesColor);
        // The top is drawn last so it covers the upper end of the body.
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
        g.fill(new Ellipse2D.Double(x, y - w / 8, w, w / 4));
    }

    /**
     * 得到当前图表的tabledata
     */
    public static TableData getTableDataOfChart(Chart chart) {
        // Only ChartPainter instances carry a definition, so any other chart yields null.
        if (!(chart instanceof ChartPainter)) {
            return null;
        }

        ChartPainter painter = (ChartPainter) chart;
        TableData tableData = null;
        //表的数据源从定义中取
        if (painter.getDefinition() instanceof ChartDataDefinition) {
            tableData = ((ChartDataDefinition) painter.getDefinition()).getTableData();
        }

        // A named table data is replaced by a clone fetched from the datasource manager. The clone
        // is also written back into the definition. If cloning fails, the definition keeps the
        // named table data and that is returned.
        if (tableData != null && tableData instanceof NameTableData) {
            DatasourceManager datasourceManager = FRContext.getDatasourceManager();
            TableData transferTableData = null;

            // A failed lookup is logged as a warning and handled the same way as a null clone.
            try {
                transferTableData = DataUtils.getClonedTableData(datasourceManager, ((NameTableData) tableData).getName());
            } catch (Exception e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
            if (transferTableData == null) {
                return tableData;
            }

            ((ChartDataDefinition) painter.getDefinition()).setTableData(transferTableData);
            return transferTableData;
        }

        return tableData;
    }

    /**
     * 把例如：B11,B16,A1:C3
     * 转化为单元格的数组
     * @param celllList 字符串
     * @return ColumnRow[]
     */
    public static ColumnRow[] convertStringToColumnRow(String celllList) {
        // A null or blank string yields an empty array, never null.
        if (celllList == null || celllList.trim().length() == 0) {
            return new ColumnRow[0];
        }

        List list = new ArrayList();

        //逗号区分
        String[] partAry = Utils.splitString(celllList.trim(), ',');

        if (partAry != null && partAry.length > 0) {
            for (int i = 0; i < partAry.length; i++) {
                dealStringWithOutComma(list, partAry[i]);
            }
        }

        return (ColumnRow[]) list.toArray(new ColumnRow[list.size()]);
    }

    /**
     * Adds the cells of one comma-free part to the shared list. A part with a colon is expanded to
     * a rectangular range, and anything else is converted as a single cell.
     */
    private static void dealStringWithOutComma(List list, String cellStringOutComma) {
    	String[] cellAry = cellStringOutComma.trim().split(":");
    	
        // With three or more endpoints, such as A1:C3:B5, the range is the bounding box of all of
        // them.
        if (cellAry != null && cellAry.length > 1) {
        	int minColumn = -1;
        	int maxColumn = -1;
        	int minRow = -1;
        	int maxRow = -1;
        	for(int k = 0; k < cellAry.length; k++) {
            	
            	ColumnRow crtmp = BaseUtils.convertCellStringToColumnRow(cellAry[k].trim());
            	// An endpoint whose column or row converts to -1 is left out of the bounding box.
            	if(crtmp.getColumn() == -1 || crtmp.getRow() == -1) {
            		continue;
            	}
            	// A value of -1 in minColumn marks that no valid endpoint has been seen yet, so
            	// the first valid endpoint sets all four bounds.
            	if(minColumn == -1) {
            		minColumn = crtmp.getColumn();
            		maxColumn = crtmp.getColumn();
            		minRow = crtmp.getRow();
            		maxRow = crtmp.getRow();
            	} else {
            		minColumn = Math.min(minColumn, crtmp.getColumn());
            		maxColumn = Math.max(maxColumn, crtmp.getColumn());
            		minRow = Math.min(minRow, crtmp.getRow());
            		maxRow = Math.max(maxRow, crtmp.getRow());
            	}
            }
        	
        	// Rows form the outer loop, so A1:C3 is added row by row: A1, B1, C1, A2, and so on,
        	// nine cells in all.
        	for(int rowI = minRow; rowI <= maxRow; rowI++) {
        		for(int colI = minColumn; colI <= maxColumn; colI++) {
        			ColumnRow tmpCr = ColumnRow.valueOf(colI, rowI);
        			// Cells already in the list from earlier parts are not added again, so B2
        			// given after A1:C3 adds nothing.
        			if(!list.contains(tmpCr)) {
        				list.add(list.size(), tmpCr);
        			}
        		}
        	}
        } else {

            // Without a colon, the trimmed string is converted as a single cell and appended only
            // if it is not already in the list.
            ColumnRow cr = BaseUtils.convertCellStringToColumnRow(cellStringOutComma.trim());
            if (!list.contains(cr)) {
                list.add(list.size(), cr);
            }
        }


    }

}
