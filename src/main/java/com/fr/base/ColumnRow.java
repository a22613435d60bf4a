package com.fr.base;

import com.fr.base.core.BaseCoreUtils;

import java.io.Serializable;

/**
 * A cell position: 0-based column and row. Its text is the cell name, column 0 row 0 is "A1".
 * Instances are immutable.
 */
public class ColumnRow implements ColumnRowRelated, Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	/**
	 * What valueOf gives for a text that names no cell; validate rejects it.
	 */
	private static final ColumnRow ERROR = new ColumnRow(-1, -1);

	public final int column;
	public final int row;

	private ColumnRow(int column, int row) {
		this.column = column;
		this.row = row;
	}

	public static ColumnRow valueOf(int column, int row) {
		return new ColumnRow(column, row);
	}

	/**
	 * Parses a cell name such as "A1" or "ab12" (letters are case-insensitive). A part that does
	 * not parse is -1; a text with neither part gives ERROR.
	 */
	public static ColumnRow valueOf(String text) {
		if (text == null) {
			return ERROR;
		}
		text = text.trim();
		int i = 0;
		int len = text.length();
		int column = 0;
		while (i < len && isLetter(text.charAt(i))) {
			column = column * 26 + (Character.toUpperCase(text.charAt(i)) - 'A' + 1);
			i++;
		}
		column = i == 0 ? -1 : column - 1;

		int row = -1;
		if (i < len) {
			String rowText = text.substring(i);
			boolean digits = true;
			for (int j = 0; j < rowText.length(); j++) {
				if (!Character.isDigit(rowText.charAt(j))) {
					digits = false;
					break;
				}
			}
			if (digits) {
				try {
					row = Integer.parseInt(rowText) - 1;
				} catch (NumberFormatException e) {
					row = -1;
				}
			}
		}
		if (column < 0 && row < 0) {
			return ERROR;
		}
		return new ColumnRow(column, row);
	}

	private static boolean isLetter(char c) {
		return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
	}

	/**
	 * @return true when cr is not null and both its column and row are 0 or more.
	 */
	public static boolean validate(ColumnRow cr) {
		return cr != null && cr.column >= 0 && cr.row >= 0;
	}

	public int getColumn() {
		return column;
	}

	public int getRow() {
		return row;
	}

	/**
	 * A cell refers to itself: a write-back column whose value is a cell takes that cell.
	 */
	public ColumnRow[] getRelatedColumnRows() {
		return new ColumnRow[]{this};
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ColumnRow)) {
			return false;
		}
		ColumnRow other = (ColumnRow) obj;
		return this.column == other.column && this.row == other.row;
	}

	public int hashCode() {
		return column * 31 + row;
	}

	/**
	 * @return the cell name, e.g. "A1"; a part that is -1 is left out.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		if (column >= 0) {
			sb.append(BaseCoreUtils.convertIntToABC(column + 1));
		}
		if (row >= 0) {
			sb.append(row + 1);
		}
		return sb.toString();
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
