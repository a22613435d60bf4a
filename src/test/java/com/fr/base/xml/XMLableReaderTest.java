package com.fr.base.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Font;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.fr.base.ColumnRow;
import com.fr.base.FRFont;
import com.fr.base.Style;
import com.fr.base.XMLTools;
import com.fr.base.background.ColorBackground;
import com.fr.base.background.GradientBackground;
import com.fr.base.background.ImageBackground;
import com.fr.base.background.PatternBackground;
import com.fr.base.background.TextureBackground;
import com.fr.base.core.ComparatorUtils;
import com.fr.chart.marker.AntiClockLineMarker;
import com.fr.chart.marker.Marker;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.web.ui.ComboBox;

public class XMLableReaderTest {

	/**
	 * What a template part holds, written and read the way the callers do: through XMLTools with
	 * the BaseXMLUtils / ReportXMLUtils readers and writers.
	 */
	private static class Part implements XMLWriter, XMLReadable {
		String title;
		Style style;
		FRFont font;
		List backgrounds = new ArrayList();
		ColumnRow columnRow;
		Marker marker;
		String text;

		public void writeXML(XMLPrintWriter writer) {
			writer.startTAG("Part").attr("title", title);
			ReportXMLUtils.writeStyle(writer, style);
			BaseXMLUtils.writeFRFont(writer, font);
			for (int i = 0; i < backgrounds.size(); i++) {
				BaseXMLUtils.writeBackground(writer, (com.fr.base.background.Background) backgrounds.get(i));
			}
			BaseXMLUtils.writeColumnRow(writer, columnRow);
			BaseXMLUtils.writeMarker(writer, marker);
			writer.startTAG("Text").textNode(text).end();
			writer.end();
		}

		public void readXML(XMLableReader reader) {
			if (reader.isAttr()) {
				title = reader.getAttr("title");
			} else if (reader.isChildNode()) {
				String tag = reader.getTagName();
				if ("Style".equals(tag)) {
					style = ReportXMLUtils.readFullStyle(reader);
				} else if (BaseXMLUtils.isFRFontTagName(tag)) {
					font = BaseXMLUtils.readFRFont(reader);
				} else if ("Background".equals(tag)) {
					backgrounds.add(BaseXMLUtils.readBackground(reader));
				} else if ("ColumnRow".equals(tag)) {
					columnRow = ColumnRow.valueOf(Integer.parseInt(reader.getAttr("column")), Integer.parseInt(reader.getAttr("row")));
				} else if ("Marker".equals(tag)) {
					marker = BaseXMLUtils.readMarker(reader);
				} else if ("Text".equals(tag)) {
					text = reader.getElementValue();
				}
			}
		}
	}

	@Test
	public void testPartRoundTripThroughXMLTools() throws Exception {
		BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, 0x80FF0000);
		image.setRGB(2, 1, 0xFF00FF00);

		Part part = new Part();
		part.title = "a \"quoted\" <title> & more";
		FRFont styleFont = FRFont.getInstance("Serif", Font.BOLD, 14, Color.blue).applyUnderline(1);
		part.style = Style.getInstance().deriveFRFont(styleFont).deriveBackground(ColorBackground.getInstance(Color.yellow))
				.deriveHorizontalAlignment(4).deriveBorderTop(1, Color.red);
		part.font = FRFont.getInstance("Dialog", Font.ITALIC, 9).applyStrikethrough(true);
		part.backgrounds.add(ColorBackground.getInstance(new Color(10, 20, 30, 40)));
		part.backgrounds.add(new GradientBackground(Color.red, Color.green, GradientBackground.TOP2BOTTOM));
		PatternBackground pattern = new PatternBackground();
		pattern.setPatternIndex(5);
		pattern.setForeground(Color.magenta);
		pattern.setBackground(Color.white);
		part.backgrounds.add(pattern);
		part.backgrounds.add(new ImageBackground(image, 2));
		TextureBackground texture = new TextureBackground();
		texture.setTexturePaint(new TexturePaint(image, new Rectangle2D.Double(0, 0, 3, 2)));
		part.backgrounds.add(texture);
		part.backgrounds.add(null);
		part.columnRow = ColumnRow.valueOf("C7");
		part.marker = new AntiClockLineMarker();
		part.marker.setSize(6.5);
		part.marker.setColor(Color.orange);
		part.text = "line 1\n\tline 2 <b>&amp;</b> \u4e2d\u6587";

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLTools.writeOutputStreamXML(part, out);
		String xml = new String(out.toByteArray(), "UTF-8");
		assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"));

		Part back = new Part();
		XMLTools.readInputStreamXML(back, new ByteArrayInputStream(out.toByteArray()));
		assertEquals(part.title, back.title);
		assertEquals(part.style, back.style);
		// the style's own font and background did not reach the part
		assertEquals(part.font, back.font);
		assertEquals(part.backgrounds, back.backgrounds);
		assertTrue(ComparatorUtils.imageEquals(image, ((ImageBackground) back.backgrounds.get(3)).getImage()));
		assertEquals(part.columnRow, back.columnRow);
		assertTrue(back.marker instanceof AntiClockLineMarker);
		assertEquals(6.5, back.marker.getSize(), 0);
		assertEquals(Color.orange, back.marker.getColor());
		assertEquals(part.text, back.text);

