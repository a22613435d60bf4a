package com.fr.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilsTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void testNumbersAndText() {
		assertEquals(new Integer(12), Utils.string2Number(" 12 "));
		assertEquals(new Integer(5), Utils.string2Number("+5"));
		assertEquals(new Long(3000000000L), Utils.string2Number("3000000000"));
		assertEquals(new Double(150), Utils.string2Number("1.5e2"));
		assertEquals(new Double(0.5), Utils.string2Number(".5"));
		assertTrue(Utils.string2Number("99999999999999999999") instanceof Double);
		assertNull(Utils.string2Number("1,000"));
		assertNull(Utils.string2Number("12abc"));
		assertNull(Utils.string2Number(""));

		assertEquals(new Integer(1), Utils.objectToNumber(Boolean.TRUE, false));
		assertEquals(new Integer(0), Utils.objectToNumber("x", false));
		assertNull(Utils.objectToNumber("x", true));

		assertEquals("2", Utils.doubleToString(2.0));
		assertEquals("-15000000", Utils.doubleToString(-1.5E7));
		assertEquals("0.0000001", Utils.doubleToString(1e-7));
		assertEquals("0.30000000000000004", Utils.doubleToString(0.1 + 0.2));
		assertEquals("", Utils.objectToString(null));
		assertEquals("2.5", Utils.objectToString(new Float(2.5f)));

		assertArrayEquals(new String[]{"a", "", "b", ""}, Utils.splitString("a,,b,", ','));
		assertArrayEquals(new String[]{"x", "y"}, Utils.splitString("x::y", "::"));
		assertEquals(0, Utils.splitString(null, ",").length);
		assertEquals("a.b.c", Utils.replaceAllString("a*b*c", "*", "."));
		// replaced text is not replaced again
		assertEquals("bc", Utils.replaceAllString("ab", new String[]{"a", "b"}, new String[]{"b", "c"}));

		assertEquals("rgb(1,2,3)", Utils.javaColorToCSSColor(new Color(1, 2, 3)));
		assertEquals("transparent", Utils.javaColorToCSSColor(new Color(1, 2, 3, 0)));
		assertEquals("", Utils.javaColorToCSSColor(null));
	}

	@Test
	public void testFilesAndZip() throws Exception {
		File dir = new File(temp.getRoot(), "pages");
		assertTrue(Utils.mkdirs(new File(dir, "sub")));
		FileOutputStream fos = new FileOutputStream(new File(dir, "sub/p1.xls"));
		fos.write("one".getBytes("UTF-8"));
		fos.close();

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(bytes);
		Utils.zip(zos, dir, "");
		zos.close();
		ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		List names = new ArrayList();
		String content = null;
		ZipEntry entry;
		while ((entry = zis.getNextEntry()) != null) {
			names.add(entry.getName());
			if (!entry.isDirectory()) {
				content = new String(Utils.inputStream2Bytes(new java.io.FilterInputStream(zis) {
					public void close() {
					}
				}), "UTF-8");
			}
		}
		assertEquals("[sub/, sub/p1.xls]", names.toString());
		assertEquals("one", content);

		assertTrue(Utils.deleteFile(dir));
		assertFalse(dir.exists());
		assertFalse(Utils.deleteFile(dir));
	}
}
