/*
 * Lets a user page through, print and adjust report pages. A report is cloned and run with
 * parameters from a dialog, and its page iterator is read lazily into a cached list, showPageCount
 * pages at a time, while the inner pane draws the current window. Page setup and margin or column
 * drags write each change into both the clone and the caller's report, then clear formula results,
 * re-run the clone and restart at the first page. Pages handed in as a list or iterator are shown
 * with page setup and dragging turned off. Button states are recomputed after each display change
 * from currentIndex, the cached list and whether a report is held.
 */
package com.fr.view;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.GraphHelper;
import com.fr.base.dav.Env;
import com.fr.cell.core.layout.LayoutFactory;
import com.fr.dialog.PageSetupDialog;
import com.fr.dialog.core.ParameterInputDialog;
import com.fr.report.Margin;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.core.ReportHelper;
import com.fr.report.parameter.Parameter;
import com.fr.view.core.InnerPreviewPane;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;

public class PreviewPane extends JPanel {	
	    /**
	     * Pages shown per screen, and also the step by which currentIndex moves on each page turn.
	     */
	    private int showPageCount = 1;
	    private PageFormat pageFormat = new PageFormat();
        private JButton nextButton;
        private JButton previousButton;
        private JButton pagesetupButton;    
        private JButton printButton;
        private JButton printSetupButton;
        
        
        InnerPreviewPane innerPreviewPane;
        /**
         * currentReport is the clone that gets executed, and backupReport is the caller's report,
         * which receives the same layout edits. Both are null for pages handed in directly.
         */
        Report backupReport;
        Report currentReport;
        
        
        /**
         * Pages taken from this iterator are kept in reportPageList, so Previous can go back
         * without reading the source again.
         */
        private Iterator reportPageIterator = null;
        private List reportPageList = new ArrayList();
        /**
         * One past the last page of the shown window, so it equals showPageCount after the first
         * window; it can pass the list size when the last window was short.
         */
        private int currentIndex = 0;
        
        /**
         * Parameter values from the last print(Report), reused whenever a layout change
         * re-executes the report.
         */
        Map parameterMap = Collections.EMPTY_MAP;
        
        private ActionListener nextActionListener = new ActionListener(){
		public void actionPerformed(ActionEvent evt) {
                showNextPage();
			}
	};
        
        private ActionListener previousActionListener = new ActionListener(){
		public void actionPerformed(ActionEvent evt) {
                showPreviousPage();
			}
	};  
        
        private ActionListener pageSetupActionListener = new ActionListener(){
		public void actionPerformed(ActionEvent evt) {
                PageSetupDialog pageSetupDialog = PageSetupDialog.showWindow(SwingUtilities.getWindowAncestor(PreviewPane.this));
                pageSetupDialog.populate(currentReport);
                pageSetupDialog.setVisible( true );
                // On OK the new settings go into both reports and formula results are cleared. The
                // clone is then re-run with the same parameters, and paging restarts from the
                // first page.
                if (pageSetupDialog.getReturnValue() == JOptionPane.OK_OPTION) {
                    pageSetupDialog.update(currentReport);
                    pageSetupDialog.update(backupReport);
                    ReportHelper.clearFormulaResult(currentReport);
                    
                    printPages(currentReport.execute(parameterMap).generateReportPageIterator());
                }
			}
	};
        
        private ActionListener printActionListener = new ActionListener(){
		public void actionPerformed(ActionEvent evt) {
        // Drains whatever the iterator has not yet yielded, so the whole report prints and not
        // only the pages viewed; the cached list is then complete for later paging.
        while (reportPageIterator.hasNext()) {
                    reportPageList.add(reportPageIterator.next());
        }
        try {
			GraphHelper.print(reportPageList.iterator(), pageFormat);
		} catch (PrinterException e) {
        	FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            JOptionPane.showMessageDialog(PreviewPane.this, e.getMessage());
		}
			}
	};
        
