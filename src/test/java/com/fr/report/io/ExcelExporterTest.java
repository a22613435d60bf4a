package com.fr.report.io;

import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.report.DefaultCellElement;
import com.fr.report.LayerReportAttr;
import com.fr.report.ResultWorkBook;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.core.ReportUtils;
import com.fr.third.org.apache.poi.hssf.record.FileSharingRecord;
import com.fr.third.org.apache.poi.hssf.record.RecordFactory;
import com.fr.third.org.apache.poi.hssf.record.WriteProtectRecord;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFCell;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFCellStyle;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFSheet;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFWorkbook;
import com.fr.third.org.apache.poi.hssf.util.Region;
import com.fr.third.org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.*;

/**
 * Excel export in its four modes (simple, page, a sheet per page, large data parts in a zip),
 * read back with POI.
 */
public class ExcelExporterTest {
	private static JDBCDatabaseConnection db;
	private static WorkBook template;
	private static ResultWorkBook result;

	@BeforeClass
	public static void setUp() throws Exception {
		db = IOFixture.createDB();
		template = IOFixture.template(db);
		result = template.execute(new HashMap());
	}

	@AfterClass
	public static void tearDown() throws Exception {
		IOFixture.drop(db);
	}

	private static HSSFWorkbook read(byte[] xls) throws Exception {
		return new HSSFWorkbook(new ByteArrayInputStream(xls));
	}

	private static HSSFCell cell(HSSFSheet sheet, int row, int column) {
		return sheet.getRow(row).getCell((short) column);
	}

	private static String text(HSSFSheet sheet, int row, int column) {
		return cell(sheet, row, column).getRichStringCellValue().getString();
	}

	private static List regions(HSSFSheet sheet) {
		List list = new ArrayList();
		for (int i = 0; i < sheet.getNumMergedRegions(); i++) {
			Region r = sheet.getMergedRegionAt(i);
			list.add(r.getRowFrom() + "," + r.getColumnFrom() + ":" + r.getRowTo() + "," + r.getColumnTo());
		}
		return list;
	}

	/**
	 * The whole report on one sheet: values, styles, merges, the picture, and the formula kept in
	 * the result (pages hold its value).
	 */
	private static void checkWholeReport(HSSFWorkbook wb, HSSFSheet sheet, boolean paged) {
		assertEquals(IOFixture.ROWS + 2, sheet.getLastRowNum());
		assertEquals("员工工资表", text(sheet, 0, 0));
		HSSFCellStyle titleStyle = cell(sheet, 0, 0).getCellStyle();
		assertEquals(700, wb.getFontAt(titleStyle.getFontIndex()).getBoldweight());
		assertEquals("SimSun", wb.getFontAt(titleStyle.getFontIndex()).getFontName());
		assertEquals(HSSFCellStyle.SOLID_FOREGROUND, titleStyle.getFillPattern());
		assertEquals("员工1", text(sheet, 2, 1));
		assertEquals(100.5, cell(sheet, 2, 2).getNumericCellValue(), 0);
		assertEquals("#,##0.00", wb.createDataFormat().getFormat(cell(sheet, 2, 2).getCellStyle().getDataFormat()));
		assertEquals(201, cell(sheet, 2, 3).getNumericCellValue(), 0);
		assertEquals("合计", text(sheet, 82, 0));
		assertEquals(325620, cell(sheet, 82, 2).getNumericCellValue(), 0);
		if (paged) {
			assertEquals(3, cell(sheet, 82, 3).getNumericCellValue(), 0);
		} else {
			assertEquals(HSSFCell.CELL_TYPE_FORMULA, cell(sheet, 82, 3).getCellType());
			assertEquals("1+2", cell(sheet, 82, 3).getCellFormula());
		}
		assertTrue(regions(sheet).contains("0,0:0,2"));
		assertTrue(regions(sheet).contains("82,0:82,1"));
		assertEquals(1, wb.getAllPictures().size());
	}

