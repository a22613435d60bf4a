package com.fr.report.core.headerfooter;

import com.fr.report.DefaultCellElement;
import com.fr.report.ReportHF;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.io.SVGExporter;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.*;

/**
 * Headers and footers painted on each page: the one for the page's kind (first, last, default)
 * with page numbers and formulas worked out per page.
 */
public class HeaderFooterTest {

	private static ReportHF hf(Object[] elements) {
		ReportHF hf = new ReportHF();
		hf.setLeftList(new ArrayList(Arrays.asList(elements)));
		return hf;
	}

	@Test
	public void eachPageGetsItsHeaderAndFooter() throws Exception {
		WorkSheet ws = new WorkSheet();
		for (int r = 0; r < 25; r++) {
			ws.setRowHeight(r, 100);
			ws.addCellElement(new DefaultCellElement(0, r, "c" + r));
		}
		// Half an inch each for header and footer leaves 9 rows of 100 px per A4 page: 3 pages.
		ws.getReportSettings().setHeaderHeight(0.5);
		ws.getReportSettings().setFooterHeight(0.5);
		ws.setHeader(1, hf(new Object[]{new TextHFElement("First")}));
		ws.setHeader(2, hf(new Object[]{new TextHFElement("Last")}));
		ws.setHeader(0, hf(new Object[]{new TextHFElement("Page"), new PageNumberHFElement(), new TextHFElement("of"),
				new NumberOfPageHFElement()}));
		ws.setFooter(0, hf(new Object[]{new FormulaHFElement("=$$page_number * 10 + $$totalPage_number")}));
		WorkBook wb = new WorkBook();
		wb.addReport(ws);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new SVGExporter().export(out, wb.execute(new HashMap()));
		Matcher m = Pattern.compile(">([^<>]*)</text").matcher(out.toString("UTF-8"));
		StringBuffer texts = new StringBuffer();
		while (m.find()) {
			texts.append(m.group(1).trim()).append('|');
		}
		String t = texts.toString();
		assertTrue(t, t.startsWith("First|13|c0|"));
		assertTrue(t, t.indexOf("|c8|Page|2|of|3|23|c9|") > 0);
		assertTrue(t, t.indexOf("|c17|Last|33|c18|") > 0);
		assertTrue(t, t.endsWith("|c24|"));
	}
}