        private ActionListener printSetupActionListener = new ActionListener(){
		public void actionPerformed(ActionEvent evt) {
   
    PrintService printService = null;
    if ( printService == null )
    { printService = PrintServiceLookup.lookupDefaultPrintService(); }

 // Binds the job to the default print service before the page dialog opens. A failure is only
 // written to standard output, and the dialog still opens.
 final PrinterJob pj = PrinterJob.getPrinterJob();
 try {
   pj.setPrintService(printService);
 } catch ( PrinterException e2 ) {
   System.out.println( e2 );
 }

            // The imageable area is set to the whole sheet both before the dialog and on what it
            // returns, so the stored format never keeps printer margins; pageDialog returns the
            // passed format if the user cancels.
            Paper paper = pageFormat.getPaper();
            paper.setImageableArea(0, 0, paper.getWidth(),paper.getHeight());
            pageFormat.setPaper(paper);

 pageFormat = pj.pageDialog( pageFormat );

 Paper paper1 = pageFormat.getPaper();
 paper1.setImageableArea(0, 0, paper1.getWidth(),paper1.getHeight());
pageFormat.setPaper(paper1); 

		}
	};
        
        MouseInputListener marginMouseInputListener = new MouseInputAdapter() {            
            // Set once a drag event arrives after the press, which tells a real drag from a click
            // on a line.
            private boolean dragged;

            public void mousePressed(MouseEvent me) {
                // For a COLUMN hit the hit test also stores the column index, which mouseReleased
                // reads later.
                innerPreviewPane.setDragType(analyzeMouseOnPosition(me));
                dragged = false;
            }
            
            public void mouseReleased(MouseEvent me) {
                int dragType = innerPreviewPane.getDragType();
                if (dragType != InnerPreviewPane.DEFAULT && !dragged) {
                    // a click with no drag between changes nothing
                    innerPreviewPane.setDragType(InnerPreviewPane.DEFAULT);
                } else if (dragType != InnerPreviewPane.DEFAULT) {
                    // Only the first shown page gives the geometry, in the same page coordinates
                    // that mouseDragged stored as the drag position.
                    ReportPage rp = innerPreviewPane.getReportPages()[0];
                    int paperWidth = rp.getPaperWidth();
                    int paperHeight = rp.getPaperHeight();
                    int marginLeft = rp.getMarginLeft();
                    int value = innerPreviewPane.getDragXY();
                    
                    Margin margin = currentReport.getReportSettings().getMargin();
                    Margin backupMargin = backupReport.getReportSettings().getMargin();
                    
                    if (dragType == InnerPreviewPane.MARGIN_TOP) {
                        // 暂时只考虑单页的预览
                        value = (value > paperHeight / 2) ? paperHeight / 2 : value;
                        // Top and left clamp the position to at most half the paper and scale it
                        // by 1/72*3/4. A position of 96 becomes a margin of 1.0, and a drag above
                        // or left of the paper gives 0.
                        margin.setTop(Math.max(0, value / 72.0 * 3 / 4));
                        // The caller's report gets the same value, so the change remains in the
                        // report passed to print(Report).
                        backupMargin.setTop(margin.getTop());
                        
                    } else if (dragType == InnerPreviewPane.MARGIN_LEFT) {
                        // 暂时只考虑单页的预览
                        value = (value > paperWidth / 2) ? paperWidth / 2 : value;
                        margin.setLeft(Math.max(0, value / 72.0 * 3 / 4));
                        backupMargin.setLeft(margin.getLeft());
                        
                    } else if (dragType == InnerPreviewPane.MARGIN_BOTTOM) {
                        // Bottom and right measure from the far edge and clamp the position to at
                        // least half the paper. With paperHeight 1000, a release at 904 gives
                        // (1000 - 904) / 72 * 3 / 4 = 1.0, and a release past the edge gives 0.
                        value = (value < paperHeight / 2) ? paperHeight / 2 : value;
                        margin.setBottom(Math.max(0, (paperHeight - value) / 72.0 * 3 / 4));
                        backupMargin.setBottom(margin.getBottom());
                        
                    } else if (dragType == InnerPreviewPane.MARGIN_RIGHT) {
                        value = (value < paperWidth / 2) ? paperWidth / 2 : value;
                        margin.setRight(Math.max(0, (paperWidth - value) / 72.0 * 3 / 4));
                        backupMargin.setRight(margin.getRight());
                        
                    } else if (dragType == InnerPreviewPane.COLUMN) {
                        // 暂时只考虑单页的预览
                        int columnWidthArray[] = rp.getColumnWidthArray();
                        // everyWidth walks the cumulative right edge of each column, starting at
                        // the left margin.
                        int everyWidth = marginLeft;
                        for (int i = 0; i < columnWidthArray.length; i++) {
                            everyWidth += columnWidthArray[i];
                            if (i == innerPreviewPane.getColumnIndex()) {
                                // The dragged column's edge moves to the release point, so the
                                // column widens or narrows by the gap but never goes below 0. With
                                // marginLeft 50, widths [100, 80, 60] and column 2 dragged, the
                                // edges are 150, 230 and 290, and a release at 320 makes column 2
                                // 90 wide.
                                if (value >= everyWidth) {
                                    currentReport.setColumnWidth(i, 
                                            columnWidthArray[i] + (value - everyWidth));
                                } else {
                                    currentReport.setColumnWidth(i, 
                                            Math.max(0, columnWidthArray[i] - (everyWidth - value)));
                                }
                                backupReport.setColumnWidth(i, currentReport.getColumnWidth(i));
                                break;
                            } else {
                                // A release left of an earlier column's edge shrinks that column
                                // to end at the release point and zeroes every column after it, up
                                // to the dragged one. With the same widths, a release at 120 gives
                                // column 0 a width of 70 and columns 1 and 2 a width of 0.
                                if (everyWidth > value) {
                                    currentReport.setColumnWidth(i, 
                                            Math.max(0, columnWidthArray[i] - (everyWidth - value)));
                                    backupReport.setColumnWidth(i, currentReport.getColumnWidth(i));
                                    
                                    for (int j = i + 1; j <= innerPreviewPane.getColumnIndex(); j++) {
                                        currentReport.setColumnWidth(j, 0);
                                        backupReport.setColumnWidth(j, currentReport.getColumnWidth(j));
                                    }

                                    break;
                                }
                            }
                        }

                    }
                    // Reset before the re-run, so the next press starts from no drag.
                    innerPreviewPane.setDragType(InnerPreviewPane.DEFAULT);

                    ReportHelper.clearFormulaResult(currentReport);
                    // Re-executes the edited clone and restarts paging, so the view returns to the
                    // first page.
                    printPages(currentReport.execute(parameterMap).generateReportPageIterator());
                }
            }
            
            public void mouseDragged(MouseEvent me) {
                int dragType = innerPreviewPane.getDragType();
                if (dragType != InnerPreviewPane.DEFAULT) {
                    ReportPage rp = innerPreviewPane.getReportPages()[0];
                    
                    // Subtracting half the spare width undoes the horizontal centering of a page
                    // narrower than the pane, turning pane x into page x, as
                    // analyzeMouseOnPosition also does.
                    Dimension preferredSize = innerPreviewPane.getSize();

                    if (dragType == InnerPreviewPane.MARGIN_LEFT || dragType == InnerPreviewPane.MARGIN_RIGHT || dragType == InnerPreviewPane.COLUMN) {
                        // 暂时只考虑单页的预览
                        innerPreviewPane.setDragXY(me.getX() - (int)Math.max(0, (preferredSize.getWidth() - rp.getPaperWidth()) / 2.0));
                    } else if (dragType == InnerPreviewPane.MARGIN_TOP || dragType == InnerPreviewPane.MARGIN_BOTTOM) {
                        innerPreviewPane.setDragXY(me.getY() - 8); // the pages are drawn from 8 pixels down
                    }
                    dragged = true;
                    
                    innerPreviewPane.repaint();
                }
            }
            
            public void mouseMoved(MouseEvent me) {
                int position = analyzeMouseOnPosition(me);
                // Column edges share the cursor of the left and right margins, since all three are
                // dragged sideways.
                if (position == InnerPreviewPane.MARGIN_LEFT 
                        || position == InnerPreviewPane.MARGIN_RIGHT 
                        || position == InnerPreviewPane.COLUMN) {
                    innerPreviewPane.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(BaseUtils.readImage("/com/fr/cell/images/cursor/cursor_hmove.gif"), new Point(16, 16), "her_move"));
                } else if (position == InnerPreviewPane.MARGIN_TOP || position == InnerPreviewPane.MARGIN_BOTTOM) {
                    innerPreviewPane.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(BaseUtils.readImage("/com/fr/cell/images/cursor/cursor_vmove.gif"), new Point(16, 16), "ver_move"));
                } else {
                    innerPreviewPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
            }
            
