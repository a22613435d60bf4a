package com.fr.base;

import com.fr.base.background.ColorBackground;
import com.fr.base.core.html.Tag;
import com.fr.web.core.HTMLWriterUtils;
import org.junit.Test;

import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;

import static org.junit.Assert.*;

/**
 * Style interning and its CSS as the HTML writers put it on a cell, FRFont, ColumnRow and
 * Inter's fallback.
 */
public class StyleTest {
	private static String html(Style style) {
		Tag td = new Tag("td");
		HTMLWriterUtils.contentStyle2Css(style, td);
		HTMLWriterUtils.borderStyle2Css(style, td);
		return td.toHtml();
	}

	@Test
	public void stylesAreInternedAndImmutable() {
		Style plain = Style.getInstance();
		assertSame(plain, Style.getInstance());
		Style bold = plain.deriveFRFont(FRFont.getInstance("SimSun", Font.BOLD, 12));
		assertNotSame(plain, bold);
		// deriving leaves the source as it was, and equal attribute sets give one instance
		assertEquals(Font.PLAIN, plain.getFRFont().getStyle());
		assertSame(bold, Style.getInstance().deriveFRFont(FRFont.getInstance("SimSun", Font.BOLD, 12)));
		Style red = bold.deriveBackground(ColorBackground.getInstance(Color.red)).deriveHorizontalAlignment(4);
		assertSame(red, Style.getInstance(ColorBackground.getInstance(Color.red))
				.deriveHorizontalAlignment(4).deriveFRFont(FRFont.getInstance("SimSun", Font.BOLD, 12)));
		assertEquals(2, bold.getHorizontalAlignment());
		assertNull(bold.getBackground());
		Style formatted = plain.deriveFormat(new DecimalFormat("0.00"));
		assertSame(formatted, plain.deriveFormat(new DecimalFormat("0.00")));
		assertFalse(formatted.equals(plain.deriveFormat(new DecimalFormat("0.0"))));
		assertEquals(plain, plain.deriveFormat(new DecimalFormat("0.00")).deriveFormat(null));
		Style bordered = plain.deriveBorder(1, Color.black, 1, Color.black, 1, Color.black, 1, Color.black);
		assertSame(plain, bordered.deriveBorderBackgroundNone());
	}

	@Test
	public void cssForTheHtmlWriters() {
		assertEquals("<td class=\"fh nw b0\"></td>", html(Style.getInstance().deriveTextStyle(Style.TextStyle_SingleLine)));
		Style style = Style.getInstance()
				.deriveHorizontalAlignment(0).deriveVerticalAlignment(3)
				.deriveFRFont(FRFont.getInstance("Courier New", Font.BOLD | Font.ITALIC, 14, Color.red).applyUnderline(1))
				.derivePadding(0, 5)
				.deriveBorder(1, Color.black, 1, Color.black, 1, Color.black, 1, Color.black);
		String text = html(style);
		assertTrue(text, text.startsWith("<td class=\"fh tac vab bw fwb fsi fncn f14 tdu pl0 b1\""));
		assertTrue(text, text.contains("color:rgb(255,0,0)") && text.contains("padding-right:5px"));
		// a font the stylesheet does not know and a size outside 8..26 go inline
		text = html(Style.getInstance().deriveFRFont(FRFont.getInstance("My Font", Font.PLAIN, 30)));
		assertTrue(text, text.contains("font-family:My Font") && text.contains("font-size:30px") && !text.contains(" f30"));
		// sides that differ are written one by one; a colour other than black goes inline
		text = html(Style.getInstance().deriveBorderTop(6, Color.blue).deriveBorderBottom(1, Color.black));
		assertTrue(text, text.contains("class=\"fh bw br0 bb1 bl0 btw2 btsd\""));
		assertTrue(text, text.contains("border-top-color:rgb(0,0,255)"));
	}

	@Test
	public void fontsCellNamesAndTexts() {
		FRFont font = FRFont.getInstance("Dialog", Font.PLAIN, 10, Color.blue);
		FRFont changed = font.applySize(11).applyStrikethrough(true).applyUnderline(2).applySubscript(true).applyShadow(true);
		assertEquals(10, font.getSize());
		assertFalse(font.isStrikethrough());
		assertEquals(Color.blue, changed.getForeground());
		assertEquals(11, changed.getSize());
		assertTrue(changed.isStrikethrough() && changed.isSubscript() && changed.isShadow());
		assertEquals(2, changed.getUnderline());
		assertEquals(font, FRFont.getInstance("Dialog", Font.PLAIN, 10, Color.blue));
		assertFalse(font.equals(font.applyForeground(Color.red)));
		assertFalse(font.equals(font.applySuperscript(true)));
		assertFalse(font.equals(new Font("Dialog", Font.PLAIN, 10)));

		assertEquals(0, ColumnRow.valueOf("A1").getColumn());
		assertEquals(0, ColumnRow.valueOf("A1").getRow());
		assertEquals(ColumnRow.valueOf(27, 99), ColumnRow.valueOf(" ab100 "));
		assertEquals("AB100", ColumnRow.valueOf(27, 99).toString());
		assertEquals("Z1", ColumnRow.valueOf(25, 0).toString());
		assertEquals("AA1", ColumnRow.valueOf(26, 0).toString());
		assertFalse(ColumnRow.validate(ColumnRow.valueOf("")));
		assertFalse(ColumnRow.validate(ColumnRow.valueOf("1A")));
		assertFalse(ColumnRow.validate(ColumnRow.valueOf("A1x")));
		assertFalse(ColumnRow.validate(ColumnRow.valueOf("A")));
		assertEquals(-1, ColumnRow.valueOf("A").getRow());
		assertFalse(ColumnRow.validate(null));
		assertTrue(ColumnRow.validate(ColumnRow.valueOf("C3")));

		assertEquals("No-Such-Key.x", Inter.getLocText("No-Such-Key.x"));
		assertNull(Inter.getLocText(null));
		assertEquals("First", Inter.getLocText("ReportServerP-First"));
	}
}
