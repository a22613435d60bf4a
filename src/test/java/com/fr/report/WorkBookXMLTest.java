package com.fr.report;

import com.fr.base.ColumnRow;
import com.fr.base.FRFont;
import com.fr.base.Style;
import com.fr.data.condition.FormulaCondition;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.CellPageAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.FormulaPresent;
import com.fr.report.core.headerfooter.FormulaHFElement;
import com.fr.report.core.headerfooter.NumberOfPageHFElement;
import com.fr.report.core.headerfooter.PageNumberHFElement;
import com.fr.report.core.headerfooter.TextHFElement;
import com.fr.report.highlight.DefaultHighlight;
import com.fr.report.highlight.Highlight;
import com.fr.report.highlight.HighlightGroup;
import com.fr.report.highlight.RowHeightHighlightAction;
import com.fr.report.io.ExcelExportAttr;
import com.fr.report.io.ReportExportAttr;
import com.fr.report.io.TemplateExporter;
import com.fr.report.io.TemplateImporter;
import com.fr.report.io.ZipTemplateExporter;
import com.fr.report.io.ZipTemplateImporter;
import com.fr.report.parameter.CustomParameterUI;
import com.fr.report.parameter.Parameter;
import com.fr.report.write.ClassSubmiter;
import org.junit.Test;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.*;

/**
 * Template and result books written with TemplateExporter and read back with TemplateImporter
 * (plain and zip form).
 */
public class WorkBookXMLTest {

	/** A book using every part of the template format. */
	static WorkBook richBook(boolean layer) {
		WorkBook wb = new WorkBook();
		EmbeddedTableData td = new EmbeddedTableData();
		td.addColumn("NAME", String.class);
		td.addColumn("N", Integer.class);
		td.addRow(new ArrayList(Arrays.asList(new Object[]{"a", new Integer(1)})));
		td.addRow(new ArrayList(Arrays.asList(new Object[]{"b", new Integer(2)})));
		wb.putTableData("emb", td);

		ReportParameterAttr rpa = new ReportParameterAttr();
		rpa.addParameter(new Parameter("region", "East"));
		rpa.addParameter(new Parameter("n", new Integer(3)));
		rpa.setParameterWindowTitle("Pick");
		wb.setReportParameterAttr(rpa);
		ReportWebAttr rwa = new ReportWebAttr();
		rwa.setTitle("WebTitle");
		rwa.addJSImport("a.js");
		rwa.setCacheValidateTime(77);
		wb.setReportWebAttr(rwa);
		ReportExportAttr rea = new ReportExportAttr();
		ExcelExportAttr eea = new ExcelExportAttr();
		eea.setExportHidedRow(false);
		eea.setPassword("pw");
		rea.setExcelExportAttr(eea);
		wb.setReportExportAttr(rea);

		for (int k = 0; k < 2; k++) {
			WorkSheet ws = new WorkSheet();
			ws.setRowHeight(1, 25);
			ws.setRowHeight(3, 40);
			ws.setColumnWidth(0, 100);
			ws.setColumnWidth(2, 50);
			ReportSettings rs = new ReportSettings();
			rs.setPaperSize(PaperSize.PAPERSIZE_A3);
			rs.setMargin(new Margin(0.5, 0.6, 0.7, 0.8));
			rs.setOrientation(1);
			ws.setReportSettings(rs);
			ReportPageAttr page = new ReportPageAttr();
			page.setRepeatHeaderRowFrom(0);
			page.setRepeatHeaderRowTo(1);
			ws.setReportPageAttr(page);
			ReportHF header = new ReportHF();
			header.setLeftList(new ArrayList(Arrays.asList(new Object[]{new TextHFElement("left"), new PageNumberHFElement()})));
			header.setCenterList(new ArrayList(Arrays.asList(new Object[]{new FormulaHFElement("=A1+1")})));
			ws.setHeader(0, header);
			ReportHF footer = new ReportHF();
			footer.setRightList(new ArrayList(Arrays.asList(new Object[]{new NumberOfPageHFElement()})));
			ws.setFooter(1, footer);

			ws.addCellElement(new DefaultCellElement(0, 0, 2, 1, "Title" + k));
			DefaultCellElement c1 = new DefaultCellElement(0, 1, new Formula("=A1+\"x\""));
			c1.setStyle(Style.getInstance(FRFont.getInstance("Serif", Font.BOLD, 14, Color.red)));
			DefaultHighlight hl = new DefaultHighlight("hl", new FormulaCondition("$$$ = \"Title0x\""));
			hl.addHighlightAction(new RowHeightHighlightAction(33));
			c1.setHighlightGroup(new HighlightGroup(new Highlight[]{hl}));
			CellGUIAttr gui = new CellGUIAttr();
			gui.setTooltipText("tip");
			c1.setCellGUIAttr(gui);
			CellPageAttr cpa = new CellPageAttr();
			cpa.setPageAfterRow(true);
			c1.setCellPageAttr(cpa);
			CellExpandAttr cea = new CellExpandAttr();
			cea.setDirection(CellExpandAttr.LEFT_TO_RIGHT);
			cea.setLeftParentDefault(false);
			cea.setLeftParentColumnRow(ColumnRow.valueOf(0, 0));
			c1.setCellExpandAttr(cea);
			c1.setPresent(new FormulaPresent("=$$$ + \"!\""));
			c1.setScript("alert(1)");
			ws.addCellElement(c1);
			DefaultCellElement c2 = new DefaultCellElement(1, 3, new Integer(42));
			c2.setStyle(Style.getInstance(FRFont.getInstance("Dialog", Font.ITALIC, 9)));
			ws.addCellElement(c2);
			ws.addCellElement(new DefaultCellElement(2, 3, new Double(2.5)));
			FloatElement fe = new FloatElement(1, 2, 5, 6, new Dimension(80, 40), "float text");
			fe.setName("F1");
			ws.addFloatElement(fe);
			WorkSheetAttr wsa = new WorkSheetAttr();
			wsa.setDirection(1);
			ws.setWorkSheetAttr(wsa);
			if (layer) {
				LayerReportAttr lra = new LayerReportAttr();
				lra.setPageQuery(true);
				lra.setCountPerPage(17);
				ws.setLayerReportAttr(lra);
			}
			ReportWriteAttr wra = new ReportWriteAttr();
			wra.addSubmiter(new ClassSubmiter("com.example.Sub"));
			ws.setReportWriteAttr(wra);
			wb.addReport("sheet" + k, ws);
		}
		// The parameter panel is a sheet of its own, laid out from the book's parameters.
		rpa.setParameterUI(CustomParameterUI.createDefaultParameterUI(wb, new HashMap(), new HashMap()));
		return wb;
	}

