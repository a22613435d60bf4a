/*
 * Highlight action that replaces a cell's value with a fixed object or with the result of a
 * formula. For a formula, action exposes the cell's current value through a namespace pushed on
 * the calculator and evaluates the formula. It then stores either the plain result or a copy of
 * the formula that carries that result. The value is kept in XML as an "O" element.
 */
package com.fr.report.highlight;

import com.fr.base.FRContext;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.CellElement;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.ScriptUtils;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.script.Calculator;
import com.fr.report.script.CurrentValueNameSpace;

import java.util.logging.Level;

/**
 * 改变单元格的值.
 * 值为公式时,以单元格当前值为上下文计算公式.
 */
public class ValueHighlightAction extends AbstractHighlightAction {
    
    /**
     * Either a Formula evaluated per cell or any other object stored as it is.
     */
    private Object obj;
    
    /**
     * 缺省构造函数 
     */
    public ValueHighlightAction(){
        
    }
    
    /**
     * 构造函数
     */
    public ValueHighlightAction(Object obj){
    	this.obj = obj;
    }
    
	/**
	 * @return Returns the obj.
	 */
	public Object getValue() {
		return obj;
	}
	/**
	 * @param obj The obj to set.
	 */
	public void setValue(Object obj) {
		this.obj = obj;
	}
    /**
     * Action
     * @param cellElement 单元格
     * @param cal         计算器
     */
    public void action(CellElement cellElement, Calculator cal){
    	if(cellElement == null) {
    		return;
    	}
    	if(obj instanceof Formula) {
    		// A formula cell supplies its computed result, not the formula itself, as the current
    		// value.
    		Object result = cellElement.getValue();
    		if(result instanceof Formula){
    			result = ((Formula)result).getResult();
    		}
			CurrentValueNameSpace space = new CurrentValueNameSpace(result);
			// The namespace is pushed before evaluation so the formula can refer to the current
			// value, and removed afterwards so it does not reach later calculations on the same
			// calculator.
			cal.pushNameSpace(space);
				Formula formula = (Formula)obj;
				result = ScriptUtils.executeFormula(cal, formula);
				
				// When the formula is to be kept in the result or on write, a clone is stored. The
				// clone's content is rewritten by exStatement for the current column and row and
				// it carries the new result, while the formula held in obj keeps its own content
				// for the next cell.
				if (formula.isReserveInResult() || formula.isReserveOnWrite()) {
					try {
						Formula clonedFormula = (Formula) formula.clone();
						String exedContent = cal.exStatement(cal.getCurrentColumnRow(), clonedFormula.getContent());
						clonedFormula.setContent(exedContent);
						clonedFormula.setResult(result);
						cellElement.setValue(clonedFormula);
					} catch (CloneNotSupportedException e) {
						FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
						// If cloning fails, the cell still receives the computed result, only
						// without the formula.
						cellElement.setValue(result);
					}
				} else {
					cellElement.setValue(result);
				}
			cal.removeNameSpace(space);
    	} else {
    		// The same object reference is set on every cell this action is applied to.
    		cellElement.setValue(obj);
    	}
    }
    /**
     * 从xml读取
     * @param reader xml的读取器
     */
    public void readXML(XMLableReader reader) {    	
    	if(reader.isChildNode()) {   
	  		String tagName = reader.getTagName();
			if("O".equals(tagName)){
				this.setValue(ReportXMLUtils.readObject(reader));
			}
    	}
    }
    
    /**
     * 写到xml
     * @param writer xml写入器
     */ 
	public void writeXML(XMLPrintWriter writer) {
		ReportXMLUtils.writeObject(writer, this.getValue());
	}
					
}
