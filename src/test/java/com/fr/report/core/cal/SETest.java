package com.fr.report.core.cal;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.dav.LocalEnv;
import com.fr.chart.ChartCollection;
import com.fr.chart.ChartFactory;
import com.fr.chart.ChartPainter;
import com.fr.data.condition.FormulaCondition;
import com.fr.data.core.define.ReportDataDefinition;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.impl.TableDataDictionary;
import com.fr.data.util.function.SumFunction;
import com.fr.report.CellElement;
import com.fr.report.DefaultCellElement;
import com.fr.report.FloatElement;
import com.fr.report.PaperSetting;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.ResultWorkBook;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.BarcodeAttr;
import com.fr.report.cellElement.BarcodePresent;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.DictPresent;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.FormulaPresent;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.FunctionGrouper;
import com.fr.report.cellElement.core.ResultSubReport;
import com.fr.report.cellElement.core.SubReport;
import com.fr.report.cellElement.core.SummaryGrouper;
import com.fr.report.core.KV;
import com.fr.report.highlight.DefaultHighlight;
import com.fr.report.highlight.Highlight;
import com.fr.report.highlight.HighlightGroup;
import com.fr.report.highlight.ValueHighlightAction;
import com.fr.report.io.TemplateExporter;
import com.fr.report.io.TemplateImporter;
import com.fr.report.js.NameJavaScript;
import com.fr.report.js.NameJavaScriptGroup;
import com.fr.report.js.ReportletHyperlink;
import com.fr.report.parameter.Parameter;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import static org.junit.Assert.*;

/**
 * Page-mode execution by SE over an H2 table read through DBTableData: expansion, grouping,
 * formulas over expanded cells, presents, highlights, hyperlinks, floats, sub-reports, charts.
 */
