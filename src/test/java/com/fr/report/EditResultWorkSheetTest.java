package com.fr.report;

import com.fr.report.io.TemplateImporter;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Iterator;

import static org.junit.Assert.*;

/**
 * Cells posted back by the web editor (a result book of EditResultWorkSheets) are laid onto the
 * result sheet kept in the session.
 */
public class EditResultWorkSheetTest {

	@Test
	public void postedCellsChangeOnlyWhatWasPosted() throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><RWorkBook><Report class=\"com.fr.report.EditResultWorkSheet\" name=\"0\">"
				+ "<CellElementList><C c=\"0\" r=\"0\"><O t=\"S\">new</O></C><C c=\"1\" r=\"0\" s=\"0\"/><C c=\"4\" r=\"4\"><O t=\"I\">9</O></C>"
				+ "</CellElementList></Report><StyleList><Style><FRFont name=\"Serif\" style=\"1\" size=\"10\"/></Style></StyleList></RWorkBook>";
		RWorkBook posted = new TemplateImporter().generateResult(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		assertTrue(posted.getReport(0) instanceof EditResultWorkSheet);

		WorkBook wb = new WorkBook();
		WorkSheet ws = new WorkSheet();
		ws.addCellElement(new DefaultCellElement(0, 0, "old"));
		ws.addCellElement(new DefaultCellElement(1, 0, "keep"));
		wb.addReport(ws);
		ResultReport session = (ResultReport) wb.execute(new HashMap()).getReport(Integer.parseInt(posted.getReportName(0)));
		String sessionFont = session.getCellElement(0, 0).getStyle().getFRFont().getName();

		for (Iterator it = posted.getReport(0).cellIterator(); it.hasNext();) {
			EditResultWorkSheet.EditCellELement ce = (EditResultWorkSheet.EditCellELement) it.next();
			ce.checkDirtyValueAndStyle(session.getCellElement(ce.getColumn(), ce.getRow()), session);
		}
		// A posted value without a style keeps the cell's style, and the other way round.
		assertEquals("new", session.getCellValue(0, 0));
		assertEquals(sessionFont, session.getCellElement(0, 0).getStyle().getFRFont().getName());
		assertEquals("keep", session.getCellValue(1, 0));
		assertEquals("Serif", session.getCellElement(1, 0).getStyle().getFRFont().getName());
		// A cell the session sheet does not have is added.
		assertEquals(new Integer(9), session.getCellValue(4, 4));
	}
}