		// an image block of the wrong length is refused
		try {
			XMLableReader.createXMLableReader("<Image width=\"2\" height=\"2\">" + XMLEncodeUtils.encodeBytesAsString(new byte[12]) + "</Image>")
					.readXMLObject(new XMLReadable() {
						public void readXML(XMLableReader reader) {
							if (reader.isAttr()) {
								BaseXMLUtils.readImage(reader);
							}
						}
					});
			fail("broken image read");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("16!=12") >= 0);
		}
	}

	/**
	 * Records what readXMLObject hands over.
	 */
	private static class Recorder implements XMLReadable {
		List events = new ArrayList();

		public void readXML(XMLableReader reader) {
			if (reader.isAttr()) {
				events.add("attr " + reader.getTagName() + " a=" + reader.getAttr("a"));
			} else if (reader.isCharacters()) {
				events.add("text " + reader.getTagName() + " " + reader.getContent());
			} else if (reader.isChildNode()) {
				String tag = reader.getTagName();
				events.add("child " + tag);
				if ("Known".equals(tag)) {
					Recorder inner = new Recorder();
					reader.readXMLObject(inner);
					events.add("known " + inner.events);
				} else if ("Value".equals(tag)) {
					events.add("value " + reader.getElementValue());
				}
			}
		}
	}

	@Test
	public void testReadXMLObjectOrderAndUnreadChildren() throws Exception {
		XMLableReader reader = XMLableReader.createXMLableReader(
				"<Root a=\"1\">\n  <Known a=\"2\"><Deep/>d</Known>\n  <Wrapper><Inner/><Value>v2</Value></Wrapper>"
						+ "x &lt; y<Value>v1</Value><Empty></Empty></Root>");
		assertEquals("Root", reader.getTagName());

		Recorder recorder = new Recorder();
		assertTrue(reader.readXMLObject(recorder) == recorder);
		String expected = "[attr Root a=1, child Known, known [attr Known a=2, child Deep, text Known d], "
				+ "child Wrapper, child Inner, child Value, value v2, text Root x < y, child Value, value v1, child Empty]";
		assertEquals(expected, recorder.events.toString());

		// the cursor is back on the root: it reads again the same way
		assertEquals("Root", reader.getTagName());
		Recorder again = new Recorder();
		reader.readXMLObject(again);
		assertEquals(expected, again.events.toString());

		// a widget reads the text of its property tags as they reach it (wrapped in R by BaseXMLUtils)
		ComboBox box = new ComboBox();
		box.setWaterMark("type <here> & go");
		box.setRemoveRepeat(false);
		String boxXML = BaseXMLUtils.writeXMLableAsString(box);
		ComboBox boxBack = (ComboBox) BaseXMLUtils.readStringAsXMLable(boxXML, new ComboBox());
		assertEquals("type <here> & go", boxBack.getWaterMark());
		assertFalse(boxBack.isRemoveRepeat());

		// a readable that reads its element while given the attributes gets no content
		final List seen = new ArrayList();
		XMLableReader.createXMLableReader("<V k=\"1\">text<C/></V>").readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader reader) {
				seen.add(reader.isAttr() ? "value " + reader.getElementValue() : "more " + reader.getTagName());
			}
		});
		assertEquals("[value text]", seen.toString());

		// a file saved with a byte order mark reads as well
		Recorder bom = new Recorder();
		XMLTools.readInputStreamXML(bom, new ByteArrayInputStream("\uFEFF<?xml version=\"1.0\" encoding=\"UTF-8\"?><Root a=\"9\"/>".getBytes("UTF-8")));
		assertEquals("[attr Root a=9]", bom.events.toString());

		// a document without a root element gives no tag name, and BaseXMLUtils refuses it
		assertNull(XMLableReader.createXMLableReader("").getTagName());
		try {
			BaseXMLUtils.readXMLFile(new java.io.StringReader("  "), null);
			fail("empty file read");
		} catch (Exception e) {
			assertEquals("Error template file.", e.getMessage());
		}
		assertNull(XMLableReader.createXMLableReader((String) null));
	}

	@Test
	public void testPrintWriterEscapesAndClose() throws Exception {
		StringWriter sw = new StringWriter();
		XMLPrintWriter writer = XMLPrintWriter.create(sw, false);
		String attr = "a\"<&>\n\tb";
		writer.startTAG("A").attr("q", attr).attr("none", (String) null).attr("n", 2.5).attr("b", true);
		writer.startTAG("B").textNode("x<y & z>\"\u0001").end();
		writer.startTAG("C").end();
		try {
			writer.attr("late", "1");
			fail("attribute after content");
		} catch (IllegalStateException e) {
			// expected
		}
		writer.end();
		try {
			writer.end();
			fail("end with no open tag");
		} catch (IllegalStateException e) {
			// expected
		}
		writer.flush();
		assertEquals("<A q=\"a&quot;&lt;&amp;&gt;&#10;&#9;b\" n=\"2.5\" b=\"true\">\n\t<B>x&lt;y &amp; z&gt;\"</B>\n\t<C/>\n</A>",
				sw.toString());

		final List attrs = new ArrayList();
		XMLableReader.createXMLableReader(sw.toString()).readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader reader) {
				if (reader.isAttr()) {
					attrs.add(reader.getAttr("q"));
				} else if (reader.isChildNode() && "B".equals(reader.getTagName())) {
					attrs.add(reader.getElementValue());
				}
			}
		});
		assertEquals(attr, attrs.get(0));
		assertEquals("x<y & z>\"", attrs.get(1));

		// the stream form writes UTF-8 and closes the stream
		final boolean[] closed = new boolean[1];
		ByteArrayOutputStream os = new ByteArrayOutputStream() {
			public void close() {
				closed[0] = true;
			}
		};
		XMLPrintWriter streamWriter = XMLPrintWriter.create(os);
		streamWriter.startTAG("T").textNode("\u00e9").end();
		streamWriter.close();
		assertTrue(closed[0]);
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<T>\u00e9</T>", new String(os.toByteArray(), "UTF-8"));
	}
}
