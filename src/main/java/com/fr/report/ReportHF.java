package com.fr.report;

import com.fr.base.FRFont;
import com.fr.base.background.Background;
import com.fr.report.core.ReportHFCore;
import com.fr.report.core.headerfooter.DateHFElement;
import com.fr.report.core.headerfooter.HFElement;
import com.fr.report.core.headerfooter.HFPaintable;
import com.fr.report.core.headerfooter.ImageHFElement;
import com.fr.report.core.headerfooter.ImageHFPaintable;
import com.fr.report.core.headerfooter.NewLineHFElement;
import com.fr.report.core.headerfooter.NumberOfPageHFElement;
import com.fr.report.core.headerfooter.PageNumberHFElement;
import com.fr.report.core.headerfooter.TextHFElement;
import com.fr.report.core.headerfooter.TextHFPaintable;
import com.fr.report.core.headerfooter.TimeHFElement;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 页眉页脚,分为左、中、右三个分区,提供页眉页脚的添加、预览和打印功能。
 * 也可以采用编程方式定义页眉页脚,例如addLeftText(-1, "标题", new FRFont())在左侧添加文字。
 */
public class ReportHF extends ReportHFCore {
    /**
     * Null means paint draws no background behind the elements.
     */
    private Background background = null; // 页眉页脚背景

    /**
     * 返回页面背景
     * @return 返回页面背景.
     */
    public Background getBackground() {
        return background;
    }

    /**
     * 设置页面背景
     * @param background 页面背景.
     * @null-constraints background
     */
    public void setBackground(Background background) {
        this.background = background;
    }

    /**
     * 在页眉的左部添加文字
     * @param text String 文字.
     * @param pFont FRFont 文字的格式.
     * @null-constraints text
     * @null-constraints pFont
     */
    public void addLeftText(String text, FRFont pFont) {
        addLeftText(-1, text, pFont);
    }

    /**
     * 在页眉的左部第index个添加文字
     * @param index int 位置.
     * @param text String 文字.
     * @param pFont FRFont 文字的格式.
     * @null-constraints text
     * @null-constraints pFont
     */
    public void addLeftText(int index, String text, FRFont pFont) {
        // 2 selects the left zone. addHFElement treats every value other than 0 and 4 as left.
        addHFElement(2, index, new TextHFElement(text, pFont));
    }

    /**
     * 在页眉中部添加文字
     * @param text String 文字.
     * @param pFont FRFont 文字的格式.
     * @null-constraints text
     * @null-constraints pFont
     */
    public void addCenterText(String text, FRFont pFont) {
        addCenterText(-1, text, pFont);
    }

    /**
     * 在页眉中部第index个添加文字
     * @param index int 位置.
     * @param text String 文字.
     * @param pFont FRFont 文字的格式.
     * @null-constraints text
     * @null-constraints pFont
     */
    public void addCenterText(int index, String text, FRFont pFont) {
        // 0 selects the center zone, which is centred line by line against bodyWidth.
        addHFElement(0, index, new TextHFElement(text, pFont));
    }

    /**
     * 在页眉右部添加文字
     * @param text String 文字.
     * @param pFont FRFont 文字的格式.
     * @null-constraints text
     * @null-constraints pFont
     */
    public void addRightText(String text, FRFont pFont) {
        addRightText(-1, text, pFont);
    }

    /**
     * 在页眉右部第index个添加文字
     * @param index int 位置.
     * @param text String 文字.
     * @param pFont FRFont 文字的格式.
     * @null-constraints text
     * @null-constraints pFont
     */
    public void addRightText(int index, String text, FRFont pFont) {
        // 4 selects the right zone, which is right-aligned line by line against bodyWidth.
        addHFElement(4, index, new TextHFElement(text, pFont));
    }


    /**
     * 在页眉左部添加页号
     * @param pFont FRFont 页号的格式.
     * @null-constraints pFont
     */
    public void addLeftPageNumber(FRFont pFont) {
        addLeftPageNumber(-1, pFont);
    }

    /**
     * 在页眉左部第index个添加页号
     * @param index int 位置.
     * @param pFont FRFont 页号的格式.
     * @null-constraints pFont
     */
    public void addLeftPageNumber(int index, FRFont pFont) {
        addHFElement(2, index, new PageNumberHFElement(pFont));
    }

