/*
 * Draws a stack of report pages in a scrollable Swing panel, centered horizontally with an 8-pixel
 * gap above each page, and, while margin adjustment is on, overlays margin lines, drag handles,
 * column boundaries and the line being dragged. print() stores the pages, re-lays out the parent
 * and queues a repaint; the drag fields change only through their setters and are read while
 * painting. getPreferredSize gives the stacked height, and the Scrollable methods let an enclosing
 * viewport stretch the panel when the viewport is larger.
 */
package com.fr.view.core;

import com.fr.base.core.GraphHelper;
import com.fr.report.PaperSize;
import com.fr.report.ReportPage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

@SuppressWarnings("serial")
public class InnerPreviewPane extends JPanel implements Scrollable {
	/**
	 * Null or empty means nothing is painted; page 0's paper size and margins drive centering,
	 * spacing, sizing and the overlay for every page.
	 */
	private ReportPage[] reportPages;
	
	private boolean adjustMargin = false;
	/**
	 * DEFAULT suppresses the drag line; any other code picks the line's direction.
	 */
	private int dragType = DEFAULT;	//为调整页边距时记录鼠标拖动的类型(上左下右或列)
	private int dragXY = -1;	//为调整页边距时记录鼠标是在哪个x或y上拖动
	private int columnIndex = -1;
	
	public static int DEFAULT = 0;
	public static int MARGIN_TOP = 1;
	public static int MARGIN_LEFT = 2;
	public static int MARGIN_BOTTOM = 3;
	public static int MARGIN_RIGHT = 4;
	public static int COLUMN = 5;
	
	public InnerPreviewPane() {
		super();
		// Not opaque, so super.paintComponent does not fill this gray background and the parent
		// shows through.
		setBackground(new Color(128,128,128));
		setOpaque(false);
	}
	
	public ReportPage[] getReportPages() {
		return reportPages;
	}

	public void setReportPages(ReportPage[] reportPages) {
		this.reportPages = reportPages;
	}

	public boolean isAdjustMargin() {
		return adjustMargin;
	}

	public void setAdjustMargin(boolean adjustMargin) {
		this.adjustMargin = adjustMargin;
	}

	public int getDragType() {
		return dragType;
	}

	public void setDragType(int dragType) {
		this.dragType = dragType;
	}

	public int getDragXY() {
		return dragXY;
	}

