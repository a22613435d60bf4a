package com.fr.cell.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fr.cell.Grid;
import com.fr.cell.GridSelection;
import com.fr.cell.ReportPane;
import com.fr.report.TemplateWorkBook;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JToolTip;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * The column and row headers of a grid shown in a frame: whole columns and rows selected by
 * click, shift, ctrl and drag; sizes dragged at a header edge with the size tip shown; the
 * header popup menus. The headers show their tips and menus in windows, so this needs a display.
 */
public class GridHeaderTest {
	private JFrame frame;
	private WorkSheet sheet;
	private ReportPane pane;
	private String popupAsked;
	private JPopupMenu popup;

	@Before
	public void setUp() throws Exception {
		Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		// MouseEvent's class set-up takes the toolkit lock: done here, not first on the event thread
		// while the toolkit thread holds that lock and makes its own first MouseEvent
		Class.forName(MouseEvent.class.getName(), true, MouseEvent.class.getClassLoader());
		onEdt(new Runnable() {
			public void run() {
				final WorkBook book = new WorkBook();
				sheet = new WorkSheet();
				book.addReport(sheet);
				sheet.setCellValue(0, 0, "a");
				pane = new ReportPane() {
					{
						setEditingReport(book.getTemplateReport(0));
					}

					public TemplateWorkBook getTemplate() {
						return book;
					}

					public TemplateWorkBook getBackUpTempalte() {
						return null;
					}

					public void setBackUpTemplate(TemplateWorkBook t) {
					}

					protected void changeBackUpTempalte(TemplateWorkBook t) {
					}

					public JPopupMenu createColumnPopupMenu(MouseEvent e, int column) {
						return menu("column " + column);
					}

					public JPopupMenu createRowPopupMenu(MouseEvent e, int row) {
						return menu("row " + row);
					}
				};
				frame = new JFrame("grid");
				frame.getContentPane().add(pane);
				frame.setBounds(0, 0, 700, 500);
				frame.setVisible(true);
			}
		});
	}

	private JPopupMenu menu(String name) {
		popupAsked = name;
		popup = new JPopupMenu();
		popup.add(name);
		return popup;
	}

	@After
	public void tearDown() throws Exception {
		if (frame != null) {
			onEdt(new Runnable() {
				public void run() {
					if (popup != null) {
						popup.setVisible(false);
					}
					frame.dispose();
				}
			});
		}
	}

