package com.fr.report.io;

import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.report.PageSet;
import com.fr.report.DefaultCellElement;
import com.fr.report.ResultWorkBook;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.core.ReportUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.zip.Inflater;

import static org.junit.Assert.*;

/**
 * Word (RTF), SVG, SWF, CSV, text and image export of the two-page report.
 */
public class OtherExportersTest {
	private static JDBCDatabaseConnection db;
	private static ResultWorkBook result;
	private static int pageWidth;
	private static int pageHeight;

	@BeforeClass
	public static void setUp() throws Exception {
		db = IOFixture.createDB();
		result = IOFixture.template(db).execute(new HashMap());
		PageSet pages = result.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(result)).getTraversingCase();
		assertEquals(2, pages.size());
		pageWidth = pages.getPage(0).getPageWidth();
		pageHeight = pages.getPage(0).getPageHeight();
		pages.release();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		IOFixture.drop(db);
	}

	private static int count(String text, String part) {
		int n = 0;
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + part.length())) {
			n++;
		}
		return n;
	}

	@Test
	public void word() throws Exception {
		String rtf = new String(IOFixture.export(new WordExporter(), result), "ISO-8859-1");
		assertTrue(rtf.startsWith("{\\rtf1"));
		// 员 in every name and in the title, as RTF unicode escapes
		assertEquals(IOFixture.ROWS + 1, count(rtf, "\\u21592"));
		assertEquals(1, count(rtf, "\\page"));
		assertEquals(1, count(rtf, "\\pngblip"));
		assertTrue(rtf.indexOf("8,040.00") > 0 && rtf.indexOf(IOFixture.TOTAL) > 0);
	}

	@Test
	public void svg() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(IOFixture.export(new SVGExporter(), result)));
		NodeList texts = doc.getElementsByTagName("text");
		StringBuffer all = new StringBuffer("|");
		for (int i = 0; i < texts.getLength(); i++) {
			all.append(texts.item(i).getTextContent()).append('|');
		}
		assertTrue(all.indexOf("|员工工资表|") == 0);
		assertTrue(all.indexOf("|员工1|100.50|201|") >= 0);
		assertTrue(all.indexOf("|员工80|8,040.00|16080|") >= 0);
		assertTrue(all.indexOf("|合计|" + IOFixture.TOTAL + "|3|") >= 0);
		assertEquals(1, doc.getElementsByTagName("image").getLength());
	}

	@Test
	public void swf() throws Exception {
		byte[] swf = IOFixture.export(new SWFExporter(), result);
		String signature = new String(swf, 0, 3, "ISO-8859-1");
		int length = (swf[4] & 0xff) | (swf[5] & 0xff) << 8 | (swf[6] & 0xff) << 16 | (swf[7] & 0xff) << 24;
		byte[] body;
		if ("CWS".equals(signature)) {
			Inflater inflater = new Inflater();
			inflater.setInput(swf, 8, swf.length - 8);
			// freehep declares one byte less than it writes
			body = new byte[length];
			assertTrue(inflater.inflate(body) >= length - 8);
		} else {
			assertEquals("FWS", signature);
			assertEquals(length, swf.length);
			body = new byte[swf.length - 8];
			System.arraycopy(swf, 8, body, 0, body.length);
		}
		// the frame: the pages stacked at 0.75, in twips
		int bits = (body[0] & 0xff) >> 3;
		long rect = 0;
		for (int i = 0; i < 5 + 4 * bits; i++) {
			rect = rect << 1 | ((body[(i) / 8] >> (7 - i % 8)) & 1);
		}
		long mask = (1L << bits) - 1;
		long xMax = (rect >> (2 * bits)) & mask;
		long yMax = rect & mask;
		assertEquals((int) (pageWidth * 0.75) * 20, xMax);
		assertEquals(2 * (int) (pageHeight * 0.75) * 20, yMax);
	}

	@Test
	public void csvAndText() throws Exception {
		String[] csv = new String(IOFixture.export(new CSVExporter(), result), "UTF-8").split("\r?\n");
		assertEquals(IOFixture.ROWS + 3, csv.length);
		assertTrue(csv[0].startsWith("员工工资表,,,,"));
		assertEquals("编号,姓名,工资,,", csv[1]);
		assertEquals("1,员工1,100.50,201,", csv[2]);
		assertEquals("合计,," + IOFixture.TOTAL + ",3,", csv[IOFixture.ROWS + 2]);

		String[] text = new String(IOFixture.export(new TextExporter(), result), "UTF-8").split("\r?\n");
		assertEquals(IOFixture.ROWS + 3, text.length);
		assertEquals("编号\t姓名\t工资", text[1]);
		assertEquals("80\t员工80\t8,040.00\t16080", text[IOFixture.ROWS + 1]);
		assertEquals("合计\t\t" + IOFixture.TOTAL + "\t3", text[IOFixture.ROWS + 2]);
	}

	@Test
	public void textRowStartingPastColumnA() throws Exception {
		WorkBook book = new WorkBook();
		WorkSheet sheet = new WorkSheet();
		book.addReport("sheet", sheet);
		sheet.addCellElement(new DefaultCellElement(0, 0, "a"));
		sheet.addCellElement(new DefaultCellElement(1, 1, "Total"));
		sheet.addCellElement(new DefaultCellElement(2, 1, "9"));
		String text = new String(IOFixture.export(new TextExporter(), book.execute(new HashMap())), "UTF-8");
		assertEquals("a\n\tTotal\t9", text.replaceAll("\r", ""));
	}

	@Test
	public void image() throws Exception {
		BufferedImage png = ImageIO.read(new ByteArrayInputStream(IOFixture.export(new ImageExporter("png"), result)));
		// jpg is the default format
		BufferedImage jpg = ImageIO.read(new ByteArrayInputStream(IOFixture.export(new ImageExporter(), result)));
		assertNotNull(jpg);
		BufferedImage[] images = {png, jpg};
		for (int i = 0; i < images.length; i++) {
			assertEquals(pageWidth, images[i].getWidth());
			assertEquals(2 * pageHeight, images[i].getHeight());
			// white paper around the yellow title and the blue picture
			assertEquals(0xffffff, images[i].getRGB(2, 2) & 0xffffff);
		}
		int yellow = 0, blue = 0;
		for (int x = 0; x < pageWidth; x++) {
			for (int y = 0; y < 120; y++) {
				int rgb = png.getRGB(x, y) & 0xffffff;
				yellow += rgb == 0xffff00 ? 1 : 0;
				blue += rgb == 0x0000ff ? 1 : 0;
			}
		}
		assertTrue(yellow > 3000);
		assertEquals(30 * 15, blue);
	}
}
