package com.fr.report;

import com.fr.base.ColumnRow;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.FormulaCondition;
import com.fr.data.core.Compare;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.FormulaPresent;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.core.headerfooter.FormulaHFElement;
import com.fr.report.highlight.DefaultHighlight;
import com.fr.report.highlight.Highlight;
import com.fr.report.highlight.HighlightGroup;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import static org.junit.Assert.*;

/**
 * Inserting and removing rows and columns of a template rewrites every reference to the moved
 * cells; merging keeps one cell over the area.
 */
public class StructuralEditTest {

	private WorkSheet sheet;
	private CellElement formulaCell;
	private CellElement dsCell;
	private DSColumn ds;
	private CommonCondition compare;
	private FormulaHFElement headerFormula;
	private FormulaHFElement footerFormula;

	private void build() {
		sheet = new WorkSheet();
		sheet.addCellElement(new DefaultCellElement(0, 0, 1, 3, "top"));
		formulaCell = new DefaultCellElement(1, 2, new Formula("=SUM(B1:B3)+C5"));
		sheet.addCellElement(formulaCell);
		ds = new DSColumn();
		ds.setDSName("t");
		ds.setColumnName("X");
		ds.setCondition(new FormulaCondition("B3 > 0"));
		dsCell = new DefaultCellElement(1, 4, ds);
		CellExpandAttr expand = new CellExpandAttr();
		expand.setUpParentDefault(false);
		expand.setUpParentColumnRow(ColumnRow.valueOf(1, 2));
		expand.setLeftParentDefault(false);
		expand.setLeftParentColumnRow(ColumnRow.valueOf(0, 0));
		dsCell.setCellExpandAttr(expand);
		compare = new CommonCondition("X", new Compare(Compare.EQUALS, ColumnRow.valueOf(1, 2)));
		dsCell.setHighlightGroup(new HighlightGroup(new Highlight[]{new DefaultHighlight("h", compare)}));
		dsCell.setPresent(new FormulaPresent("=B3*2"));
		sheet.addCellElement(dsCell);
		headerFormula = new FormulaHFElement("=B3");
		ReportHF header = new ReportHF();
		header.setCenterList(new ArrayList(Arrays.asList(new Object[]{headerFormula})));
		sheet.setHeader(0, header);
		footerFormula = new FormulaHFElement("C5");
		ReportHF footer = new ReportHF();
		footer.setRightList(new ArrayList(Arrays.asList(new Object[]{footerFormula})));
		sheet.setFooter(2, footer);
		ReportPageAttr page = new ReportPageAttr();
		page.setRepeatHeaderRowFrom(2);
		page.setRepeatHeaderRowTo(3);
		page.setRepeatHeaderColumnFrom(1);
		page.setRepeatHeaderColumnTo(1);
		sheet.setReportPageAttr(page);
		sheet.setRowHeight(2, 30);
		sheet.setColumnWidth(1, 90);
	}

	private static String formula(CellElement ce) {
		return ((Formula) ce.getValue()).getContent();
	}

	private String present() {
		return ((FormulaPresent) dsCell.getPresent()).getFormulaContent();
	}

	private ColumnRow compared() {
		return (ColumnRow) compare.getCompare().getValue();
	}