    /**
     * 在页眉中部添加页号
     * @param pFont FRFont 页号的格式.
     * @null-constraints pFont
     */
    public void addCenterPageNumber(FRFont pFont) {
        addCenterPageNumber(-1, pFont);
    }

    /**
     * 在页眉中部第index个添加页号
     * @param index int 位置.
     * @param pFont FRFont 页号的格式.
     * @null-constraints pFont
     */
    public void addCenterPageNumber(int index, FRFont pFont) {
        addHFElement(0, index, new PageNumberHFElement(pFont));
    }

    /**
     * 在页眉右部添加页号
     * @param pFont FRFont 页号的格式.
     * @null-constraints pFont
     */
    public void addRightPageNumber(FRFont pFont) {
        addRightPageNumber(-1, pFont);
    }

    /**
     * 在页眉右部第index个添加页号
     * @param index int 位置.
     * @param pFont FRFont 页号的格式.
     * @null-constraints pFont
     */
    public void addRightPageNumber(int index, FRFont pFont) {
        addHFElement(4, index, new PageNumberHFElement(pFont));
    }

    /**
     * 在页眉左部添加页数
     * @param pFont FRFont 页数的格式.
     * @null-constraints pFont
     */
    public void addLeftNumberOfPage(FRFont pFont) {
        addLeftNumberOfPage(-1, pFont);
    }

    /**
     * 在页眉左部第index个添加页数
     * @param index int 位置.
     * @param pFont FRFont 页数的格式.
     * @null-constraints pFont
     */
    public void addLeftNumberOfPage(int index, FRFont pFont) {
        addHFElement(2, index, new NumberOfPageHFElement(pFont));
    }

    /**
     * 在页眉中部添加页数
     * @param pFont FRFont 页数的格式.
     * @null-constraints pFont
     */
    public void addCenterNumberOfPage(FRFont pFont) {
        addCenterNumberOfPage(-1, pFont);
    }

    /**
     * 在页眉中部第index个添加页数
     * @param index int 位置.
     * @param pFont FRFont 页数的格式.
     * @null-constraints pFont
     */
    public void addCenterNumberOfPage(int index, FRFont pFont) {
        addHFElement(0, index, new NumberOfPageHFElement(pFont));
    }

    /**
     * 在页眉右部添加页数
     * @param pFont FRFont 页数的格式.
     * @null-constraints pFont
     */
    public void addRightNumberOfPage(FRFont pFont) {
        addRightNumberOfPage(-1, pFont);
    }

    /**
     * 在页眉右部第index个添加页数
     * @param index int 位置.
     * @param pFont FRFont 页数的格式.
     * @null-constraints pFont
     */
    public void addRightNumberOfPage(int index, FRFont pFont) {
        addHFElement(4, index, new NumberOfPageHFElement(pFont));
    }


    /**
     * 添加左边的换行，表示另起一行
     */
    public void addLeftNewLine() {
        addLeftNewLine(-1);
    }

    /**
     * 在页眉左部第index个添加换行
     * @param index int 位置.
     */
    public void addLeftNewLine(int index) {
        addHFElement(2, index, new NewLineHFElement());
    }

    /**
     * 在页眉居中处添加换行
     */
    public void addCenterNewLine() {
        addCenterNewLine(-1);
    }

    /**
     * 在页眉中部第index个添加换行
     * @param index int 位置.
     */
    public void addCenterNewLine(int index) {
        addHFElement(0, index, new NewLineHFElement());
    }

    /**
     * 在页眉右部添加换行
     */
    public void addRightNewLine() {
        addRightNewLine(-1);
    }

    /**
     * 在页眉右部第index个添加换行
     * @param index int 位置.
     */
    public void addRightNewLine(int index) {
        addHFElement(4, index, new NewLineHFElement());
    }


    /**
     * 在页眉左部添加图像
     * @param pImage Image 图片.
     * @null-constraints pImage
     */
    public void addLeftImage(Image pImage) {
        addLeftImage(-1, pImage);
    }

    /**
     * 在页眉左部第index个添加图像
     * @param index int 位置.
     * @param pImage Image 图片.
     * @null-constraints pImage
     */
    public void addLeftImage(int index, Image pImage) {
        addHFElement(2, index, new ImageHFElement(pImage));
    }

