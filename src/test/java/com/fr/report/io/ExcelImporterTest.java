package com.fr.report.io;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.file.DatasourceManager;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.report.DefaultCellElement;
import com.fr.report.RWorkBook;
import com.fr.report.Report;
import com.fr.report.ReportWriteAttr;
import com.fr.report.ResultWorkBook;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.io.core.ExcelUtils;
import com.fr.report.web.ui.TextEditor;
import com.fr.report.write.BuiltInSQLSubmiter;
import com.fr.report.write.config.ColumnConfig;
import com.fr.report.write.config.IntelliDMLConfig;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFCell;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFCellStyle;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFDataFormat;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFRichTextString;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFRow;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFSheet;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import static org.junit.Assert.*;

/**
 * Reading .xls files into templates and result books, and importExcel filling a write-mode
 * report from a file and submitting it.
 */
public class ExcelImporterTest {
	private JDBCDatabaseConnection db;

	@After
	public void tearDown() throws Exception {
		if (db != null) {
			IOFixture.drop(db);
		}
		FRContext.setDatasourceManager(null);
	}

	@Test
	public void generateTemplateAndResult() throws Exception {
		db = IOFixture.createDB();
		byte[] xls = IOFixture.export(new ExcelExporter(null), IOFixture.template(db).execute(new HashMap()));

		WorkBook template = new ExcelImporter().generateTemplate(new ByteArrayInputStream(xls));
		assertEquals(1, template.getReportCount());
		assertEquals("报表", template.getReportName(0));
		Report report = template.getReport(0);
		assertEquals("员工工资表", report.getCellValue(0, 0));
		assertEquals(3, report.getCellElement(0, 0).getColumnSpan());
		assertTrue(report.getCellElement(0, 0).getStyle().getFRFont().isBold());
		assertEquals(16, report.getCellElement(0, 0).getStyle().getFRFont().getSize());
		assertEquals("员工80", report.getCellValue(1, 81));
		assertEquals(new Double(8040), report.getCellValue(2, 81));
		assertEquals("#,##0.00", ((DecimalFormat) report.getCellElement(2, 81).getStyle().getFormat()).toPattern());
		assertEquals(2, report.getCellElement(0, 82).getColumnSpan());

		RWorkBook result = new ExcelImporter().generateResult(new ByteArrayInputStream(xls));
		assertEquals("报表", result.getReportName(0));
		assertEquals(new Double(325620), result.getReport(0).getCellValue(2, 82));
	}

