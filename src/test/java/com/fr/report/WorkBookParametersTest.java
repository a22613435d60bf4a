package com.fr.report;

import com.fr.data.impl.DBTableData;
import com.fr.report.cellElement.Formula;
import com.fr.report.parameter.Parameter;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;

/**
 * The parameters of a book, their defaults and the values given at execution.
 */
public class WorkBookParametersTest {

	@Test
	public void parametersAndTheirValues() {
		WorkBook wb = new WorkBook();
		ReportParameterAttr rpa = new ReportParameterAttr();
		rpa.addParameter(new Parameter("p", "a"));
		wb.setReportParameterAttr(rpa);
		DBTableData td = new DBTableData();
		td.setParameters(new Parameter[]{new Parameter("P", "ignored"), new Parameter("region", "East")});
		wb.putTableData("db", td);
		WorkSheet ws = new WorkSheet();
		ws.addCellElement(new DefaultCellElement(0, 0, new Formula("=$p + $q + $region")));
		ws.addCellElement(new DefaultCellElement(0, 1, new Formula("=SUM(")));  // names no parameter
		wb.addReport(ws);

		// Declared first, then table data, then formulas; a name (in any case) counts once.
		Parameter[] ps = wb.getParameters();
		assertEquals(3, ps.length);
		assertEquals("p", ps[0].getName());
		assertEquals("region", ps[1].getName());
		assertEquals("q", ps[2].getName());
		assertNull(ps[2].getValue());
		ws.removeCellElement(0, 1);

		Map given = new HashMap();
		given.put("q", "Z");
		ResultWorkBook result = wb.execute(given);
		assertEquals("aZEast", ((ResultReport) result.getReport(0)).getCellValue(0, 0));
		given.put("p", "b");
		assertEquals("bZEast", ((ResultReport) wb.execute(given).getReport(0)).getCellValue(0, 0));
		assertSame(td, result.getTableData("db"));

		// Applied values become the new defaults of declared and table data parameters.
		Map applied = new HashMap();
		applied.put("region", "West");
		applied.put("p", "c");
		wb.apply4Parameters(applied);
		assertEquals("c", rpa.getParameters()[0].getValue());
		assertEquals("West", td.getParameters()[1].getValue());
		given.remove("p");
		assertEquals("cZWest", ((ResultReport) wb.execute(given).getReport(0)).getCellValue(0, 0));
	}
}
