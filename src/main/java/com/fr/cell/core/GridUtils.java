package com.fr.cell.core;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.list.IntList;
import com.fr.cell.Grid;
import com.fr.cell.GridSelection;
import com.fr.cell.ReportPane;
import com.fr.cell.clipboard.CellElementsClip;
import com.fr.cell.clipboard.ElementsTransferable;
import com.fr.cell.clipboard.FloatElementsClip;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.Report;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.ReportHelper;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/**
 * Helpers of the grid: pixel positions to cells, the selection's columns and rows, selecting a
 * cell, and the clipboard contents of the selection.
 */
public class GridUtils {
	/**
	 * What a mouse drag on the grid or its headers does.
	 */
	public static final int DRAG_NONE = 0;
	public static final int DRAG_WIDTH = 1;
	public static final int DRAG_HEIGHT = 2;
	public static final int DRAG_SELECT_COLUMNS = 3;
	public static final int DRAG_SELECT_ROWS = 4;
	public static final int DRAG_CELL_SELECTION = 5;

	/**
	 * No scan runs further than this many columns or rows.
	 */
	private static final int MAX_SCAN = 100000;

	private GridUtils() {
	}

	/**
	 * The cell under a point of the grid (header points share the grid's x or y). Columns and rows
	 * of width or height 0 are never hit. Points left of or above the grid give the columns and
	 * rows scrolled out there, down to 0.
	 */
	public static ColumnRow getEventColumnRow(ReportPane reportPane, double x, double y) {
		Report report = reportPane.getEditingReport();
		Grid grid = reportPane.getGrid();
		return ColumnRow.valueOf(
				indexAt(ReportHelper.getColumnWidthList(report), grid.getHorizontalValue(), x, false),
				indexAt(ReportHelper.getRowHeightList(report), grid.getVerticalValue(), y, false));
	}

	/**
	 * Like getEventColumnRow, but a column or row of width or height 0 (or less) takes the pixel
	 * right of or below its edge, as the headers draw it, so it can be hit.
	 */
	public static ColumnRow getAdjustEventColumnRow(ReportPane reportPane, double x, double y) {
		Report report = reportPane.getEditingReport();
		Grid grid = reportPane.getGrid();
		return ColumnRow.valueOf(
				indexAt(ReportHelper.getColumnWidthList(report), grid.getHorizontalValue(), x, true),
				indexAt(ReportHelper.getRowHeightList(report), grid.getVerticalValue(), y, true));
	}

	/**
	 * @param start  the index shown at pixel 0.
	 * @param adjust whether a size of 0 or less takes one pixel.
	 */
	private static int indexAt(DynamicValueList list, int start, double pos, boolean adjust) {
		if (pos < 0) {
			double edge = 0;
			int i = start;
			while (i > 0 && edge > pos) {
				i--;
				edge -= Math.max(0, list.get(i));
			}
			return i;
		}
		double pre = 0;
		for (int i = start; i < start + MAX_SCAN; i++) {
			int size = list.get(i);
			double end = adjust && size <= 0 ? pre + 1 : pre + size;
			if (size > 0 || adjust) {
				if (pos < end || (adjust && pos == end)) {
					return i;
				}
			}
			pre += Math.max(0, size);
		}
		return start + MAX_SCAN;
	}

	/**
	 * The number of columns (or rows) from start that fit whole into the pixels, at least 1.
	 */
	public static int getFullyVisibleCount(DynamicValueList list, int start, int pixels) {
		int count = 0;
		int sum = 0;
		for (int i = start; i < start + MAX_SCAN; i++) {
			sum += Math.max(0, list.get(i));
			if (sum > pixels) {
				break;
			}
			count++;
		}
		return Math.max(1, count);
	}

	/**
	 * The column count and row count that a whole row and a whole column of the pane cover: the
	 * report's counts, and, where the pane grows without end, at least what is shown.
	 */
	public static ColumnRow getAdjustLastColumnRowOfReportPane(ReportPane reportPane) {
		Report report = reportPane.getEditingReport();
		Grid grid = reportPane.getGrid();
		int columnCount = report == null ? 0 : report.getColumnCount();
		int rowCount = report == null ? 0 : report.getRowCount();
		if (reportPane.isColumnEndless()) {
			columnCount = Math.max(columnCount, grid.getHorizontalValue() + grid.getHorizontalExtent() + 1);
		}
		if (reportPane.isRowEndless()) {
			rowCount = Math.max(rowCount, grid.getVerticalValue() + grid.getVerticalExtent() + 1);
		}
		return ColumnRow.valueOf(Math.max(1, columnCount), Math.max(1, rowCount));
	}

