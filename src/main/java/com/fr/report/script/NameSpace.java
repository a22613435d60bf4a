package com.fr.report.script;

import com.fr.base.ColumnRow;

/**
 * A source of variables and functions for a Calculator. Variable keys are the names as written
 * (with their "$"), cell references (ColumnRowRange), cells (ColumnRow) or cell addresses
 * (CRAddress). A null answer means "not mine".
 */
public interface NameSpace {
	/**
	 * The function called name, or null.
	 */
	Function getMethod(Object name, Calculator calculator);

	/**
	 * The value of the variable key, or null.
	 */
	Object getVariable(Object key, Calculator calculator);

	/**
	 * The attribute key of the cell at columnRow, or null.
	 */
	Object getCellElementAttribute(ColumnRow columnRow, Object key, Calculator calculator);
}