public class SETest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private JDBCDatabaseConnection db;
	private com.fr.base.dav.Env env;

	@Before
	public void setUp() throws Exception {
		env = FRContext.getCurrentEnv();
		db = new JDBCDatabaseConnection("org.h2.Driver", "jdbc:h2:mem:se" + System.nanoTime() + ";DB_CLOSE_DELAY=-1", "sa", "");
		java.sql.Connection con = db.createConnection();
		Statement st = con.createStatement();
		st.execute("create table sales(region varchar(10), product varchar(10), amount int)");
		st.execute("insert into sales values ('E','Apple',10),('E','Pear',200),('W','Apple',5),('E','Plum',7),('W','Fig',300),('N','Kiwi',1)");
		st.execute("create table regions(code varchar(10), name varchar(20))");
		st.execute("insert into regions values ('E','East'),('W','West'),('N','North')");
		st.close();
		con.close();
	}

	@After
	public void tearDown() throws Exception {
		FRContext.setCurrentEnv(env);
		java.sql.Connection con = db.createConnection();
		con.createStatement().execute("drop all objects");
		con.close();
	}

	static DSColumn ds(String td, String col, int divideMode) {
		DSColumn d = new DSColumn();
		d.setDSName(td);
		d.setColumnName(col);
		FunctionGrouper g = new FunctionGrouper();
		g.setDivideMode(divideMode);
		d.setGrouper(g);
		return d;
	}

	static CellExpandAttr expand(int direction, ColumnRow left, ColumnRow up) {
		CellExpandAttr a = new CellExpandAttr();
		a.setDirection((byte) direction);
		if (left != null) {
			a.setLeftParentColumnRow(left);
			a.setLeftParentDefault(false);
		}
		if (up != null) {
			a.setUpParentColumnRow(up);
			a.setUpParentDefault(false);
		}
		return a;
	}

	static Object value(Report r, int c, int r0) {
		CellElement ce = r.getCellElement(c, r0);
		if (ce == null) {
			return null;
		}
		Object v = ce.getValue();
		return v instanceof Formula ? ((Formula) v).getResult() : v;
	}

	static String column(Report r, int c) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < r.getRowCount(); i++) {
			Object v = value(r, c, i);
			sb.append(i == 0 ? "" : "|").append(v instanceof Number ? String.valueOf(((Number) v).intValue()) : String.valueOf(v));
		}
		return sb.toString();
	}

	private static WorkBook roundTrip(WorkBook wb) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new TemplateExporter().export(out, wb);
		return new TemplateImporter().generateTemplate(new ByteArrayInputStream(out.toByteArray()));
	}

	/** Grouped regions, listed products filtered and sorted, a per-group subtotal and formulas over expanded cells. */
	@Test
	public void groupListConditionSortAndFormulas() throws Exception {
		WorkBook wb = new WorkBook();
		DBTableData td = new DBTableData(db, "select * from sales where amount >= ${min}");
		td.setParameters(new Parameter[]{new Parameter("min", new Integer(0))});
		wb.putTableData("ds", td);
		WorkSheet ws = new WorkSheet();
		wb.addReport("s", ws);
		ws.addCellElement(new DefaultCellElement(0, 0, "Region"));
		ws.addCellElement(new DefaultCellElement(0, 1, ds("ds", "region", 0)));
		DSColumn product = ds("ds", "product", 1);
		product.setCondition(new FormulaCondition("amount <> 7"));
		product.setSortFormula("amount");
		product.setOrder(2);
		ws.addCellElement(new DefaultCellElement(1, 1, product));
		ws.addCellElement(new DefaultCellElement(2, 1, ds("ds", "amount", 1)));
		ws.addCellElement(new DefaultCellElement(3, 1, new Formula("=C2 * 2")));
		DefaultCellElement sub = new DefaultCellElement(2, 2, new Formula("=SUM(C2)"));
		sub.setCellExpandAttr(expand(2, ColumnRow.valueOf(0, 1), null));
		ws.addCellElement(sub);
		Formula footer = new Formula("=COUNT(A2) + \":\" + SUM(C3) + \":\" + SUM(C2:D2)");
		footer.setReserveInResult(true);
		ws.addCellElement(new DefaultCellElement(0, 3, footer));

		Map p = new HashMap();
		p.put("min", new Integer(2));
		Report r = roundTrip(wb).execute(p).getReport(0);
		// Kiwi (1) is below min, Plum (7) fails the condition; products sorted by amount descending
		assertEquals("Region|E|null|null|W|null|null|2:515:1545", column(r, 0));
		// kept, the copies that do not fill one block of the result are replaced by their values
		assertEquals("=COUNT([\"E\",\"W\"]) + \":\" + SUM([210,305]) + \":\" + SUM([200,400,10,20,300,600,5,10])",
				((Formula) r.getCellValue(0, 7)).getContent());
		assertEquals("null|Pear|Apple|null|Fig|Apple|null|null", column(r, 1));
		assertEquals("null|200|10|210|300|5|305|null", column(r, 2));
		assertEquals("null|400|20|null|600|10|null|null", column(r, 3));
		// the group cell spans its products
		assertEquals(2, r.getCellElement(0, 1).getRowSpan());
	}

	/** Rows expand down, columns right, a summary at their crossings; empty crossings stay empty of records. */
	@Test
	public void crossTable() throws Exception {
		WorkBook wb = new WorkBook();
		wb.putTableData("ds", new DBTableData(db, "select * from sales"));
		WorkSheet ws = new WorkSheet();
		wb.addReport("s", ws);
		ws.addCellElement(new DefaultCellElement(0, 1, ds("ds", "region", 0)));
		DefaultCellElement head = new DefaultCellElement(1, 0, ds("ds", "product", 0));
		head.setCellExpandAttr(expand(1, null, null));
		ws.addCellElement(head);
		DSColumn sum = ds("ds", "amount", 0);
		SummaryGrouper sg = new SummaryGrouper();
		sg.setFunction(new SumFunction());
		sum.setGrouper(sg);
		DefaultCellElement data = new DefaultCellElement(1, 1, sum);
		data.setCellExpandAttr(expand(2, null, null));
		ws.addCellElement(data);
		ws.addCellElement(new DefaultCellElement(2, 1, new Formula("=SUM(B2)")));

		Report r = wb.execute(new HashMap()).getReport(0);
		// Apple, Pear, Plum, Fig, Kiwi across; E, W, N down
		assertEquals(7, r.getColumnCount());
		assertEquals("Apple", value(r, 1, 0));
		assertEquals("Kiwi", value(r, 5, 0));
		assertEquals("null|E|W|N", column(r, 0));
		// a crossing without records sums nothing
		assertEquals("Apple|10|5|0", column(r, 1));
		assertEquals("Fig|0|300|0", column(r, 4));
		// the row total sums the expanded summaries of its row
		assertEquals("null|217|305|1", column(r, 6));
	}

	/** Formula, dictionary and barcode presents; a highlight; hyperlink parameters and float formulas. */
	@Test
	public void presentsHighlightsHyperlinksFloats() throws Exception {
		// dictionaries read their table data through the current env
		FRContext.setCurrentEnv(new LocalEnv(tmp.getRoot().getPath()));
		WorkBook wb = new WorkBook();
		wb.putTableData("ds", new DBTableData(db, "select * from sales order by amount"));
		WorkSheet ws = new WorkSheet();
		wb.addReport("s", ws);
		DefaultCellElement region = new DefaultCellElement(0, 0, ds("ds", "region", 1));
		region.setPresent(new DictPresent(new TableDataDictionary(new DBTableData(db, "select code, name from regions"), 0, 1)));
		ws.addCellElement(region);
		DefaultCellElement amount = new DefaultCellElement(1, 0, ds("ds", "amount", 1));
		amount.setPresent(new FormulaPresent("=$$$ * 10"));
		DefaultHighlight hl = new DefaultHighlight("big", new FormulaCondition("$$$ > 100"));
		hl.addHighlightAction(new ValueHighlightAction("BIG"));
		amount.setHighlightGroup(new HighlightGroup(new Highlight[]{hl}));
		ws.addCellElement(amount);
		DefaultCellElement bar = new DefaultCellElement(2, 0, ds("ds", "product", 1));
		bar.setPresent(new BarcodePresent(new BarcodeAttr()));
		ReportletHyperlink link = new ReportletHyperlink("detail.cpt");
		link.setParameters(new Parameter[]{new Parameter("p", new Formula("=A1 + \"-\" + $$$"))});
		bar.setNameHyperlinkGroup(new NameJavaScriptGroup(link));
		ws.addCellElement(bar);
		FloatElement total = new FloatElement(1, 0, 0, 0, new java.awt.Dimension(40, 20), new Formula("=\"total \" + SUM(B1)"));
		ReportletHyperlink floatLink = new ReportletHyperlink("sum.cpt");
		floatLink.setParameters(new Parameter[]{new Parameter("n", new Formula("=COUNT(B1)"))});
		total.setNameHyperlinkGroup(new NameJavaScriptGroup(floatLink));
		ws.addFloatElement(total);

		Report r = roundTrip(wb).execute(new HashMap()).getReport(0);
		assertEquals(6, r.getRowCount());
		CellElement first = r.getCellElement(0, 0);
		assertEquals("N", first.getValue());
		assertEquals("North", first.getAttribute(CellElementAttribute.PRESENT_VALUE));
		assertEquals(10, ((Number) r.getCellElement(1, 0).getAttribute(CellElementAttribute.PRESENT_VALUE)).intValue());
		// the highlight replaced the value of the big amounts only
		assertEquals("1|5|7|10|BIG|BIG", column(r, 1));
		Object painter = r.getCellElement(2, 5).getAttribute(CellElementAttribute.PRESENT_VALUE);
		assertTrue(String.valueOf(painter), painter instanceof BarcodePresent.BarcodePainter);
		assertEquals("Fig", ((BarcodePresent.BarcodePainter) painter).getText());
		// each copy has its own hyperlink parameters, worked out in its place
		Formula param = (Formula) r.getCellElement(2, 5).getNameHyperlinkGroup().getNameHyperlink(0).getJavaScript().getParameters()[0].getValue();
		assertEquals("W-Fig", param.getResult());
		param = (Formula) r.getCellElement(2, 0).getNameHyperlinkGroup().getNameHyperlink(0).getJavaScript().getParameters()[0].getValue();
		assertEquals("N-Kiwi", param.getResult());
		FloatElement fe = (FloatElement) r.floatIterator().next();
		assertEquals("total 523", ((Formula) fe.getValue()).getResult());
		Formula floatParam = (Formula) fe.getNameHyperlinkGroup().getNameHyperlink(0).getJavaScript().getParameters()[0].getValue();
		assertEquals(6, ((Number) floatParam.getResult()).intValue());

		// the page shows the presented value
		ReportPage page = r.generateReportPageSet(new PaperSetting()).getPage(0);
		boolean seen = false;
		for (Iterator it = page.cellIterator(); it.hasNext(); ) {
			CellElement ce = (CellElement) it.next();
			if (ce.getColumn() == 0 && ce.getRow() == 0) {
				assertEquals("North", ce.getValue());
				seen = true;
			}
		}
		assertTrue(seen);
	}

	/** A cycle of expand parents stops the execution; a cycle of formulas ends without a value. */
	@Test
	public void cycles() throws Exception {
		WorkBook wb = new WorkBook();
		wb.putTableData("ds", new DBTableData(db, "select * from sales"));
		WorkSheet ws = new WorkSheet();
		wb.addReport("s", ws);
		DefaultCellElement a = new DefaultCellElement(0, 0, ds("ds", "region", 0));
		a.setCellExpandAttr(expand(0, ColumnRow.valueOf(1, 0), null));
		DefaultCellElement b = new DefaultCellElement(1, 0, ds("ds", "product", 0));
		b.setCellExpandAttr(expand(0, ColumnRow.valueOf(0, 0), null));
		ws.addCellElement(a);
		ws.addCellElement(b);
		try {
			wb.execute(new HashMap());
			fail("parent cycle");
		} catch (com.fr.report.core.DeathCycleException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Death cycle"));
		}

		ws.removeAllCellElements();
		ws.addCellElement(new DefaultCellElement(0, 0, new Formula("=B1 + 1")));
		ws.addCellElement(new DefaultCellElement(1, 0, new Formula("=A1 + 1")));
		ws.addCellElement(new DefaultCellElement(2, 0, new Formula("=3")));
		Report r = wb.execute(new HashMap()).getReport(0);
		assertEquals(3, ((Number) value(r, 2, 0)).intValue());
	}

	/** Formulas kept in the result work again over edited values and the book's table data. */
	@Test
	public void recalculateResultSheet() throws Exception {
		FRContext.setCurrentEnv(new LocalEnv(tmp.getRoot().getPath()));
		WorkBook wb = new WorkBook();
		wb.putTableData("ds", new DBTableData(db, "select * from sales where region <> 'N' order by amount"));
		wb.putTableData("regions", new DBTableData(db, "select code, name from regions"));
		WorkSheet ws = new WorkSheet();
		wb.addReport("s", ws);
		ws.addCellElement(new DefaultCellElement(0, 0, ds("ds", "region", 1)));
		ws.addCellElement(new DefaultCellElement(1, 0, ds("ds", "amount", 1)));
		Formula twice = new Formula("=B1 * 2");
		twice.setReserveInResult(true);
		ws.addCellElement(new DefaultCellElement(2, 0, twice));
		Formula name = new Formula("=MAP(A1, \"regions\", 1, 2)");
		name.setReserveInResult(true);
		ws.addCellElement(new DefaultCellElement(3, 0, name));
		Formula total = new Formula("=SUM(B1)");
		total.setReserveInResult(true);
		ws.addCellElement(new DefaultCellElement(1, 1, total));

		ResultWorkBook rwb = wb.execute(new HashMap());
		com.fr.report.RWorkSheet r = (com.fr.report.RWorkSheet) rwb.getReport(0);
		assertEquals("5|7|10|200|300|522", column(r, 1));
		assertEquals("West", value(r, 3, 0));
		// kept formulas refer to the result cells
		assertEquals("=B2 * 2", ((Formula) r.getCellValue(2, 1)).getContent());
		assertEquals("=SUM(B1:B5)", ((Formula) r.getCellValue(1, 5)).getContent());
		r.getCellElement(1, 1).setValue(new Integer(70));
		r.getCellElement(0, 1).setValue("W");
		r.recalculate(new HashMap());
		assertEquals("10|140|20|400|600|null", column(r, 2));
		assertEquals("West|West|East|East|West|null", column(r, 3));
		assertEquals(585, ((Number) value(r, 1, 5)).intValue());
	}

	/** A sub-report gets its parameter from its expanded owner cell; a chart cell reads the expanded cells. */
	@Test
	public void subReportAndChart() throws Exception {
		WorkBook wb = new WorkBook();
		wb.putTableData("ds", new DBTableData(db, "select region, sum(amount) total from sales group by region order by region"));
		WorkSheet ws = new WorkSheet();
		wb.addReport("s", ws);
		ws.addCellElement(new DefaultCellElement(0, 0, ds("ds", "region", 0)));
		ws.addCellElement(new DefaultCellElement(1, 0, ds("ds", "total", 1)));

		WorkBook subBook = new WorkBook();
		subBook.putTableData("items", new DBTableData(db, "select product from sales where region = '${reg}' order by product"));
		WorkSheet subSheet = new WorkSheet();
		subBook.addReport("sub", subSheet);
		subSheet.addCellElement(new DefaultCellElement(0, 0, ds("items", "product", 1)));
		SubReport sr = new SubReport(subBook);
		sr.setParameterKVS(new KV[]{new KV("reg", new Formula("=A1"))});
		ws.addCellElement(new DefaultCellElement(2, 0, sr));

		ChartCollection cc = new ChartCollection();
		cc.addChart(ChartFactory.createBar2DChart(false, false, false));
		ReportDataDefinition rdd = new ReportDataDefinition();
		rdd.setCategoryNameString("=A1");
		java.util.List series = new java.util.ArrayList();
		series.add(new ReportDataDefinition.SeriesEntry("Total", "=B1"));
		rdd.setSeriesList(series);
		cc.setFilterDefinition(rdd);
		ws.addCellElement(new DefaultCellElement(0, 2, 3, 8, cc));
		ChartCollection tableChart = new ChartCollection();
		tableChart.addChart(ChartFactory.createBar2DChart(false, false, false));
		com.fr.data.core.define.OneValueCDDefinition cdd = new com.fr.data.core.define.OneValueCDDefinition();
		cdd.setTableData(new com.fr.data.impl.NameTableData("ds"));
		cdd.setCategoryName("REGION");
		cdd.setValueColumnName("TOTAL");
		cdd.setDataFunction(new SumFunction());
		tableChart.setFilterDefinition(cdd);
		ws.addCellElement(new DefaultCellElement(3, 2, 2, 8, tableChart));

		Report r = wb.execute(new HashMap()).getReport(0);
		assertEquals("E|N|W", column(r, 0).substring(0, 5));
		Object sub = r.getCellElement(2, 2).getValue();
		assertTrue(String.valueOf(sub), sub instanceof ResultSubReport);
		Report subResult = ((ResultSubReport) sub).getPackee().getReport(0);
		assertEquals("Apple|Fig", column(subResult, 0));

		// the empty template row 1 stays between the three region rows and the chart
		CellElement chartCell = r.getCellElement(0, 4);
		assertEquals(8, chartCell.getRowSpan());
		assertTrue(String.valueOf(chartCell.getValue()), chartCell.getValue() instanceof ChartPainter);
		com.fr.chart.core.glyph.PlotGlyph plot = ((com.fr.chart.core.glyph.ChartGlyph) ((ChartPainter) chartCell.getValue()).getGlyph(0)).getPlotGlyph();
		assertEquals(1, plot.getSeriesSize());
		com.fr.chart.plot.DataSeries series0 = plot.getSeries(0);
		assertEquals(3, series0.getDataPointCount());
		assertEquals(305, (int) series0.getDataPoint(2).getValue());
		// a chart over a named table data of the book
		Object tablePainter = r.getCellElement(3, 4).getValue();
		assertTrue(String.valueOf(tablePainter), tablePainter instanceof ChartPainter);
		plot = ((com.fr.chart.core.glyph.ChartGlyph) ((ChartPainter) tablePainter).getGlyph(0)).getPlotGlyph();
		assertEquals(3, plot.getSeries(0).getDataPointCount());
		assertEquals(217, (int) plot.getSeries(0).getDataPoint(0).getValue());
	}
}
