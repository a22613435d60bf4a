package com.fr.report.core;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.file.DatasourceManager;
import com.fr.data.DBManipulation;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.report.CellElement;
import com.fr.report.DefaultCellElement;
import com.fr.report.Report;
import com.fr.report.ReportWriteAttr;
import com.fr.report.ResultWorkBook;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.FunctionGrouper;
import com.fr.report.js.ReportletHyperlink;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import com.fr.report.web.event.Listener;
import com.fr.report.web.ui.TextEditor;
import com.fr.report.write.BuiltInSQLSubmiter;
import com.fr.report.write.ValueVerifier;
import com.fr.report.write.config.ColumnConfig;
import com.fr.report.write.config.IntelliDMLConfig;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;

/**
 * Write and form mode: execute4Write gives a FormReport whose records Calculator.extract walks
 * for the submitters; execute4Form works out the editors' event parameters.
 */
public class FormReportTest {
	private JDBCDatabaseConnection db;
	private WorkBook book;

	@Before
	public void setUp() throws Exception {
		db = new JDBCDatabaseConnection("org.h2.Driver", "jdbc:h2:mem:form" + System.nanoTime() + ";DB_CLOSE_DELAY=-1", "sa", "");
		java.sql.Connection con = db.createConnection();
		Statement st = con.createStatement();
		st.execute("create table sales(region varchar(10), product varchar(10) primary key, amount int)");
		st.execute("insert into sales values ('E','Apple',10),('E','Pear',200),('W','Fig',5)");
		st.close();
		con.close();

		book = new WorkBook();
		book.putTableData("ds", new DBTableData(db, "select * from sales order by region, product"));
		WorkSheet ws = new WorkSheet();
		book.addReport("s", ws);
		ws.addCellElement(new DefaultCellElement(0, 0, "Region"));
		ws.addCellElement(new DefaultCellElement(0, 1, ds("region", 0)));
		ws.addCellElement(new DefaultCellElement(1, 1, ds("product", 1)));
		DefaultCellElement amount = new DefaultCellElement(2, 1, ds("amount", 1));
		TextEditor editor = new TextEditor();
		editor.setAllowBlank(false);
		editor.addListener(new Listener("afteredit", link("=B2 + \":\" + $$$")));
		amount.setWidget(editor);
		ws.addCellElement(amount);
	}

	@After
	public void tearDown() throws Exception {
		FRContext.setDatasourceManager(null);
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

	private static ReportletHyperlink link(String formula) {
		ReportletHyperlink js = new ReportletHyperlink("x.cpt");
		js.setParameters(new Parameter[]{new Parameter("p", new Formula(formula))});
		return js;
	}

	private static Object listenerParameter(Report r, int c, int row) {
		CellElement ce = r.getCellElement(c, row);
		Formula f = (Formula) ce.getWidget().getListener(0).getAction().getParameters()[0].getValue();
		return f.getResult();
	}

	/** Each record gives the values of its own copies, the group cell repeated for its products. */
	@Test
	public void extractWalksRecords() throws Exception {
		Report r = book.execute4Write(new HashMap()).getReport(0);
		assertTrue(r.getClass().getName(), r instanceof FormReport);
		// the edited amount of Pear: the cell keeps its original value as marker
		CellElement pear = r.getCellElement(2, 2);
		pear.setAttribute(CellElementAttribute.ORIGINAL, pear.getValue());
		pear.setValue(new Integer(222));

		Calculator calc = Calculator.createCalculator();
		calc.setCurrentReport(r);
		final StringBuffer sb = new StringBuffer();
		final ColumnRow a2 = ColumnRow.valueOf(0, 1), b2 = ColumnRow.valueOf(1, 1), c2 = ColumnRow.valueOf(2, 1);
		calc.extract(new ColumnRow[]{a2, b2, c2}, null, new FormReport.Action() {
			public void run(int rowIndex, Calculator c) throws Exception {
				sb.append(rowIndex).append(' ').append(c.eval("A2 + B2 + C2"))
						.append(c.getCellElementAttribute(c2, CellElementAttribute.ORIGINAL) == null ? "" : " edited").append(';');
			}
		});
		assertEquals("0 EApple10;1 EPear222 edited;2 WFig5;", sb.toString());

		// no related cell: the action runs once
		sb.setLength(0);
		calc.extract(new ColumnRow[0], null, new FormReport.Action() {
			public void run(int rowIndex, Calculator c) {
				sb.append(rowIndex);
			}
		});
		assertEquals("0", sb.toString());

		// a blank value where the editor allows none fails the check
		assertEquals(0, ((FormReport) r).checkValueVerifiers().length);
		r.getCellElement(2, 3).setValue("");
		ValueVerifier[] verifiers = ((FormReport) r).checkValueVerifiers();
		assertEquals(1, verifiers.length);
	}

	/** The submit walks the records into the database and clears the markers. */
	@Test
	public void submitEditedRecords() throws Exception {
		DatasourceManager dm = new DatasourceManager();
		dm.putConnection("h2", db);
		FRContext.setDatasourceManager(dm);
		IntelliDMLConfig dml = new IntelliDMLConfig();
		dml.setTable(new Table("SALES"));
		dml.addColumnConfig(new ColumnConfig("PRODUCT", ColumnRow.valueOf(1, 1), true, false));
		dml.addColumnConfig(new ColumnConfig("REGION", ColumnRow.valueOf(0, 1), false, false));
		dml.addColumnConfig(new ColumnConfig("AMOUNT", ColumnRow.valueOf(2, 1), false, false));
		DBManipulation dbm = new DBManipulation();
		dbm.setDBName("h2");
		dbm.setDmlConfig(dml);
		BuiltInSQLSubmiter submiter = new BuiltInSQLSubmiter();
		submiter.setDBManipulation(dbm);
		ReportWriteAttr wa = new ReportWriteAttr();
		wa.addSubmiter(submiter);
		book.getTemplateReport(0).setReportWriteAttr(wa);

		ResultWorkBook rwb = book.execute4Write(new HashMap());
		Report r = rwb.getReport(0);
		CellElement fig = r.getCellElement(2, 3);
		fig.setAttribute(CellElementAttribute.ORIGINAL, fig.getValue());
		fig.setValue(new Integer(55));
		CellElement region = r.getCellElement(0, 1);
		region.setAttribute(CellElementAttribute.ORIGINAL, region.getValue());
		region.setValue("S");
		ReportUtils.submit(rwb, book, new HashMap());

		java.sql.Connection con = db.createConnection();
		ResultSet rs = con.createStatement().executeQuery("select region, product, amount from sales order by product");
		StringBuffer sb = new StringBuffer();
		while (rs.next()) {
			sb.append(rs.getString(1)).append(rs.getString(2)).append(rs.getInt(3)).append(';');
		}
		con.close();
		// the edited group cell changes both of its records
		assertEquals("SApple10;WFig55;SPear200;", sb.toString());
		assertNull(fig.getAttribute(CellElementAttribute.ORIGINAL));
	}

	/** Editor event parameters are worked out per copy in write and form mode, not in page mode. */
	@Test
	public void editorParametersByMode() throws Exception {
		Map p = new HashMap();
		Report form = book.execute4Form(p).getReport(0);
		assertFalse(form instanceof FormReport);
		assertEquals("Apple:10", listenerParameter(form, 2, 1));
		assertEquals("Fig:5", listenerParameter(form, 2, 3));
		Report write = book.execute4Write(p).getReport(0);
		assertEquals("Pear:200", listenerParameter(write, 2, 2));
		Report page = book.execute(p).getReport(0);
		assertNull(listenerParameter(page, 2, 1));
	}
}
