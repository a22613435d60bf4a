package com.fr.data.condition;

import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.report.core.ScriptUtils;
import com.fr.report.script.AbstractNameSpace;
import com.fr.report.script.Calculator;
import com.fr.report.script.CurrentValueNameSpace;
import com.fr.report.script.core.parser.UtilEvalError;

import java.util.logging.Level;

/**
 * 公式条件: 公式的值为true时满足. 公式里$$$是当前值, 列名是当前行该列的值.
 */
public class FormulaCondition extends AbstractCondition {
	private String formula;

	public FormulaCondition() {
	}

	public FormulaCondition(String formula) {
		this.formula = formula;
	}

	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	public String[] getDependence() {
		return formula == null ? new String[0] : ScriptUtils.getDependenceByFormula(formula);
	}

	public boolean eval(Object value, Calculator calculator) {
		if (formula == null || formula.trim().length() == 0) {
			return true;
		}
		if (calculator == null) {
			calculator = Calculator.createCalculator();
		}
		CurrentValueNameSpace ns = new CurrentValueNameSpace(value);
		calculator.pushNameSpace(ns);
		try {
			return isTrue(calculator);
		} finally {
			calculator.removeNameSpace(ns);
		}
	}

	protected boolean evalRow(TableData tableData, int row, int columnIndex, Calculator calculator) throws TableDataException {
		if (formula == null || formula.trim().length() == 0) {
			return true;
		}
		if (calculator == null) {
			calculator = Calculator.createCalculator();
		}
		RowNameSpace ns = new RowNameSpace(tableData, row, columnIndex);
		calculator.pushNameSpace(ns);
		try {
			return isTrue(calculator);
		} finally {
			calculator.removeNameSpace(ns);
		}
	}

	private boolean isTrue(Calculator calculator) {
		try {
			String text = formula.startsWith("=") ? formula.substring(1) : formula;
			return Boolean.TRUE.equals(calculator.eval(text));
		} catch (UtilEvalError e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			return false;
		}
	}

	/**
	 * 数据集一行的名字空间: $$$是当前列的值, 列名(不区分大小写)是该列的值
	 */
	private static class RowNameSpace extends AbstractNameSpace {
		private TableData tableData;
		private int row;
		private int columnIndex;

		RowNameSpace(TableData tableData, int row, int columnIndex) {
			this.tableData = tableData;
			this.row = row;
			this.columnIndex = columnIndex;
		}

		public Object getVariable(Object key, Calculator calculator) {
			try {
				if ("$$$".equals(key)) {
					return columnIndex < 0 ? null : tableData.getValueAt(row, columnIndex);
				}
				if (key instanceof String) {
					int index = findColumnIndex(tableData, (String) key);
					if (index >= 0) {
						return tableData.getValueAt(row, index);
					}
				}
			} catch (TableDataException e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			}
			return null;
		}
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && "Formula".equals(reader.getTagName())) {
			this.formula = reader.getElementValue();
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		if (formula != null) {
			writer.startTAG("Formula").textNode(formula).end();
		}
	}

	public boolean equals(Object obj) {
		return obj instanceof FormulaCondition
				&& ComparatorUtils.equals(((FormulaCondition) obj).formula, formula);
	}

	public String toString() {
		return formula;
	}
}
