/*
 * Highlight action that sets the height of every row a cell occupies. action gets the current
 * report from the calculator and writes rowHeight into each row the cell spans. writeXML and
 * readXML keep the height as the "i" attribute of a RowHeight element.
 */
package com.fr.report.highlight;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.script.Calculator;

/**
 * 最简单的一个功能,就是改行高.
 */
public class RowHeightHighlightAction extends AbstractHighlightAction{
    
    /**
     * Height given to each spanned row; 0 unless set, and a value of 0 or less is never written to
     * XML.
     */
    private int rowHeight;
    
    /**
     * 缺省构造函数 
     */
    public RowHeightHighlightAction(){
        
    }
    
    /**
     * 构造函数
     */
    public RowHeightHighlightAction(int rowHeight){
    	this.rowHeight = rowHeight;
    }
    
	/**
	 * @return Returns the rowHeight.
	 */
	public int getRowHeight() {
		return rowHeight;
	}
	/**
	 * @param rowHeight The rowHeight to set.
	 */
	public void setRowHeight(int rowHeight) {
		this.rowHeight = rowHeight;
	}
    /**
     * Action
     * @param cellElement 单元格
     * @param cal         计算器
     */
    public void action(CellElement cellElement, Calculator cal){
    	// Without a cell or a calculator there is no report to change, so the action does nothing.
    	if(cellElement == null || cal == null){
    		return;
    	}
    	Report sheet = cal.getCurrentReport();
		if (sheet == null) {
			return;
		}
		int row = cellElement.getRow();
		int rowSpan = cellElement.getRowSpan();
		// endRow is exclusive: a cell at row 3 with rowSpan 2 sets rows 3 and 4.
		int endRow = row + rowSpan;
		for (int i = row; i < endRow; i++) {
			sheet.setRowHeight(i, rowHeight);
		}
    }
    /**
     * 从xml读取
     * @param reader xml的读取器
     */
    public void readXML(XMLableReader reader) {    	
    	if(reader.isChildNode()) {   
	  		String tagName = reader.getTagName();
			if("RowHeight".equals(tagName)){
				String rh = reader.getAttr("i");
				// A RowHeight element without "i" leaves the height as it was; Integer.parseInt
				// needs plain decimal integer text.
				if(rh != null){
                    setRowHeight(Integer.parseInt(rh));
				}
			}
    	}
    }
    
    /**
     * 写到xml
     * @param writer xml写入器
     */ 
	public void writeXML(XMLPrintWriter writer) {
		// Because a height of 0 or less is skipped, reading such an action back leaves rowHeight
		// at its default 0.
		if(rowHeight>0) {
			writer.startTAG("RowHeight").attr("i", rowHeight).end();			
		}
	}
					
}