	public void setDragXY(int dragXY) {
		this.dragXY = dragXY;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public void print(ReportPage reportPage){
		if(reportPage == null){
			this.print((ReportPage[])null);
		}else{
			this.print(new ReportPage[]{reportPage});
		}
	}

	public void print(ReportPage[] reportPages){
		this.reportPages = reportPages;
		// getParent() must be non-null here; re-laying out the parent lets a scroll pane pick up
		// the new preferred size before the repaint, which is queued within 10 ms.
		this.getParent().validate();
		this.getParent().doLayout();
		this.repaint(10L);
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		if(reportPages == null || reportPages.length <= 0){
			return;
		}
		Graphics2D g2 = (Graphics2D)g;
		//先把左边空间要空出来
		Dimension d = this.getSize();
		ReportPage rp = reportPages[0];
		// Center on page 0's width: a 600-pixel panel and 500-pixel paper give a 50-pixel left
		// offset.
		g2.translate((d.getWidth() - rp.getPaperWidth()) / 2D, 8);
		// Translations accumulate, each adding page 0's height plus 8, so g2 ends at the last
		// page's origin.
		for(int i = 0; i < reportPages.length; i++){
			if(i != 0){
				//先把上面空间要空出来
				g2.translate(0, rp.getPaperHeight() + 8);
			}
			reportPages[i].paint(g2);
			//加上阴影线
			g2.setPaint(UIManager.getColor("controlDkShadow"));
			GraphHelper.drawRect(g2, 0, 0, reportPages[i].getPaperWidth(), reportPages[i].getPaperHeight());
		}
		
		// The overlay uses page 0's geometry but is drawn at that final origin, so it lands on the
		// last page.
		final int paperWidth = rp.getPaperWidth();
		final int paperHeight = rp.getPaperHeight();
		final int marginTop = rp.getMarginTop();
		final int marginLeft = rp.getMarginLeft();
		final int marginButtom = rp.getMarginBottom();
		final int marginRight = rp.getMarginRight();
		
		if(isAdjustMargin()){
			g2.setPaint(Color.DARK_GRAY);
		
			//先画出可绘制区域四周(不包括图纸四周的)灰线
			GraphHelper.drawLine(g2, 0, marginTop, paperWidth, marginTop, 7);
			GraphHelper.drawLine(g2, 0, paperHeight - marginButtom, paperWidth, paperHeight - marginButtom, 7);
			GraphHelper.drawLine(g2, marginLeft, 0, marginLeft, paperHeight, 7);
			GraphHelper.drawLine(g2, paperWidth - marginRight, 0, paperWidth - marginRight, paperHeight, 7);
			
			g2.setPaint(Color.BLACK);
			// Handles are 8 long and 2*1.5+1 = 4 thick, starting 1.5 before the guide line.
			final double fz = 1.5;
			//在图纸四边上画出可供拖动的手柄标记
			//top
			GraphHelper.fillRect(g2, 0, marginTop - fz, 8, fz * 2 + 1);
			GraphHelper.fillRect(g2, paperWidth - 8, marginTop - fz, 8, fz * 2 + 1);
			//left
			GraphHelper.fillRect(g2, marginLeft - fz, 0, fz * 2 + 1, 8);
			GraphHelper.fillRect(g2, marginLeft - fz, paperHeight - 8, fz * 2 + 1, 8);
			//bottom
			GraphHelper.fillRect(g2, 0, paperHeight - marginButtom - fz, 8, fz * 2 + 1);
			GraphHelper.fillRect(g2, paperWidth - 8, paperHeight - marginButtom - fz, 8, fz * 2 + 1);
			//right
			GraphHelper.fillRect(g2, paperWidth - marginRight - fz, 0, fz * 2 + 1, 8);
			GraphHelper.fillRect(g2, paperWidth - marginRight - fz, paperHeight - 8, fz * 2 + 1, 8);
			
			//画出列宽
			int[] colWidthArr = rp.getColumnWidthArray();
			// Boundaries are running sums from the left margin: margin 50 with widths {100, 80}
			// gives x = 150 and 230.
			int w = marginLeft;
			for(int i = 0; i < colWidthArr.length; i++){
				w += colWidthArr[i];
				//画列宽时手柄区域做相应的调整
				GraphHelper.fillRect(g2, w - fz, 0, fz * 2 + 1, 8);
				// The tick length 8*3/2 is 12 in integer math.
				GraphHelper.drawLine(g2, w, 0, w, 8 * 3 / 2);				
			}
			
			//画出正在拖动的线
			if(this.getDragType() != DEFAULT){
				g2.setPaint(Color.DARK_GRAY);
				if(dragType == MARGIN_LEFT || dragType == MARGIN_RIGHT || dragType == COLUMN){
					GraphHelper.drawLine(g2, getDragXY(), 0, getDragXY(), paperHeight, 7);
				} else if(dragType == MARGIN_TOP || dragType == MARGIN_BOTTOM){
					GraphHelper.drawLine(g2, 0, getDragXY(), paperWidth, getDragXY(), 7);
				}
			}
		}
	
		
	}
	
	@Override
	public Dimension getPreferredSize() {
		if(reportPages == null || reportPages.length <= 0){
			return new Dimension((int)PaperSize.PAPERSIZE_A4.getWidth() * 96,
				(int)PaperSize.PAPERSIZE_A4.getHeight() * 96);
		}
		// (h + 8) * n + 8: two 1000-high pages need 2024, an 8-pixel gap above each page plus 8
		// below the last.
		return new Dimension(reportPages[0].getPaperWidth(),
				(reportPages[0].getPaperHeight() + 8) * reportPages.length + 8);
	}
	
	/* (非 Javadoc)
	 * @see javax.swing.Scrollable#getPreferredScrollableViewportSize()
	 */
	public Dimension getPreferredScrollableViewportSize() {
		return this.getPreferredSize();
	}

	/* (非 Javadoc)
	 * @see javax.swing.Scrollable#getScrollableUnitIncrement(java.awt.Rectangle, int, int)
	 */
	public int getScrollableUnitIncrement(Rectangle visibleRect,
			int orientation, int direction) {
		switch(orientation){
		case SwingConstants.HORIZONTAL :
			// A tenth of the visible extent, e.g. 40 for a 400-pixel-tall view; integer division
			// gives 0 below 10 pixels.
			return visibleRect.width / 10;
		case SwingConstants.VERTICAL :
			return visibleRect.height / 10;
		default :
			throw new IllegalArgumentException("Invalid orientation: " + orientation);
		
		}
	}

	/* (非 Javadoc)
	 * @see javax.swing.Scrollable#getScrollableBlockIncrement(java.awt.Rectangle, int, int)
	 */
	public int getScrollableBlockIncrement(Rectangle visibleRect,
			int orientation, int direction) {
		switch(orientation){
		case SwingConstants.HORIZONTAL :
			return visibleRect.width;
		case SwingConstants.VERTICAL :
			return visibleRect.height;
		default :
			throw new IllegalArgumentException("Invalid orientation: " + orientation);
		
		}
	}

	/* (非 Javadoc)
	 * @see javax.swing.Scrollable#getScrollableTracksViewportWidth()
	 */
	public boolean getScrollableTracksViewportWidth() {
		//画图时是按宽度水平居中的.
		return this.getParent() instanceof JViewport &&
			this.getParent().getWidth() > this.getPreferredSize().width; 
	}

	/* (非 Javadoc)
	 * @see javax.swing.Scrollable#getScrollableTracksViewportHeight()
	 */
	public boolean getScrollableTracksViewportHeight() {
		// True only inside a viewport taller than the stacked pages, so the viewport stretches the
		// panel instead of leaving bare space below it.
		return this.getParent() instanceof JViewport &&
			this.getParent().getHeight() > this.getPreferredSize().height;
	}

}
