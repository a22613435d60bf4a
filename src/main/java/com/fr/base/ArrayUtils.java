package com.fr.base;

import java.lang.reflect.Array;

/**
 * Null-safe array helpers.
 */
public class ArrayUtils {
	public static final String[] EMPTY_STRING_ARRAY = new String[0];

	private ArrayUtils() {
	}

	/**
	 * @return true for null and a zero-length array.
	 */
	public static boolean isEmpty(Object[] array) {
		return array == null || array.length == 0;
	}

	/**
	 * Joins two arrays into a new one of array1's component type (array2's when array1 is null).
	 * A null array counts as empty; two nulls give null.
	 */
	public static Object[] addAll(Object[] array1, Object[] array2) {
		if (array1 == null) {
			return array2 == null ? null : (Object[]) array2.clone();
		}
		if (array2 == null) {
			return (Object[]) array1.clone();
		}
		Object[] joined = (Object[]) Array.newInstance(array1.getClass().getComponentType(), array1.length + array2.length);
		System.arraycopy(array1, 0, joined, 0, array1.length);
		System.arraycopy(array2, 0, joined, array1.length, array2.length);
		return joined;
	}

	/**
	 * @return true when both arrays have the same length; null counts as length 0.
	 */
	public static boolean isSameLength(Object[] array1, Object[] array2) {
		int len1 = array1 == null ? 0 : array1.length;
		int len2 = array2 == null ? 0 : array2.length;
		return len1 == len2;
	}
}
