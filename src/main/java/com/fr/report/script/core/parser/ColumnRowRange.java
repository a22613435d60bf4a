package com.fr.report.script.core.parser;

import com.fr.base.ColumnRow;
import com.fr.report.script.Calculator;

import java.util.ArrayList;
import java.util.List;

/**
 * A cell reference in a formula: one cell (A1, getTo() is null) or an area (A1:B3). It is handed
 * as it is to the name spaces, which answer its value.
 */
public class ColumnRowRange extends Expression {
	private ColumnRowLiteral from;
	private ColumnRowLiteral to;

	public ColumnRowRange(ColumnRowLiteral from, ColumnRowLiteral to) {
		this.from = from;
		this.to = to;
	}

	public ColumnRowLiteral getFrom() {
		return from;
	}

	/**
	 * The last cell of an area, null for a single cell.
	 */
	public ColumnRowLiteral getTo() {
		return to;
	}

	public Object eval(Calculator calculator) throws UtilEvalError {
		return calculator.resolveVariable(this);
	}

	/**
	 * Every cell of the area, row by row; one cell for a single reference.
	 */
	public ColumnRow[] getColumnRows() {
		if (to == null) {
			return new ColumnRow[]{from.getTargetColumnRow()};
		}
		int c1 = Math.min(from.getColumn(), to.getColumn());
		int c2 = Math.max(from.getColumn(), to.getColumn());
		int r1 = Math.min(from.getRow(), to.getRow());
		int r2 = Math.max(from.getRow(), to.getRow());
		List list = new ArrayList();
		for (int r = r1; r <= r2; r++) {
			for (int c = c1; c <= c2; c++) {
				list.add(ColumnRow.valueOf(c, r));
			}
		}
		return (ColumnRow[]) list.toArray(new ColumnRow[list.size()]);
	}

	public boolean equals(Object o) {
		if (!(o instanceof ColumnRowRange)) {
			return false;
		}
		ColumnRowRange other = (ColumnRowRange) o;
		return from.equals(other.from) && (to == null ? other.to == null : to.equals(other.to));
	}

	public int hashCode() {
		return from.hashCode() * 17 + (to == null ? 0 : to.hashCode());
	}

	public String toString() {
		return to == null ? from.toString() : from.toString() + ":" + to.toString();
	}
}