            private int analyzeMouseOnPosition(MouseEvent me) {
                // Tolerance on each side of a line, so a hit spans 7 integer positions.
                int PRECISION = 3; // 区域精度
                // Pages handed in without a report, or no page shown, offer no drag.
                if (currentReport == null || innerPreviewPane.getReportPages() == null) {
                    return InnerPreviewPane.DEFAULT;
                }
                
                ReportPage rp = innerPreviewPane.getReportPages()[0];
                int paperWidth = rp.getPaperWidth();
                int paperHeight = rp.getPaperHeight();
                int marginTop = rp.getMarginTop();
                int marginLeft = rp.getMarginLeft();
                int marginBottom = rp.getMarginBottom();
                int marginRight = rp.getMarginRight();
                
                Dimension dimension = innerPreviewPane.getSize();
                // Same offsets as in mouseDragged and in the painting, so the hit tests and drag
                // positions share paper coordinates.
                int x = me.getX() - (int)Math.max(0, (dimension.getWidth() - rp.getPaperWidth()) / 2.0);
                int y = me.getY() - 8;
                
                // Checks run left, right, top, bottom, then column edges, and the first match
                // wins. The x tests ignore y, so a vertical line counts anywhere down the pane,
                // and a column edge within 3 of a margin reports the margin.
                if (x >= marginLeft - PRECISION && x <= marginLeft + PRECISION) {
                    return InnerPreviewPane.MARGIN_LEFT;
                }
                if (x >= paperWidth - marginRight - PRECISION && x <= paperWidth - marginRight + PRECISION) {
                    return InnerPreviewPane.MARGIN_RIGHT;
                }
                if (y >= marginTop - PRECISION && y <= marginTop + PRECISION) {
                    return InnerPreviewPane.MARGIN_TOP;
                }
                if (y >= paperHeight - marginBottom - PRECISION && y <= paperHeight - marginBottom + PRECISION) {
                    return InnerPreviewPane.MARGIN_BOTTOM;
                    
                } else {
                    int columnWidthArray[] = rp.getColumnWidthArray();
                    int everyWidth = marginLeft;
                    // With marginLeft 50 and widths [100, 80], the edges are at 150 and 230, so x
                    // = 152 selects column 0 and stores index 0.
                    for (int i = 0; i < columnWidthArray.length; i++) {
                        everyWidth += columnWidthArray[i];
                        if (x >= everyWidth - PRECISION && x <= everyWidth + PRECISION) {
                            innerPreviewPane.setColumnIndex(i);
                            return InnerPreviewPane.COLUMN;
                        }
                    }
                }
                
                return InnerPreviewPane.DEFAULT;
            }
            
        };

           
        /**
         * Builds the button row above a scrolling inner pane and routes the inner pane's mouse
         * presses and motion to the margin listener; nothing is shown until a print call.
         */
        public PreviewPane() {
        	
            this.setLayout(LayoutFactory.createBorderLayout());
            
            JPanel buttonPane = new JPanel();
            this.add(buttonPane, BorderLayout.NORTH);
            buttonPane.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 2));

 
		//以下处理前页
            previousButton = new JButton(Inter.getLocText("PrintP-Previous"));
            buttonPane.add(previousButton);
            previousButton.setMnemonic('P');
            previousButton.addActionListener(previousActionListener);
		//以下处理后页
            nextButton = new JButton(Inter.getLocText("PrintP-Next"));
            buttonPane.add(nextButton);
            nextButton.setMnemonic('N');
            nextButton.addActionListener(nextActionListener);
		//以下处理页面设置
            pagesetupButton = new JButton(Inter.getLocText("PrintP-PageSetup"));
            buttonPane.add(pagesetupButton);
            pagesetupButton.setMnemonic('S');
            pagesetupButton.addActionListener(pageSetupActionListener);
		//以下处理打印
            printButton = new JButton(Inter.getLocText("PrintP-Print") + "...");
            buttonPane.add(printButton);
            printButton.setMnemonic('T');
            printButton.addActionListener(printActionListener);  
		//以下处理打印设置
            printSetupButton = new JButton(Inter.getLocText("B-PrintSetup") + "...");
            buttonPane.add(printSetupButton);
            printSetupButton.setMnemonic('P');
            printSetupButton.addActionListener(printSetupActionListener); 
		//以下处理预览面板
            innerPreviewPane = new InnerPreviewPane();
            this.add(new JScrollPane(innerPreviewPane), BorderLayout.CENTER);
            innerPreviewPane.addMouseListener(marginMouseInputListener);
            innerPreviewPane.addMouseMotionListener(marginMouseInputListener);
        }

	public int getShowPageCount() {
	    return showPageCount;
	}

	/**
	 * Read by paging and by the button checks at their next call; nothing is redrawn here.
	 */
	public void setShowPageCount(int showPageCount) {
	    this.showPageCount = showPageCount;
	}

	/**
	 * Everything starts disabled and is then re-enabled from the current state. Previous is
	 * enabled past the first window, Next when a cached page lies beyond the window, and Print and
	 * Print Setup when any page was read. Page Setup and margin dragging are enabled only while a
	 * report is held.
	 */
	private void checkButtonEnabled() {
	    previousButton.setEnabled(false);
	    nextButton.setEnabled(false);
	    printButton.setEnabled(false);
            printSetupButton.setEnabled(false);
	    if (currentIndex > showPageCount) {
	        previousButton.setEnabled(true);
	    }
	    
	    if (currentIndex < reportPageList.size()) {
	        nextButton.setEnabled(true);
	    }
      
            if (currentReport != null) {
                pagesetupButton.setEnabled(true);
            } else {
                pagesetupButton.setEnabled(false);
            }
            innerPreviewPane.setAdjustMargin(currentReport != null);
      
           if (reportPageList.size() > 0) {
               printButton.setEnabled(true);
               printSetupButton.setEnabled(true);
           }
	}

	private void showPreviousPage() {
	    // On the first window there is nothing before it.
	    if (currentIndex <= showPageCount) {
	        return;
	    }
	    // After stepping back, the window is the showPageCount pages ending at currentIndex. With
	    // showPageCount 1 and currentIndex 2, currentIndex becomes 1 and page 0 is shown.
	    currentIndex -= showPageCount;

	    ReportPage rpArray[] = new ReportPage[Math.min(showPageCount, reportPageList.size() - (currentIndex - showPageCount))];
	    for (int i = 0; i < rpArray.length; i++) {
	        rpArray[i] = (ReportPage)reportPageList.get(i + currentIndex - showPageCount);
	    }
	    
	    innerPreviewPane.print(rpArray);

	    checkButtonEnabled();
	}

	private void showNextPage() {
	    // Reads one page more than a window, so checkButtonEnabled can tell whether a further page
	    // exists. With showPageCount 1, the first call caches up to two pages but shows only page
	    // 0.
	    for (int i = 0; i < showPageCount + 1; i++) {
	        if (reportPageIterator.hasNext()) {
	            reportPageList.add(reportPageIterator.next());
	        } else {
	            break;
	        }
	    }
	    
	    // An empty source leaves the blank display and disabled buttons set by printPages.
	    if (reportPageList.size() <= 0) {
	        return;
	    }
	
	    ReportPage rpArray[] = null;
	    //如果之前打印处最后一页不足showPageCount页
	    if (currentIndex > reportPageList.size()) {
	        // When currentIndex is already past the list end, the short last window is redrawn
	        // without advancing. With showPageCount 2, three pages and currentIndex 4, page 2 is
	        // shown alone.
	        rpArray = new ReportPage[reportPageList.size() - (currentIndex - showPageCount)];
	        for (int i = 0; i < rpArray.length; i++) {
	            rpArray[i] = (ReportPage)reportPageList.get(i + currentIndex - showPageCount);
	        }
	    } else {
	        // Otherwise the next window starts at currentIndex and may be short at the end.
	        // currentIndex still advances by a full showPageCount, which is how it can pass the
	        // list size: 2 becomes 4 with three pages.
	        rpArray = new ReportPage[Math.min(showPageCount, reportPageList.size() - currentIndex)];
	        for (int i = 0; i < rpArray.length; i++) {
	            rpArray[i] = (ReportPage)reportPageList.get(i + currentIndex);
	        }
	        currentIndex += showPageCount;
	    }

	    innerPreviewPane.print(rpArray);

	    checkButtonEnabled();
	}
	
	 public void print(Report report) {
	        // The caller's report is kept only to receive layout edits; cloning, formula clearing
	        // and execution work on currentReport.
	        backupReport = report;
	        Env env = FRContext.getCurrentEnv();

		        try {
		        	currentReport = (Report)report.clone();
		        	Parameter originParameters[] = env.getReportParameters(currentReport);
		        	Parameter newParameters[] = new Parameter[originParameters.length];
		        	
		        	for (int i = 0; i < originParameters.length; i++) {
		        		// Each parameter is cloned, so values typed in the dialog land in the
		        		// copies.
		        		newParameters[i] = (Parameter)originParameters[i].clone();
		        	}
		        			
	                if (newParameters != null && newParameters.length > 0) {
	                    // The dialog opens only when the report has parameters. If the user
	                    // cancels, the copies keep their current values and the report still runs.
	                    ParameterInputDialog pnDialog = ParameterInputDialog.showWindow(SwingUtilities.getWindowAncestor(this), newParameters);
	
	                    if (pnDialog.getReturnValue() == JOptionPane.OK_OPTION) {
	                    	pnDialog.update();
	                    }
	                }
	                // The map is kept for later re-executions, and a repeated parameter name keeps
	                // the last value.
	                parameterMap = new HashMap();
	                for (int i = 0; i < newParameters.length; i++) {
	                	parameterMap.put(newParameters[i].getName(), newParameters[i].getValue());
	                }
	                
	                // Formula results are cleared before this execution, as before every re-run in
	                // this class.
	                ReportHelper.clearFormulaResult(currentReport);	                
		            this.printPages(env.executeReport(currentReport, parameterMap).generateReportPageIterator());
					return;
		        } catch (Exception e) {
		        	// Any failure, including one from cloning or the parameter lookup, is logged
		        	// and rethrown as an unchecked exception.
		        	FRContext.getLogger().log(Level.SEVERE, e.getMessage(), e);
		        	throw(new RuntimeException(e.getMessage(), e));
		        }			
	    }
	    
	    
	    /**
	     * 预览传进来的report页.
	     * @param list 一个保存页的List
	     */
	    public void print(List list){
	    	// Goes through the iterator path, so the list's pages are added to the cache only as
	    	// they are viewed.
	    	this.print(list.iterator());
	    }
	    
	    /**
	     * Shows pages that were handed in: no report of an earlier print(Report) stays behind them,
	     * so Page Setup is disabled.
	     */
	    public void print(Iterator iterator){
	    	backupReport = null;
	    	currentReport = null;
	    	printPages(iterator);
	    }

	    private void printPages(Iterator iterator){
	    	// Resets the paging state before reading, so a new source never mixes with pages
	    	// cached from the previous one.
	    	this.reportPageIterator = iterator;
            currentIndex = 0;
            reportPageList.clear();
            
            // Clears the drawn pages first, which leaves a blank view if the source turns out to
            // be empty.
            innerPreviewPane.print((ReportPage)null);

            checkButtonEnabled();

            // Shows the first window, which also reads the first pages from the iterator.
            showNextPage();
	    }
       
	    
}
