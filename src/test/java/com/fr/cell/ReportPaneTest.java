package com.fr.cell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.FRCoreContext;
import com.fr.cell.undo.UndoState;
import com.fr.report.CellElement;
import com.fr.report.TemplateReport;
import com.fr.report.TemplateWorkBook;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.Formula;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.RepaintManager;

import org.junit.Before;
import org.junit.Test;

/**
 * The grid as a designer uses it, driven headless: synthetic mouse events on the grid, the pane's
 * key bindings, its edit methods with undo, and painting into an image.
 */
public class ReportPaneTest {
	/**
	 * A pane as its caller subclasses it: it edits the first sheet of a book and records undo.
	 */
	static class TestPane extends ReportPane {
		private TemplateWorkBook book;
		private TemplateWorkBook backup;
		int popups = 0;

		TestPane(TemplateWorkBook book) {
			this.book = book;
			setEditingReport(book.getTemplateReport(0));
			setUndoState(new UndoState(this));
		}

		public TemplateWorkBook getTemplate() {
			return book;
		}

		public TemplateWorkBook getBackUpTempalte() {
			return backup;
		}

		public void setBackUpTemplate(TemplateWorkBook t) {
			backup = t;
		}

		protected void changeBackUpTempalte(TemplateWorkBook t) {
			backup = t;
		}

		protected UndoState createUndoState() {
			return new UndoState(this);
		}

		public JPopupMenu createPopupMenu(MouseEvent e) {
			popups++;
			return null;
		}
	}

	private static final Color ORANGE = new Color(255, 160, 0);

	private WorkBook book;
	private WorkSheet sheet;
	private TestPane pane;

	@Before
	public void setUp() {
		book = new WorkBook();
		sheet = new WorkSheet();
		book.addReport(sheet);
		sheet.setCellValue(0, 0, "a");
		sheet.setCellValue(1, 0, "b");
		sheet.setCellValue(0, 2, "c");
		sheet.setCellValue(3, 3, Integer.valueOf(5));
		pane = new TestPane(book);
		pane.setSize(600, 400);
		pane.doLayout();
	}

	private void mouse(int id, int column, int row, int modifiers, int clickCount) {
		Grid grid = pane.getGrid();
		Rectangle r = grid.getPixelBounds(new Rectangle(column, row, 1, 1));
		int button = (modifiers & InputEvent.BUTTON3_DOWN_MASK) != 0 ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
		if (id == MouseEvent.MOUSE_RELEASED) {
			modifiers &= ~(InputEvent.BUTTON1_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK);
		}
		grid.dispatchEvent(new MouseEvent(grid, id, System.currentTimeMillis(), modifiers,
				r.x + r.width / 2, r.y + r.height / 2, clickCount, false, button));
	}

	private void click(int column, int row, int modifiers) {
		mouse(MouseEvent.MOUSE_PRESSED, column, row, modifiers | InputEvent.BUTTON1_DOWN_MASK, 1);
		mouse(MouseEvent.MOUSE_RELEASED, column, row, modifiers | InputEvent.BUTTON1_DOWN_MASK, 1);
	}

	private void drag(int c1, int r1, int c2, int r2) {
		mouse(MouseEvent.MOUSE_PRESSED, c1, r1, InputEvent.BUTTON1_DOWN_MASK, 1);
		mouse(MouseEvent.MOUSE_DRAGGED, c2, r2, InputEvent.BUTTON1_DOWN_MASK, 0);
		mouse(MouseEvent.MOUSE_RELEASED, c2, r2, InputEvent.BUTTON1_DOWN_MASK, 1);
	}

	/**
	 * "edit x,y,w,h | x,y,w,h ..." of the pane's selection.
	 */
	private String selection() {
		GridSelection gs = pane.getGridSelection();
		StringBuffer sb = new StringBuffer("edit ").append(text(gs.getEditRectangle())).append(" |");
		for (int i = 0; i < gs.getCellRectangleCount(); i++) {
			sb.append(' ').append(text(gs.getCellRectangle(i)));
		}
		return sb.toString();
	}

	private static String text(Rectangle r) {
		return r.x + "," + r.y + "," + r.width + "," + r.height;
	}

	private void select(int column, int row, int columnSpan, int rowSpan) {
		GridSelection gs = pane.getGridSelection();
		gs.setType(0);
		gs.setEditBounds(column, row, 1, 1);
		gs.setOnlyCellBounds(column, row, columnSpan, rowSpan);
	}