	@Test
	public void cellValueKinds() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFRow row = wb.createSheet("s").createRow(0);
		Calendar day = Calendar.getInstance();
		day.clear();
		day.set(2020, Calendar.MARCH, 4);
		HSSFCellStyle dateStyle = wb.createCellStyle();
		dateStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("m/d/yy"));
		HSSFCell date = row.createCell((short) 0);
		date.setCellValue(day.getTime());
		date.setCellStyle(dateStyle);
		row.createCell((short) 1).setCellValue(2.5);
		HSSFCell text = row.createCell((short) 2);
		text.setEncoding(HSSFCell.ENCODING_UTF_16);
		text.setCellValue(new HSSFRichTextString("中文"));
		row.createCell((short) 3).setCellValue(true);
		row.createCell((short) 4);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		row = new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheetAt(0).getRow(0);

		assertEquals(day.getTime(), ExcelUtils.getHSSFCellValue(row.getCell((short) 0)));
		assertEquals(new Double(2.5), ExcelUtils.getHSSFCellValue(row.getCell((short) 1)));
		assertEquals("中文", ExcelUtils.getHSSFCellValue(row.getCell((short) 2)));
		assertEquals(Boolean.TRUE, ExcelUtils.getHSSFCellValue(row.getCell((short) 3)));
		assertEquals("", ExcelUtils.getHSSFCellValue(row.getCell((short) 4)));
		assertNull(ExcelUtils.getHSSFCellValue(null));
	}

	private String people() throws Exception {
		Connection con = db.createConnection();
		ResultSet rs = con.createStatement().executeQuery("select id, name, age from person order by id");
		StringBuffer sb = new StringBuffer();
		while (rs.next()) {
			sb.append(rs.getInt(1)).append(' ').append(rs.getString(2)).append(' ').append(rs.getObject(3)).append(';');
		}
		con.close();
		return sb.toString();
	}

	private static DSColumn column(String name) {
		DSColumn ds = new DSColumn();
		ds.setDSName("ds1");
		ds.setColumnName(name);
		return ds;
	}

	/** An .xls with one row per person: id, name, age (a blank name leaves the cell out). */
	private static byte[] xls(Object[][] rows) throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet("人员");
		for (int r = 0; r < rows.length; r++) {
			HSSFRow row = sheet.createRow(r);
			row.createCell((short) 0).setCellValue(((Integer) rows[r][0]).intValue());
			if (rows[r][1] != null) {
				HSSFCell name = row.createCell((short) 1);
				name.setEncoding(HSSFCell.ENCODING_UTF_16);
				name.setCellValue(new HSSFRichTextString((String) rows[r][1]));
			}
			row.createCell((short) 2).setCellValue(((Integer) rows[r][2]).intValue());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		return out.toByteArray();
	}

	@Test
	public void importExcelSubmitsOnlyValidValues() throws Exception {
		db = new JDBCDatabaseConnection("org.h2.Driver", "jdbc:h2:mem:import" + System.nanoTime() + ";DB_CLOSE_DELAY=-1", "sa", "");
		FRContext.setDatasourceManager(new DatasourceManager());
		FRContext.getDatasourceManager().putConnection("h2", db);
		Connection con = db.createConnection();
		con.createStatement().execute("create table person(id int primary key, name varchar(20), age int)");
		con.createStatement().execute("insert into person values (1, 'ann', 20), (2, null, 30)");
		con.close();

		WorkBook book = new WorkBook();
		book.putTableData("ds1", new DBTableData(new NameDatabaseConnection("h2"), "select id, name, age from person order by id"));
		WorkSheet sheet = new WorkSheet();
		sheet.addCellElement(new DefaultCellElement(0, 0, column("ID")));
		DefaultCellElement name = new DefaultCellElement(1, 0, column("NAME"));
		TextEditor nameEditor = new TextEditor();
		nameEditor.setAllowBlank(false);
		name.setWidget(nameEditor);
		sheet.addCellElement(name);
		DefaultCellElement age = new DefaultCellElement(2, 0, column("AGE"));
		age.setWidget(new TextEditor());
		sheet.addCellElement(age);
		IntelliDMLConfig config = new IntelliDMLConfig();
		config.setTable(new Table("PERSON"));
		config.addColumnConfig(new ColumnConfig("ID", ColumnRow.valueOf("A1"), true, false));
		config.addColumnConfig(new ColumnConfig("NAME", ColumnRow.valueOf("B1"), false, false));
		config.addColumnConfig(new ColumnConfig("AGE", ColumnRow.valueOf("C1"), false, false));
		BuiltInSQLSubmiter submiter = new BuiltInSQLSubmiter();
		submiter.setDBName("h2");
		submiter.setDmlConfig(config);
		ReportWriteAttr write = new ReportWriteAttr();
		write.addSubmiter(submiter);
		sheet.setReportWriteAttr(write);
		book.addReport("人员", sheet);

		// bob's name stays blank (the file has none and the database neither): nothing is submitted
		assertFalse(ExcelImporter.importExcel(book, new HashMap(), new ByteArrayInputStream(
				xls(new Object[][]{{1, "安", 21}, {2, null, 31}}))));
		assertEquals("1 ann 20;2 null 30;", people());

		assertTrue(ExcelImporter.importExcel(book, new HashMap(), new ByteArrayInputStream(
				xls(new Object[][]{{1, "安", 21}, {2, "鲍", 31}}))));
		assertEquals("1 安 21;2 鲍 31;", people());
	}
}
