package com.fr.report.cellElement;

import com.fr.base.Style;
import com.fr.data.impl.CustomDictionary;
import com.fr.report.CellElement;
import com.fr.report.DefaultCellElement;
import com.fr.report.PageSetChain;
import com.fr.report.ReportPage;
import com.fr.report.ResultWorkBook;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.core.ReportUtils;
import com.fr.report.io.TemplateExporter;
import com.fr.report.io.TemplateImporter;
import org.junit.Test;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Iterator;

import static org.junit.Assert.*;

/**
 * A cell's present (dictionary, formula, barcode) decides what its page shows, after a save and
 * read of the template.
 */
public class PresentTest {

	private static Object value(ReportPage page, int column, int row) {
		for (Iterator it = page.cellIterator(); it.hasNext();) {
			CellElement ce = (CellElement) it.next();
			if (ce.getColumn() == column && ce.getRow() == row) {
				return ce.getValue();
			}
		}
		return null;
	}

	@Test
	public void presentsShapeThePageValues() throws Exception {
		WorkSheet ws = new WorkSheet();
		CellElement dict = new DefaultCellElement(0, 0, new Integer(1));
		dict.setPresent(new DictPresent(new CustomDictionary(new Object[]{new Integer(1), new Integer(2)}, new Object[]{"one", "two"})));
		ws.addCellElement(dict);
		CellElement unmapped = new DefaultCellElement(0, 1, new Integer(3));
		unmapped.setPresent(new DictPresent(new CustomDictionary(new Object[]{new Integer(1)}, new Object[]{"one"})));
		ws.addCellElement(unmapped);
		CellElement formula = new DefaultCellElement(1, 0, new Integer(2));
		formula.setPresent(new FormulaPresent("=$$$ * 10"));
		ws.addCellElement(formula);
		CellElement barcode = new DefaultCellElement(2, 0, "12345");
		BarcodeAttr attr = new BarcodeAttr();
		attr.setDrawingText(false);
		barcode.setPresent(new BarcodePresent(attr));
		ws.addCellElement(barcode);
		ws.setColumnWidth(2, 200);
		ws.setRowHeight(0, 60);
		WorkBook wb = new WorkBook();
		wb.addReport(ws);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new TemplateExporter().export(out, wb);
		WorkBook back = new TemplateImporter().generateTemplate(new ByteArrayInputStream(out.toByteArray()));
		assertFalse(((BarcodePresent) back.getTemplateReport(0).getCellElement(2, 0).getPresent()).getBarcode().isDrawingText());

		ResultWorkBook result = back.execute(new HashMap());
		PageSetChain pages = result.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(result));
		ReportPage page = pages.getPage(0);
		assertEquals("one", value(page, 0, 0));
		// A value the dictionary does not know is shown as it is.
		assertEquals(new Integer(3), value(page, 0, 1));
		assertEquals(20, ((Number) value(page, 1, 0)).intValue());
		BarcodePresent.BarcodePainter painter = (BarcodePresent.BarcodePainter) value(page, 2, 0);
		assertEquals("12345", painter.getText());

		// The painter draws bars: dark and light columns across the middle line.
		BufferedImage image = new BufferedImage(200, 60, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(java.awt.Color.white);
		g.fillRect(0, 0, 200, 60);
		painter.paint(g, 200, 60, Style.DEFAULT_STYLE);
		g.dispose();
		int changes = 0;
		for (int x = 1; x < 200; x++) {
			if (image.getRGB(x, 30) != image.getRGB(x - 1, 30)) {
				changes++;
			}
		}
		assertTrue("edges: " + changes, changes > 20);
	}
}
