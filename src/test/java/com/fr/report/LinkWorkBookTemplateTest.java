package com.fr.report;

import com.fr.base.FRContext;
import com.fr.base.dav.Env;
import com.fr.base.dav.LocalEnv;
import com.fr.report.cellElement.core.ResultSubReport;
import com.fr.report.cellElement.core.SubReport;
import com.fr.report.io.TemplateExporter;
import com.fr.report.io.TemplateImporter;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import static org.junit.Assert.*;

/**
 * A sub report that links to a template stored in the Env.
 */
public class LinkWorkBookTemplateTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Env oldEnv;

	@Before
	public void setUp() throws Exception {
		oldEnv = FRContext.getCurrentEnv();
		FRContext.setCurrentEnv(new LocalEnv(folder.getRoot().getAbsolutePath()));
	}

	@After
	public void tearDown() {
		FRContext.setCurrentEnv(oldEnv);
	}

	@Test
	public void loadsLinkedTemplateThroughEnv() throws Exception {
		WorkBook inner = new WorkBook();
		WorkSheet sheet = new WorkSheet();
		sheet.addCellElement(new DefaultCellElement(0, 0, "Inner"));
		inner.addReport("s", sheet);
		FRContext.getCurrentEnv().writeTemplate(inner, "sub/inner.cpt");

		LinkWorkBookTemplate link = new LinkWorkBookTemplate();
		link.setTemplatePath("sub/inner.cpt");
		WorkBook outer = new WorkBook();
		WorkSheet os = new WorkSheet();
		os.addCellElement(new DefaultCellElement(1, 1, new SubReport(link)));
		outer.addReport("o", os);

		// The link survives a save: only its path is stored, the template is read on use.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new TemplateExporter().export(out, outer);
		WorkBook back = new TemplateImporter().generateTemplate(new ByteArrayInputStream(out.toByteArray()));
		SubReport sub = (SubReport) back.getTemplateReport(0).getCellElement(1, 1).getValue();
		LinkWorkBookTemplate backLink = (LinkWorkBookTemplate) sub.getPackee();
		assertEquals("sub/inner.cpt", backLink.getTemplatePath());
		assertEquals(1, backLink.getReportCount());
		assertEquals("Inner", ((TemplateReport) backLink.getReport(0)).getCellValue(0, 0));

		ResultWorkBook result = back.execute(new HashMap());
		ResultSubReport rsub = (ResultSubReport) ((ResultReport) result.getReport(0)).getCellElement(1, 1).getValue();
		assertEquals("Inner", ((ResultReport) rsub.getPackee().getReport(0)).getCellValue(0, 0));
	}

	@Test
	public void missingTemplateIsEmptyAndLinkIsReadOnly() {
		LinkWorkBookTemplate link = new LinkWorkBookTemplate();
		link.setTemplatePath("none.cpt");
		assertEquals(0, link.getReportCount());
		assertEquals(0, link.getParameters().length);
		try {
			link.addReport("x", new WorkSheet());
			fail();
		} catch (UnsupportedOperationException expected) {
		}
		try {
			link.putTableData("t", null);
			fail();
		} catch (UnsupportedOperationException expected) {
		}
	}
}
