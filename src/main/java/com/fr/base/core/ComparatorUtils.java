package com.fr.base.core;

import java.awt.Image;
import java.math.BigDecimal;
import java.util.Date;

import com.fr.util.Utils;

/**
 * Null-safe equality and ordering of values.
 * Numbers are equal and ordered by their value whatever their class (1 equals 1.0), also
 * against text that reads as a number; dates by their time.
 */
public class ComparatorUtils {

	private ComparatorUtils() {
	}

	/**
	 * True when both are null, or equal as described above; arrays are compared item by item.
	 */
	public static boolean equals(Object obj1, Object obj2) {
		if (obj1 == obj2) {
			return true;
		}
		if (obj1 == null || obj2 == null) {
			return false;
		}
		if (obj1.equals(obj2)) {
			return true;
		}

		if (obj1 instanceof Number || obj2 instanceof Number) {
			BigDecimal d1 = toBigDecimal(obj1);
			BigDecimal d2 = toBigDecimal(obj2);
			return d1 != null && d2 != null && d1.compareTo(d2) == 0;
		}
		if (obj1 instanceof Date && obj2 instanceof Date) {
			return ((Date) obj1).getTime() == ((Date) obj2).getTime();
		}
		if (obj1 instanceof Object[] && obj2 instanceof Object[]) {
			Object[] a1 = (Object[]) obj1;
			Object[] a2 = (Object[]) obj2;
			if (a1.length != a2.length) {
				return false;
			}
			for (int i = 0; i < a1.length; i++) {
				if (!equals(a1[i], a2[i])) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Orders two values: null comes first; numbers (and numeric text against a number) by value,
	 * dates by time, other comparable values of one class by compareTo, anything else by its text.
	 */
	public static int compare(Object obj1, Object obj2) {
		if (obj1 == obj2) {
			return 0;
		}
		if (obj1 == null) {
			return -1;
		}
		if (obj2 == null) {
			return 1;
		}

		if (obj1 instanceof Number || obj2 instanceof Number) {
			BigDecimal d1 = toBigDecimal(obj1);
			BigDecimal d2 = toBigDecimal(obj2);
			if (d1 != null && d2 != null) {
				return d1.compareTo(d2);
			}
			if (obj1 instanceof Number && obj2 instanceof Number) {
				// NaN or infinity
				return Double.compare(((Number) obj1).doubleValue(), ((Number) obj2).doubleValue());
			}
		}
		if (obj1 instanceof Date && obj2 instanceof Date) {
			long t1 = ((Date) obj1).getTime();
			long t2 = ((Date) obj2).getTime();
			return t1 < t2 ? -1 : (t1 == t2 ? 0 : 1);
		}
		if (obj1 instanceof Comparable && obj1.getClass().isInstance(obj2)) {
			try {
				return ((Comparable) obj1).compareTo(obj2);
			} catch (ClassCastException e) {
				// compared by text below
			}
		}
		return obj1.toString().compareTo(obj2.toString());
	}

	/**
	 * Column names of table data compare without regard to case.
	 */
	public static boolean tableDataColumnNameEquals(String name1, String name2) {
		if (name1 == null || name2 == null) {
			return name1 == name2;
		}
		return name1.equalsIgnoreCase(name2);
	}

	/**
	 * Two images are equal when they have the same size and the same pixels.
	 */
	public static boolean imageEquals(Image image1, Image image2) {
		if (image1 == image2) {
			return true;
		}
		if (image1 == null || image2 == null) {
			return false;
		}

		GraphHelper.waitForImage(image1);
		GraphHelper.waitForImage(image2);
		int w = image1.getWidth(null);
		int h = image1.getHeight(null);
		if (w != image2.getWidth(null) || h != image2.getHeight(null)) {
			return false;
		}
		int[] p1 = Utils.grabImagePixelsArray(image1, w, h);
		int[] p2 = Utils.grabImagePixelsArray(image2, w, h);
		return java.util.Arrays.equals(p1, p2);
	}

	private static BigDecimal toBigDecimal(Object obj) {
		if (obj instanceof BigDecimal) {
			return (BigDecimal) obj;
		}
		if (obj instanceof java.math.BigInteger) {
			return new BigDecimal((java.math.BigInteger) obj);
		}
		if (obj instanceof Number) {
			if (obj instanceof Double || obj instanceof Float) {
				double d = ((Number) obj).doubleValue();
				if (Double.isNaN(d) || Double.isInfinite(d)) {
					return null;
				}
				return new BigDecimal(obj.toString());
			}
			return BigDecimal.valueOf(((Number) obj).longValue());
		}
		if (obj instanceof String) {
			Number number = Utils.string2Number((String) obj);
			return number == null ? null : toBigDecimal(number);
		}
		return null;
	}
}
