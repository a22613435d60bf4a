/*
 * Opens a window that previews a report workbook. The constructor makes sure a current Env exists,
 * puts a PreviewPane in the centre, and sizes and centres the window. print hands the workbook to
 * that pane, which runs it and pages through the result.
 */
package com.fr.view;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.dav.LocalEnv;
import com.fr.cell.GUIUtils;
import com.fr.cell.core.layout.LayoutFactory;
import com.fr.report.WorkBook;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * 描述报表运行时的界面.
 * 
 */
public class PreviewFrame extends JFrame {
	
	private PreviewPane previewPane;
	
    /**
     * 构造函数.
     *
     */
    public PreviewFrame() {
    	super(Inter.getLocText("PrintP-Print_Preview"));
        init();
        JPanel mainPane = new JPanel();
        setContentPane(mainPane);
        mainPane.setLayout(LayoutFactory.createBorderLayout());
        previewPane = new PreviewPane();
        mainPane.add(this.previewPane, BorderLayout.CENTER);
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setSize(800, 600);
        GUIUtils.centerWindow(this);
    }
    
    /**
     * 按模板打印.
     * @param backupTemplate 模板.
     */
    public void print(WorkBook backupTemplate){
    	this.previewPane.print(backupTemplate);
    }

    /**
     * Runs from the constructor before any printing. An existing Env is left alone; otherwise a
     * LocalEnv is installed, which PreviewPane.print later fetches from FRContext.
     */
    public void init(){
    	if(FRContext.getCurrentEnv() == null){
    		FRContext.setCurrentEnv(new LocalEnv(null));
    	}
    }

}
