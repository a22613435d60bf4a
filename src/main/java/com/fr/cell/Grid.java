package com.fr.cell;

import com.fr.base.ColumnRow;
import com.fr.base.core.ComparatorUtils;
import com.fr.cell.core.GUIConstants;
import com.fr.cell.core.GUICoreUtils;
import com.fr.cell.core.GridUtils;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.Report;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportHelper;
import com.fr.util.Utils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * The cells of a ReportPane's editing report, from the columns and rows its scroll bars show:
 * grid lines, cells (painted by PaintUtils.paintGridCellContent between their background and
 * border), floating elements, the element being drawn and the selection. The mouse selects cells
 * (click, Shift extends, Ctrl adds, drag spans) and floating elements, applies the format brush,
 * and opens the pane's popup menu; a double click edits the cell's value in place.
 */
public class Grid extends JComponent {
	private static final long serialVersionUID = 1L;

	private static final Color GRID_LINE_COLOR = new Color(0xD0, 0xD7, 0xE5);
	private static final Color OUTSIDE_COLOR = new Color(0xF0, 0xF0, 0xF0);
	private static final Color SELECTION_FILL_COLOR = new Color(0x33, 0x66, 0xCC, 0x30);
	private static final Color SELECTION_LINE_COLOR = new Color(0x33, 0x66, 0xCC);
	private static final int MAX_PAINT = 10000;

	private ReportPane reportPane;

	private boolean editable = true;

	/**
	 * A floating element being drawn onto the report, painted over the others; null when none is.
	 */
	private FloatElement drawingFloatElement = null;

	private JTextField editor = null;
	private int editingColumn = -1;
	private int editingRow = -1;

	public Grid() {
		setOpaque(true);
		setFocusable(true);
		setCursor(GUIConstants.CellDefaultCursor);
		GridMouseHandler handler = new GridMouseHandler();
		addMouseListener(handler);
		addMouseMotionListener(handler);
	}

	public ReportPane getReportPane() {
		return reportPane;
	}

	public void setReportPane(ReportPane reportPane) {
		this.reportPane = reportPane;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
		if (!editable) {
			cancelEditing();
		}
	}

	public FloatElement getDrawingFloatElement() {
		return drawingFloatElement;
	}

	public void setDrawingFloatElement(FloatElement drawingFloatElement) {
		this.drawingFloatElement = drawingFloatElement;
		repaint();
	}

	// //////////////////////////////////////////////////
	// What is shown
	// //////////////////////////////////////////////////

	/**
	 * @return the first column shown, the value of the pane's horizontal scroll bar.
	 */
	public int getHorizontalValue() {
		return reportPane == null || reportPane.getHorizontalScrollBar() == null ? 0
				: reportPane.getHorizontalScrollBar().getValue();
	}

	/**
	 * @return the number of columns shown whole, from the first one (at least 1).
	 */
	public int getHorizontalExtent() {
		return GridUtils.getFullyVisibleCount(getColumnWidthList(), getHorizontalValue(), getWidth());
	}

	/**
	 * @return the column painted at the left edge.
	 */
	public int getHorizontalBeginValue() {
		return getHorizontalValue();
	}

	/**
	 * @return the first row shown, the value of the pane's vertical scroll bar.
	 */
	public int getVerticalValue() {
		return reportPane == null || reportPane.getVerticalScrollBar() == null ? 0
				: reportPane.getVerticalScrollBar().getValue();
	}

	/**
	 * @return the number of rows shown whole, from the first one (at least 1).
	 */
	public int getVerticalExtent() {
		return GridUtils.getFullyVisibleCount(getRowHeightList(), getVerticalValue(), getHeight());
	}

	/**
	 * @return the row painted at the top edge.
	 */
	public int getVerticalBeginValue() {
		return getVerticalValue();
	}

	private Report getReport() {
		return reportPane == null ? null : reportPane.getEditingReport();
	}

	private DynamicValueList getColumnWidthList() {
		return ReportHelper.getColumnWidthList(getReport());
	}

	private DynamicValueList getRowHeightList() {
		return ReportHelper.getRowHeightList(getReport());
	}