	static byte[] export(TemplateWorkBook wb) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new TemplateExporter().export(out, wb);
		return out.toByteArray();
	}

	static byte[] export(ResultWorkBook wb) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new TemplateExporter().export(out, wb);
		return out.toByteArray();
	}

	static WorkBook read(byte[] xml) throws Exception {
		return new TemplateImporter().generateTemplate(new ByteArrayInputStream(xml));
	}

	@Test
	public void templateRoundTrip() throws Exception {
		byte[] first = export(richBook(true));
		WorkBook wb = read(first);
		// A second save gives the same bytes: nothing is lost or added (e.g. no extra row height).
		byte[] second = export(wb);
		assertEquals(new String(first, "UTF-8"), new String(second, "UTF-8"));
		assertTrue(new String(first, "UTF-8").indexOf("<RowHeight defaultValue=\"19\">19,25,19,40,19</RowHeight>") > 0);

		EmbeddedTableData td = (EmbeddedTableData) wb.getTableData("emb");
		assertEquals(2, td.getRowCount());
		assertEquals("b", td.getValueAt(1, 0));
		assertEquals(new Integer(2), td.getValueAt(1, 1));

		Parameter[] ps = wb.getReportParameterAttr().getParameters();
		assertEquals(2, ps.length);
		assertEquals("region", ps[0].getName());
		assertEquals("East", ps[0].getValue());
		assertEquals(new Integer(3), ps[1].getValue());
		assertEquals("Pick", wb.getReportParameterAttr().getParameterWindowTitle());
		ParameterReport panel = wb.getReportParameterAttr().getParameterUI().getParameterForm();
		assertEquals("region:", panel.getCellValue(0, 1));
		assertEquals("region", panel.getCellElement(1, 1).getWidget().getWidgetName());
		assertEquals("East", panel.getCellValue(1, 1));
		assertEquals("WebTitle", wb.getReportWebAttr().getTitle());
		assertEquals("a.js", wb.getReportWebAttr().getJSImport(0));
		assertEquals(77, wb.getReportWebAttr().getCacheValidateTime());
		ExcelExportAttr eea = wb.getReportExportAttr().getExcelExportAttr();
		assertFalse(eea.isExportHidedRow());
		assertTrue(eea.isExportHidedColumn());
		assertEquals("pw", eea.getPassword());

		assertEquals(2, wb.getReportCount());
		assertEquals("sheet1", wb.getReportName(1));
		WorkSheet ws = (WorkSheet) wb.getTemplateReport(1);
		assertEquals("com.example.Sub", ((ClassSubmiter) ws.getReportWriteAttr().getSubmiter(0)).getClassName());
		assertEquals(1, ws.getWorkSheetAttr().getDirection());
		assertTrue(ws.getLayerReportAttr().isPageQuery());
		assertEquals(17, ws.getLayerReportAttr().getCountPerPage());

		ReportSettings rs = ws.getReportSettings();
		assertEquals(PaperSize.PAPERSIZE_A3, rs.getPaperSize());
		assertEquals(new Margin(0.5, 0.6, 0.7, 0.8), rs.getMargin());
		assertEquals(1, rs.getOrientation());
		assertEquals(1, ws.getReportPageAttr().getRepeatHeaderRowTo());
		assertEquals(25, ws.getRowHeight(1));
		assertEquals(19, ws.getRowHeight(2));
		assertEquals(40, ws.getRowHeight(3));
		assertEquals(100, ws.getColumnWidth(0));
		assertEquals(50, ws.getColumnWidth(2));

		ReportHF header = ws.getHeader(0);
		assertEquals("left", ((TextHFElement) header.getLeftList().get(0)).getText());
		assertTrue(header.getLeftList().get(1) instanceof PageNumberHFElement);
		assertEquals("=A1+1", ((FormulaHFElement) header.getCenterList().get(0)).getFormulaContent());
		assertTrue(ws.getFooter(1).getRightList().get(0) instanceof NumberOfPageHFElement);
		assertNull(ws.getFooter(2));

		FloatElement fe = ws.getFloatElement("F1");
		assertEquals(1, fe.getColumn());
		assertEquals(2, fe.getRow());
		assertEquals(6, fe.getTopDistance());
		assertEquals(new Dimension(80, 40), fe.getSize());
		assertEquals("float text", fe.getValue());

		CellElement title = ws.getCellElement(0, 0);
		assertEquals("Title1", title.getValue());
		assertEquals(2, title.getColumnSpan());
		CellElement c1 = ws.getCellElement(0, 1);
		assertEquals("=A1+\"x\"", ((Formula) c1.getValue()).getContent());
		// The style comes from the book-level StyleList, after the sheets.
		FRFont font = c1.getStyle().getFRFont();
		assertEquals("Serif", font.getName());
		assertEquals(14, font.getSize());
		assertTrue(font.isBold());
		assertEquals(Color.red, font.getForeground());
		assertEquals(Font.ITALIC, ws.getCellElement(1, 3).getStyle().getFRFont().getStyle());
		assertEquals(new Integer(42), ws.getCellElement(1, 3).getValue());
		assertEquals(new Double(2.5), ws.getCellElement(2, 3).getValue());
		DefaultHighlight hl = (DefaultHighlight) c1.getHighlightGroup().getHighlight(0);
		assertEquals("$$$ = \"Title0x\"", ((FormulaCondition) hl.getCondition()).getFormula());
		assertEquals(33, ((RowHeightHighlightAction) hl.getAction(0)).getRowHeight());
		assertEquals("tip", c1.getCellGUIAttr().getTooltipText());
		assertTrue(c1.getCellPageAttr().isPageAfterRow());
		assertEquals(CellExpandAttr.LEFT_TO_RIGHT, c1.getCellExpandAttr().getDirection());
		assertFalse(c1.getCellExpandAttr().isLeftParentDefault());
		assertEquals(ColumnRow.valueOf(0, 0), c1.getCellExpandAttr().getLeftParentColumnRow());
		assertEquals("=$$$ + \"!\"", ((FormulaPresent) c1.getPresent()).getFormulaContent());
		assertEquals("alert(1)", c1.getScript());
	}

	@Test
	public void readsOlderAndLooserForms() throws Exception {
		// No Version tags, a decimal default, empty width entries, a header without page type,
		// the older CellStyleList name, a cell whose style index is past the list and a blank one.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><WorkBook>"
				+ "<Report class=\"com.fr.report.WorkSheet\" name=\"s\">"
				+ "<Header><CenterList><HFElement class=\"com.fr.report.core.headerfooter.TextHFElement\"><Text>h</Text></HFElement></CenterList></Header>"
				+ "<RowHeight defaultValue=\"20.0\">20,30.7</RowHeight><ColumnWidth defaultValue=\"60\">,,90</ColumnWidth>"
				+ "<CellElementList><C c=\"1\" r=\"1\" s=\"0\"><O t=\"S\">x</O></C><C c=\"2\" r=\"1\" s=\"5\"><O t=\"I\">7</O></C><C c=\"3\" r=\"1\" s=\"0\"/></CellElementList>"
				+ "</Report><CellStyleList><Style><FRFont name=\"Serif\" style=\"1\" size=\"10\"/></Style></CellStyleList></WorkBook>";
		WorkBook wb = read(xml.getBytes("UTF-8"));
		WorkSheet ws = (WorkSheet) wb.getTemplateReport(0);
		assertEquals("h", ((TextHFElement) ws.getHeader(0).getCenterList().get(0)).getText());
		assertEquals(20, ws.getRowHeight(0));
		assertEquals(30, ws.getRowHeight(1));
		assertEquals(20, ws.getRowHeight(5));
		assertEquals(60, ws.getColumnWidth(1));
		assertEquals(90, ws.getColumnWidth(2));
		assertEquals("Serif", ws.getCellElement(1, 1).getStyle().getFRFont().getName());
		assertEquals(new Integer(7), ws.getCellElement(2, 1).getValue());
		assertNotNull(ws.getCellElement(2, 1).getStyle());
		// Written back, the lists keep their length (one trailing default) however often saved,
		// and a blank cell stays blank (no empty text value).
		WorkBook twice = read(export(read(export(wb))));
		assertNotNull(twice.getTemplateReport(0).getCellElement(3, 1));
		assertFalse("".equals(twice.getTemplateReport(0).getCellValue(3, 1)));
		String out = new String(export(twice), "UTF-8");
		assertTrue(out, out.indexOf(">20,30,20</RowHeight>") > 0);
		assertTrue(out, out.indexOf(">60,60,90,60</ColumnWidth>") > 0);
	}

	@Test
	public void readsOlderBookForms() throws Exception {
		// The older form: one Report root holding the book's table data, parameters, web
		// attributes and its own style list.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Report class=\"com.fr.report.WorkSheet\"><Version>6.1</Version>"
				+ "<TableDataMap><NameTableData name=\"e\"><TableData class=\"com.fr.data.impl.EmbeddedTableData\"><ColumnNames>A</ColumnNames>"
				+ "<ColumnTypes>java.lang.String</ColumnTypes><RowData>eA==</RowData></TableData></NameTableData></TableDataMap>"
				+ "<ReportParameterAttr><Parameters><Parameter><Attributes name=\"p\"/><O t=\"S\">v</O></Parameter></Parameters></ReportParameterAttr>"
				+ "<ReportWebAttr><Title>T</Title></ReportWebAttr>"
				+ "<CellElementList><C c=\"0\" r=\"0\" s=\"0\"><O t=\"S\">x</O></C></CellElementList>"
				+ "<StyleList><Style><FRFont name=\"Serif\" style=\"1\" size=\"10\"/></Style></StyleList></Report>";
		WorkBook wb = read(xml.getBytes("UTF-8"));
		assertEquals(1, wb.getReportCount());
		assertEquals("sheet1", wb.getReportName(0));
		assertEquals("x", ((EmbeddedTableData) wb.getTableData("e")).getValueAt(0, 0));
		assertEquals("v", wb.getReportParameterAttr().getParameters()[0].getValue());
		assertEquals("T", wb.getReportWebAttr().getTitle());
		assertEquals("x", wb.getTemplateReport(0).getCellValue(0, 0));
		assertTrue(wb.getTemplateReport(0).getCellElement(0, 0).getStyle().getFRFont().isBold());
		String out = new String(export(wb), "UTF-8");
		assertTrue(out, out.indexOf("<WorkBook>") > 0 && out.indexOf("<Report class=\"com.fr.report.WorkSheet\" name=\"sheet1\">") > 0);

		// Books before 6.5 kept table data, parameters and web attributes per sheet: they are
		// joined into the book.
		String td = "<TableDataMap><TableData name=\"%s\" class=\"com.fr.data.impl.EmbeddedTableData\"><ColumnNames>A</ColumnNames>"
				+ "<ColumnTypes>java.lang.String</ColumnTypes><RowData>eA==</RowData></TableData></TableDataMap>";
		String param = "<ReportParameterAttr><Parameters><Parameter><Attributes name=\"%s\"/></Parameter></Parameters></ReportParameterAttr>";
		xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><WorkBook><Version>6.1</Version><XMLVersion>20080101</XMLVersion>"
				+ "<Report class=\"com.fr.report.WorkSheet\" name=\"one\">" + String.format(td, "e1") + String.format(param, "p")
				+ "<ReportWebAttr><Title>T1</Title></ReportWebAttr></Report>"
				+ "<Report class=\"com.fr.report.WorkSheet\" name=\"two\">" + String.format(td, "e2") + String.format(param, "q")
				+ "<ReportWebAttr><Title>T2</Title><JSImport>x.js</JSImport></ReportWebAttr></Report></WorkBook>";
		wb = read(xml.getBytes("UTF-8"));
		assertNotNull(wb.getTableData("e1"));
		assertNotNull(wb.getTableData("e2"));
		assertEquals(2, wb.getReportParameterAttr().getParameters().length);
		assertEquals("T1", wb.getReportWebAttr().getTitle());
		assertEquals("x.js", wb.getReportWebAttr().getJSImport(0));
	}

	@Test
	public void resultBookRoundTrip() throws Exception {
		ResultWorkBook result = richBook(false).execute(new HashMap());
		byte[] first = export(result);
		String text = new String(first, "UTF-8");
		assertTrue(text, text.trim().endsWith("</RWorkBook>") && text.indexOf("<Report class=\"com.fr.report.RWorkSheet\"") > 0);
		RWorkBook back = new TemplateImporter().generateResult(new ByteArrayInputStream(first));
		assertEquals(new String(first, "UTF-8"), new String(export(back), "UTF-8"));
		assertEquals(2, back.getReportCount());
		ResultReport sheet = (ResultReport) back.getReport(0);
		assertTrue(sheet instanceof RWorkSheet);
		// Values are the calculated ones; the highlight changed the row height at execution.
		assertEquals("Title0x", sheet.getCellElement(0, 1).getValue());
		assertEquals(33, ((AbstractReport) sheet).getRowHeight(1));
		assertEquals(25, ((AbstractReport) back.getReport(1)).getRowHeight(1));
		assertEquals("Serif", sheet.getCellElement(0, 1).getStyle().getFRFont().getName());
		assertEquals("Title1", ((ResultReport) back.getReport(1)).getCellElement(0, 0).getValue());
	}

	@Test
	public void reportSettingsRoundTrip() throws Exception {
		// Page settings that differ from a new sheet's are kept, however close they are to values
		// the writer leaves out.
		WorkBook wb = new WorkBook();
		WorkSheet ws = new WorkSheet();
		ReportSettings rs = new ReportSettings();
		rs.setHeaderHeight(0.53);
		rs.setFooterHeight(0.53);
		rs.setMargin(new Margin(0.47, 0.75, 0.47, 0.75));
		rs.setPreviewBackground(false);
		ws.setReportSettings(rs);
		wb.addReport("s", ws);
		ReportSettings back = read(export(wb)).getTemplateReport(0).getReportSettings();
		assertEquals(0.53, back.getHeaderHeight(), 0);
		assertEquals(0.53, back.getFooterHeight(), 0);
		assertEquals(new Margin(0.47, 0.75, 0.47, 0.75), back.getMargin());
		assertFalse(back.isPreviewBackground());
	}

	@Test
	public void zipForm() throws Exception {
		WorkBook wb = richBook(true);
		byte[] plain = export(wb);
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		new ZipTemplateExporter().export(zip, wb);
		WorkBook back = new ZipTemplateImporter().generateTemplate(new ByteArrayInputStream(zip.toByteArray()));
		assertEquals(new String(plain, "UTF-8"), new String(export(back), "UTF-8"));

		ResultWorkBook result = richBook(false).execute(new HashMap());
		ByteArrayOutputStream rzip = new ByteArrayOutputStream();
		new ZipTemplateExporter().export(rzip, result);
		RWorkBook rback = new ZipTemplateImporter().generateResult(new ByteArrayInputStream(rzip.toByteArray()));
		assertEquals(new String(export(result), "UTF-8"), new String(export(rback), "UTF-8"));

		// A zip whose first entry has another name is not a template.
		ByteArrayOutputStream other = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(other);
		zos.putNextEntry(new ZipEntry("other"));
		zos.write(plain);
		zos.close();
		assertNull(new ZipTemplateImporter().generateTemplate(new ByteArrayInputStream(other.toByteArray())));
	}
}
