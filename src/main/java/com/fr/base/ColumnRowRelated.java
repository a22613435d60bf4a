package com.fr.base;

/**
 * An object that depends on cells, such as a formula that refers to A1.
 */
public interface ColumnRowRelated {
	/**
	 * @return the cells this object refers to, never null.
	 */
	public ColumnRow[] getRelatedColumnRows();
}
