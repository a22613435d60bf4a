package com.fr.report.core;

import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.report.CellElement;
import com.fr.report.DefaultCellElement;
import com.fr.report.Margin;
import com.fr.report.PageSet;
import com.fr.report.PageSetChain;
import com.fr.report.PaperSetting;
import com.fr.report.PaperSize;
import com.fr.report.ReportHF;
import com.fr.report.ReportPage;
import com.fr.report.ReportPageAttr;
import com.fr.report.ReportSettings;
import com.fr.report.ResultWorkBook;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellPageAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.FunctionGrouper;
import com.fr.report.core.headerfooter.PageNumberHFElement;
import com.fr.report.core.headerfooter.TextHFElement;
import com.fr.report.painter.PDF2Painter;
import com.fr.report.painter.PagePainter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import static org.junit.Assert.*;

/**
 * Paginating result sheets (paper, margins, orientation, repeats, breaks, page order, first page
 * number, header and footer, chains of sheets) and painting the pages.
 */
public class PaginationTest {
	private static final int COLUMNS = 8;
	private JDBCDatabaseConnection db;
	private WorkBook book;
	private WorkSheet sheet;

	@Before
	public void setUp() throws Exception {
		db = new JDBCDatabaseConnection("org.h2.Driver", "jdbc:h2:mem:page" + System.nanoTime() + ";DB_CLOSE_DELAY=-1", "sa", "");
		java.sql.Connection con = db.createConnection();
		con.createStatement().execute("create table items(id int, grp int)");
		PreparedStatement ps = con.prepareStatement("insert into items values (?, ?)");
		for (int i = 1; i <= 90; i++) {
			ps.setInt(1, i);
			ps.setInt(2, (i - 1) / 30);
			ps.addBatch();
		}
		ps.executeBatch();
		con.close();

		book = new WorkBook();
		book.putTableData("ds", new DBTableData(db, "select * from items order by id"));
		sheet = new WorkSheet();
		book.addReport("list", sheet);
		sheet.addCellElement(new DefaultCellElement(0, 0, "Grp"));
		DefaultCellElement grp = new DefaultCellElement(0, 1, ds("grp", 0));
		CellPageAttr breakAfter = new CellPageAttr();
		breakAfter.setPageAfterRow(true);
		grp.setCellPageAttr(breakAfter);
		sheet.addCellElement(grp);
		sheet.addCellElement(new DefaultCellElement(1, 1, ds("id", 1)));
		for (int c = 1; c < COLUMNS; c++) {
			sheet.addCellElement(new DefaultCellElement(c, 0, "Col" + c));
			if (c > 1) {
				sheet.addCellElement(new DefaultCellElement(c, 1, new Formula("=B2 * " + c)));
			}
			sheet.setColumnWidth(c, 200);
		}
		ReportPageAttr rpa = new ReportPageAttr();
		rpa.setRepeatHeaderRowFrom(0);
		rpa.setRepeatHeaderRowTo(0);
		rpa.setRepeatHeaderColumnFrom(0);
		rpa.setRepeatHeaderColumnTo(0);
		sheet.setReportPageAttr(rpa);
		ReportSettings settings = new ReportSettings();
		settings.setPaperSize(PaperSize.PAPERSIZE_A4);
		settings.setMargin(new Margin(0.5, 0.5, 0.5, 0.5));
		settings.setHeaderHeight(0.5);
		settings.setFooterHeight(0.5);
		settings.setFirstPageNumber(3);
		sheet.setReportSettings(settings);
		ReportHF header = new ReportHF();
		List left = new ArrayList();
		left.add(new TextHFElement("HEADER TEXT HEADER TEXT"));
		header.setLeftList(left);
		sheet.setHeader(0, header);
		ReportHF footer = new ReportHF();
		List center = new ArrayList();
		center.add(new PageNumberHFElement());
		footer.setCenterList(center);
		sheet.setFooter(0, footer);
	}

	@After
	public void tearDown() throws Exception {
		java.sql.Connection con = db.createConnection();
		con.createStatement().execute("drop all objects");
		con.close();
	}

	private static DSColumn ds(String col, int divideMode) {
		DSColumn d = new DSColumn();
		d.setDSName("ds");
		d.setColumnName(col);
		FunctionGrouper g = new FunctionGrouper();
		g.setDivideMode(divideMode);
		d.setGrouper(g);
		return d;
	}

	/** What a page shows: "first id..last id/first column..last column", checking the repeats. */
	private static String describe(ReportPage page) {
		int minId = Integer.MAX_VALUE, maxId = -1, minCol = Integer.MAX_VALUE, maxCol = -1, height = 0;
		boolean headerRow = false, headerColumn = false;
		java.util.Set groups = new java.util.HashSet();
		List ids = new ArrayList();
		for (Iterator it = page.cellIterator(); it.hasNext(); ) {
			CellElement ce = (CellElement) it.next();
			Object v = ce.getValue();
			if ("Grp".equals(v)) {
				headerColumn = true;
			}
			if (v instanceof String && ((String) v).startsWith("Col")) {
				headerRow = true;
				int c = Integer.parseInt(((String) v).substring(3));
				minCol = Math.min(minCol, c);
				maxCol = Math.max(maxCol, c);
			}
			if (ce.getColumn() == 0 && v instanceof Number) {
				groups.add(v);
			}
			if (ce.getColumn() == 1 && v instanceof Number) {
				ids.add(v);
			}
		}
		// the page's first detail column is Col<minCol>, whose values are id * minCol
		for (Iterator it = ids.iterator(); it.hasNext(); ) {
			int id = ((Number) it.next()).intValue() / minCol;
			minId = Math.min(minId, id);
			maxId = Math.max(maxId, id);
		}
		for (int r = 0; r < page.getRowCount(); r++) {
			height += page.getRowHeight(r);
		}
		assertTrue("repeated header row and column", headerRow && headerColumn);
		assertTrue("a page holds one group", groups.size() == 1);
		assertTrue(height <= page.getContentHeight());
		return (maxId < 0 ? "-" : minId + ".." + maxId) + "/" + minCol + ".." + maxCol;
	}

