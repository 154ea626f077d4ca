/*
 * Hosts a PreviewPane filling the applet's content pane and hands each print call to it unchanged;
 * the pane is created in init, so the print overloads rely on init having run first.
 */
package com.fr.view;

import com.fr.cell.core.layout.LayoutFactory;
import com.fr.report.Report;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.Iterator;
import java.util.List;

import javax.swing.JApplet;

public class PreviewApplet extends JApplet {
	private PreviewPane pp;

	public void init(){
        Container container = getContentPane();
        container.setLayout(LayoutFactory.createBorderLayout());
        pp = new PreviewPane();        
        container.add(pp, BorderLayout.CENTER);
    }
    
    
    public void print(Report report){
        pp.print(report);
    }
    
    /**
     * 预览传进来的report页.
     * @param list 一个保存页的List
     */
    public void print(List list){
    	pp.print(list);
    }
    
    public void print(Iterator iterator){
    	pp.print(iterator);
    }

	

}
