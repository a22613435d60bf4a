package com.fr.cell.clipboard;

import com.fr.report.CellElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Copied cells: a block of columnSpan x rowSpan cells whose elements sit at positions relative to
 * the block's top-left cell.
 */
public class CellElementsClip implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;

	private int columnSpan;
	private int rowSpan;
	private List cellElementList;

	/**
	 * @param cellElementList the CellElements, positioned relative to the block.
	 */
	public CellElementsClip(int columnSpan, int rowSpan, List cellElementList) {
		this.columnSpan = columnSpan;
		this.rowSpan = rowSpan;
		this.cellElementList = cellElementList == null ? new ArrayList() : new ArrayList(cellElementList);
	}

	public int getColumnSpan() {
		return columnSpan;
	}

	public int getRowSpan() {
		return rowSpan;
	}

	public int getCellElementCount() {
		return cellElementList.size();
	}

	public CellElement getCellElement(int index) {
		return (CellElement) cellElementList.get(index);
	}

	/**
	 * Puts the elements in row order, and in column order within a row.
	 */
	public void sortElementList() {
		Collections.sort(cellElementList, new Comparator() {
			public int compare(Object o1, Object o2) {
				CellElement c1 = (CellElement) o1;
				CellElement c2 = (CellElement) o2;
				if (c1.getRow() != c2.getRow()) {
					return c1.getRow() < c2.getRow() ? -1 : 1;
				}
				return c1.getColumn() < c2.getColumn() ? -1 : (c1.getColumn() == c2.getColumn() ? 0 : 1);
			}
		});
	}

	public Object clone() throws CloneNotSupportedException {
		CellElementsClip cloned = (CellElementsClip) super.clone();
		cloned.cellElementList = new ArrayList();
		for (int i = 0; i < cellElementList.size(); i++) {
			cloned.cellElementList.add(((CellElement) cellElementList.get(i)).clone());
		}
		return cloned;
	}
}