    /**
     * 在页眉中部添加图像
     * @param pImage Image 图片.
     * @null-constraints pImage
     */
    public void addCenterImage(Image pImage) {
        addCenterImage(-1, pImage);
    }

    /**
     * 在页眉中部第index个添加图像
     * @param index int 位置.
     * @param pImage Image 图片.
     * @null-constraints pImage
     */
    public void addCenterImage(int index, Image pImage) {
        addHFElement(0, index, new ImageHFElement(pImage));
    }

    /**
     * 在页眉右部添加图像
     * @param pImage Image 图片.
     * @null-constraints pImage
     */
    public void addRightImage(Image pImage) {
        addRightImage(-1, pImage);
    }

    /**
     * 在页眉右部第index个添加图像
     * @param index int 位置.
     * @param pImage Image 图片.
     * @null-constraints pImage
     */
    public void addRightImage(int index, Image pImage) {
        addHFElement(4, index, new ImageHFElement(pImage));
    }


    /**
     * 在页眉左部添加日期
     * @param pFont FRFont 字体.
     * @param df DateFormat 日期格式.
     * @null-constraints pFont
     * @null-constraints df
     */
    public void addLeftDate(FRFont pFont, DateFormat df) {
        addLeftDate(-1, pFont, df);
    }

    /**
     * 在页眉左部第index个添加日期
     * @param index int 位置
     * @param pFont FRFont 字体.
     * @param df DateFormat 日期格式.
     * @null-constraints pFont
     * @null-constraints df
     */
    public void addLeftDate(int index, FRFont pFont, DateFormat df) {
        addHFElement(2, index, new DateHFElement(pFont, df));
    }

    /**
     * 在页眉中部添加日期
     * @param pFont FRFont 字体.
     * @param df DateFormat 日期格式.
     * @null-constraints pFont
     * @null-constraints df
     */
    public void addCenterDate(FRFont pFont, DateFormat df) {
        addCenterDate(-1, pFont, df);
    }

    /**
     * 在页眉中部第index个添加日期
     * @param index int 位置
     * @param pFont FRFont 字体.
     * @param df DateFormat 日期格式.
     * @null-constraints pFont
     * @null-constraints df
     */
    public void addCenterDate(int index, FRFont pFont, DateFormat df) {
        addHFElement(0, index, new DateHFElement(pFont, df));
    }

    /**
     * 在页眉右部添加日期
     * @param pFont FRFont 字体.
     * @param df DateFormat 日期格式.
     * @null-constraints pFont
     * @null-constraints df
     */
    public void addRightDate(FRFont pFont, DateFormat df) {
        addRightDate(-1, pFont, df);
    }

    /**
     * 在页眉右部第index个添加日期
     * @param index int 位置
     * @param pFont FRFont 字体.
     * @param df DateFormat 日期格式.
     * @null-constraints pFont
     * @null-constraints df
     */
    public void addRightDate(int index, FRFont pFont, DateFormat df) {
        addHFElement(4, index, new DateHFElement(pFont, df));
    }


    /**
     * 在页眉左部添加时间
     * @param pFont FRFont 字体.
     * @param df DateFormat 时间格式.
     * @null-constraints pFont
     * @null-constraints df
     */
    public void addLeftTime(FRFont pFont, DateFormat df) {
        addLeftTime(-1, pFont, df);
    }

    /**
     * 在页眉左部第index个添加时间
     * @param index int 位置
     * @param pFont FRFont 字体.
     * @param df DateFormat 时间格式.
     * @null-constraints pFont
     * @null-constraints df
     */
    public void addLeftTime(int index, FRFont pFont, DateFormat df) {
        addHFElement(2, index, new TimeHFElement(pFont, df));
    }

    /**
     * 在页眉中部添加时间
     * @param pFont FRFont 字体.
     * @param df DateFormat 时间格式.
     * @null-constraints pFont
     * @null-constraints df
     */
    public void addCenterTime(FRFont pFont, DateFormat df) {
        addCenterTime(-1, pFont, df);
    }

