/*
 * Static helpers around Calculator: they collect the cell references and parameter names that a
 * formula, condition or parameter list depends on, rewrite formula references after rows or
 * columns are inserted or deleted, and evaluate formulas. Evaluation first sets the calculator's
 * current report, data source and cell, so each call leaves those settings behind on the shared
 * Calculator. executeCellElementFormula adds cycle detection through a LinkedList that the caller
 * must have stored in the calculator under REC_CE_LIST, and stores the result on the Formula.
 * executeFormula logs failures and returns Primitive.ERROR_NAME, while executeCellElementFormula
 * rethrows as a RuntimeException naming the cell.
 */
package com.fr.report.core;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.antlr.ANTLRException;
import com.fr.data.core.Compare;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.TableDataSource;
import com.fr.report.cellElement.Formula;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

/**
 * 计算公式的Util类
 */
public class ScriptUtils {
	
	//executeCellElementFormula调用时,Calculator当前计算的CellELement
	public final static Object REC_CE_LIST = new Object();
	
	/** 禁止实例化 */
	private ScriptUtils() {
	}
	
	/**
	 * 得到条件中的依赖项 
	 * @param compare 条件
	 * @return 依赖项列表
	 */	
	public static String[] getDependenceByCompare(Compare compare) {
	    // A Formula yields its references, a Parameter its name; any other value, including null,
	    // yields an empty array.
	    Object value = compare.getValue();
	    if (value instanceof Formula) {
	       return ScriptUtils.getDependenceByFormula(
	         ((Formula)value).getContent());
	    } else if (value instanceof Parameter) {
			return new String[]{((Parameter)value).getName()};
	    }
	 
	    return new String[0];	    
	}
	
	/**
	 * 得到条件中的依赖项 
	 * @param parameters 参数
	 * @return 依赖项列表
	 */	
	public static String[] getDependenceByParameter(Parameter[] parameters) {
	    // Order follows the array and duplicate names are kept.
	    List needs = new ArrayList();
	    // Each parameter contributes its name, as in getDependenceByCompare.
	    for(int i = 0; i < parameters.length; i++)
	       needs.add(parameters[i].getName());

		String[] need = new String[needs.size()];	   
		needs.toArray(need);
	   
		return need;
	}
	
	/**
	 * 得到公式中的依赖项
	 * @param formuleString 公式的表达式
	 * @return 依赖项数组
	 */
	public static String[] getDependenceByFormula(String formuleString) {
	    List needs = new ArrayList();		
		try {
			// Cell references come first, then parameter names; duplicates are not removed.
			ColumnRow crs[] = Calculator.relatedColumnRowArray(formuleString);
			for (int i = 0; i < crs.length; i++) {
                needs.add(crs[i].toString());
			}
			String[] plist = Calculator.relatedParameters(formuleString);
			needs.addAll(Arrays.asList(plist));
		} catch (ANTLRException error) {
			// On a parse failure the warning is logged and whatever was already collected is
			// returned, so cell references can come back without the parameter names.
			FRContext.getLogger().log(Level.WARNING, error.getMessage(), error);			
		}
		
		String[] need = new String[needs.size()];
		needs.toArray(need);
		
		return need;
	}

	/**
	 * 按指定的行插入或删除，返回新的公式(移动后的)
	 * @param formulaContent 公式内容
	 * @param deleteRow 插入或删除的行位置
	 * @param insertOrDeleteRow 插入或删除行的个数
	 * @return  新的公式
	 */
	public static String moveRow(String formulaContent, int deleteRow, int insertOrDeleteRow) {
		// Fills the column position and count with -1 and 0 and passes the row values through.
		return changePosition(formulaContent, deleteRow, insertOrDeleteRow, -1, 0);
	}
	
	/**
	 * 按指定的列插入或删除，返回新的公式(移动后的)
	 * @param formulaContent 公式内容
	 * @param deleteColumn 插入或删除的列位置
	 * @param insertOrDeleteColumn 插入或删除列的个数
	 * @return  新的公式
	 */
	public static String moveColumn(String formulaContent, int deleteColumn, int insertOrDeleteColumn) {
		return changePosition(formulaContent, -1, 0, deleteColumn, insertOrDeleteColumn);
	}
	
	/**
	 * 按行列位置变换，返回新的公式(移动后的)
	 * @param formulaContent 公式内容
	 * @param deleteRow 插入或删除的行位置
	 * @param insertOrDeleteRow 插入或删除行的个数
	 * @param deleteColumn 插入或删除的列位置
	 * @param insertOrDeleteColumn 插入或删除列的个数
	 * @return  新的公式
	 */
	public static String changePosition(String formulaContent, 
                                     int deleteRow, int insertOrDeleteRow, 
                                     int deleteColumn, int insertOrDeleteColumn) { 
		// Calculator处理的公式引用不带=号,传入的表达式可能带有=号,需要先去掉
	  // 原来带=号的, 移动后把=号加回去 (图表数据定义的公式字符串以=号区分公式与文字)
	  String prefix = formulaContent.startsWith("=") ? "=" : "";
	  // Example: "=A1+B2" is handed to Calculator as "A1+B2", and the "=" is put back on the
	  // rewritten result.
	  if (formulaContent.startsWith("=")) {
	    formulaContent = formulaContent.substring(1);
	  }
	  return prefix + Calculator.createCalculator().onAddDeleteColumnOrRow(
	            	                          formulaContent,
	            	                          deleteRow, 
	    											                  insertOrDeleteRow,
	    											                  deleteColumn, 
	    											                  insertOrDeleteColumn);
	}
	