	@Test
	public void insertAndRemoveRows() {
		build();
		sheet.insertRow(1);
		// Cells at or below the row move down; a cell spanning across it grows.
		assertEquals(4, sheet.getCellElement(0, 0).getRowSpan());
		assertSame(formulaCell, sheet.getCellElement(1, 3));
		assertNull(sheet.getCellElement(1, 2));
		assertEquals("=SUM(B1:B4)+C6", formula(formulaCell));
		assertSame(dsCell, sheet.getCellElement(1, 5));
		assertEquals("B4 > 0", ((FormulaCondition) ds.getCondition()).getFormula());
		assertEquals(ColumnRow.valueOf(1, 3), dsCell.getCellExpandAttr().getUpParentColumnRow());
		assertEquals(ColumnRow.valueOf(0, 0), dsCell.getCellExpandAttr().getLeftParentColumnRow());
		assertEquals(ColumnRow.valueOf(1, 3), compared());
		assertTrue(present(), present().endsWith("B4*2"));
		assertTrue(headerFormula.getFormulaContent().endsWith("B4"));
		assertEquals("C6", footerFormula.getFormulaContent());
		assertEquals(3, sheet.getReportPageAttr().getRepeatHeaderRowFrom());
		assertEquals(4, sheet.getReportPageAttr().getRepeatHeaderRowTo());
		assertEquals(19, sheet.getRowHeight(2));
		assertEquals(30, sheet.getRowHeight(3));

		sheet.removeRow(1);
		assertEquals(3, sheet.getCellElement(0, 0).getRowSpan());
		assertSame(formulaCell, sheet.getCellElement(1, 2));
		assertEquals("=SUM(B1:B3)+C5", formula(formulaCell));
		assertEquals(ColumnRow.valueOf(1, 2), compared());
		assertEquals(2, sheet.getReportPageAttr().getRepeatHeaderRowFrom());
		assertEquals(30, sheet.getRowHeight(2));

		// Removing the first row of a spanning cell keeps the cell with one row less; a one-row
		// cell on the removed row goes.
		sheet.removeRow(0);
		assertEquals("top", sheet.getCellValue(0, 0));
		assertEquals(2, sheet.getCellElement(0, 0).getRowSpan());
		sheet.removeRow(1);
		assertNull(sheet.getCellElement(1, 1));
		assertEquals(1, sheet.getCellElement(0, 0).getRowSpan());
		assertSame(dsCell, sheet.getCellElement(1, 2));
	}

	@Test
	public void insertAndRemoveColumnsAndMerge() {
		build();
		sheet.insertColumn(1);
		assertSame(formulaCell, sheet.getCellElement(2, 2));
		assertEquals("=SUM(C1:C3)+D5", formula(formulaCell));
		assertEquals("C3 > 0", ((FormulaCondition) ds.getCondition()).getFormula());
		assertEquals(ColumnRow.valueOf(2, 2), dsCell.getCellExpandAttr().getUpParentColumnRow());
		assertEquals(ColumnRow.valueOf(0, 0), dsCell.getCellExpandAttr().getLeftParentColumnRow());
		assertEquals(ColumnRow.valueOf(2, 2), compared());
		assertTrue(headerFormula.getFormulaContent().endsWith("C3"));
		assertEquals(2, sheet.getReportPageAttr().getRepeatHeaderColumnFrom());
		assertEquals(72, sheet.getColumnWidth(1));
		assertEquals(90, sheet.getColumnWidth(2));

		sheet.removeColumn(0);
		assertNull(sheet.getCellElement(0, 0));
		assertSame(formulaCell, sheet.getCellElement(1, 2));
		assertEquals("=SUM(B1:B3)+C5", formula(formulaCell));
		assertEquals(ColumnRow.valueOf(1, 2), dsCell.getCellExpandAttr().getUpParentColumnRow());
		assertEquals(90, sheet.getColumnWidth(1));

		// merge(row1, row2, column1, column2): the first cell in row order is kept over the area,
		// the others are dropped.
		sheet.addCellElement(new DefaultCellElement(0, 3, "gone"));
		sheet.merge(2, 3, 0, 1);
		CellElement merged = sheet.getCellElement(0, 2);
		assertSame(formulaCell, merged);
		assertEquals(2, merged.getColumnSpan());
		assertEquals(2, merged.getRowSpan());
		assertNull(sheet.getCellElement(1, 2));
		assertNull(sheet.getCellElement(0, 3));
		Iterator it = sheet.intersect(1, 3, 1, 1);
		assertSame(merged, it.next());
		assertFalse(it.hasNext());
		// An empty area becomes one empty spanning cell.
		sheet.merge(6, 6, 3, 5);
		assertNull(sheet.getCellValue(3, 6));
		assertEquals(3, sheet.getCellElement(3, 6).getColumnSpan());
		// Counts reach to the end of the spans.
		assertEquals(6, sheet.getColumnCount());
		assertEquals(7, sheet.getRowCount());
		sheet.merge(7, 9, 0, 0);
		assertEquals(10, sheet.getRowCount());
	}
}
