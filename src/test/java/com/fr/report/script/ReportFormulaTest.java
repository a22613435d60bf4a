package com.fr.report.script;

import com.fr.base.ColumnRow;
import com.fr.chart.axis.DataLabelInfo;
import com.fr.chart.plot.DataPoint;
import com.fr.data.condition.FormulaCondition;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.report.CellElement;
import com.fr.report.DefaultCellElement;
import com.fr.report.RWorkSheet;
import com.fr.report.Report;
import com.fr.report.ResultWorkBook;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.core.FormReport;
import com.fr.report.highlight.DefaultHighlight;
import com.fr.report.highlight.Highlight;
import com.fr.report.highlight.HighlightGroup;
import com.fr.report.highlight.ValueHighlightAction;
import com.fr.report.io.TemplateExporter;
import com.fr.report.io.TemplateImporter;
import com.fr.report.semantic.GroupWizardRpt;
import com.fr.report.semantic.IndexGroup;
import com.fr.report.semantic.IndexSummary;
import com.fr.report.semantic.WizardCellElement;
import com.fr.report.write.config.ColumnConfig;
import com.fr.report.write.config.IntelliDMLConfig;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.*;

/**
 * Formula jobs as executed reports use them: kept formulas of cells (recalculated after read-back)
 * and of highlights (exStatement), write-back extraction over a write-mode result, the group
 * wizard's summaries and "${...}" templates.
 */
public class ReportFormulaTest {

	private static EmbeddedTableData staff() {
		EmbeddedTableData td = new EmbeddedTableData();
		td.addColumn("ID", Integer.class);
		td.addColumn("NAME", String.class);
		td.addColumn("DEPT", String.class);
		td.addColumn("QTY", Integer.class);
		td.addRow(Arrays.asList(new Object[]{new Integer(1), "ann", "East", new Integer(100)}));
		td.addRow(Arrays.asList(new Object[]{new Integer(2), "bob", "East", new Integer(200)}));
		td.addRow(Arrays.asList(new Object[]{new Integer(3), "cid", "West", new Integer(301)}));
		return td;
	}

	private static DSColumn column(String name) {
		DSColumn column = new DSColumn();
		column.setDSName("staff");
		column.setColumnName(name);
		return column;
	}

	private static Map params(String name, Object value) {
		Map map = new HashMap();
		map.put(name, value);
		return map;
	}

	/** The values of a result report by cell name, e.g. "B2". */
	private static Map cells(Report report) {
		Map map = new TreeMap();
		for (Iterator it = report.cellIterator(); it.hasNext();) {
			CellElement ce = (CellElement) it.next();
			map.put(ColumnRow.valueOf(ce.getColumn(), ce.getRow()).toString(), ce.getValue());
		}
		return map;
	}

	private static String content(Object value) {
		return value instanceof Formula ? ((Formula) value).getContent() + " -> " + ((Formula) value).getResult()
				: String.valueOf(value);
	}

	@Test
	public void keptFormulaIsWorkedOutAgainAfterReadBack() throws Exception {
		WorkBook book = new TemplateImporter().generateTemplate(getClass().getResourceAsStream("kept.cpt"));
		ResultWorkBook result = book.execute(params("k", new Integer(5)));
		Map cells = cells(result.getResultReport(0));
		// each copy keeps the formula, pointed at its own result cells
		assertEquals("=B1 * 2 + $k + \"/\" + A1 -> 205/ann", content(cells.get("C1")));
		assertEquals("=B3 * 2 + $k + \"/\" + A3 -> 607/cid", content(cells.get("C3")));
		// a formula that is not kept leaves its result only
		assertEquals(new Integer(201), cells.get("D2"));
		assertEquals("=B1 * 2 + $k + \"/\" + A1", ((Formula) book.getReport(0).getCellElement(2, 0).getValue()).getContent());

		// the saved result, read back and edited, recalculates with other parameters
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		new TemplateExporter().export(saved, result);
		RWorkSheet back = (RWorkSheet) new TemplateImporter().generateResult(
				new ByteArrayInputStream(saved.toByteArray())).getResultReport(0);
		back.getCellElement(1, 2).setValue(new Integer(10));
		back.recalculate(params("K", new Integer(1)));
		assertEquals("21/cid", ((Formula) back.getCellElement(2, 2).getValue()).getResult());
		assertEquals("401/bob", ((Formula) back.getCellElement(2, 1).getValue()).getResult());
	}

	@Test
	public void highlightValueIsAKeptFormulaOfTheCurrentValue() {
		WorkBook book = new WorkBook();
		book.putTableData("staff", staff());
		WorkSheet sheet = new WorkSheet();
		DefaultCellElement name = new DefaultCellElement(0, 0, column("NAME"));
		sheet.addCellElement(name);
		sheet.addCellElement(new DefaultCellElement(1, 0, column("QTY")));
		Formula value = new Formula("=B1 * 10 + \"|\" + $$$");
		value.setReserveInResult(true);
		DefaultHighlight highlight = new DefaultHighlight("bob", new FormulaCondition("$$$ = \"bob\""));
		highlight.addHighlightAction(new ValueHighlightAction(value));
		name.setHighlightGroup(new HighlightGroup(new Highlight[]{highlight}));
		book.addReport("s", sheet);

		Map cells = cells(book.execute(new HashMap()).getResultReport(0));
		assertEquals("ann", cells.get("A1"));
		assertEquals("=200 * 10 + \"|\" + $$$ -> 2000|bob", content(cells.get("A2")));
		assertEquals("cid", cells.get("A3"));
	}

