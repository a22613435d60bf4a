package com.fr.report.io;

import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.report.ResultWorkBook;
import com.fr.third.com.lowagie.text.pdf.PRStream;
import com.fr.third.com.lowagie.text.pdf.PdfDictionary;
import com.fr.third.com.lowagie.text.pdf.PdfName;
import com.fr.third.com.lowagie.text.pdf.PdfObject;
import com.fr.third.com.lowagie.text.pdf.PdfReader;
import com.fr.third.com.lowagie.text.pdf.parser.PdfTextExtractor;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.HashMap;
import java.util.Iterator;

import static org.junit.Assert.*;

/**
 * PDF export, drawn (PDFExporter) and as a table (PDFExporter2): the pages, the Chinese text
 * through the CJK fallback font, and the image.
 */
public class PDFExporterTest {
	private static JDBCDatabaseConnection db;
	private static ResultWorkBook result;

	@BeforeClass
	public static void setUp() throws Exception {
		db = IOFixture.createDB();
		result = IOFixture.template(db).execute(new HashMap());
	}

	@AfterClass
	public static void tearDown() throws Exception {
		IOFixture.drop(db);
	}

	/** Number of image XObjects on the page, directly or inside form XObjects. */
	private static int images(PdfDictionary resources) {
		PdfDictionary xobjects = resources == null ? null : resources.getAsDict(PdfName.XOBJECT);
		int count = 0;
		if (xobjects != null) {
			for (Iterator it = xobjects.getKeys().iterator(); it.hasNext(); ) {
				PdfObject o = PdfReader.getPdfObject(xobjects.get((PdfName) it.next()));
				if (o instanceof PRStream && PdfName.IMAGE.equals(((PRStream) o).get(PdfName.SUBTYPE))) {
					count++;
				} else if (o instanceof PRStream) {
					count += images(((PRStream) o).getAsDict(PdfName.RESOURCES));
				}
			}
		}
		return count;
	}

	private static void check(byte[] pdf) throws Exception {
		PdfReader reader = new PdfReader(pdf);
		assertEquals(2, reader.getNumberOfPages());
		PdfTextExtractor extractor = new PdfTextExtractor(reader);
		String first = extractor.getTextFromPage(1);
		String second = extractor.getTextFromPage(2);
		assertTrue(first, first.indexOf("员工工资表") >= 0);
		assertTrue(first, first.indexOf("编号") >= 0 && first.indexOf("员工1 ") >= 0 && first.indexOf("100.50") >= 0);
		assertTrue(first.indexOf("员工80") < 0);
		assertTrue(second, second.indexOf("员工80") >= 0 && second.indexOf("8,040.00") >= 0);
		assertTrue(second, second.indexOf("合计") >= 0 && second.indexOf(IOFixture.TOTAL) >= 0);
		assertEquals(1, images(reader.getPageN(1).getAsDict(PdfName.RESOURCES)));
		assertEquals(0, images(reader.getPageN(2).getAsDict(PdfName.RESOURCES)));
		// the report's A4 paper at 0.75 point per pixel
		assertEquals(595, reader.getPageSize(1).getWidth(), 1);
		assertEquals(842, reader.getPageSize(2).getHeight(), 1);
	}

	@Test
	public void drawnPdf() throws Exception {
		check(IOFixture.export(new PDFExporter(), result));
	}

	@Test
	public void tablePdf() throws Exception {
		check(IOFixture.export(new PDFExporter2(), result));
	}
}
