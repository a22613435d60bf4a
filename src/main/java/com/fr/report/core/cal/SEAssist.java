/*
 * Evaluates formula-valued parameters of JavaScript actions and stores each result on its Formula.
 * The actions come from float element hyperlinks and from cell hyperlinks and widget listeners.
 * Each public method pushes a CurrentValueNameSpace holding the element's value around the work
 * and removes it afterwards. calcultorJavaScriptParameter handles one action and recurses into
 * callbacks.
 */
package com.fr.report.core.cal;

import com.fr.base.ArrayUtils;
import com.fr.base.ColumnRow;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.RWorkSheet;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.ScriptUtils;
import com.fr.report.js.CallBackable;
import com.fr.report.js.JavaScript;
import com.fr.report.js.NameJavaScriptGroup;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import com.fr.report.script.CurrentValueNameSpace;
import com.fr.report.web.ui.Widget;

import java.util.Iterator;

/**
 * 解析sheet补助公式的处理类.
 *
*/
public final class SEAssist {
    
    /**
     * Unlike the cell version, this never sets a current cell. Formulas are evaluated against
     * whatever ColumnRow the calculator already holds.
     */
    public static void preprocessorFloatElementHyperlink(RWorkSheet sheet, Calculator calc){
    	
    	
		Iterator iter = sheet.floatIterator();		
		while( iter.hasNext()){
				
			FloatElement element = (FloatElement) iter.next();	
		
			// The namespace is pushed for every float element, even one without hyperlinks.
			CurrentValueNameSpace nameSpace = new CurrentValueNameSpace( element.getValue() );
			calc.pushNameSpace(nameSpace);
			
			 //处理链接类型的特殊参数
	        if(element.getNameHyperlinkGroup()!=null){
	            NameJavaScriptGroup group = element.getNameHyperlinkGroup();
	            for(int i=0;i<group.size();i++){
	                calcultorJavaScriptParameter(group.getNameHyperlink(i).getJavaScript(), calc, calc.getCurrentColumnRow());
	            }
	        }
	        calc.removeNameSpace(nameSpace);
		}
    }
    
    /**
     * 处理单元格的javascript参数.
     * 
     * 参数可能是使用的表达式,计算所有的表达式
     * @param element
     * @param calc
     * @param isEditor
     */
    public static void preprocessorJavaScriptParameter(CellElement element, Calculator calc, boolean isEditor) {
        // The calculator's current cell is set to this element and is not restored afterwards.
        ColumnRow calculationColumnRow = ColumnRow.valueOf(element.getColumn(), element.getRow());
        
        calc.setCurrentColumnRow(calculationColumnRow);
        
        CurrentValueNameSpace nameSpace = new CurrentValueNameSpace(element.getValue());
        calc.pushNameSpace(nameSpace);
        
        //处理链接类型的特殊参数
        if(element.getNameHyperlinkGroup()!=null){
            NameJavaScriptGroup group = element.getNameHyperlinkGroup();
            for(int i=0;i<group.size();i++){
                calcultorJavaScriptParameter(group.getNameHyperlink(i).getJavaScript(), calc, calculationColumnRow);
            }
        }

        //处理组件的特殊参数
        if (element.getWidget() != null && (isEditor || !element.getWidget().isEditor()) && element.getWidget().getListenerSize() > 0) {
            int listenerSize = element.getWidget().getListenerSize();
            if (listenerSize > 0) { //先复制组件对象再处理
                try {
                    // Evaluating on a clone keeps results on the copy set into the element; if
                    // cloning fails, the exception is ignored and the original widget is used.
                    element.setWidget((Widget) element.getWidget().clone());
                } catch (CloneNotSupportedException ex) {
                }
            }

            // The count was read before cloning, and listeners are read from the widget now set on
            // the element.
            for (int i = 0; i < listenerSize; i++) {
                calcultorJavaScriptParameter(element.getWidget().getListener(i).getAction(), calc, calculationColumnRow);
            }
        }

        calc.removeNameSpace(nameSpace);
    }
    
    
    /**
     * 处理javaScript对象的参数(公式)，如果是公式，取得计算后的值
     * @param js 带处理的javaScript对象
     * @param calculator 使用的取值对象
     * @param columnRow 当前处理公式的单元格的columnRow
     * 
     */
    private static void calcultorJavaScriptParameter(JavaScript js, Calculator calculator, ColumnRow columnRow){
        
        // A null action also ends the callback chain.
        if(js==null){
            return;
        }
        
        Parameter[] pars = js.getParameters();
        // Only Formula values are evaluated; other parameter values stay as they are. The result
        // is stored on the same Formula object.
        if(!ArrayUtils.isEmpty(pars)){
            for(int i=0;i<pars.length;i++){
                Object obj = pars[i].getValue();
                if(obj instanceof Formula){
                    Formula formula = (Formula)obj;
                    Object result=ScriptUtils.executeFormula(calculator, formula, columnRow);//计算公式的结果
                    formula.setResult(result);
                }
            }
        }
        
        //如果有回调对象也要计算
        if(js instanceof CallBackable){
            // The callback is evaluated with the same calculator and cell, recursing until a null
            // or non-CallBackable action.
            calcultorJavaScriptParameter(((CallBackable)js).getCallBack(), calculator, columnRow);
        }
    }

}
