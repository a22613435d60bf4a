package com.fr.report.core;

import com.fr.report.CellCase;
import com.fr.report.CellElement;
import com.fr.report.DefaultCellCase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Wraps a cell case that cannot take new cells: the new cells go into a case of their own laid
 * over the packed one, and a cell there hides the packed cell at the same position.
 */
public class SupportAddCellCaseContainer implements CellCase {
	private CellCase packee;
	private CellCase added = new DefaultCellCase();

	private SupportAddCellCaseContainer(CellCase packee) {
		this.packee = packee;
	}

	/**
	 * The cell case wrapped so that it takes new cells; one already wrapped is returned as is.
	 */
	public static CellCase pack(CellCase cellCase) {
		if (cellCase instanceof SupportAddCellCaseContainer) {
			return cellCase;
		}
		return new SupportAddCellCaseContainer(cellCase);
	}

	public void add(CellElement cellElement, boolean notify) {
		added.add(cellElement, notify);
	}

	public Object get(int column, int row) {
		Object cell = added.get(column, row);
		return cell != null ? cell : packee.get(column, row);
	}

	public Object removeCell(int column, int row) {
		Object cell = added.removeCell(column, row);
		if (cell != null) {
			return cell;
		}
		return packee.removeCell(column, row);
	}

	public void clear() {
		added.clear();
		packee.clear();
	}

	public void insertRow(int row) {
		packee.insertRow(row);
		added.insertRow(row);
	}

	public void removeRow(int row) {
		packee.removeRow(row);
		added.removeRow(row);
	}

	public void insertColumn(int column) {
		packee.insertColumn(column);
		added.insertColumn(column);
	}

	public void removeColumn(int column) {
		packee.removeColumn(column);
		added.removeColumn(column);
	}

	public int getColumnCount() {
		return Math.max(packee.getColumnCount(), added.getColumnCount());
	}

	public int getRowCount() {
		return Math.max(packee.getRowCount(), added.getRowCount());
	}

	public Iterator cellIterator() {
		return merge(packee.cellIterator(), added.cellIterator());
	}

	public Iterator intersect(int column, int row, int width, int height) {
		return merge(packee.intersect(column, row, width, height), added.intersect(column, row, width, height));
	}

	public Iterator getColumn(int column) {
		return merge(packee.getColumn(column), added.getColumn(column));
	}

	public Iterator getRow(int row) {
		return merge(packee.getRow(row), added.getRow(row));
	}

	/**
	 * The packed cells not hidden by an added cell, then the added cells.
	 */
	private Iterator merge(Iterator packed, Iterator newCells) {
		List list = new ArrayList();
		while (packed != null && packed.hasNext()) {
			CellElement ce = (CellElement) packed.next();
			if (added.get(ce.getColumn(), ce.getRow()) == null) {
				list.add(ce);
			}
		}
		while (newCells != null && newCells.hasNext()) {
			list.add(newCells.next());
		}
		return list.iterator();
	}

	public void recalculate() {
		packee.recalculate();
		added.recalculate();
	}

	public void toCache(int depleted, int serializable, boolean bool) {
		packee.toCache(depleted, serializable, bool);
	}

	public void releaseCache() {
		packee.releaseCache();
	}

	public Object clone() throws CloneNotSupportedException {
		SupportAddCellCaseContainer cloned = (SupportAddCellCaseContainer) super.clone();
		cloned.packee = (CellCase) packee.clone();
		cloned.added = (CellCase) added.clone();
		return cloned;
	}
}
