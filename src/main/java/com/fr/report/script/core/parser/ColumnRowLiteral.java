package com.fr.report.script.core.parser;

import com.fr.base.ColumnRow;

/**
 * One cell written in a formula, such as A1: column and row are 0-based, the text is 1-based.
 */
public class ColumnRowLiteral {
	private int column;
	private int row;
	private int start;
	private int end;

	public ColumnRowLiteral(int column, int row) {
		this.column = column;
		this.row = row;
	}

	ColumnRowLiteral(int column, int row, int start, int end) {
		this(column, row);
		this.start = start;
		this.end = end;
	}

	public int getColumn() {
		return column;
	}

	public int getRow() {
		return row;
	}

	/**
	 * The cell this literal points at.
	 */
	public ColumnRow getTargetColumnRow() {
		return ColumnRow.valueOf(column, row);
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	/**
	 * Converts column letters to a 0-based index: A is 0, Z is 25, AA is 26. Gives -1 for
	 * text that is not made of letters A-Z only.
	 */
	public static int columnIndex(String letters) {
		if (letters == null || letters.length() == 0) {
			return -1;
		}
		int index = 0;
		for (int i = 0; i < letters.length(); i++) {
			char c = Character.toUpperCase(letters.charAt(i));
			if (c < 'A' || c > 'Z') {
				return -1;
			}
			index = index * 26 + (c - 'A' + 1);
		}
		return index - 1;
	}

	/**
	 * Converts a 0-based column index to its letters: 0 is A, 26 is AA.
	 */
	public static String columnLetters(int column) {
		StringBuffer sb = new StringBuffer();
		int n = column + 1;
		while (n > 0) {
			int m = (n - 1) % 26;
			sb.insert(0, (char) ('A' + m));
			n = (n - 1) / 26;
		}
		return sb.toString();
	}

	public boolean equals(Object o) {
		return o instanceof ColumnRowLiteral && ((ColumnRowLiteral) o).column == column
				&& ((ColumnRowLiteral) o).row == row;
	}

	public int hashCode() {
		return column * 31 + row;
	}

	public String toString() {
		return columnLetters(column) + (row + 1);
	}
}