	/**
	 * @return the pixel bounds in this grid of a rectangle of cells.
	 */
	public Rectangle getPixelBounds(Rectangle cells) {
		DynamicValueList widthList = getColumnWidthList();
		DynamicValueList heightList = getRowHeightList();
		int hv = getHorizontalValue();
		int vv = getVerticalValue();
		int x = widthList.getRangeValue(hv, cells.x);
		int y = heightList.getRangeValue(vv, cells.y);
		int right = cells.x + cells.width;
		int bottom = cells.y + cells.height;
		// cells far past the view only need to reach past the edge
		int width = widthList.getRangeValue(cells.x, Math.min(right, Math.max(cells.x, hv + MAX_PAINT)));
		int height = heightList.getRangeValue(cells.y, Math.min(bottom, Math.max(cells.y, vv + MAX_PAINT)));
		return new Rectangle(x, y, width, height);
	}

	/**
	 * @return the pixel bounds in this grid of a floating element, or null when it has no size.
	 */
	public Rectangle getPixelBounds(FloatElement fe) {
		Dimension size = fe.getSize();
		if (size == null) {
			return null;
		}
		int x = getColumnWidthList().getRangeValue(getHorizontalValue(), fe.getColumn()) + fe.getLeftDistance();
		int y = getRowHeightList().getRangeValue(getVerticalValue(), fe.getRow()) + fe.getTopDistance();
		return new Rectangle(x, y, size.width, size.height);
	}

	// //////////////////////////////////////////////////
	// Painting
	// //////////////////////////////////////////////////

	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			int width = getWidth();
			int height = getHeight();
			g2.setPaint(Color.WHITE);
			g2.fillRect(0, 0, width, height);
			Report report = getReport();
			if (report == null) {
				return;
			}
			DynamicValueList widthList = getColumnWidthList();
			DynamicValueList heightList = getRowHeightList();
			int hv = getHorizontalValue();
			int vv = getVerticalValue();

			// the columns [hv, endColumn) and rows [vv, endRow) reach into the view
			int endColumn = hv;
			for (int x = 0; x < width && endColumn < hv + MAX_PAINT; endColumn++) {
				x += Math.max(0, widthList.get(endColumn));
			}
			int endRow = vv;
			for (int y = 0; y < height && endRow < vv + MAX_PAINT; endRow++) {
				y += Math.max(0, heightList.get(endRow));
			}
			int right = width;
			int bottom = height;
			if (!reportPane.isColumnEndless()) {
				endColumn = Math.min(endColumn, Math.max(hv, report.getColumnCount()));
				right = Math.min(width, widthList.getRangeValue(hv, endColumn));
			}
			if (!reportPane.isRowEndless()) {
				endRow = Math.min(endRow, Math.max(vv, report.getRowCount()));
				bottom = Math.min(height, heightList.getRangeValue(vv, endRow));
			}
			g2.setPaint(OUTSIDE_COLOR);
			if (right < width) {
				g2.fillRect(right, 0, width - right, height);
			}
			if (bottom < height) {
				g2.fillRect(0, bottom, right, height - bottom);
			}

