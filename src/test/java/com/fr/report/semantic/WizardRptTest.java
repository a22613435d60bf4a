package com.fr.report.semantic;

import com.fr.data.condition.CommonCondition;
import com.fr.data.core.Compare;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.util.function.SumFunction;
import com.fr.report.ResultReport;
import com.fr.report.WorkBook;
import com.fr.report.cellElement.core.SummaryGrouper;
import com.fr.report.painter.BiasTextPainter;
import com.fr.report.parameter.Parameter;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;

/**
 * The group and cross wizards generate a template book that executes to the grouped table.
 */
public class WizardRptTest {

	private static EmbeddedTableData sales() {
		EmbeddedTableData td = new EmbeddedTableData();
		td.addColumn("REGION", String.class);
		td.addColumn("PROD", String.class);
		td.addColumn("AMT", Integer.class);
		Object[][] rows = {{"East", "a", new Integer(1)}, {"East", "b", new Integer(2)}, {"West", "a", new Integer(4)},
				{"West", "b", new Integer(8)}, {"West", "a", new Integer(16)}, {"North", "a", new Integer(32)}};
		for (int i = 0; i < rows.length; i++) {
			td.addRow(new ArrayList(Arrays.asList(rows[i])));
		}
		return td;
	}

	/** The shown text of every row of the result, cells joined by "|" (merged parts empty). */
	private static String table(ResultReport r) {
		StringBuffer sb = new StringBuffer();
		for (int row = 0; row < r.getRowCount(); row++) {
			for (int col = 0; col < r.getColumnCount(); col++) {
				Object v = r.getCellValue(col, row);
				sb.append(col == 0 ? "" : "|").append(v == null ? "" : v.toString());
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	@Test
	public void groupWizard() {
		GroupWizardRpt wizard = new GroupWizardRpt();
		wizard.putTableData("t", sales());
		WizardCellElement region = new WizardCellElement("t", "REGION");
		// A condition on a parameter makes the parameter part of the book.
		region.setCondition(new CommonCondition("REGION", new Compare(Compare.NOT_EQUAL, new Parameter("skip", "North"))));
		wizard.addWizardCellElement(region);
		WizardCellElement amount = new WizardCellElement("t", "AMT");
		amount.setColumnWidth(120);
		wizard.addWizardCellElement(amount);
		IndexGroup group = new IndexGroup(0);
		group.addIndexSummary(new IndexSummary(1, 1));
		wizard.addIndexGroup(group);
		wizard.setShowParameterWindow(false);

		WorkBook book = wizard.generateWorkBook();
		assertNotNull(book.getTableData("t"));
		assertFalse(book.getReportParameterAttr().isShowWindow());
		Parameter[] ps = book.getReportParameterAttr().getParameters();
		assertEquals(1, ps.length);
		assertEquals("skip", ps[0].getName());
		assertEquals(120, book.getTemplateReport(0).getColumnWidth(1));

		Map parameters = new HashMap();
		parameters.put("skip", "North");
		ResultReport result = (ResultReport) book.execute(parameters).getReport(0);
		assertEquals("REGION|AMT\n"
				+ "East|1\n|2\nEastSummary|3\n"
				+ "West|4\n|8\n|16\nWestSummary|28\n", table(result));
	}

	@Test
	public void crossWizard() {
		CrossWizardRpt wizard = new CrossWizardRpt();
		wizard.putTableData("t", sales());
		wizard.addRowWizardCell(new WizardCellElement("t", "REGION"));
		wizard.addColumnWizardCell(new WizardCellElement("t", "PROD"));
		WizardCellElement sum = new WizardCellElement("t", "AMT");
		SummaryGrouper grouper = new SummaryGrouper();
		grouper.setFunction(new SumFunction());
		sum.setGrouper(grouper);
		wizard.addSummaryWizardCell(sum);

		WorkBook book = wizard.generateWorkBook();
		assertTrue(book.getTemplateReport(0).getCellValue(0, 0) instanceof BiasTextPainter);
		assertEquals(100, book.getTemplateReport(0).getColumnWidth(0));
		ResultReport result = (ResultReport) book.execute(new HashMap()).getReport(0);
		String t = table(result);
		assertEquals("|a|b\nEast|1.0|2.0\nWest|20.0|8.0\nNorth|32.0|0.0\n", t.substring(t.indexOf('|')));
	}

	/** A copy of a wizard is edited without changing the wizard it was copied from. */
	@Test
	public void clonedWizardsHaveCellsOfTheirOwn() throws Exception {
		CrossWizardRpt cross = new CrossWizardRpt();
		cross.addRowWizardCell(new WizardCellElement("t", "REGION"));
		CrossWizardRpt crossCopy = (CrossWizardRpt) cross.clone();
		crossCopy.clearRowWizardCell();
		crossCopy.addColumnWizardCell(new WizardCellElement("t", "PROD"));
		assertEquals(1, cross.getRowWizardCellCount());
		assertEquals(0, cross.getColumnWizardCellCount());

		GroupWizardRpt group = new GroupWizardRpt();
		group.addWizardCellElement(new WizardCellElement("t", "REGION"));
		group.addIndexGroup(new IndexGroup(0));
		GroupWizardRpt groupCopy = (GroupWizardRpt) group.clone();
		groupCopy.clearWizardCellElements();
		groupCopy.clearIndexGroups();
		assertEquals(1, group.getWizardCellElementSize());
		assertEquals(1, group.getIndexGroupCount());
	}
}