    /**
     * 在页眉中部第index个添加时间
     * @param index int 位置
     * @param pFont FRFont 字体.
     * @param df DateFormat 时间格式.
     * @null-constraints pFont
     * @null-constraints df
     */
    public void addCenterTime(int index, FRFont pFont, DateFormat df) {
        addHFElement(0, index, new TimeHFElement(pFont, df));
    }

    /**
     * 在页眉右部添加时间
     * @param pFont FRFont 字体.
     * @param df DateFormat 时间格式.
     * @null-constraints pFont
     * @null-constraints df
     */
    public void addRightTime(FRFont pFont, DateFormat df) {
        addRightTime(-1, pFont, df);
    }

    /**
     * 在页眉右部第index个添加时间
     * @param index int 位置
     * @param pFont FRFont 字体.
     * @param df DateFormat 时间格式.
     * @null-constraints pFont
     * @null-constraints df
     */
    public void addRightTime(int index, FRFont pFont, DateFormat df) {
        addHFElement(4, index, new TimeHFElement(pFont, df));
    }


    /**
     * 添加页眉的对象
     * @param intAlign int 分区: 4为右部, 0为中部, 其他(2)为左部.
     * @param index int 位置, -1或越界时添加到末尾
     * @param hfElement HFElement 添加的HFElement.
     * @null-constraints hfElement
     */
    private void addHFElement(int intAlign, int index, HFElement hfElement) {
        // Only -1 means "append". Any other negative index reaches List.add(index, ...), which
        // rejects it with IndexOutOfBoundsException. An index equal to the size falls to the plain
        // add, with the same result.
        if(intAlign == 4) {
            if(index != -1 && index < getRightList().size()) {
                getRightList().add(index, hfElement);
            } else {
                getRightList().add(hfElement);
            }
        } else if(intAlign == 0) {
            if(index != -1 && index < getCenterList().size()) {
                getCenterList().add(index, hfElement);
            } else {
                getCenterList().add(hfElement);
            }
        } else {
            if(index != -1 && index < getLeftList().size()) {
                getLeftList().add(index, hfElement);
            } else {
                getLeftList().add(hfElement);
            }
        }
    }

    /**
     * 在指定区域内画出页眉页脚
     * @param g2 预览或打印的画笔
     * @param rect 页眉页脚所在的区域
     * @param bodyWidth 实际页面的宽度,以72分辨率为准
     * @param bodyHeight 实际页面的高度
     * @param pageNumber 实际页面的页号
     * @param pagePageCount 实际页面的总页数
     */
    public void paint(Graphics2D g2, Rectangle2D rect, int bodyWidth,
                      int bodyHeight, int pageNumber, int pagePageCount) {
        // Positions are computed from bodyWidth, not from the width of rect. The clip below still
        // limits drawing to rect.
        List paintableList = toPaintableList(bodyWidth, bodyHeight, pageNumber, pagePageCount);
        // This works on a copy of g2 so the clip and translation do not leak into the caller's
        // graphics. The copy is disposed at the end.
        g2 = (Graphics2D) g2.create();
        g2.clip(rect);
        g2.translate(rect.getX(), rect.getY());
        // The background is painted first, in area-local coordinates from (0, 0), so the elements
        // draw over it. A null background paints nothing.
        if(background != null) {
            background.paint(g2, new Rectangle2D.Double(0, 0, rect.getWidth(), rect.getHeight()));
        }
        // Paint order is the left zone, then center, then right, each in list order. Where
        // elements overlap, later ones draw over earlier ones.
        for(int i = 0; i < paintableList.size(); i++) {
            HFPaintable paintable = (HFPaintable)paintableList.get(i);
            paintable.paint(g2);
        }
        g2.dispose();
    }

