package com.fr.report.io;

import com.fr.base.FRFont;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.report.DefaultCellElement;
import com.fr.report.ResultWorkBook;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.FunctionGrouper;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.DecimalFormat;

/**
 * The report the export tests share: a template over an H2 table of 80 employees (two pages),
 * with a merged and styled Chinese title, a number format, an image, formulas and a merged
 * total row; saved and read back as the designer does before it is executed.
 */
final class IOFixture {
	static final int ROWS = 80;
	/** the total of the salaries, 100.5 * (1 + ... + 80) */
	static final String TOTAL = "325620";

	private IOFixture() {
	}

	static JDBCDatabaseConnection createDB() throws Exception {
		JDBCDatabaseConnection db = new JDBCDatabaseConnection("org.h2.Driver",
				"jdbc:h2:mem:io" + System.nanoTime() + ";DB_CLOSE_DELAY=-1", "sa", "");
		Connection con = db.createConnection();
		con.createStatement().execute("create table emp(id int, name varchar(20), salary double)");
		PreparedStatement ps = con.prepareStatement("insert into emp values (?, ?, ?)");
		for (int i = 1; i <= ROWS; i++) {
			ps.setInt(1, i);
			ps.setString(2, "员工" + i);
			ps.setDouble(3, i * 100.5);
			ps.addBatch();
		}
		ps.executeBatch();
		con.close();
		return db;
	}

	static void drop(JDBCDatabaseConnection db) throws Exception {
		Connection con = db.createConnection();
		con.createStatement().execute("drop all objects");
		con.close();
	}

	private static DSColumn column(String name) {
		DSColumn ds = new DSColumn();
		ds.setDSName("emp");
		ds.setColumnName(name);
		FunctionGrouper grouper = new FunctionGrouper();
		grouper.setDivideMode(1);
		ds.setGrouper(grouper);
		return ds;
	}

	static WorkBook template(JDBCDatabaseConnection db) throws Exception {
		WorkBook book = new WorkBook();
		book.putTableData("emp", new DBTableData(db, "select * from emp order by id"));
		WorkSheet sheet = new WorkSheet();
		book.addReport("报表", sheet);
		DefaultCellElement title = new DefaultCellElement(0, 0, 3, 1, "员工工资表");
		title.setStyle(Style.getInstance().deriveFRFont(FRFont.getInstance("SimSun", 1, 16))
				.deriveBackground(ColorBackground.getInstance(Color.yellow)));
		sheet.addCellElement(title);
		sheet.addCellElement(new DefaultCellElement(0, 1, "编号"));
		sheet.addCellElement(new DefaultCellElement(1, 1, "姓名"));
		sheet.addCellElement(new DefaultCellElement(2, 1, "工资"));
		sheet.addCellElement(new DefaultCellElement(0, 2, column("id")));
		sheet.addCellElement(new DefaultCellElement(1, 2, column("name")));
		DefaultCellElement salary = new DefaultCellElement(2, 2, column("salary"));
		salary.setStyle(Style.getInstance().deriveFormat(new DecimalFormat("#,##0.00")));
		sheet.addCellElement(salary);
		sheet.addCellElement(new DefaultCellElement(3, 2, new Formula("=C3*2")));
		sheet.addCellElement(new DefaultCellElement(0, 3, 2, 1, "合计"));
		sheet.addCellElement(new DefaultCellElement(2, 3, new Formula("=SUM(C3)")));
		Formula kept = new Formula("=1+2");
		kept.setReserveInResult(true);
		sheet.addCellElement(new DefaultCellElement(3, 3, kept));
		BufferedImage image = new BufferedImage(30, 15, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.blue);
		g.fillRect(0, 0, 30, 15);
		g.dispose();
		sheet.addCellElement(new DefaultCellElement(4, 0, image));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new TemplateExporter().export(out, book);
		return new TemplateImporter().generateTemplate(new ByteArrayInputStream(out.toByteArray()));
	}

	static byte[] export(AppExporter exporter, ResultWorkBook book) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		exporter.export(out, book);
		return out.toByteArray();
	}
}
