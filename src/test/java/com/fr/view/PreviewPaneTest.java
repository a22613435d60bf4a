package com.fr.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.dav.Env;
import com.fr.base.dav.LocalEnv;
import com.fr.dialog.core.ParameterInputDialog;
import com.fr.report.ReportParameterAttr;
import com.fr.report.ResultWorkBook;
import com.fr.report.TemplateWorkBook;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.Formula;
import com.fr.report.parameter.Parameter;
import com.fr.view.core.InnerPreviewPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Map;

import javax.print.PrintServiceLookup;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * The preview as a program opens it: a template executed through the current Env, its pages
 * shown and paged through; with parameters asked first, and print without a printer.
 */
public class PreviewPaneTest {
	private static final int ROWS = 150;

	/**
	 * The current Env during a test: a LocalEnv that keeps what each execution got and gave.
	 */
	static class RecordingEnv extends LocalEnv {
		Map parameters;
		ResultWorkBook result;
		int runs = 0;

		public ResultWorkBook executeTemplate(TemplateWorkBook template, Map parameterMap) {
			runs++;
			parameters = parameterMap;
			result = super.executeTemplate(template, parameterMap);
			return result;
		}
	}

	private Env oldEnv;
	private RecordingEnv env;
	private PreviewFrame frame;

	@Before
	public void setUp() {
		// MouseEvent's class set-up takes the toolkit lock; done here, before any window exists
		new MouseEvent(new JButton(), MouseEvent.MOUSE_MOVED, 0, 0, 0, 0, 0, false);
		oldEnv = FRContext.getCurrentEnv();
		env = new RecordingEnv();
		FRContext.setCurrentEnv(env);
	}

