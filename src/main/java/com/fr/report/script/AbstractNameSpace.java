package com.fr.report.script;

import com.fr.base.ColumnRow;
import com.fr.report.script.core.parser.ColumnRowLiteral;
import com.fr.report.script.core.parser.ColumnRowRange;

/**
 * A name space that answers nothing by default; cell references and cells are turned into an
 * area (column, row, width, height) for resolveColumnRowIntersect.
 */
public abstract class AbstractNameSpace implements NameSpace {

	public Function getMethod(Object name, Calculator calculator) {
		return null;
	}

	public Object getVariable(Object key, Calculator calculator) {
		if (key instanceof ColumnRowRange) {
			ColumnRowLiteral from = ((ColumnRowRange) key).getFrom();
			ColumnRowLiteral to = ((ColumnRowRange) key).getTo();
			if (to == null) {
				to = from;
			}
			int column = Math.min(from.getColumn(), to.getColumn());
			int row = Math.min(from.getRow(), to.getRow());
			return resolveColumnRowIntersect(calculator, column, row,
					Math.abs(to.getColumn() - from.getColumn()) + 1,
					Math.abs(to.getRow() - from.getRow()) + 1);
		} else if (key instanceof ColumnRow) {
			ColumnRow columnRow = (ColumnRow) key;
			return resolveColumnRowIntersect(calculator, columnRow.getColumn(), columnRow.getRow(), 1, 1);
		}
		return null;
	}

	public Object getCellElementAttribute(ColumnRow columnRow, Object key, Calculator calculator) {
		return null;
	}

	/**
	 * The value of the cells in the area, or null when this name space does not know them.
	 */
	protected Object resolveColumnRowIntersect(Calculator calculator, int column, int row, int width, int height) {
		return null;
	}

	/**
	 * Frees what the name space holds; called by Calculator.release.
	 */
	protected void release() {
	}
}