	@Test
	public void paginateBookWithPaperRepeatsBreaksAndOrder() throws Exception {
		ResultWorkBook rwb = book.execute(new HashMap());
		PageSetChain chain = rwb.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(rwb));
		// each group ends a page; A4 portrait holds three 200 px columns beside the repeated one
		int n = chain.size();
		assertTrue(String.valueOf(n), n % 3 == 0);
		assertEquals(9, n);
		ReportPage first = chain.getPage(0);
		assertEquals("1..30/1..3", describe(first));
		// the default order goes down first: the next rows of the same columns
		assertEquals("31..60/1..3", describe(chain.getPage(1)));
		assertEquals("61..90/1..3", describe(chain.getPage(2)));
		assertEquals("1..30/4..6", describe(chain.getPage(3)));
		assertEquals("61..90/7..7", describe(chain.getPage(8)));
		// the book's chain numbers its pages on from 1
		assertEquals(1, first.getCurrentPageNumber());
		assertEquals(9, chain.getPage(8).getCurrentPageNumber());
		assertEquals(n, first.getTotalPages());
		assertEquals("HEADER TEXT HEADER TEXT", ((TextHFElement) first.getHeader().getLeftList().get(0)).getText());

		// across first: the next columns of the same rows
		rwb.getReport(0).getReportSettings().setPageOrder(1);
		PaperSetting a4 = (PaperSetting) ReportUtils.getPaperSettingListFromWorkBook(rwb).get(0);
		PageSet across = rwb.getReport(0).generateReportPageSet(a4);
		assertEquals(n, across.size());
		assertEquals("1..30/1..3", describe(across.getPage(0)));
		assertEquals("1..30/4..6", describe(across.getPage(1)));
		assertEquals("31..60/1..3", describe(across.getPage(3)));
		// a sheet alone starts at its first page number
		assertEquals(3, across.getPage(0).getCurrentPageNumber());
		assertEquals(11, across.getPage(8).getCurrentPageNumber());

		// landscape: fewer column pages; wide margins: more
		PaperSetting landscape = new PaperSetting(PaperSize.PAPERSIZE_A4, new Margin(0.5, 0.5, 0.5, 0.5), 1);
		int wide = rwb.getReport(0).generateReportPageSet(landscape).size();
		assertTrue(wide + " < " + n, wide < n);
		PaperSetting margins = new PaperSetting(PaperSize.PAPERSIZE_A4, new Margin(2, 2, 2, 2), 0);
		int narrow = rwb.getReport(0).generateReportPageSet(margins).size();
		assertTrue(narrow + " > " + n, narrow > n);

		// a second sheet continues the chain with its own numbers
		WorkSheet other = new WorkSheet();
		other.addCellElement(new DefaultCellElement(0, 0, "other"));
		book.addReport("other", other);
		rwb = book.execute(new HashMap());
		chain = rwb.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(rwb));
		assertEquals(n + 1, chain.size());
		ReportPage last = chain.getPage(n);
		assertEquals("other", ((CellElement) last.cellIterator().next()).getValue());
		assertEquals(n + 1, last.getCurrentPageNumber());
		assertNull(chain.getPage(n + 1));
	}

	private static int darkPixels(BufferedImage img, int y0, int y1) {
		int count = 0;
		for (int y = y0; y < y1; y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				int rgb = img.getRGB(x, y);
				if ((rgb >>> 24) > 0 && (rgb & 0xff) < 128) {
					count++;
				}
			}
		}
		return count;
	}

	@Test
	public void renderPagesWithAndWithoutHeaderFooter() throws Exception {
		ResultWorkBook rwb = book.execute(new HashMap());
		ReportPage page = rwb.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(rwb)).getPage(0);
		int w = page.getPageWidth(), h = page.getPageHeight();
		int top = page.getMarginTop(), headerBottom = top + ReportUtils.getHeaderHeight(page.getReportSettings());
		int footerTop = h - page.getMarginBottom() - ReportUtils.getFooterHeight(page.getReportSettings());

		BufferedImage full = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = full.createGraphics();
		new PagePainter(page, g, false).convert();
		assertTrue(darkPixels(full, top, headerBottom) > 20);
		assertTrue(darkPixels(full, footerTop, h - page.getMarginBottom()) > 5);
		assertTrue(darkPixels(full, headerBottom, footerTop) > 100);

		// the PDF painter leaves header and footer to the PDF writer
		BufferedImage pdf = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		g = pdf.createGraphics();
		new PDF2Painter(page, g, false).convert();
		assertEquals(0, darkPixels(pdf, top, headerBottom));
		assertEquals(0, darkPixels(pdf, footerTop, h - page.getMarginBottom()));

		// printing paints the page at 72 dpi
		java.awt.print.PageFormat format = page.getPageFormat(new java.awt.print.PageFormat());
		BufferedImage printed = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		assertEquals(java.awt.print.Printable.PAGE_EXISTS, page.print(printed.createGraphics(), format, 0));
		assertTrue(darkPixels(printed, 0, h * 3 / 4) > 100);
		assertEquals(0, darkPixels(printed, h * 3 / 4 + 2, h));

		// toImage paints for print too
		BufferedImage img = (BufferedImage) page.toImage();
		assertEquals(w, img.getWidth());
		assertTrue(darkPixels(img, 0, img.getHeight()) > 100);
	}
}