    /**
     * 获取HFPaintable列表
     * @param bodyWidth 实际页面的宽度,以72分辨率为准
     * @param bodyHeight 实际页面的高度
     * @param pageNumber 实际页面的页号
     * @param pagePageCount 实际页面的总页数
     * @return List 页面中对应的页眉画笔列表.
     */
    private List toPaintableList(int bodyWidth, int bodyHeight, int pageNumber, int pagePageCount) {
        List paintableList = new ArrayList();
        double x = 0, y = 0;
        ArrayList tempList = new ArrayList();
        List list = getLeftList();
        // 处理页眉的左边部分
        for(int i = 0; i < list.size(); i++) {
            HFElement hfElement = (HFElement)list.get(i);
            HFPaintable paintable = createPaintable(hfElement, pageNumber, pagePageCount);
            paintable.setPaintLocation(new Point2D.Double(x, y));
            x += hfElement.getSize().getWidth();
            // Left elements are placed as they arrive, and a newline sends x back to the left
            // edge. Newline elements never enter paintableList or tempList, so they are never
            // painted.
            if(hfElement instanceof NewLineHFElement) {
                x = 0;
                // The line height is the tallest element on the finished line. If nothing came
                // before the newline on its line, the newline's own height is used.
                if(tempList.size() <= 0) {
                    y += hfElement.getSize().getHeight();
                } else {
                    double maxHeight = 0;
                    for(int j = 0; j < tempList.size(); j++) {
                        maxHeight = Math.max(maxHeight, ((HFPaintable)tempList.get(j)).getHFElement().getSize().getHeight());
                    }
                    y += maxHeight;
                }
                tempList.clear();
            } else {
                tempList.add(paintable);
                paintableList.add(paintable);
            }
        }
        // Each zone restarts at x = 0 and y = 0. Left, center and right are laid out independently
        // from the top of the area and can overlap when lines are wide.
        x = 0;
        y = 0;
        tempList.clear();
        list = getCenterList();
        //页眉中部（居中）
        for(int i = 0; i < list.size(); i++) {
            HFElement hfElement = (HFElement)list.get(i);
            HFPaintable paintable = createPaintable(hfElement, pageNumber, pagePageCount);
			//  页眉中部是居中放置的,所以必须处理换行符
            if(!(hfElement instanceof NewLineHFElement)) {
                tempList.add(paintable);
                paintableList.add(paintable);
            } else {
                // Centred elements are only collected while their line is open. Their x depends on
                // the total line width, so locations are assigned only when a newline closes the
                // line.
                if(tempList.size() > 0) {
                    //计算宽度
                    double width = 0;
                    for(int j = 0; j < tempList.size(); j++) {
                        width += ((HFPaintable)tempList.get(j)).getHFElement().getSize().getWidth();
                    }
                    // The cast applies to (bodyWidth - width) before halving, so the centred start
                    // is truncated to a whole unit. For example, bodyWidth 500 and width 121.5
                    // give (int)378.5 = 378, and 378 / 2 = 189. A line wider than bodyWidth gets a
                    // negative x, and the clip in paint cuts it off.
                    x = (int)(bodyWidth - width) / 2;
                    //设置各个元素的放置坐标
                    for(int j = 0; j < tempList.size(); j++) {
                        HFPaintable paintable2 = (HFPaintable)tempList.get(j);
                        paintable2.setPaintLocation(new Point2D.Double(x, y));
                        x += paintable2.getHFElement().getSize().getWidth();
                    }
                }
                // y advances by the tallest element of the closed line. A newline on an empty
                // line, such as the second of two newlines in a row, advances by its own height
                // instead, so consecutive newlines still add blank space.
                if(tempList.size() <= 0) {
                    y += hfElement.getSize().getHeight();
                } else {
                    double maxHeight = 0;
                    for(int j = 0; j < tempList.size(); j++) {
                        maxHeight = Math.max(maxHeight, ((HFPaintable)tempList.get(j)).getHFElement().getSize().getHeight());
                    }
                    y += maxHeight;
                }
                tempList.clear();
            }
        }
        // A last centred line with no newline after it is only given locations here. Without this
        // pass its elements would never get a location from this method.
        if(tempList.size() > 0) {
            //计算宽度
            double width = 0;
            for(int j = 0; j < tempList.size(); j++) {
                width += ((HFPaintable)tempList.get(j)).getHFElement().getSize().getWidth();
            }
            x = (int)(bodyWidth - width) / 2;
            //设置各个元素的放置坐标
            for(int j = 0; j < tempList.size(); j++) {
                HFPaintable paintable2 = (HFPaintable)tempList.get(j);
                paintable2.setPaintLocation(new Point2D.Double(x, y));
                x += paintable2.getHFElement().getSize().getWidth();
            }
            tempList.clear();
        }
        x = 0;
        y = 0;
        tempList.clear();
        list = getRightList();
        //处理页眉右部分,把元素放至右面
        for(int i = 0; i < list.size(); i++) {
            HFElement hfElement = (HFElement)list.get(i);
            HFPaintable paintable = createPaintable(hfElement, pageNumber, pagePageCount);
			//  页眉右部是靠右放置的,所以必须处理换行符,每行都从右边对齐
            if(!(hfElement instanceof NewLineHFElement)) {
                tempList.add(paintable);
                paintableList.add(paintable);
            } else {
                if(tempList.size() > 0) {
                    //计算宽度
                    double width = 0;
                    for(int j = 0; j < tempList.size(); j++) {
                        width += ((HFPaintable)tempList.get(j)).getHFElement().getSize().getWidth();
                    }
                    // Right lines are not truncated. bodyWidth 500 and width 121.5 start at x =
                    // 378.5, so the last element ends exactly at bodyWidth.
                    x = bodyWidth - width;
                    //设置各个元素的放置坐标
                    for(int j = 0; j < tempList.size(); j++) {
                        HFPaintable paintable2 = (HFPaintable)tempList.get(j);
                        paintable2.setPaintLocation(new Point2D.Double(x, y));
                        x += paintable2.getHFElement().getSize().getWidth();
                    }
                }
                if(tempList.size() <= 0) {
                    y += hfElement.getSize().getHeight();
                } else {
                    double maxHeight = 0;
                    for(int j = 0; j < tempList.size(); j++) {
                        maxHeight = Math.max(maxHeight, ((HFPaintable)tempList.get(j)).getHFElement().getSize().getHeight());
                    }
                    y += maxHeight;
                }
                tempList.clear();
            }
        }
        // A last right-aligned line with no newline after it is only given locations here, just as
        // for the center zone.
        if(tempList.size() > 0) {
            //计算宽度
            double width = 0;
            for(int j = 0; j < tempList.size(); j++) {
                width += ((HFPaintable)tempList.get(j)).getHFElement().getSize().getWidth();
            }
            x = bodyWidth - width;
            //设置各个元素的放置坐标
            for(int j = 0; j < tempList.size(); j++) {
                HFPaintable paintable2 = (HFPaintable)tempList.get(j);
                paintable2.setPaintLocation(new Point2D.Double(x, y));
                x += paintable2.getHFElement().getSize().getWidth();
            }
            tempList.clear();
        }
        return paintableList;
    }

