package com.fr.report.io;

import com.fr.base.FRContext;
import com.fr.base.dav.LocalEnv;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.report.RWorkBook;
import com.fr.report.Report;
import com.fr.report.ResultWorkBook;
import com.fr.report.WorkBook;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.*;

/**
 * Templates and result books as XML: saved and read back, a result saved to resultlets/ by the
 * default result saver, the zip form of the remote designer, and a template carrying its table
 * data.
 */
public class TemplateIOTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private JDBCDatabaseConnection db;
	private WorkBook template;

	@Before
	public void setUp() throws Exception {
		db = IOFixture.createDB();
		template = IOFixture.template(db);
	}

	@After
	public void tearDown() throws Exception {
		IOFixture.drop(db);
		FRContext.setCurrentEnv(null);
	}

	private static byte[] xml(WorkBook book) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new TemplateExporter().export(out, book);
		return out.toByteArray();
	}

	private static byte[] xml(ResultWorkBook book) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new TemplateExporter().export(out, book);
		return out.toByteArray();
	}

	/** The executed report's values, merges, styles and image. */
	private static void checkResult(Report report) {
		assertEquals("员工工资表", report.getCellValue(0, 0));
		assertEquals(3, report.getCellElement(0, 0).getColumnSpan());
		assertTrue(report.getCellElement(0, 0).getStyle().getFRFont().isBold());
		assertEquals("员工80", report.getCellValue(1, 81));
		assertEquals("8,040.00", report.getCellElement(2, 81).getStyle().getFormat().format(report.getCellValue(2, 81)));
		assertEquals(2, report.getCellElement(0, 82).getColumnSpan());
		assertEquals(IOFixture.TOTAL, String.valueOf(report.getCellValue(2, 82)));
		assertTrue(report.getCellValue(4, 0) instanceof Image);
	}

	@Test
	public void templateAndResultBookRoundTrip() throws Exception {
		byte[] saved = xml(template);
		assertTrue(Arrays.equals(saved, xml(new TemplateImporter().generateTemplate(new ByteArrayInputStream(saved)))));

		ResultWorkBook result = template.execute(new HashMap());
		byte[] resultXML = xml(result);
		assertTrue(new String(resultXML, "UTF-8").indexOf("<RWorkBook") > 0);
		RWorkBook back = new TemplateImporter().generateResult(new ByteArrayInputStream(resultXML));
		assertEquals("报表", back.getReportName(0));
		checkResult(back.getReport(0));
		assertTrue(Arrays.equals(resultXML, xml(back)));

		// the remote designer's zip form
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		new ZipTemplateExporter().export(zip, template);
		assertTrue(Arrays.equals(saved, xml(new ZipTemplateImporter().generateTemplate(new ByteArrayInputStream(zip.toByteArray())))));
	}

	@Test
	public void defaultResultSaverWritesResultlets() throws Exception {
		ResultWorkBook result = template.execute(new HashMap());
		LocalEnv env = new LocalEnv(folder.getRoot().getAbsolutePath());
		FRContext.setCurrentEnv(env);
		DefaultResultSaver.getInstance().save(result, "工资", new HashMap());
		assertTrue(new File(folder.getRoot(), "resultlets/工资.xml").isFile());
		checkResult(env.readResult("工资.xml").getReport(0));

		// saving needs a local environment
		FRContext.setCurrentEnv(null);
		try {
			DefaultResultSaver.getInstance().save(result, "other", new HashMap());
			fail();
		} catch (UnsupportedOperationException e) {
			assertFalse(new File(folder.getRoot(), "resultlets/other.xml").exists());
		}
	}

	@Test
	public void embeddedTableDataTemplateRunsWithoutDatabase() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new com.fr.report.io.core.EmbeddedTableDataExporter().export(out, template);
		assertTrue(template.getTableData("emp") instanceof DBTableData);
		IOFixture.drop(db);

		WorkBook embedded = new TemplateImporter().generateTemplate(new ByteArrayInputStream(out.toByteArray()));
		assertTrue(embedded.getTableData("emp") instanceof EmbeddedTableData);
		checkResult(embedded.execute(new HashMap()).getReport(0));
		db = IOFixture.createDB();
	}
}
