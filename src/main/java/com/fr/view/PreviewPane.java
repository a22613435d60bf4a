/*
 * Shows a generated report one page at a time, with a toolbar for paging and printing.
 * print(TemplateWorkBook) runs a clone of the template through the current Env, asking for
 * parameter values first when it has any. It hands the resulting page set to print(PageSet), which
 * resets the position and shows the first page. Every navigation path goes through showPage, which
 * moves currentIndex and refreshes the buttons; the callers then rewrite the page number field. A
 * page set must be given through print before any navigation or printing runs.
 */
package com.fr.view;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.dav.Env;
import com.fr.base.print.PrintUtils;
import com.fr.cell.core.layout.LayoutFactory;
import com.fr.dialog.core.ParameterInputDialog;
import com.fr.report.PageSet;
import com.fr.report.ReportPage;
import com.fr.report.ResultWorkBook;
import com.fr.report.TemplateWorkBook;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.ReportUtils;
import com.fr.report.parameter.Parameter;
import com.fr.view.core.InnerPreviewPane;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.PrinterException;
import java.util.Collections;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * 预览面板.
 * 
 */
public class PreviewPane extends JPanel {
	
    /**
     * Null until print(PageSet) runs; checkButtonEnabled, showPage and the print action all
     * dereference it.
     */
    private PageSet reportPageSet = null;
    
    /**
     * Zero-based index of the page on screen; -1 means none is shown yet.
     */
    private int currentIndex = -1;
    
    /**
     * Kept between runs: a template with no parameters runs with the map from the last dialog, or
     * the empty map if no dialog has been shown.
     */
    private Map parameterMap = Collections.EMPTY_MAP;
    
    private JButton firstButton;
    private JButton nextButton;
    private JTextField pageText;
    private JButton previousButton;
    private JButton lastButton;
    
    private JButton printButton;
    
    //面板
    private InnerPreviewPane innerPreviewPane;

    /**
     * 当前页。
     */
    private int currentPage;

    private TemplateWorkBook backupTemplate;
    private TemplateWorkBook currentTemplate;
    
    private ActionListener nextActionListener = new ActionListener(){

		public void actionPerformed(ActionEvent event) {
            showNextPage();
		}
    };
    
    private ActionListener previousActionListener = new ActionListener(){

		public void actionPerformed(ActionEvent event) {
            showPreviousPage();
		}
    };
    
    private ActionListener firstActionListener = new ActionListener(){

		public void actionPerformed(ActionEvent event) {
            showFirstPage();
		}
    };
    
    private ActionListener lastActionListener = new ActionListener(){

		public void actionPerformed(ActionEvent event) {
            showLastPage();
		}
    };
    
    /**
     * Prints the whole page set through its traversing case. A PrinterException is logged as a
     * warning and shown in a message box instead of being thrown.
     */
    private ActionListener printActionListener = new ActionListener(){

		public void actionPerformed(ActionEvent event) {
			try {
				PrintUtils.print(reportPageSet.getTraversingCase());
			} catch (PrinterException e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
				JOptionPane.showMessageDialog(PreviewPane.this, e.getMessage());
			}
		}
    };
    
    /**
     * Gives the buttons a rollover look: the border is painted only while the pointer is over an
     * enabled button, and it is cleared on exit whatever the state. The next four listeners do the
     * same for their own buttons.
     */
    private MouseListener firstMouseListener = new MouseListener(){

		public void mouseClicked(MouseEvent event) {
		}

		public void mouseEntered(MouseEvent event) {
			if(firstButton.isEnabled()){
				firstButton.setBorderPainted(true);
			}
		}

		public void mouseExited(MouseEvent event) {
			firstButton.setBorderPainted(false);
		}

		public void mousePressed(MouseEvent event) {
		}

		public void mouseReleased(MouseEvent event) {
		}
    };
    
    private MouseListener previousMouseListener = new MouseListener(){

		public void mouseClicked(MouseEvent event) {
		}

		public void mouseEntered(MouseEvent event) {
			if(previousButton.isEnabled()){
				previousButton.setBorderPainted(true);
			}
		}

		public void mouseExited(MouseEvent event) {
			previousButton.setBorderPainted(false);
		}

		public void mousePressed(MouseEvent event) {
		}

		public void mouseReleased(MouseEvent event) {
		}
    };
    
    private MouseListener nextMouseListener = new MouseListener(){

		public void mouseClicked(MouseEvent event) {
		}

		public void mouseEntered(MouseEvent event) {
			if(nextButton.isEnabled()){
				nextButton.setBorderPainted(true);
			}
		}

		public void mouseExited(MouseEvent event) {
			nextButton.setBorderPainted(false);
		}

		public void mousePressed(MouseEvent event) {
		}

		public void mouseReleased(MouseEvent event) {
		}
    };
    
    private MouseListener lastMouseListener = new MouseListener(){

		public void mouseClicked(MouseEvent event) {
		}

		public void mouseEntered(MouseEvent event) {
			if(lastButton.isEnabled()){
				lastButton.setBorderPainted(true);
			}
		}

		public void mouseExited(MouseEvent event) {
			lastButton.setBorderPainted(false);
		}

		public void mousePressed(MouseEvent event) {
		}

		public void mouseReleased(MouseEvent event) {
		}
    };
    
