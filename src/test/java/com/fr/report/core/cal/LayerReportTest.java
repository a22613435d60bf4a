package com.fr.report.core.cal;

import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.report.CellElement;
import com.fr.report.DefaultCellElement;
import com.fr.report.LayerReportAttr;
import com.fr.report.PageSet;
import com.fr.report.PaperSetting;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.ReportPageAttr;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.Formula;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import static org.junit.Assert.*;

/**
 * Sheets with layer attributes run as LayerReport (rows stream on a thread into pages) or
 * LayerPageReport (one query per page).
 */
public class LayerReportTest {
	private static final int ROWS = 120;
	private JDBCDatabaseConnection db;
	private WorkBook book;
	private WorkSheet sheet;

	@Before
	public void setUp() throws Exception {
		db = new JDBCDatabaseConnection("org.h2.Driver", "jdbc:h2:mem:layer" + System.nanoTime() + ";DB_CLOSE_DELAY=-1", "sa", "");
		java.sql.Connection con = db.createConnection();
		con.createStatement().execute("create table items(id int, name varchar(10))");
		PreparedStatement ps = con.prepareStatement("insert into items values (?, ?)");
		for (int i = 1; i <= ROWS; i++) {
			ps.setInt(1, i);
			ps.setString(2, "n" + i);
			ps.addBatch();
		}
		ps.executeBatch();
		con.close();

		book = new WorkBook();
		book.putTableData("ds", new DBTableData(db, "select * from items where id > ${low} order by id"));
		sheet = new WorkSheet();
		book.addReport("s", sheet);
		sheet.addCellElement(new DefaultCellElement(0, 0, "Id"));
		sheet.addCellElement(new DefaultCellElement(0, 1, SETest.ds("ds", "id", 1)));
		sheet.addCellElement(new DefaultCellElement(1, 1, SETest.ds("ds", "name", 1)));
		sheet.addCellElement(new DefaultCellElement(2, 1, new Formula("=A2 * 10")));
		sheet.addCellElement(new DefaultCellElement(3, 2, new Formula("=COUNT(A2)")));
		ReportPageAttr rpa = new ReportPageAttr();
		rpa.setRepeatHeaderRowFrom(0);
		rpa.setRepeatHeaderRowTo(0);
		sheet.setReportPageAttr(rpa);
	}

	@After
	public void tearDown() throws Exception {
		java.sql.Connection con = db.createConnection();
		con.createStatement().execute("drop all objects");
		con.close();
	}

	/** Reads every page: the header row repeated, the record rows in order with their formulas. */
	private static int[] walk(PageSet ps, int low) {
		int records = 0, pages = 0, expected = low + 1, total = -1;
		for (ReportPage page; (page = ps.getPage(pages)) != null; pages++) {
			assertTrue(pages < 50);
			boolean header = false;
			for (Iterator it = page.cellIterator(); it.hasNext(); ) {
				CellElement ce = (CellElement) it.next();
				Object v = ce.getValue();
				if (ce.getColumn() == 0 && "Id".equals(v)) {
					header = true;
				} else if (ce.getColumn() == 0) {
					assertEquals(expected, ((Number) v).intValue());
				} else if (ce.getColumn() == 1) {
					assertEquals("n" + expected, v);
				} else if (ce.getColumn() == 2) {
					assertEquals(expected * 10, ((Number) v).intValue());
					expected++;
					records++;
				} else if (ce.getColumn() == 3) {
					total = ((Number) v).intValue();
				}
			}
			assertTrue("header on page " + pages, header);
		}
		return new int[]{pages, records, total};
	}

	@Test
	public void layerReportStreamsPages() throws Exception {
		sheet.setLayerReportAttr(new LayerReportAttr());
		Map p = new HashMap();
		p.put("low", new Integer(5));
		Report r = book.execute(p).getReport(0);
		assertTrue(r.getClass().getName(), r instanceof LayerReport);
		PageSet ps = r.generateReportPageSet(new PaperSetting());
		int[] counted = walk(ps, 5);
		assertEquals(ROWS - 5, counted[1]);
		// the footer counts all the streamed records
		assertEquals(ROWS - 5, counted[2]);
		assertTrue(counted[0] > 1);
		ps.release();
	}

	@Test
	public void layerPageReportQueriesPages() throws Exception {
		LayerReportAttr attr = new LayerReportAttr();
		attr.setPageQuery(true);
		attr.setCountPerPage(50);
		sheet.setLayerReportAttr(attr);
		Map p = new HashMap();
		p.put("low", new Integer(0));
		Report r = book.execute(p).getReport(0);
		assertTrue(r.getClass().getName(), r instanceof LayerPageReport);
		PageSet ps = r.generateReportPageSet(new PaperSetting());
		assertEquals(3, ps.size());
		int[] counted = walk(ps, 0);
		assertEquals(ROWS, counted[1]);
		assertEquals(3, counted[0]);
		ps.release();
	}
}