	@Test
	public void simpleAndPageExport() throws Exception {
		HSSFWorkbook simple = read(IOFixture.export(new ExcelExporter(null), result));
		assertEquals(1, simple.getNumberOfSheets());
		assertEquals("报表", simple.getSheetName(0));
		checkWholeReport(simple, simple.getSheetAt(0), false);
		assertNull(simple.getSheetAt(0).getRowBreaks());

		// page mode: the same sheet with a break where the second page starts
		List paper = ReportUtils.getPaperSettingListFromWorkBook(result);
		HSSFWorkbook page = read(IOFixture.export(new PageExcelExporter(paper), result));
		assertEquals(1, page.getNumberOfSheets());
		checkWholeReport(page, page.getSheetAt(0), true);
		int[] breaks = page.getSheetAt(0).getRowBreaks();
		assertEquals(1, breaks.length);
		assertEquals("员工51", text(page.getSheetAt(0), breaks[0], 1));
	}

	@Test
	public void sheetPerPage() throws Exception {
		List paper = ReportUtils.getPaperSettingListFromWorkBook(result);
		HSSFWorkbook wb = read(IOFixture.export(new PageToSheetExcelExporter(paper), result));
		assertEquals(2, wb.getNumberOfSheets());
		assertEquals("Page1", wb.getSheetName(0));
		assertEquals("Page2", wb.getSheetName(1));
		HSSFSheet first = wb.getSheetAt(0);
		HSSFSheet second = wb.getSheetAt(1);
		assertEquals("员工工资表", text(first, 0, 0));
		assertEquals("[0,0:0,2]", regions(first).toString());
		int firstRows = first.getLastRowNum() + 1;
		assertEquals("员工" + (firstRows - 2), text(first, firstRows - 1, 1));
		// the second page starts at the next record and ends with the total row
		assertEquals("员工" + (firstRows - 1), text(second, 0, 1));
		assertEquals(IOFixture.ROWS + 3, firstRows + second.getLastRowNum() + 1);
		assertEquals("合计", text(second, second.getLastRowNum(), 0));
		assertEquals("[" + second.getLastRowNum() + ",0:" + second.getLastRowNum() + ",1]", regions(second).toString());
	}