	/**
	 * 执行指定单元格的公式
	 * @param cal 计算环境
	 * @param formula 公式
	 * @param r 求值环境中的报表
	 * @param tds 当前单元格使用的主数据集
	 * @param ce 求值环境中的单元格位置 
	 */
	public static void executeCellElementFormula(Calculator cal,
	                                      Formula formula,
                                        Report r,
                                        TableDataSource tds,
                                        CellElement ce) {
    try {
        // If no list was stored under REC_CE_LIST the cast yields null and the contains call
        // fails, which is wrapped below.
        LinkedList recCEList = (LinkedList)cal.getAttribute(REC_CE_LIST);
        // Finding ce already on the list means this cell's formula is being evaluated further up
        // the call stack. Example: A1 refers to B1, which refers to A1; the list is [A1, B1] when
        // A1 is reached again, so this throws.
        if(recCEList.contains(ce)) {
            throw new DeathCycleException(
                "Death cycle exists when calculate : " + ce + "\n" + recCEList);                
        }
        
        recCEList.add(ce);
            
        formula.setResult(executeFormula(cal, formula, r, tds,
              ColumnRow.valueOf(ce.getColumn(), ce.getRow())));
					
	      // Pops ce once its value is stored; executeFormula catches its own errors, so a failing
	      // formula still reaches this line and stores Primitive.ERROR_NAME.
	      recCEList.removeLast();
	   } catch(Throwable t){ 
        // 捕获Throwable而不是Exception，所有错误都包装上单元格位置和公式内容
        throw new RuntimeException("Error ColumnRow:" + ColumnRow.valueOf(ce.getColumn(), ce.getRow())
				       + "\tcontent:" + formula.getContent() + t.getMessage(), t);
		}  
	}
	
	/**
	 * 执行公式，得到结果
	 * @param cal 计算环境
	 * @param formula 公式
	 * @return 公式的值，异常时，返回Primitive.ERROR_NAME
	 */
	public static Object executeFormula(Calculator cal, Formula formula) {
		return executeFormula(cal, formula, cal.getCurrentColumnRow());
	}
	
	/**
	 * 执行指定单元格的公式
	 * @param cal 计算环境
	 * @param formula 公式
	 * @param cr 公式所属单元格位置
	 * @return 公式的值，异常时，返回Primitive.ERROR_NAME
	 */
	public static Object executeFormula(Calculator cal, Formula formula, ColumnRow cr) {
		return executeFormula(cal, formula,
							              cal.getCurrentReport(),
                            cal.getCurrentTableDataSource(), 
                            cr);
	}
	
	/**
	 * 执行指定单元格的公式
	 * @param cal 计算环境
	 * @param r 公式所属单元格的报表
	 * @param tds 公式所属单元格的主数据集
	 * @return 公式的值，异常时，返回Primitive.ERROR_NAME
	 */
	public static Object executeFormula(Calculator cal,
	                                    Formula formula,
									                    Report r,
	                                    TableDataSource tds,
	                                    ColumnRow cr) {
        try {
        	// Drops the first character, the leading "=" of stored content, so "=SUM(A1:A3)" is
        	// evaluated as "SUM(A1:A3)".
        	String formulaContent = formula.getContent().substring(1);   // removed =
            // These setters change the shared calculator and stay in effect after the call; the
            // shorter overloads read the current values back and so keep the same context.
            cal.setCurrentReport(r);
		    cal.setCurrentTableDataSource(tds);
	    	cal.setCurrentColumnRow(cr);
	    	
		    Object object = cal.eval(formulaContent);
		    // A NaN or infinite Double, or an Integer equal to Integer.MAX_VALUE, is replaced by
		    // the string "∞"; other Number types are returned as they are.
		    if (object instanceof Number) {
		    	if (object instanceof Double) {
		    		double d = ((Double)object).doubleValue();
		    		if (Double.isNaN(d) || Double.isInfinite(d)) {
		    		    object = "\u221e";
		    	    }
		    	} else if (object instanceof Integer && Integer.MAX_VALUE == ((Integer) object).intValue()) {
		    	    object = "\u221e";
		    	}
		    }
		    
		    return object;
        } catch (Throwable t) {
            // cr can be null when the two-argument overload runs with no current cell, so only the
            // content is printed.
            if (cr != null) {
                System.err.println("Error ColumnRow:" + cr
                                   + "\tcontent:" + formula);
            } else {
                System.err.println("Error content:" + formula);
            }
            
            // Any Throwable, Errors included, is logged here and turned into Primitive.ERROR_NAME
            // instead of being thrown.
            FRContext.getLogger().log(Level.WARNING, t.getMessage(), t);			
            
		    return Primitive.ERROR_NAME;	
		}  
	}
}