	@Test
	public void writeBackWalksTheRecordsOfAWriteResult() throws Exception {
		WorkBook book = new WorkBook();
		book.putTableData("staff", staff());
		WorkSheet sheet = new WorkSheet();
		sheet.addCellElement(new DefaultCellElement(0, 0, "id"));
		sheet.addCellElement(new DefaultCellElement(0, 1, column("ID")));
		sheet.addCellElement(new DefaultCellElement(1, 1, column("NAME")));
		sheet.addCellElement(new DefaultCellElement(2, 1, column("QTY")));
		book.addReport("s", sheet);
		ResultWorkBook result = book.execute4Write(new HashMap());
		Report form = result.getResultReport(0);
		assertTrue(form instanceof FormReport);

		JDBCDatabaseConnection db = new JDBCDatabaseConnection("org.h2.Driver",
				"jdbc:h2:mem:formula" + System.nanoTime() + ";DB_CLOSE_DELAY=-1", "sa", "");
		Connection con = db.createConnection();
		try {
			Statement st = con.createStatement();
			st.execute("create table OUT (ID int primary key, NAME varchar(20), QTY10 int)");

			IntelliDMLConfig dml = new IntelliDMLConfig();
			dml.setTable(new Table("OUT"));
			dml.addColumnConfig(new ColumnConfig("ID", ColumnRow.valueOf(0, 1), true, false));
			dml.addColumnConfig(new ColumnConfig("NAME", ColumnRow.valueOf(1, 1), false, false));
			dml.addColumnConfig(new ColumnConfig("QTY10", new Formula("=C2 * 10 + $add"), false, false));
			assertEquals(new HashSet(Arrays.asList(new ColumnRow[]{ColumnRow.valueOf(0, 1), ColumnRow.valueOf(1, 1),
					ColumnRow.valueOf(2, 1)})), new HashSet(Arrays.asList(dml.getRelatedColumnRows())));

			Calculator calculator = Calculator.createCalculator();
			calculator.setCurrentReport(form);
			calculator.pushNameSpace(ParameterMapNameSpace.create(params("add", new Integer(1))));
			dml.execute(con, calculator);

			// one row per record; the formula column reads the record's C2
			ResultSet rs = st.executeQuery("select ID, NAME, QTY10 from OUT order by ID");
			List rows = new ArrayList();
			while (rs.next()) {
				rows.add(rs.getInt(1) + " " + rs.getString(2) + " " + rs.getInt(3));
			}
			assertEquals("[1 ann 1001, 2 bob 2001, 3 cid 3011]", rows.toString());

			// any other report gives one record, worked out from its own cells
			final List seen = new ArrayList();
			Calculator plain = Calculator.createCalculator();
			plain.setCurrentReport(sheet);
			plain.extract(new ColumnRow[]{ColumnRow.valueOf(0, 0)}, null, new FormReport.Action() {
				public void run(int rowIndex, Calculator calculator) throws Exception {
					seen.add(rowIndex + ":" + calculator.eval("A1"));
				}
			});
			assertEquals("[0:id]", seen.toString());
		} finally {
			con.createStatement().execute("drop all objects");
			con.close();
		}
	}

	@Test
	public void groupWizardSummaries() {
		GroupWizardRpt wizard = new GroupWizardRpt();
		wizard.addWizardCellElement(new WizardCellElement("staff", "DEPT"));
		wizard.addWizardCellElement(new WizardCellElement("staff", "QTY"));
		IndexGroup group = new IndexGroup(0);
		group.addIndexSummary(new IndexSummary(1, 3));
		wizard.addIndexGroup(group);
		WorkBook book = new WorkBook();
		book.putTableData("staff", staff());
		WorkSheet sheet = new WorkSheet();
		book.addReport("s", sheet);
		wizard.insertIntoReport(sheet, ColumnRow.valueOf(0, 0));
		assertEquals("=AVERAGE(B2)", ((Formula) sheet.getCellElement(1, 2).getValue()).getContent());

		Report report = book.execute(new HashMap()).getResultReport(0);
		Map averages = new TreeMap();
		for (Iterator it = report.cellIterator(); it.hasNext();) {
			CellElement ce = (CellElement) it.next();
			if (ce.getColumn() == 0 && String.valueOf(ce.getValue()).endsWith("Summary")) {
				averages.put(ce.getValue(), report.getCellElement(1, ce.getRow()).getValue());
			}
		}
		assertEquals("{EastSummary=150, WestSummary=301}", averages.toString());
	}

	@Test
	public void templates() throws Exception {
		Calculator c = Calculator.createCalculator();
		c.pushNameSpace(ParameterMapNameSpace.create(params("min", new Integer(150))));
		assertEquals("n > 150 and '}' <> 3}", c.renderTpl("n > ${$min} and '${\"}\"}' <> ${1 + 2}}"));
		assertEquals("broken: ", c.renderTpl("broken: ${1 +}"));
		assertEquals("no template", c.renderTpl("no template"));

		// chart labels read ${CATEGORY}, ${VALUE}... bound as Category, Value...
		DataLabelInfo label = new DataLabelInfo();
		label.setSeriesLabel("${CATEGORY}${SERIES}${VALUE}${PERCENT}");
		label.getSeriesLabelStyle().setSeparation("/");
		DataPoint point = new DataPoint();
		point.setCategoryName("Jan");
		point.setSeriesName("East");
		point.setValue(12);
		point.setPercentValue(0.25);
		assertEquals("Jan/East/12/25%", label.createLabelText(point));
	}
}