	private static List unzip(byte[] zip, List names) throws Exception {
		List books = new ArrayList();
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
		for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
			names.add(e.getName());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			books.add(read(out.toByteArray()));
		}
		return books;
	}

	@Test
	public void largeDataParts() throws Exception {
		List paper = ReportUtils.getPaperSettingListFromWorkBook(result);
		List names = new ArrayList();
		List books = unzip(IOFixture.export(new LargeDataPageExcelExporter(paper, true), result), names);
		assertEquals("[报表_1.xls]", names.toString());
		HSSFWorkbook part = (HSSFWorkbook) books.get(0);
		checkWholeReport(part, part.getSheetAt(0), true);

		// page mode hands a layer report to the large data exporter: a zip of parts
		((WorkSheet) template.getReport(0)).setLayerReportAttr(new LayerReportAttr());
		try {
			ResultWorkBook layered = template.execute(new HashMap());
			names.clear();
			books = unzip(IOFixture.export(new PageExcelExporter(ReportUtils.getPaperSettingListFromWorkBook(layered)), layered), names);
		} finally {
			((WorkSheet) template.getReport(0)).setLayerReportAttr(null);
		}
		assertEquals("[报表_1.xls]", names.toString());
		HSSFSheet sheet = ((HSSFWorkbook) books.get(0)).getSheetAt(0);
		assertEquals("员工80", text(sheet, 81, 1));
		assertEquals(325620, cell(sheet, 82, 2).getNumericCellValue(), 0);
	}

	@Test
	public void wideReportSplitsAndPasswordProtects() throws Exception {
		WorkBook book = new WorkBook();
		WorkSheet sheet = new WorkSheet();
		book.addReport("宽", sheet);
		for (int c = 0; c < 300; c++) {
			sheet.addCellElement(new DefaultCellElement(c, 0, "列" + c));
		}
		ReportExportAttr attr = new ReportExportAttr();
		ExcelExportAttr excel = new ExcelExportAttr();
		excel.setPassword("secret");
		attr.setExcelExportAttr(excel);
		book.setReportExportAttr(attr);
		byte[] xls = IOFixture.export(new ExcelExporter(null), book.execute(new HashMap()));

		HSSFWorkbook wb = read(xls);
		assertEquals(2, wb.getNumberOfSheets());
		assertEquals("宽", wb.getSheetName(0));
		assertEquals("宽_2", wb.getSheetName(1));
		assertEquals("列255", text(wb.getSheetAt(0), 0, 255));
		assertEquals("列256", text(wb.getSheetAt(1), 0, 0));
		assertEquals("列299", text(wb.getSheetAt(1), 0, 43));

		// the password write-protects the file
		InputStream in = new POIFSFileSystem(new ByteArrayInputStream(xls)).createDocumentInputStream("Workbook");
		boolean writeProtect = false;
		FileSharingRecord sharing = null;
		for (Iterator it = RecordFactory.createRecords(in).iterator(); it.hasNext(); ) {
			Object record = it.next();
			writeProtect |= record instanceof WriteProtectRecord;
			if (record instanceof FileSharingRecord) {
				sharing = (FileSharingRecord) record;
			}
		}
		assertTrue(writeProtect);
		assertNotNull(sharing);
		assertTrue(sharing.getPassword() != 0);
		// without a password nothing is protected
		in = new POIFSFileSystem(new ByteArrayInputStream(IOFixture.export(new ExcelExporter(null), result))).createDocumentInputStream("Workbook");
		for (Iterator it = RecordFactory.createRecords(in).iterator(); it.hasNext(); ) {
			assertFalse(it.next() instanceof WriteProtectRecord);
		}
	}

	@Test
	public void moreColoursThanThePaletteHolds() throws Exception {
		WorkBook book = new WorkBook();
		WorkSheet sheet = new WorkSheet();
		book.addReport("colours", sheet);
		for (int r = 0; r < 80; r++) {
			DefaultCellElement cell = new DefaultCellElement(0, r, "c" + r);
			cell.setStyle(Style.getInstance().deriveBackground(ColorBackground.getInstance(new Color(r * 3, 255 - r * 3, 128))));
			sheet.addCellElement(cell);
		}
		HSSFWorkbook wb = read(IOFixture.export(new ExcelExporter(null), book.execute(new HashMap())));
		assertEquals("c0", text(wb.getSheetAt(0), 0, 0));
		assertEquals("c79", text(wb.getSheetAt(0), 79, 0));
	}

	@Test
	public void largeDataOnePageRowSeveralPagesWide() throws Exception {
		WorkBook book = new WorkBook();
		WorkSheet sheet = new WorkSheet();
		book.addReport("wide", sheet);
		for (int c = 0; c < 30; c++) {
			sheet.addCellElement(new DefaultCellElement(c, 0, "c" + c));
		}
		ResultWorkBook wide = book.execute(new HashMap());
		List names = new ArrayList();
		List books = unzip(IOFixture.export(new LargeDataPageExcelExporter(ReportUtils.getPaperSettingListFromWorkBook(wide), true), wide), names);
		HSSFSheet part = ((HSSFWorkbook) books.get(0)).getSheetAt(0);
		assertEquals("c29", text(part, 0, 29));
		// a break after every page but the last, all of them between columns
		assertNull(part.getRowBreaks());
		short[] breaks = part.getColumnBreaks();
		assertTrue(breaks.length > 0);
		assertTrue(breaks[breaks.length - 1] < 29);
	}
}