	/**
	 * @return the columns the cell rectangles cover, ascending, each once.
	 */
	public static IntList getGridSelectionColumnIndex(GridSelection gridSelection) {
		IntList list = new IntList();
		for (int i = 0; i < gridSelection.getCellRectangleCount(); i++) {
			Rectangle rec = gridSelection.getCellRectangle(i);
			for (int c = rec.x; c < rec.x + rec.width; c++) {
				list.add(c);
			}
		}
		if (list.size() == 0) {
			list.add(gridSelection.getEditRectangle().x);
		}
		list.sort();
		list.removeEqual();
		return list;
	}

	/**
	 * @return the rows the cell rectangles cover, ascending, each once.
	 */
	public static IntList getGridSelectionRowIndex(GridSelection gridSelection) {
		IntList list = new IntList();
		for (int i = 0; i < gridSelection.getCellRectangleCount(); i++) {
			Rectangle rec = gridSelection.getCellRectangle(i);
			for (int r = rec.y; r < rec.y + rec.height; r++) {
				list.add(r);
			}
		}
		if (list.size() == 0) {
			list.add(gridSelection.getEditRectangle().y);
		}
		list.sort();
		list.removeEqual();
		return list;
	}

	/**
	 * Selects one cell, all of a merged cell when it lies in one, and tells the pane's selection
	 * listeners.
	 */
	public static void doSelectCell(ReportPane reportPane, int column, int row) {
		GridSelection gridSelection = reportPane.getGridSelection();
		Rectangle bounds = getMergedBounds(reportPane.getEditingReport(), new Rectangle(column, row, 1, 1));
		gridSelection.setType(0);
		gridSelection.clearFloatNames();
		gridSelection.setEditBounds(bounds.x, bounds.y, bounds.width, bounds.height);
		gridSelection.setOnlyCellBounds(bounds.x, bounds.y, bounds.width, bounds.height);
		reportPane.fireGridSelectionChanged();
	}

	/**
	 * @return the rectangle grown until every merged cell it meets lies wholly in it.
	 */
	public static Rectangle getMergedBounds(Report report, Rectangle rectangle) {
		Rectangle result = new Rectangle(rectangle);
		if (report == null) {
			return result;
		}
		boolean grown = true;
		while (grown) {
			grown = false;
			Iterator it = report.intersect(result.x, result.y, result.width, result.height);
			while (it.hasNext()) {
				CellElement ce = (CellElement) it.next();
				Rectangle cell = new Rectangle(ce.getColumn(), ce.getRow(), ce.getColumnSpan(), ce.getRowSpan());
				if (!result.contains(cell)) {
					result = result.union(cell);
					grown = true;
				}
			}
		}
		return result;
	}

	/**
	 * What copy puts on the clipboard: for selected cells, the cells whose top-left lies in the
	 * first cell rectangle, cloned to positions relative to it (a CellElementsClip of the
	 * rectangle's size); for selected floating elements, clones of them with columns and rows
	 * relative to the top-left one (a FloatElementsClip).
	 */
	public static ElementsTransferable caculateElementsTransferable(ReportPane reportPane) {
		ElementsTransferable transferable = new ElementsTransferable();
		GridSelection gridSelection = reportPane.getGridSelection();
		Report report = reportPane.getEditingReport();
		if (report == null) {
			return transferable;
		}
		try {
			if (gridSelection.getType() == 1) {
				List list = new ArrayList();
				int minColumn = Integer.MAX_VALUE;
				int minRow = Integer.MAX_VALUE;
				for (int i = 0; i < gridSelection.getFloatNameCount(); i++) {
					FloatElement fe = report.getFloatElement(gridSelection.getFloatName(i));
					if (fe != null) {
						list.add(fe.clone());
						minColumn = Math.min(minColumn, fe.getColumn());
						minRow = Math.min(minRow, fe.getRow());
					}
				}
				for (int i = 0; i < list.size(); i++) {
					FloatElement fe = (FloatElement) list.get(i);
					fe.setColumn(fe.getColumn() - minColumn);
					fe.setRow(fe.getRow() - minRow);
				}
				transferable.addObject(new FloatElementsClip(list));
			} else {
				Rectangle rec = gridSelection.getFirstCellRectangle();
				List list = new ArrayList();
				Iterator it = report.intersect(rec.x, rec.y, rec.width, rec.height);
				while (it.hasNext()) {
					CellElement ce = (CellElement) it.next();
					if (rec.contains(ce.getColumn(), ce.getRow())) {
						list.add(ce.clone(ce.getColumn() - rec.x, ce.getRow() - rec.y, ce.getColumnSpan(), ce.getRowSpan()));
					}
				}
				transferable.addObject(new CellElementsClip(rec.width, rec.height, list));
			}
		} catch (CloneNotSupportedException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}
		return transferable;
	}
}