	private void key(int keyCode, int modifiers) {
		Object name = pane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(KeyStroke.getKeyStroke(keyCode, modifiers));
		assertNotNull("no binding for " + KeyEvent.getKeyText(keyCode), name);
		pane.getActionMap().get(name).actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, name.toString()));
	}

	/**
	 * Presses the key and answers whether the pane asked to be repainted.
	 */
	private boolean keyRepaints(int keyCode, int modifiers) {
		final boolean[] dirty = {false};
		RepaintManager.setCurrentManager(new RepaintManager() {
			public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
				dirty[0] |= c == pane;
			}
		});
		try {
			key(keyCode, modifiers);
		} finally {
			RepaintManager.setCurrentManager(null);
		}
		return dirty[0];
	}

	@Test
	public void selectsCellsWithClickShiftControlAndDrag() {
		click(1, 1, 0);
		assertEquals("edit 1,1,1,1 | 1,1,1,1", selection());
		// shift spans from the edit cell, ctrl adds an area and moves the edit cell
		click(3, 3, InputEvent.SHIFT_DOWN_MASK);
		assertEquals("edit 1,1,1,1 | 1,1,3,3", selection());
		click(5, 5, InputEvent.CTRL_DOWN_MASK);
		assertEquals("edit 5,5,1,1 | 1,1,3,3 5,5,1,1", selection());
		drag(0, 0, 2, 2);
		assertEquals("edit 0,0,1,1 | 0,0,3,3", selection());

		// a merged cell is selected whole, and a drag into it grows to cover it
		sheet.merge(5, 6, 0, 1);
		click(1, 6, 0);
		assertEquals("edit 0,5,2,2 | 0,5,2,2", selection());
		drag(2, 4, 1, 5);
		assertEquals(new Rectangle(0, 4, 3, 3), pane.getGridSelection().getLastCellRectangle());

		// the right button keeps a selection it lands in, else selects the cell; both ask the popup
		select(0, 0, 3, 3);
		mouse(MouseEvent.MOUSE_PRESSED, 1, 1, InputEvent.BUTTON3_DOWN_MASK, 1);
		assertEquals("edit 0,0,1,1 | 0,0,3,3", selection());
		mouse(MouseEvent.MOUSE_PRESSED, 7, 9, InputEvent.BUTTON3_DOWN_MASK, 1);
		assertEquals("edit 7,9,1,1 | 7,9,1,1", selection());
		assertEquals(2, pane.popups);
	}

	@Test
	public void editsACellAfterADoubleClick() {
		Grid grid = pane.getGrid();
		click(3, 3, 0);
		mouse(MouseEvent.MOUSE_PRESSED, 3, 3, InputEvent.BUTTON1_DOWN_MASK, 2);
		assertTrue(grid.isEditing());
		JTextField editor = (JTextField) grid.getComponent(0);
		assertEquals("5", editor.getText());
		editor.setText("42");
		grid.stopEditing();
		assertEquals(Integer.valueOf(42), sheet.getCellValue(3, 3));
		assertTrue(pane.canUndo());

		click(0, 0, 0);
		mouse(MouseEvent.MOUSE_PRESSED, 0, 0, InputEvent.BUTTON1_DOWN_MASK, 2);
		((JTextField) grid.getComponent(0)).setText("=D4*2");
		grid.stopEditing();
		assertTrue(sheet.getCellValue(0, 0) instanceof Formula);
		assertEquals("=D4*2", ((Formula) sheet.getCellValue(0, 0)).getContent());

		// cancel leaves the value; empty text clears it
		click(1, 0, 0);
		mouse(MouseEvent.MOUSE_PRESSED, 1, 0, InputEvent.BUTTON1_DOWN_MASK, 2);
		((JTextField) grid.getComponent(0)).setText("zzz");
		grid.cancelEditing();
		assertFalse(grid.isEditing());
		assertEquals("b", sheet.getCellValue(1, 0));
		mouse(MouseEvent.MOUSE_PRESSED, 1, 0, InputEvent.BUTTON1_DOWN_MASK, 2);
		((JTextField) grid.getComponent(0)).setText("");
		grid.stopEditing();
		assertNull(sheet.getCellValue(1, 0));
	}

	@Test
	public void cutsCopiesAndPastesCellsAndTabSeparatedText() throws Exception {
		// copy: the cells, and as text rows by newline, cells by tab
		select(0, 0, 2, 3);
		key(KeyEvent.VK_C, InputEvent.CTRL_MASK);
		Object text = FRCoreContext.getClipboard(pane.getGrid()).getContents(null).getTransferData(DataFlavor.stringFlavor);
		assertEquals("a\tb\n\nc", text);

		select(5, 5, 1, 1);
		assertTrue(keyRepaints(KeyEvent.VK_V, InputEvent.CTRL_MASK));
		assertEquals("a", sheet.getCellValue(5, 5));
		assertEquals("b", sheet.getCellValue(6, 5));
		assertEquals("c", sheet.getCellValue(5, 7));
		assertEquals("edit 5,5,1,1 | 5,5,2,3", selection());
		assertEquals("a", sheet.getCellValue(0, 0));

		// text from another program: numbers (also with thousands separators), formulas, text
		FRCoreContext.getClipboard(pane.getGrid()).setContents(new StringSelection("1\t=A1\n1,234\tx"), null);
		select(8, 0, 1, 1);
		assertTrue(pane.paste());
		assertEquals(1, ((Number) sheet.getCellValue(8, 0)).intValue());
		assertEquals("=A1", ((Formula) sheet.getCellValue(9, 0)).getContent());
		assertEquals(1234, ((Number) sheet.getCellValue(8, 1)).intValue());
		assertEquals("x", sheet.getCellValue(9, 1));
		assertEquals("edit 8,0,1,1 | 8,0,2,2", selection());

		// cut takes the cell away; it pastes elsewhere with its style
		sheet.getCellElement(3, 3).setStyle(Style.getInstance().deriveBackground(ColorBackground.getInstance(ORANGE)));
		select(3, 3, 1, 1);
		assertTrue(keyRepaints(KeyEvent.VK_X, InputEvent.CTRL_MASK));
		assertNull(sheet.getCellElement(3, 3));
		select(0, 10, 1, 1);
		key(KeyEvent.VK_V, InputEvent.CTRL_MASK);
		CellElement pasted = sheet.getCellElement(0, 10);
		assertEquals(Integer.valueOf(5), pasted.getValue());
		assertEquals(ColorBackground.getInstance(ORANGE), pasted.getStyle().getBackground());

		// delete clears contents, ctrl+delete the cells
		select(5, 5, 2, 1);
		assertTrue(keyRepaints(KeyEvent.VK_DELETE, 0));
		assertNull(sheet.getCellValue(5, 5));
		assertNotNull(sheet.getCellElement(5, 5));
		assertTrue(keyRepaints(KeyEvent.VK_DELETE, InputEvent.CTRL_MASK));
		assertNull(sheet.getCellElement(5, 5));
		assertNull(sheet.getCellElement(6, 5));
	}

	@Test
	public void clearsMergesUnmergesWithUndoAndRedo() {
		Style orange = Style.getInstance().deriveBackground(ColorBackground.getInstance(ORANGE));
		sheet.getCellElement(0, 0).setStyle(orange);
		sheet.getCellElement(1, 0).setStyle(orange);
		select(0, 0, 1, 1);
		assertTrue(pane.clearFormats());
		assertEquals("a", sheet.getCellValue(0, 0));
		assertFalse(orange.equals(sheet.getCellElement(0, 0).getStyle()));
		select(1, 0, 1, 1);
		assertTrue(pane.clearContents());
		assertNull(sheet.getCellValue(1, 0));
		assertEquals(orange, sheet.getCellElement(1, 0).getStyle());
		assertTrue(pane.clearAll());
		assertNull(sheet.getCellElement(1, 0));
		select(10, 10, 2, 2);
		assertFalse("nothing to clear", pane.clearAll());
		pane.undoRecord();

		// one cell with a value merges without asking, and keeps its value
		select(0, 0, 3, 2);
		assertTrue(pane.mergeCell());
		CellElement merged = sheet.getCellElement(0, 0);
		assertEquals(3, merged.getColumnSpan());
		assertEquals(2, merged.getRowSpan());
		assertEquals("a", merged.getValue());
		assertEquals(new Rectangle(0, 0, 3, 2), pane.getGridSelection().getEditRectangle());
		pane.undoRecord();

		select(1, 1, 1, 1);
		assertTrue(pane.canUnMergeCell());
		assertTrue(pane.unMergeCell());
		assertEquals(1, sheet.getCellElement(0, 0).getColumnSpan());
		assertEquals("a", sheet.getCellValue(0, 0));
		assertNotNull(sheet.getCellElement(2, 1));
		assertFalse(pane.canUnMergeCell());
		pane.undoRecord();

		// undo puts back the report (also in the book) and the selection of each step
		pane.undo();
		TemplateReport report = pane.getEditingReport();
		assertSame(report, book.getTemplateReport(0));
		assertEquals(3, report.getCellElement(0, 0).getColumnSpan());
		assertEquals("edit 0,0,3,2 | 0,0,3,2", selection());
		pane.undo();
		assertEquals(1, pane.getEditingReport().getCellElement(0, 0).getColumnSpan());
		assertNull(pane.getEditingReport().getCellElement(1, 0));
		assertTrue(pane.canRedo());
		pane.redo();
		assertEquals(3, pane.getEditingReport().getCellElement(0, 0).getColumnSpan());
		assertEquals("a", pane.getEditingReport().getCellValue(0, 0));
	}

	@Test
	public void formatBrushPaintsTheCopiedStyleOnTheCellsReleasedOver() {
		Style orange = Style.getInstance().deriveBackground(ColorBackground.getInstance(ORANGE));
		sheet.getCellElement(0, 0).setStyle(orange);
		sheet.setCellValue(4, 4, "e");
		select(0, 0, 1, 1);
		pane.formatBrush();
		pane.setFormatBrush(true);
		drag(4, 4, 4, 5);
		assertEquals(orange, sheet.getCellElement(4, 4).getStyle());
		assertEquals(orange, sheet.getCellElement(4, 5).getStyle());
		assertEquals("e", sheet.getCellValue(4, 4));
		assertEquals("", sheet.getCellValue(4, 5));
		assertFalse(pane.isFormatBrush());
		assertTrue(pane.canUndo());
	}

	@Test
	public void paintsCellsSelectionAndHeaders() {
		sheet.getCellElement(0, 0).setStyle(Style.getInstance().deriveBackground(ColorBackground.getInstance(ORANGE)));
		select(2, 1, 1, 2);
		BufferedImage image = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		pane.paint(g);
		g.dispose();

		Rectangle grid = pane.getGrid().getBounds();
		Rectangle a1 = pane.getGrid().getPixelBounds(new Rectangle(0, 0, 1, 1));
		assertEquals(ORANGE.getRGB(), image.getRGB(grid.x + a1.x + a1.width - 4, grid.y + a1.y + 3));
		Rectangle b1 = pane.getGrid().getPixelBounds(new Rectangle(1, 0, 1, 1));
		assertTrue("the text of B1", countDark(image, grid.x + b1.x, grid.y + b1.y, b1.width - 1, b1.height - 1) > 5);
		Rectangle d1 = pane.getGrid().getPixelBounds(new Rectangle(3, 0, 1, 1));
		assertEquals(0, countDark(image, grid.x + d1.x, grid.y + d1.y, d1.width - 1, d1.height - 1));
		Rectangle c2 = pane.getGrid().getPixelBounds(new Rectangle(2, 1, 1, 1));
		assertEquals(new Color(0x33, 0x66, 0xCC).getRGB(), image.getRGB(grid.x + c2.x + c2.width / 2, grid.y + c2.y));

		// the header of the selected column is marked, the others not; the row header names rows
		Rectangle header = pane.getGridColumn().getBounds();
		assertEquals(GridColumn.HEADER_SELECTED_COLOR.getRGB(), image.getRGB(header.x + c2.x + 2, header.y + 2));
		assertEquals(GridColumn.HEADER_COLOR.getRGB(), image.getRGB(header.x + d1.x + 2, header.y + 2));
		Rectangle rows = pane.getGridRow().getBounds();
		assertTrue("the row numbers", countDark(image, rows.x, rows.y, rows.width - 1, a1.height - 1) > 3);
	}

	private static int countDark(BufferedImage image, int x, int y, int width, int height) {
		int n = 0;
		for (int i = x; i < x + width; i++) {
			for (int j = y; j < y + height; j++) {
				Color c = new Color(image.getRGB(i, j));
				if (c.getRed() + c.getGreen() + c.getBlue() < 300) {
					n++;
				}
			}
		}
		return n;
	}
}
