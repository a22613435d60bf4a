package com.fr.report;

import com.fr.report.cellElement.CoverCellElement;
import com.fr.report.core.ReportUtils;
import org.junit.Test;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import static org.junit.Assert.*;

/**
 * Paper size, orientation, margins and header height decide how a result sheet is cut into
 * pages.
 */
public class PageLayoutTest {

	/** 30 rows of 100 px by 3 columns of 300 px, cell text "row:column". */
	private static WorkSheet grid() {
		WorkSheet ws = new WorkSheet();
		for (int r = 0; r < 30; r++) {
			ws.setRowHeight(r, 100);
			for (int c = 0; c < 3; c++) {
				ws.addCellElement(new DefaultCellElement(c, r, r + ":" + c));
			}
		}
		for (int c = 0; c < 3; c++) {
			ws.setColumnWidth(c, 300);
		}
		return ws;
	}

	private static PageSetChain pages(WorkSheet ws) {
		WorkBook wb = new WorkBook();
		wb.addReport(ws);
		ResultWorkBook result = wb.execute(new HashMap());
		return result.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(result));
	}

	private static String page(ReportPage p) {
		CellElement first = (CellElement) p.cellIterator().next();
		return p.getRowCount() + "x" + p.getColumnCount() + "@" + first.getValue();
	}

	@Test
	public void pagesFollowPaperMarginsAndOrientation() {
		// A4 portrait with the default margins: (8.27 - 1.5) * 96 = 649 px wide holds 2 columns,
		// (11.69 - 0.54) * 96 = 1070 px high holds 10 rows; pages go down first, then across.
		PageSetChain portrait = pages(grid());
		assertEquals(6, portrait.size());
		assertEquals("10x2@0:0", page(portrait.getPage(0)));
		assertEquals("10x2@20:0", page(portrait.getPage(2)));
		assertEquals("10x1@0:2", page(portrait.getPage(3)));
		assertEquals(6, portrait.getPage(5).getTotalPages());

		// Landscape swaps width and height: 978 px holds all 3 columns, 741 px holds 7 rows.
		WorkSheet landscape = grid();
		landscape.getReportSettings().setOrientation(1);
		PageSetChain l = pages(landscape);
		assertEquals(5, l.size());
		assertEquals("7x3@0:0", page(l.getPage(0)));
		assertEquals("2x3@28:0", page(l.getPage(4)));

		// Header height and larger margins take from the height only: (11.69 - 2 - 1) * 96 = 834.
		WorkSheet narrow = grid();
		narrow.getReportSettings().setHeaderHeight(1);
		narrow.getReportSettings().setMargin(new Margin(1, 0.75, 1, 0.75));
		PageSetChain n = pages(narrow);
		assertEquals(8, n.size());
		assertEquals("8x2@0:0", page(n.getPage(0)));

		// A3 holds everything wider: (11.69 - 1.5) * 96 = 978 px, (16.54 - 0.54) * 96 = 1536 px.
		WorkSheet a3 = grid();
		a3.getReportSettings().setPaperSize(PaperSize.PAPERSIZE_A3);
		PageSetChain big = pages(a3);
		assertEquals(2, big.size());
		assertEquals("15x3@0:0", page(big.getPage(0)));
	}

	@Test
	public void cellCutByThePageBreak() {
		WorkSheet ws = grid();
		// Rows 8 to 11 of the first column become one cell; the page break falls after row 9.
		ws.merge(8, 11, 0, 0);
		PageSetChain p = pages(ws);
		CoverCellElement top = cover(p.getPage(0), 0, 8);
		CoverCellElement bottom = cover(p.getPage(1), 0, 0);
		assertEquals(2, top.getRowSpan());
		assertEquals(2, bottom.getRowSpan());
		assertEquals("8:0", top.getCellOriValue());
		assertSame(top.getOriginal(), bottom.getOriginal());
		assertEquals(4, top.getOriginal().getRowSpan());
		// The whole cell (400 px high) relative to the page area, and the part shown: 200 px on
		// each page, the second starting 200 px into the cell.
		assertEquals(new Rectangle(0, 800, 300, 400), top.getCellPaintRect());
		assertEquals(new Rectangle(0, 0, 300, 200), top.getCellClipRect());
		assertEquals(new Rectangle(0, -200, 300, 400), bottom.getCellPaintRect());
		assertEquals(new Rectangle(0, 200, 300, 200), bottom.getCellClipRect());
	}

	private static CoverCellElement cover(ReportPage page, int column, int row) {
		for (Iterator it = page.cellIterator(); it.hasNext();) {
			CellElement ce = (CellElement) it.next();
			if (ce.getColumn() == column && ce.getRow() == row) {
				return (CoverCellElement) ce;
			}
		}
		return null;
	}

	@Test
	public void paperSettingsOfTheBook() {
		WorkBook wb = new WorkBook();
		WorkSheet first = new WorkSheet();
		first.getReportSettings().setOrientation(1);
		wb.addReport(first);
		WorkSheet second = new WorkSheet();
		second.setReportSettings(null);
		wb.addReport(second);
		List settings = ReportUtils.getPaperSettingListFromWorkBook(wb);
		assertEquals(2, settings.size());
		PaperSetting landscape = (PaperSetting) settings.get(0);
		assertEquals(1122, ReportUtils.getPaperWidth(landscape));
		assertEquals(793, ReportUtils.getPaperHeight(landscape));
		assertEquals(72, ReportUtils.getMarginLeft(landscape));
		assertEquals(25, ReportUtils.getMarginTop(landscape));
		// A sheet without settings is laid out on the default A4 portrait.
		PaperSetting dflt = (PaperSetting) settings.get(1);
		assertEquals(793, ReportUtils.getPaperWidth(dflt));
		assertEquals(PaperSize.PAPERSIZE_A4, dflt.getPaperSize());
	}

	@Test
	public void marginsCoveringThePaperAreRefused() {
		WorkSheet ws = grid();
		ws.getReportSettings().setMargin(new Margin(6, 0.75, 6, 0.75));
		try {
			pages(ws).getPage(0);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("paperPaintWidth/paperPaintHeight") >= 0);
		}
	}
}