    private MouseListener printMouseListener = new MouseListener(){

		public void mouseClicked(MouseEvent event) {
		}

		public void mouseEntered(MouseEvent event) {
			if(printButton.isEnabled()){
				printButton.setBorderPainted(true);
			}
		}

		public void mouseExited(MouseEvent event) {
			printButton.setBorderPainted(false);
		}

		public void mousePressed(MouseEvent event) {
		}

		public void mouseReleased(MouseEvent event) {
		}
    };

    /**
     * 构造函数.
     *
     */
    public PreviewPane() {
        this.setLayout(LayoutFactory.createBorderLayout());

        JToolBar toolBar = new JToolBar();
	    this.add(toolBar, BorderLayout.NORTH);        
        // Left-aligned flow with 4 px horizontal and 2 px vertical gaps. Each button below starts
        // borderless and non-opaque, so only its hover listener draws a border.
        toolBar.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 2));
        this.firstButton = new JButton();
        firstButton.setIcon(BaseUtils.readIcon("/com/fr/cell/images/tabscroll/first.png"));
        firstButton.setToolTipText(Inter.getLocText("First"));
        firstButton.setMnemonic('F');
        firstButton.setBorderPainted(false);
        firstButton.setOpaque(false);
        
        firstButton.addMouseListener(firstMouseListener);
        firstButton.addActionListener(firstActionListener);
        toolBar.add(firstButton);
        
        this.previousButton = new JButton();
        previousButton.setIcon(BaseUtils.readIcon("/com/fr/cell/images/tabscroll/left.png"));
        previousButton.setToolTipText(Inter.getLocText("ReportServerP-Previous"));
        previousButton.setMnemonic('P');
        previousButton.setBorderPainted(false);
        previousButton.setOpaque(false);        
        previousButton.addMouseListener(previousMouseListener);
        previousButton.addActionListener(previousActionListener);
        toolBar.add(previousButton);
        
        this.pageText = new JTextField(3);
        this.pageText.setHorizontalAlignment(JTextField.CENTER);
        
        this.pageText.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent event) {
				// The field is one-based and showPage is zero-based. Rewriting the field
				// afterwards shows the page actually reached: typing 0 gives index -1, which is
				// clamped to 0, and the field then reads 1. Non-numeric text makes parseInt throw,
				// and the field is left as typed.
				showPage(Integer.parseInt(pageText.getText().toString())-1);
				pageText.setText((currentIndex+1)+"");
			}
        });
        
        toolBar.add(pageText);
        
        this.nextButton = new JButton();
        nextButton.setIcon(BaseUtils.readIcon("/com/fr/cell/images/tabscroll/right.png"));
        nextButton.setToolTipText(Inter.getLocText("ReportServerP-Next"));
        nextButton.setMnemonic('N');
        nextButton.setBorderPainted(false);
        nextButton.setOpaque(false);
        nextButton.addMouseListener(nextMouseListener);
        nextButton.addActionListener(nextActionListener);
        toolBar.add(nextButton);
        
        this.lastButton = new JButton();
        lastButton.setSize(1,1);
        lastButton.setIcon(BaseUtils.readIcon("/com/fr/cell/images/tabscroll/last.png"));
        lastButton.setToolTipText(Inter.getLocText("ReportServerP-Last"));
        lastButton.setMnemonic('L');
        lastButton.setBorderPainted(false);
        lastButton.setOpaque(false);
        lastButton.addMouseListener(lastMouseListener);
        lastButton.addActionListener(lastActionListener);                 
        toolBar.add(lastButton);
        
        toolBar.add(new JSeparator());
        
		this.printButton = new JButton();
		printButton.setIcon(BaseUtils.readIcon("/com/fr/design/images/m_file/print" +
				".png"));
		printButton.setToolTipText(Inter.getLocText("Print"));
		toolBar.add(printButton);

		printButton.setMnemonic('T');
		printButton.setBorderPainted(false);
		printButton.setOpaque(false);
		printButton.addMouseListener(printMouseListener);
		
		printButton.addActionListener(printActionListener);
	        
        //界面
        innerPreviewPane = new InnerPreviewPane();
        this.add(new JScrollPane(innerPreviewPane), BorderLayout.CENTER);
    }

    //重绘按钮是否可用
    private void checkButtonEnabled(){
    	// Disables everything, then re-enables by position. First and previous are enabled only
    	// past index 0. Next and last are enabled while more pages may follow, meaning the size is
    	// unknown or the index is below size-1. Print is enabled only when the set has pages. For
    	// example, size 3 at index 2 leaves next and last off.
    	firstButton.setEnabled(false);
    	previousButton.setEnabled(false);
    	
    	nextButton.setEnabled(false);
    	lastButton.setEnabled(false);
    	
    	printButton.setEnabled(false);
        if (currentIndex > 0) {
        	previousButton.setEnabled(true);
        	firstButton.setEnabled(true);
        }
        if (!reportPageSet.sizePredictable() || currentIndex < reportPageSet.size() - 1) {
        	nextButton.setEnabled(true);
        	lastButton.setEnabled(true);
        }
        if(reportPageSet.size() > 0){
        	printButton.setEnabled(true);
        }
    }

    /**
     * 显示一页. 
     */
    private void showPage(int i) {
        // Negative requests clamp to 0. A request for the page already shown returns without
        // repainting or touching the buttons.
        if (i < 0) {
            i = 0;
        }
        if (i == this.currentIndex) {
            return;
        }
        ReportPage pg = this.reportPageSet.getPage(i);
        // When no page comes back and the size is known, the request falls back to the last index,
        // size-1. showLastPage relies on this by asking for Integer.MAX_VALUE: with 5 pages it
        // lands on index 4. With an unknown size, the null page is passed on and i is kept.
        if (pg == null && this.reportPageSet.sizePredictable()) {
            i = this.reportPageSet.size() -
            1;
            pg = this.reportPageSet.getPage(i);
        }
        this.innerPreviewPane.print(pg);
        this.currentIndex = i;
        this.checkButtonEnabled();
    }    
    
    /**
     * 显示第一页。
     */
    private void showFirstPage(){
    	this.showPage(0);
    	currentPage = 0;
    	pageText.setText((currentPage+1)+"");
    }
    
    /**
     * 显示前一页.
     */
    private void showPreviousPage(){
		// By the time the field is written, currentIndex already holds the new page. From index 3,
		// the pane shows index 2 and the field reads 3.
		this.showPage(Math.max(0, currentIndex - 1));
		currentPage = Math.max(0, currentIndex - 1);
		pageText.setText((currentIndex+1)+"");
    }
    
    /**
     * 显示后一页.
     */
    private void showNextPage(){
		// From the initial -1 this shows index 0 and writes 1.
		this.showPage(currentIndex + 1);
		currentPage = currentIndex;
		pageText.setText((currentPage+1)+"");
    }
    
    /**
     * 显示最后一页.
     */
    private void showLastPage(){
    	this.showPage(Integer.MAX_VALUE);
    	// With a known size this is currentIndex+1, the last page's one-based number; otherwise it
    	// is size() from the page set. The value is already one-based, so no 1 is added when it is
    	// written.
    	currentPage = reportPageSet.sizePredictable() ? (currentIndex + 1) : reportPageSet.size();	    	
    	pageText.setText(currentPage+"");
    }
    
    /**
     * 设置模版.
     * @param backupTemplate 模板.
     */
	public void print(TemplateWorkBook backupTemplate){
		this.backupTemplate = backupTemplate;
		Env env = FRContext.getCurrentEnv();
		//重新执行。
		try{
	        // Runs are made on a clone, so clearing formula results and executing leave
	        // backupTemplate as it was passed in.
	        currentTemplate = (TemplateWorkBook)this.backupTemplate.clone();

            Parameter[] ps = env.getTemplateParameters(currentTemplate);
            Parameter[] ps2 = new Parameter[ps.length];
            for(int i=0; i<ps.length; i++){
            	ps2[i] = (Parameter)ps[i].clone();
            }
	        ParameterInputDialog dlg = null;
	        if(ps2 != null && ps2.length > 0){
	            dlg = ParameterInputDialog.showWindow(SwingUtilities.getWindowAncestor(this), ps2);
	            // A non-zero return means the dialog was not confirmed. The RuntimeException goes
	            // to the catch below and reaches the caller wrapped, with message cancel, before
	            // anything is executed.
	            if (dlg.getReturnValue() != 0) {
	            	throw new RuntimeException("cancel");
	            }
	            this.parameterMap = dlg.update();
	        }
	        ReportHelper.clearFormulaResult(this.currentTemplate);
	
			ResultWorkBook generatedResultBook = env.executeTemplate(this.currentTemplate, parameterMap);
			
			// Pages are laid out with the paper settings read from the result book, then passed to
			// print(PageSet).
			print(generatedResultBook.generateReportPageSet(
					ReportUtils.getPaperSettingListFromWorkBook(generatedResultBook)));
		} catch(Exception e) {
			// Any failure, cancel included, is logged as SEVERE and rethrown unchecked. The
			// previous page set and the buttons stay as they were.
			FRContext.getLogger().log(Level.SEVERE, e.getMessage(), e);
			throw new RuntimeException(e.getMessage(), e);
		}
	}

    /**
     * 设置REportPageSet.
     * @param reportPageSet.
     */
    public void print(PageSet reportPageSet) {
        this.reportPageSet = reportPageSet;

        // Without the reset to -1, the showPage(0) in showNextPage would be dropped as a repeat
        // whenever the old set was also at index 0. The pane is blanked and the buttons are set
        // before the first page is requested.
        this.currentIndex = -1;
        this.innerPreviewPane.print((ReportPage)null);
        this.checkButtonEnabled();
        this.showNextPage();
    }
    
    /**
     * 释放.
     */
    public void releasePageSet(){
		// Does nothing before a page set has been given.
		if(reportPageSet != null){
			reportPageSet.release();
		}
    }
}