			paintGridLines(g2, widthList, heightList, hv, vv, endColumn, endRow, right, bottom);
			paintCells(g2, report, hv, vv, endColumn, endRow);
			paintFloatElements(g2, report);
			paintSelection(g2, report);
		} finally {
			g2.dispose();
		}
	}

	private void paintGridLines(Graphics2D g2, DynamicValueList widthList, DynamicValueList heightList,
			int hv, int vv, int endColumn, int endRow, int right, int bottom) {
		g2.setPaint(GRID_LINE_COLOR);
		int x = 0;
		for (int i = hv; i < endColumn; i++) {
			int w = widthList.get(i);
			if (w <= 0) {
				continue;
			}
			x += w;
			g2.drawLine(x - 1, 0, x - 1, bottom);
		}
		int y = 0;
		for (int i = vv; i < endRow; i++) {
			int h = heightList.get(i);
			if (h <= 0) {
				continue;
			}
			y += h;
			g2.drawLine(0, y - 1, right, y - 1);
		}
	}

	private void paintCells(Graphics2D g2, Report report, int hv, int vv, int endColumn, int endRow) {
		if (endColumn <= hv || endRow <= vv) {
			return;
		}
		List cells = new ArrayList();
		Iterator it = report.intersect(hv, vv, endColumn - hv, endRow - vv);
		while (it.hasNext()) {
			cells.add(it.next());
		}
		// backgrounds and contents first, then all borders, so no neighbour paints over a border
		for (int i = 0; i < cells.size(); i++) {
			CellElement ce = (CellElement) cells.get(i);
			Rectangle bounds = getPixelBounds(new Rectangle(ce.getColumn(), ce.getRow(), ce.getColumnSpan(), ce.getRowSpan()));
			if (bounds.width <= 0 || bounds.height <= 0) {
				continue;
			}
			Graphics2D cg = (Graphics2D) g2.create();
			try {
				cg.translate(bounds.x, bounds.y);
				cg.clipRect(0, 0, bounds.width, bounds.height);
				if (ce.getColumnSpan() > 1 || ce.getRowSpan() > 1) {
					// a merged cell hides the grid lines inside it
					cg.setPaint(Color.WHITE);
					cg.fillRect(0, 0, bounds.width - 1, bounds.height - 1);
				}
				PaintUtils.paintBackground(cg, ce.getStyle(), bounds.width - 1, bounds.height - 1);
				PaintUtils.paintGridCellContent(cg, ce, bounds.width - 1, bounds.height - 1);
			} finally {
				cg.dispose();
			}
		}
		for (int i = 0; i < cells.size(); i++) {
			CellElement ce = (CellElement) cells.get(i);
			if (ce.getStyle() == null) {
				continue;
			}
			Rectangle bounds = getPixelBounds(new Rectangle(ce.getColumn(), ce.getRow(), ce.getColumnSpan(), ce.getRowSpan()));
			if (bounds.width <= 0 || bounds.height <= 0) {
				continue;
			}
			Graphics2D cg = (Graphics2D) g2.create();
			try {
				cg.translate(bounds.x, bounds.y);
				PaintUtils.paintBorder(cg, ce.getStyle(), bounds.width - 1, bounds.height - 1);
			} finally {
				cg.dispose();
			}
		}
	}

	private void paintFloatElements(Graphics2D g2, Report report) {
		Iterator it = report.floatIterator();
		while (it.hasNext()) {
			paintFloatElement(g2, (FloatElement) it.next());
		}
		if (drawingFloatElement != null) {
			Rectangle bounds = paintFloatElement(g2, drawingFloatElement);
			if (bounds != null) {
				Stroke oldStroke = g2.getStroke();
				g2.setPaint(Color.GRAY);
				g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[]{3, 3}, 0));
				g2.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
				g2.setStroke(oldStroke);
			}
		}
	}

	private Rectangle paintFloatElement(Graphics2D g2, FloatElement fe) {
		Rectangle bounds = getPixelBounds(fe);
		if (bounds == null || bounds.width <= 0 || bounds.height <= 0 || !bounds.intersects(0, 0, getWidth(), getHeight())) {
			return bounds;
		}
		Graphics2D fg = (Graphics2D) g2.create();
		try {
			fg.translate(bounds.x, bounds.y);
			fg.clipRect(0, 0, bounds.width + 1, bounds.height + 1);
			PaintUtils.paintFloatElement(fg, fe, bounds.width, bounds.height);
		} finally {
			fg.dispose();
		}
		return bounds;
	}

	private void paintSelection(Graphics2D g2, Report report) {
		GridSelection gs = reportPane.getGridSelection();
		Stroke oldStroke = g2.getStroke();
		if (gs.getType() == 1) {
			g2.setPaint(SELECTION_LINE_COLOR);
			for (int i = 0; i < gs.getFloatNameCount(); i++) {
				FloatElement fe = report.getFloatElement(gs.getFloatName(i));
				Rectangle bounds = fe == null ? null : getPixelBounds(fe);
				if (bounds == null) {
					continue;
				}
				g2.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
				int[] xs = {bounds.x, bounds.x + bounds.width / 2, bounds.x + bounds.width};
				int[] ys = {bounds.y, bounds.y + bounds.height / 2, bounds.y + bounds.height};
				for (int a = 0; a < 3; a++) {
					for (int b = 0; b < 3; b++) {
						if (a != 1 || b != 1) {
							g2.fillRect(xs[a] - 2, ys[b] - 2, 5, 5);
						}
					}
				}
			}
			return;
		}
		for (int i = 0; i < gs.getCellRectangleCount(); i++) {
			Rectangle bounds = getPixelBounds(gs.getCellRectangle(i));
			g2.setPaint(SELECTION_FILL_COLOR);
			g2.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
			g2.setPaint(SELECTION_LINE_COLOR);
			g2.drawRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
		}
		Rectangle edit = getPixelBounds(gs.getEditRectangle());
		g2.setPaint(SELECTION_LINE_COLOR);
		g2.setStroke(new BasicStroke(2));
		g2.drawRect(edit.x, edit.y, edit.width - 1, edit.height - 1);
		g2.setStroke(oldStroke);
	}

	// //////////////////////////////////////////////////
	// Editing
	// //////////////////////////////////////////////////

	/**
	 * Edits the value of the cell at the top-left of the edit rectangle in a text field over it.
	 */
	public void startEditing() {
		Report report = getReport();
		if (!isEditable() || report == null || reportPane.getGridSelection().getType() != 0) {
			return;
		}
		stopEditing();
		Rectangle edit = reportPane.getGridSelection().getEditRectangle();
		editingColumn = edit.x;
		editingRow = edit.y;
		Object value = report.getCellValue(editingColumn, editingRow);
		String text;
		if (value instanceof Formula) {
			text = ((Formula) value).getContent();
		} else {
			text = value == null ? "" : Utils.objectToString(value);
		}
		editor = new JTextField(text);
		editor.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "stopEditing");
		editor.getActionMap().put("stopEditing", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				stopEditing();
				requestFocus();
			}
		});
		editor.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancelEditing");
		editor.getActionMap().put("cancelEditing", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				cancelEditing();
				requestFocus();
			}
		});
		Rectangle bounds = getPixelBounds(edit);
		editor.setBounds(bounds.x, bounds.y, Math.max(bounds.width, 20), Math.max(bounds.height, 16));
		add(editor);
		editor.requestFocusInWindow();
		repaint();
	}

	public boolean isEditing() {
		return editor != null && editor.getParent() == this;
	}

	/**
	 * Ends the edit in progress, if any, and puts its text in the cell: text starting with "="
	 * as a Formula, a number as a Number, other text as it is; empty text clears the value.
	 */
	public void stopEditing() {
		if (!isEditing()) {
			editor = null;
			return;
		}
		String text = editor.getText();
		removeEditor();
		Report report = getReport();
		if (report == null) {
			return;
		}
		Object oldValue = report.getCellValue(editingColumn, editingRow);
		Object value;
		if (text == null || text.length() == 0) {
			value = null;
		} else if (text.startsWith("=")) {
			value = new Formula(text);
		} else {
			Number number = Utils.string2Number(text);
			value = number != null ? (Object) number : text;
		}
		if (ComparatorUtils.equals(oldValue, value)) {
			return;
		}
		if (value == null) {
			CellElement ce = report.getCellElement(editingColumn, editingRow);
			if (ce == null) {
				return;
			}
			ce.setValue(null);
		} else {
			report.setCellValue(editingColumn, editingRow, value);
		}
		reportPane.fireReportDataChanged();
		reportPane.undoRecord();
	}

	/**
	 * Ends the edit in progress, if any, leaving the cell as it was.
	 */
	public void cancelEditing() {
		if (isEditing()) {
			removeEditor();
		}
		editor = null;
	}

	private void removeEditor() {
		remove(editor);
		editor = null;
		repaint();
	}

	// //////////////////////////////////////////////////
	// Mouse
	// //////////////////////////////////////////////////

	/**
	 * @return the selected or unselected floating element under the point, the top one first.
	 */
	private FloatElement getFloatElementAt(int x, int y) {
		Report report = getReport();
		FloatElement hit = null;
		Iterator it = report.floatIterator();
		while (it.hasNext()) {
			FloatElement fe = (FloatElement) it.next();
			Rectangle bounds = getPixelBounds(fe);
			if (bounds != null && bounds.contains(x, y)) {
				hit = fe;
			}
		}
		return hit;
	}

	/**
	 * @return the cell under the point, kept within the report where it does not grow without end.
	 */
	private ColumnRow getCellAt(int x, int y) {
		ColumnRow cr = GridUtils.getEventColumnRow(reportPane, x, y);
		Report report = getReport();
		int column = cr.getColumn();
		int row = cr.getRow();
		if (!reportPane.isColumnEndless()) {
			column = Math.min(column, Math.max(0, report.getColumnCount() - 1));
		}
		if (!reportPane.isRowEndless()) {
			row = Math.min(row, Math.max(0, report.getRowCount() - 1));
		}
		return ColumnRow.valueOf(column, row);
	}

	private class GridMouseHandler extends MouseInputAdapter {
		private int dragType = GridUtils.DRAG_NONE;
		private ColumnRow dragStart = null;

		public void mousePressed(MouseEvent e) {
			if (!isEnabled() || reportPane == null || getReport() == null) {
				return;
			}
			requestFocus();
			stopEditing();
			Report report = getReport();
			GridSelection gs = reportPane.getGridSelection();
			int x = e.getX();
			int y = e.getY();

			FloatElement fe = getFloatElementAt(x, y);
			if (fe != null) {
				if (gs.getType() != 1 || !(e.isControlDown() || SwingUtilities.isRightMouseButton(e) && gs.containsFloatName(fe.getName()))) {
					gs.clearFloatNames();
				}
				gs.setType(1);
				gs.addFloatName(fe.getName());
				reportPane.fireGridSelectionChanged();
				if (SwingUtilities.isRightMouseButton(e)) {
					showPopupMenu(e);
				}
				return;
			}

			ColumnRow cr = getCellAt(x, y);
			if (SwingUtilities.isRightMouseButton(e)) {
				if (gs.getType() != 0 || !gs.containsCell(cr.getColumn(), cr.getRow())) {
					GridUtils.doSelectCell(reportPane, cr.getColumn(), cr.getRow());
				}
				showPopupMenu(e);
				return;
			}
			if (e.getClickCount() >= 2 && gs.getType() == 0 && gs.getEditRectangle().contains(cr.getColumn(), cr.getRow())) {
				startEditing();
				return;
			}

			Rectangle cell = GridUtils.getMergedBounds(report, new Rectangle(cr.getColumn(), cr.getRow(), 1, 1));
			if (e.isShiftDown() && gs.getType() == 0) {
				Rectangle edit = gs.getEditRectangle();
				Rectangle span = GridUtils.getMergedBounds(report, edit.union(cell));
				if (!e.isControlDown()) {
					GridUtils.doSelectCell(reportPane, edit.x, edit.y);
				}
				Rectangle target = e.isControlDown() ? gs.getLastCellRectangle() : gs.getFirstCellRectangle();
				target.setBounds(span);
				dragStart = ColumnRow.valueOf(edit.x, edit.y);
			} else if (e.isControlDown() && gs.getType() == 0) {
				gs.setEditBounds(cell.x, cell.y, cell.width, cell.height);
				gs.addCellRectangle(new Rectangle(cell));
				dragStart = cr;
			} else {
				GridUtils.doSelectCell(reportPane, cr.getColumn(), cr.getRow());
				dragStart = cr;
			}
			dragType = GridUtils.DRAG_CELL_SELECTION;
			reportPane.ensureColumnRowVisible(cr.getColumn(), cr.getRow());
			reportPane.fireGridSelectionChanged();
		}

		public void mouseDragged(MouseEvent e) {
			if (!isEnabled() || dragType != GridUtils.DRAG_CELL_SELECTION || SwingUtilities.isRightMouseButton(e)) {
				return;
			}
			GridSelection gs = reportPane.getGridSelection();
			ColumnRow cr = getCellAt(e.getX(), e.getY());
			Rectangle span = new Rectangle(dragStart.getColumn(), dragStart.getRow(), 1, 1).union(
					new Rectangle(cr.getColumn(), cr.getRow(), 1, 1));
			span = GridUtils.getMergedBounds(getReport(), span);
			if (!gs.getLastCellRectangle().equals(span)) {
				gs.getLastCellRectangle().setBounds(span);
				reportPane.ensureColumnRowVisible(cr.getColumn(), cr.getRow());
				reportPane.fireGridSelectionChanged();
			}
		}

		public void mouseReleased(MouseEvent e) {
			if (!isEnabled() || reportPane == null) {
				return;
			}
			boolean selecting = dragType == GridUtils.DRAG_CELL_SELECTION;
			dragType = GridUtils.DRAG_NONE;
			if (selecting && reportPane.isFormatBrush() && !SwingUtilities.isRightMouseButton(e)) {
				if (reportPane.brushFormat()) {
					reportPane.fireReportDataChanged();
					reportPane.undoRecord();
				}
			}
		}

		public void mouseMoved(MouseEvent e) {
			if (reportPane == null) {
				return;
			}
			setCursor(reportPane.isFormatBrush() ? GUIConstants.FormatBrushCursor : GUIConstants.CellDefaultCursor);
		}

		private void showPopupMenu(MouseEvent e) {
			JPopupMenu popup = reportPane.createPopupMenu(e);
			if (popup != null) {
				GUICoreUtils.showPopupMenu(popup, Grid.this, e.getX() + 1, e.getY() + 1);
			}
		}
	}
}
