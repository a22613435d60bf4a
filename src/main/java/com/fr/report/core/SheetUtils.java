package com.fr.report.core;

import com.fr.base.ColumnRow;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.core.DSColumn;

import java.util.Iterator;

/**
 * Sheet helpers for the calculation.
 */
public class SheetUtils {
	private SheetUtils() {
	}

	/**
	 * Gives every cell whose parent is "default" its default parents: the left parent is the
	 * nearest cell on its left (in its first row) holding a data column that expands down, the up
	 * parent the nearest cell above it (in its first column) holding a data column that expands
	 * right; none found gives no parent. A cell without expand attributes gets the default
	 * attributes first (default parents; down for a data column, else no expansion), so every
	 * cell has them afterwards.
	 */
	public static void calculateDefaultParent(Report report) {
		if (report == null) {
			return;
		}
		for (Iterator it = report.cellIterator(); it.hasNext(); ) {
			CellElement ce = (CellElement) it.next();
			CellExpandAttr cea = ce.getCellExpandAttr();
			if (cea == null) {
				// a data column expands down by default, any other cell not at all
				cea = new CellExpandAttr();
				if (!(ce.getValue() instanceof DSColumn)) {
					cea.setDirection(CellExpandAttr.NONE);
				}
				ce.setCellExpandAttr(cea);
			}
			if (cea.isLeftParentDefault()) {
				cea.setLeftParentColumnRow(findDefaultParent(report, ce, true));
			}
			if (cea.isUpParentDefault()) {
				cea.setUpParentColumnRow(findDefaultParent(report, ce, false));
			}
		}
	}

	private static ColumnRow findDefaultParent(Report report, CellElement ce, boolean left) {
		int column = ce.getColumn();
		int row = ce.getRow();
		int index = left ? column - 1 : row - 1;
		while (index >= 0) {
			CellElement cand = left ? cellAt(report, index, row) : cellAt(report, column, index);
			if (cand != null && cand != ce) {
				if (isExpandCell(cand, left ? 0 : 1)) {
					return ColumnRow.valueOf(cand.getColumn(), cand.getRow());
				}
				// Skips the whole span of the cell found.
				index = left ? cand.getColumn() - 1 : cand.getRow() - 1;
			} else {
				index--;
			}
		}
		return null;
	}

	private static CellElement cellAt(Report report, int column, int row) {
		CellElement ce = report.getCellElement(column, row);
		if (ce != null) {
			return ce;
		}
		Iterator it = report.intersect(column, row, 1, 1);
		return it != null && it.hasNext() ? (CellElement) it.next() : null;
	}

	private static boolean isExpandCell(CellElement ce, int direction) {
		if (!(ce.getValue() instanceof DSColumn)) {
			return false;
		}
		CellExpandAttr cea = ce.getCellExpandAttr();
		int dir = cea == null ? 0 : cea.getDirection();
		return dir == direction;
	}
}
