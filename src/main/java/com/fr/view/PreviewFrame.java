/*
 * Opens a window that is disposed on close, 800 by 600 and centered, titled with the localized
 * print preview text, holding one PreviewPane that every print overload forwards to.
 */
package com.fr.view;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.dav.LocalEnv;
import com.fr.cell.GUIUtils;
import com.fr.cell.core.layout.LayoutFactory;
import com.fr.report.Report;

import java.awt.BorderLayout;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class PreviewFrame extends JFrame {
    private PreviewPane pp;
    
    public PreviewFrame(){
        super(Inter.getLocText("PrintP-Print_Preview"));
        // Runs before the pane is built, so a current environment exists when
        // PreviewPane.print(Report) later asks FRContext for it.
        init();
        
        JPanel mainPane = new JPanel();
        setContentPane(mainPane);
        mainPane.setLayout(LayoutFactory.createBorderLayout());
        pp = new PreviewPane();
        mainPane.add(pp, BorderLayout.CENTER);
        
        this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        this.setSize(800, 600);
        GUIUtils.centerWindow(this);
    }

    
    public void print(Report report){
        pp.print(report);
    }
    
    
    public void print(List list){
    	pp.print(list);
    }
    
    public void print(Iterator iterator){
    	pp.print(iterator);
    }
      
    
    public void init(){
    	// Installs a LocalEnv only when none is set, leaving an environment chosen elsewhere in
    	// place.
    	if(FRContext.getCurrentEnv() == null){
    		FRContext.setCurrentEnv(new LocalEnv(null));
    	}
    }
       
}