    /**
     * 从HFElement得到相应paintable,页号和页数元素会先设置好文字
     * @param hfElement 页眉页脚元素.
     * @param pageNumber 页号.
     * @param pagePageCount 总页数, 小于0时显示为"???".
     * @return com.fr.report.core.headerfooter.HFPaintable.
     */
    private HFPaintable createPaintable(HFElement hfElement, int pageNumber, int pagePageCount) {

        // The text is written into the element itself on every call, before the paintable is
        // built, so each page shows its own numbers. The shared element keeps the last page's
        // values afterwards.
        if(hfElement instanceof PageNumberHFElement) {
            ((PageNumberHFElement)hfElement).setText(pageNumber + "");
        } else if(hfElement instanceof NumberOfPageHFElement) {
            ((NumberOfPageHFElement)hfElement).setText(pagePageCount < 0 ? "???" : pagePageCount + "");
        }
        // Image elements are checked before text elements. Any element that is neither gets a
        // paintable for an empty TextHFElement, so this method never returns null.
        if(hfElement instanceof ImageHFElement) {
            return new ImageHFPaintable((ImageHFElement)hfElement);
        } else if(hfElement instanceof TextHFElement) {
            return new TextHFPaintable((TextHFElement)hfElement);
        } else {
            return new TextHFPaintable(new TextHFElement());
        }
    }

  	/**
  	* 克隆
  	 * @exception CloneNotSupportedException 不支持克隆.
  	 */
    public Object clone() throws CloneNotSupportedException {
	    // The background is deep-copied so changing the clone's background leaves the original
	    // alone. A null background stays null in the clone.
	    ReportHF reportHF = (ReportHF) super.clone();

	    if(this.getBackground() != null) {
	    	reportHF.setBackground((Background) this.getBackground().clone());
	    }

	    return reportHF;
    }

}
