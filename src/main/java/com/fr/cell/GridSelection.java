package com.fr.cell;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The selection of a ReportPane. Type 0 selects cells: one or more cell rectangles (column, row,
 * column count, row count) and, within them, the edit rectangle, the cell that takes the input.
 * Type 1 selects floating elements, by name. The rectangles handed out are the ones held here, so
 * changing them changes the selection.
 */
public class GridSelection implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;

	private int type = 0;
	private Rectangle editRectangle = new Rectangle(0, 0, 1, 1);
	private List cellRectangleList = new ArrayList();
	private List floatNameList = new ArrayList();

	public GridSelection() {
		cellRectangleList.add(new Rectangle(0, 0, 1, 1));
	}

	/**
	 * @return 0 when cells are selected, 1 when floating elements are.
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Rectangle getEditRectangle() {
		return editRectangle;
	}

	public void setEditBounds(int column, int row, int columnSpan, int rowSpan) {
		editRectangle.setBounds(column, row, columnSpan, rowSpan);
	}

	/**
	 * Makes the rectangle the only selected cell rectangle.
	 */
	public void setOnlyCellBounds(int column, int row, int columnSpan, int rowSpan) {
		cellRectangleList.clear();
		cellRectangleList.add(new Rectangle(column, row, columnSpan, rowSpan));
	}

	public int getCellRectangleCount() {
		return cellRectangleList.size();
	}

	public Rectangle getCellRectangle(int index) {
		return (Rectangle) cellRectangleList.get(index);
	}

	/**
	 * The first cell rectangle; when none is left, a copy of the edit rectangle becomes it.
	 */
	public Rectangle getFirstCellRectangle() {
		if (cellRectangleList.isEmpty()) {
			cellRectangleList.add(new Rectangle(editRectangle));
		}
		return (Rectangle) cellRectangleList.get(0);
	}

	/**
	 * The last cell rectangle; when none is left, a copy of the edit rectangle becomes it.
	 */
	public Rectangle getLastCellRectangle() {
		if (cellRectangleList.isEmpty()) {
			cellRectangleList.add(new Rectangle(editRectangle));
		}
		return (Rectangle) cellRectangleList.get(cellRectangleList.size() - 1);
	}

	public void addCellRectangle(Rectangle rectangle) {
		cellRectangleList.add(rectangle);
	}

	/**
	 * Drops every cell rectangle but the first.
	 */
	public void clearCellRectangles() {
		while (cellRectangleList.size() > 1) {
			cellRectangleList.remove(cellRectangleList.size() - 1);
		}
	}

	/**
	 * Drops every cell rectangle; the caller adds the new ones.
	 */
	public void clearAllCellRectangles() {
		cellRectangleList.clear();
	}

	/**
	 * @return whether a cell rectangle holds the cell.
	 */
	public boolean containsCell(int column, int row) {
		for (int i = 0; i < cellRectangleList.size(); i++) {
			if (((Rectangle) cellRectangleList.get(i)).contains(column, row)) {
				return true;
			}
		}
		return false;
	}

	public void addFloatName(String name) {
		if (name != null && !floatNameList.contains(name)) {
			floatNameList.add(name);
		}
	}

	public void removeFloatName(String name) {
		floatNameList.remove(name);
	}

	public int getFloatNameCount() {
		return floatNameList.size();
	}

	public String getFloatName(int index) {
		return (String) floatNameList.get(index);
	}

	/**
	 * @return the float name selected last, or null when none is.
	 */
	public String getLastFloatName() {
		return floatNameList.isEmpty() ? null : (String) floatNameList.get(floatNameList.size() - 1);
	}

	public boolean containsFloatName(String name) {
		return floatNameList.contains(name);
	}

	public void clearFloatNames() {
		floatNameList.clear();
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof GridSelection)) {
			return false;
		}
		GridSelection other = (GridSelection) obj;
		return type == other.type && editRectangle.equals(other.editRectangle)
				&& cellRectangleList.equals(other.cellRectangleList) && floatNameList.equals(other.floatNameList);
	}

	public int hashCode() {
		return type * 31 + editRectangle.hashCode();
	}

	public Object clone() throws CloneNotSupportedException {
		GridSelection cloned = (GridSelection) super.clone();
		cloned.editRectangle = new Rectangle(editRectangle);
		cloned.cellRectangleList = new ArrayList();
		for (int i = 0; i < cellRectangleList.size(); i++) {
			cloned.cellRectangleList.add(new Rectangle((Rectangle) cellRectangleList.get(i)));
		}
		cloned.floatNameList = new ArrayList(floatNameList);
		return cloned;
	}
}
