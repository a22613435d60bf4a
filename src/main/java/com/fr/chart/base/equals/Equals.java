package com.fr.chart.base.equals;

import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * Null-safe equality used by the chart models. Arrays are compared element by element, and shapes
 * (most of which keep Object's identity equals) are compared by their outline.
 */
public class Equals {

	private Equals() {
	}

	/**
	 * Two nulls are equal; null and non-null are not. Arrays compare element-wise, shapes by
	 * outline, anything else by its own equals.
	 */
	public static boolean equals(Object o1, Object o2) {
		if (o1 == o2) {
			return true;
		}
		if (o1 == null || o2 == null) {
			return false;
		}
		if (o1.getClass().isArray() && o2.getClass().isArray()) {
			int len = Array.getLength(o1);
			if (len != Array.getLength(o2)) {
				return false;
			}
			for (int i = 0; i < len; i++) {
				if (!equals(Array.get(o1, i), Array.get(o2, i))) {
					return false;
				}
			}
			return true;
		}
		if (o1.equals(o2)) {
			return true;
		}
		if (o1 instanceof Shape && o2 instanceof Shape) {
			return euqalsShape((Shape) o1, (Shape) o2);
		}
		return false;
	}

	/**
	 * Compares two shapes by walking their outlines: equal when every segment has the same type and
	 * the same coordinates.
	 */
	public static boolean euqalsShape(Shape s1, Shape s2) {
		if (s1 == s2) {
			return true;
		}
		if (s1 == null || s2 == null) {
			return false;
		}
		PathIterator it1 = s1.getPathIterator(null);
		PathIterator it2 = s2.getPathIterator(null);
		if (it1.getWindingRule() != it2.getWindingRule()) {
			return false;
		}
		double[] c1 = new double[6];
		double[] c2 = new double[6];
		while (!it1.isDone() && !it2.isDone()) {
			Arrays.fill(c1, 0);
			Arrays.fill(c2, 0);
			int t1 = it1.currentSegment(c1);
			int t2 = it2.currentSegment(c2);
			if (t1 != t2) {
				return false;
			}
			for (int i = 0; i < 6; i++) {
				// Coordinates written to XML as floats may lose the last bits of a double.
				if (Math.abs(c1[i] - c2[i]) > 1e-4) {
					return false;
				}
			}
			it1.next();
			it2.next();
		}
		return it1.isDone() && it2.isDone();
	}
}
