package com.fr.report.highlight;

import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.FormulaCondition;
import com.fr.data.core.Compare;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.report.AbstractReport;
import com.fr.report.CellElement;
import com.fr.report.DefaultCellElement;
import com.fr.report.ResultReport;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.core.DSColumn;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.*;

/**
 * Highlights act on each expanded cell whose value meets their condition, in their order.
 */
public class HighlightTest {

	@Test
	public void highlightsActOnMatchingCells() {
		EmbeddedTableData td = new EmbeddedTableData();
		td.addColumn("N", Integer.class);
		int[] values = {1, 6, 3, 8};
		for (int i = 0; i < values.length; i++) {
			td.addRow(new ArrayList(Arrays.asList(new Object[]{new Integer(values[i])})));
		}
		WorkBook wb = new WorkBook();
		wb.putTableData("t", td);
		WorkSheet ws = new WorkSheet();
		DSColumn ds = new DSColumn();
		ds.setDSName("t");
		ds.setColumnName("N");
		CellElement cell = new DefaultCellElement(0, 0, ds);
		// Over 5: the value becomes a hundred times itself; the second highlight then sees the
		// new value. Below 2 (a plain compare): the row grows.
		DefaultHighlight big = new DefaultHighlight("big", new FormulaCondition("$$$ > 5"));
		big.addHighlightAction(new ValueHighlightAction(new Formula("=$$$ * 100")));
		DefaultHighlight huge = new DefaultHighlight("huge", new FormulaCondition("$$$ > 700"));
		huge.addHighlightAction(new ValueHighlightAction("huge"));
		DefaultHighlight small = new DefaultHighlight("small", new CommonCondition("", new Compare(Compare.LESS_THAN, new Integer(2))));
		small.addHighlightAction(new RowHeightHighlightAction(50));
		cell.setHighlightGroup(new HighlightGroup(new Highlight[]{big, huge, small}));
		ws.addCellElement(cell);
		wb.addReport(ws);

		ResultReport r = (ResultReport) wb.execute(new HashMap()).getReport(0);
		assertEquals(new Integer(1), r.getCellValue(0, 0));
		assertEquals(600, ((Number) value(r.getCellValue(0, 1))).intValue());
		assertEquals(new Integer(3), r.getCellValue(0, 2));
		assertEquals("huge", r.getCellValue(0, 3));
		assertEquals(50, ((AbstractReport) r).getRowHeight(0));
		assertEquals(19, ((AbstractReport) r).getRowHeight(1));
		// The template keeps its highlights.
		assertEquals(3, cell.getHighlightGroup().size());
	}

	private static Object value(Object v) {
		return v instanceof Formula ? ((Formula) v).getResult() : v;
	}
}