	private static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	private void mouse(final Component c, final int id, final int x, final int y, final int modifiers) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				int button = (modifiers & InputEvent.BUTTON3_DOWN_MASK) != 0 ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
				int mods = id == MouseEvent.MOUSE_RELEASED ? modifiers & ~(InputEvent.BUTTON1_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK) : modifiers;
				c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods, x, y, 1, false, button));
			}
		});
	}

	private void click(Component c, int x, int y, int modifiers) throws Exception {
		mouse(c, MouseEvent.MOUSE_PRESSED, x, y, modifiers | InputEvent.BUTTON1_DOWN_MASK);
		mouse(c, MouseEvent.MOUSE_RELEASED, x, y, modifiers | InputEvent.BUTTON1_DOWN_MASK);
	}

	/**
	 * The middle of a column in the column header, or of a row in the row header.
	 */
	private int columnX(int column) {
		Rectangle r = pane.getGrid().getPixelBounds(new Rectangle(column, 0, 1, 1));
		return r.x + r.width / 2;
	}

	private int rowY(int row) {
		Rectangle r = pane.getGrid().getPixelBounds(new Rectangle(0, row, 1, 1));
		return r.y + r.height / 2;
	}

	private String selection() {
		GridSelection gs = pane.getGridSelection();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < gs.getCellRectangleCount(); i++) {
			Rectangle r = gs.getCellRectangle(i);
			sb.append(i > 0 ? " " : "").append(r.x + "," + r.y + "," + r.width + "," + r.height);
		}
		return sb.toString();
	}

	private static String shownTip() {
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++) {
			if (windows[i] instanceof JWindow && windows[i].isVisible()) {
				JToolTip tip = findTip(((JWindow) windows[i]).getContentPane());
				if (tip != null) {
					return tip.getTipText();
				}
			}
		}
		return null;
	}

	private static JToolTip findTip(Container c) {
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component child = c.getComponent(i);
			if (child instanceof JToolTip) {
				return (JToolTip) child;
			}
			if (child instanceof Container && findTip((Container) child) != null) {
				return findTip((Container) child);
			}
		}
		return null;
	}

	@Test
	public void columnHeaderSelectsResizesAndAsksItsMenu() throws Exception {
		Component header = pane.getGridColumn();
		Grid grid = pane.getGrid();
		int rows = GridUtils.getAdjustLastColumnRowOfReportPane(pane).getRow();
		assertTrue(rows > 1);
		click(header, columnX(2), 5, 0);
		assertEquals("2,0,1," + rows, selection());
		click(header, columnX(4), 5, InputEvent.SHIFT_DOWN_MASK);
		assertEquals("2,0,3," + rows, selection());
		click(header, columnX(6), 5, InputEvent.CTRL_DOWN_MASK);
		assertEquals("2,0,3," + rows + " 6,0,1," + rows, selection());
		mouse(header, MouseEvent.MOUSE_PRESSED, columnX(3), 5, InputEvent.BUTTON1_DOWN_MASK);
		mouse(header, MouseEvent.MOUSE_DRAGGED, columnX(1), 5, InputEvent.BUTTON1_DOWN_MASK);
		assertEquals("3C", shownTip());
		mouse(header, MouseEvent.MOUSE_RELEASED, columnX(1), 5, InputEvent.BUTTON1_DOWN_MASK);
		assertEquals("1,0,3," + rows, selection());
		assertEquals(new Rectangle(3, 0, 1, 1), pane.getGridSelection().getEditRectangle());
		assertNull(shownTip());

		// the right edge of B: the resize cursor, then a drag with the width tip
		int widthB = sheet.getColumnWidth(1);
		Rectangle b = grid.getPixelBounds(new Rectangle(1, 0, 1, 1));
		int edge = b.x + b.width;
		mouse(header, MouseEvent.MOUSE_MOVED, edge, 5, 0);
		assertEquals("ver_move", header.getCursor().getName());
		mouse(header, MouseEvent.MOUSE_PRESSED, edge, 5, InputEvent.BUTTON1_DOWN_MASK);
		String tip = shownTip();
		assertNotNull(tip);
		assertTrue(tip, tip.indexOf(widthB + "/" + edge) >= 0);
		mouse(header, MouseEvent.MOUSE_DRAGGED, edge + 40, 5, InputEvent.BUTTON1_DOWN_MASK);
		assertTrue(shownTip(), shownTip().indexOf((widthB + 40) + "/" + (edge + 40)) >= 0);
		mouse(header, MouseEvent.MOUSE_RELEASED, edge + 40, 5, InputEvent.BUTTON1_DOWN_MASK);
		assertEquals(widthB + 40, sheet.getColumnWidth(1));
		assertNull(shownTip());
		// the other selected whole columns (B to D) take the new width
		assertEquals(widthB + 40, sheet.getColumnWidth(3));
		assertFalse(widthB + 40 == sheet.getColumnWidth(4));

		mouse(header, MouseEvent.MOUSE_PRESSED, columnX(7), 5, InputEvent.BUTTON3_DOWN_MASK);
		mouse(header, MouseEvent.MOUSE_RELEASED, columnX(7), 5, InputEvent.BUTTON3_DOWN_MASK);
		assertEquals("column 7", popupAsked);
		assertTrue(popup.isVisible());
		assertEquals("7,0,1," + rows, selection());
	}

	@Test
	public void rowHeaderSelectsResizesAndAsksItsMenu() throws Exception {
		Component header = pane.getGridRow();
		Grid grid = pane.getGrid();
		int columns = GridUtils.getAdjustLastColumnRowOfReportPane(pane).getColumn();
		click(header, 10, rowY(4), 0);
		assertEquals("0,4," + columns + ",1", selection());
		click(header, 10, rowY(6), InputEvent.SHIFT_DOWN_MASK);
		assertEquals("0,4," + columns + ",3", selection());
		mouse(header, MouseEvent.MOUSE_PRESSED, 10, rowY(8), InputEvent.BUTTON1_DOWN_MASK);
		mouse(header, MouseEvent.MOUSE_DRAGGED, 10, rowY(10), InputEvent.BUTTON1_DOWN_MASK);
		mouse(header, MouseEvent.MOUSE_RELEASED, 10, rowY(10), InputEvent.BUTTON1_DOWN_MASK);
		assertEquals("0,8," + columns + ",3", selection());

		int height = sheet.getRowHeight(2);
		Rectangle r3 = grid.getPixelBounds(new Rectangle(0, 2, 1, 1));
		int edge = r3.y + r3.height;
		mouse(header, MouseEvent.MOUSE_PRESSED, 10, edge, InputEvent.BUTTON1_DOWN_MASK);
		assertTrue(shownTip(), shownTip().indexOf(height + "/" + edge) >= 0);
		mouse(header, MouseEvent.MOUSE_DRAGGED, 10, edge + 11, InputEvent.BUTTON1_DOWN_MASK);
		mouse(header, MouseEvent.MOUSE_RELEASED, 10, edge + 11, InputEvent.BUTTON1_DOWN_MASK);
		assertEquals(height + 11, sheet.getRowHeight(2));
		assertEquals(height, sheet.getRowHeight(3));
		assertNull(shownTip());

		mouse(header, MouseEvent.MOUSE_PRESSED, 10, rowY(15), InputEvent.BUTTON3_DOWN_MASK);
		mouse(header, MouseEvent.MOUSE_RELEASED, 10, rowY(15), InputEvent.BUTTON3_DOWN_MASK);
		assertEquals("row 15", popupAsked);
		assertTrue(popup.isVisible());
		assertEquals("0,15," + columns + ",1", selection());
	}
}
