package com.fr.base.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

import com.fr.base.xml.BaseXMLUtils;
import com.fr.data.core.db.YearDate;

public class CoreRulesTest {

	@Test
	public void testComparatorUtils() {
		// numbers by value, whatever their class, and numeric text against a number
		assertTrue(ComparatorUtils.equals(new Integer(1), new Double(1.0)));
		assertTrue(ComparatorUtils.equals(new BigDecimal("1.50"), new Double(1.5)));
		assertTrue(ComparatorUtils.equals("2", new Long(2)));
		assertFalse(ComparatorUtils.equals("2", "2.0"));
		assertFalse(ComparatorUtils.equals("a", null));
		assertTrue(ComparatorUtils.equals(null, null));
		assertTrue(ComparatorUtils.equals(new Date(5000), new java.sql.Date(5000)));
		assertTrue(ComparatorUtils.equals(new Object[]{new Integer(1), "x"}, new Object[]{new Double(1), "x"}));
		assertFalse(ComparatorUtils.equals(new Object[]{"x"}, new Object[]{"x", "y"}));

		// order: null first, numbers by value (not by text), dates by time, text by text
		assertTrue(ComparatorUtils.compare(null, new Integer(0)) < 0);
		assertTrue(ComparatorUtils.compare(new Integer(2), new Double(10)) < 0);
		assertTrue(ComparatorUtils.compare("10", new Integer(9)) > 0);
		assertTrue(ComparatorUtils.compare("abc", "abd") < 0);
		assertTrue(ComparatorUtils.compare(new Date(2000), new java.sql.Timestamp(1000)) > 0);
		assertTrue(ComparatorUtils.compare(new Double(Double.NaN), new Integer(1)) > 0);
		assertEquals(0, ComparatorUtils.compare(new BigDecimal("3.0"), new Integer(3)));

		assertTrue(ComparatorUtils.tableDataColumnNameEquals("Name", "NAME"));
		assertFalse(ComparatorUtils.tableDataColumnNameEquals("Name", null));
	}

	@Test
	public void testDateUtils() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		assertEquals("2024-02-29 00:00:00.000", f.format(DateUtils.string2Date("2024-02-29", false)));
		assertEquals("2024-03-05 10:20:00.000", f.format(DateUtils.string2Date(" 2024/3/5 10:20 ", false)));
		assertEquals("2024-03-05 00:00:00.000", f.format(DateUtils.string2Date("03/05/2024", false)));
		assertEquals("2024-03-05 00:00:00.000", f.format(DateUtils.string2Date("20240305", false)));
		assertEquals("2024-03-05 08:09:10.123", f.format(DateUtils.string2Date("2024-03-05 08:09:10.123", false)));
		Date now = new Date(DateUtils.string2Date("2024-03-05 08:09:10", false).getTime());
		assertEquals(now, DateUtils.string2Date(now.toString(), false));
		// no such day, trailing text, no date at all
		assertNull(DateUtils.string2Date("2023-02-29", true));
		assertNull(DateUtils.string2Date("2024-03-05x", true));
		try {
			DateUtils.string2Date("East", false);
			fail("East read as a date");
		} catch (IllegalArgumentException e) {
			// expected
		}

		assertEquals(new Date(1234), DateUtils.object2Date(new Long(1234), false));
		Calendar cal = Calendar.getInstance();
		assertEquals(cal.getTime(), DateUtils.object2Date(cal, false));
		assertNull(DateUtils.object2Date(null, true));

		Date later = new Date(now.getTime() + 3L * 24 * 3600 * 1000 + 5000);
		assertEquals(3, DateUtils.subtractDate(later, now, "d"));
		assertEquals(72, DateUtils.subtractDate(later, now, "h"));
		assertEquals(259205, DateUtils.subtractDate(later, now, "s"));
		assertEquals("20240305080910000", DateUtils.getDate2AllIncludeSSS(now));

		assertEquals(new YearDate(2019), DateUtils.date2Year("2019-05-06"));
		assertEquals(new YearDate(1999), DateUtils.date2Year(new Integer(1999)));
		assertEquals(new YearDate(2024), DateUtils.date2Year(now));
		assertEquals("x", DateUtils.date2Year("x"));
	}

	@Test
	public void testBaseCoreUtils() {
		assertEquals("/WEB-INF/resources/a.xml", BaseCoreUtils.pathJoin(new String[]{"/", "WEB-INF", "\\resources\\", null, "", "a.xml"}));
		assertEquals("reportlets/x.cpt", BaseCoreUtils.pathJoin(new String[]{"reportlets/", "/x.cpt"}));

		assertEquals("A", BaseCoreUtils.convertIntToABC(1));
		assertEquals("Z", BaseCoreUtils.convertIntToABC(26));
		assertEquals("AA", BaseCoreUtils.convertIntToABC(27));
		assertEquals("ZZ", BaseCoreUtils.convertIntToABC(702));
		assertEquals("AAA", BaseCoreUtils.convertIntToABC(703));
		assertEquals("", BaseCoreUtils.convertIntToABC(0));

		// read once from left to right: the "&" an entity puts in is not encoded again
		assertEquals("a&lt;b &amp;amp; &apos;c&apos; &quot;", BaseXMLUtils.xmlAttrEncode("a<b &amp; 'c' \""));

		assertEquals("a,,3", BaseCoreUtils.join(Arrays.asList(new Object[]{"a", null, new Integer(3)}), ","));
		assertEquals("ab", BaseCoreUtils.join(new Object[]{"a", "b"}));
		assertEquals(25.4, BaseCoreUtils.convertInchesToMillimeters(1), 1e-9);
	}
}