	@After
	public void tearDown() throws Exception {
		if (frame != null) {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					frame.dispose();
				}
			});
		}
		FRContext.setCurrentEnv(oldEnv);
	}

	/**
	 * ROWS rows over three pages: the row number, and in B the parameter $area or plain text.
	 */
	private static WorkBook template(boolean withParameter) {
		WorkBook book = new WorkBook();
		WorkSheet sheet = new WorkSheet();
		book.addReport(sheet);
		for (int i = 0; i < ROWS; i++) {
			sheet.setCellValue(0, i, Integer.valueOf(i + 1));
			sheet.setCellValue(1, i, withParameter ? (Object) new Formula("=$area") : "row");
		}
		if (withParameter) {
			ReportParameterAttr attr = new ReportParameterAttr();
			attr.addParameter(new Parameter("area", "east"));
			book.setReportParameterAttr(attr);
		}
		return book;
	}

	/**
	 * The first component of the type; a button also by its tool tip or text.
	 */
	private static Component find(Container c, Class type, String name) {
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component child = c.getComponent(i);
			if (type.isInstance(child) && (name == null || name.equals(((AbstractButton) child).getToolTipText())
					|| name.equals(((AbstractButton) child).getText()))) {
				return child;
			}
			if (child instanceof Container) {
				Component found = find((Container) child, type, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static int[] pixels(InnerPreviewPane page) {
		page.setSize(page.getPreferredSize());
		BufferedImage image = new BufferedImage(page.getWidth(), page.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		page.paint(g);
		g.dispose();
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	@Test
	public void showsTheExecutedPagesAndPagesThroughThem() {
		PreviewPane pane = new PreviewPane();
		pane.setSize(800, 600);
		pane.doLayout();
		pane.print(template(false));
		assertEquals(1, env.runs);
		assertTrue(env.parameters.isEmpty());

		JTextField field = (JTextField) find(pane, JTextField.class, null);
		JButton first = (JButton) find(pane, JButton.class, Inter.getLocText("First"));
		JButton previous = (JButton) find(pane, JButton.class, Inter.getLocText("ReportServerP-Previous"));
		JButton next = (JButton) find(pane, JButton.class, Inter.getLocText("ReportServerP-Next"));
		JButton last = (JButton) find(pane, JButton.class, Inter.getLocText("ReportServerP-Last"));
		JButton print = (JButton) find(pane, JButton.class, Inter.getLocText("Print"));
		InnerPreviewPane page = (InnerPreviewPane) find(pane, InnerPreviewPane.class, null);
		assertEquals("1", field.getText());
		assertFalse(first.isEnabled());
		assertFalse(previous.isEnabled());
		assertTrue(next.isEnabled());
		assertTrue(print.isEnabled());
		int[] page1 = pixels(page);

		next.doClick();
		assertEquals("2", field.getText());
		int[] page2 = pixels(page);
		assertFalse("another page is shown", java.util.Arrays.equals(page1, page2));
		last.doClick();
		assertEquals("3", field.getText());
		assertFalse(next.isEnabled());
		assertFalse(last.isEnabled());
		assertTrue(previous.isEnabled());
		previous.doClick();
		assertEquals("2", field.getText());
		assertArrayEquals(page2, pixels(page));
		first.doClick();
		assertEquals("1", field.getText());
		assertArrayEquals(page1, pixels(page));

		// the page field: 1-based, a page past the end shows the last one, below 1 the first
		field.setText("2");
		field.postActionEvent();
		assertArrayEquals(page2, pixels(page));
		field.setText("9");
		field.postActionEvent();
		assertEquals("3", field.getText());
		assertFalse(next.isEnabled());
		field.setText("0");
		field.postActionEvent();
		assertEquals("1", field.getText());
		assertArrayEquals(page1, pixels(page));
	}

	private static ParameterInputDialog waitForDialog() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			Window[] windows = Window.getWindows();
			for (int j = 0; j < windows.length; j++) {
				if (windows[j] instanceof ParameterInputDialog && windows[j].isShowing()) {
					return (ParameterInputDialog) windows[j];
				}
			}
			Thread.sleep(50);
		}
		return null;
	}

	/**
	 * Opens the preview of the template the way a program does, and answers the parameter
	 * dialog with the given text (null: cancel). Returns what print threw, if anything.
	 */
	private Throwable preview(final WorkBook book, final String answer) throws Exception {
		final Throwable[] thrown = new Throwable[1];
		final boolean[] done = new boolean[1];
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					frame.print(book);
				} catch (Throwable e) {
					thrown[0] = e;
				}
				done[0] = true;
			}
		});
		final ParameterInputDialog dialog = waitForDialog();
		assertNotNull("the parameter dialog", dialog);
		final JTextField field = (JTextField) find(dialog.getContentPane(), JTextField.class, null);
		assertEquals("east", field.getText());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				if (answer != null) {
					field.setText(answer);
				}
				((JButton) find(dialog.getContentPane(), JButton.class, Inter.getLocText(answer == null ? "Cancel" : "OK"))).doClick();
			}
		});
		for (int i = 0; i < 200 && !done[0]; i++) {
			Thread.sleep(25);
		}
		assertTrue("print returned", done[0]);
		return thrown[0];
	}

	@Test
	public void asksTheParametersInADialogThenExecutesWithThem() throws Exception {
		Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame = new PreviewFrame();
				frame.setVisible(true);
			}
		});
		WorkBook book = template(true);
		assertNull(preview(book, "west"));
		assertEquals(1, env.runs);
		assertEquals("west", env.parameters.get("area"));
		Object b1 = env.result.getReport(0).getCellValue(1, 0);
		assertEquals("west", b1 instanceof Formula ? ((Formula) b1).getResult() : b1);
		assertEquals("1", ((JTextField) find(frame.getContentPane(), JTextField.class, null)).getText());
		// the template itself is left as it was, to run again
		assertNull(((Formula) book.getReport(0).getCellValue(1, 0)).getResult());

		// a field left as it is gives the parameter's own value; cancel runs nothing
		assertNull(preview(book, "east"));
		assertEquals(2, env.runs);
		assertEquals("east", env.parameters.get("area"));
		Throwable cancel = preview(book, null);
		assertTrue(String.valueOf(cancel), cancel instanceof RuntimeException);
		assertEquals(2, env.runs);
	}

	@Test
	public void printSaysThereIsNoPrinter() throws Exception {
		Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		Assume.assumeTrue("no printer here", PrintServiceLookup.lookupDefaultPrintService() == null);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame = new PreviewFrame();
				frame.setVisible(true);
				frame.print(template(false));
			}
		});
		final JButton print = (JButton) find(frame.getContentPane(), JButton.class, Inter.getLocText("Print"));
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				print.doClick();
			}
		});
		JOptionPane message = null;
		for (int i = 0; i < 100 && message == null; i++) {
			Thread.sleep(50);
			Window[] windows = Window.getWindows();
			for (int j = 0; j < windows.length; j++) {
				if (windows[j] instanceof JDialog && windows[j].isShowing()) {
					message = (JOptionPane) find((Container) windows[j], JOptionPane.class, null);
					if (message != null) {
						final Window w = windows[j];
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								w.dispose();
							}
						});
						break;
					}
				}
			}
		}
		assertNotNull("a message", message);
		assertEquals("No printer is installed.", message.getMessage());
	}
}
