package com.fr.report.script.core;

/**
 * Helpers for the formula functions.
 */
public class FunctionHelper {
	private FunctionHelper() {
	}

	/**
	 * A whole number within the int range comes back as an Integer, any other value as a
	 * Double. Infinity is cast to int as well, so positive infinity gives Integer.MAX_VALUE,
	 * which is shown as infinity.
	 */
	public static Number parsePrimitiveDouble(double d) {
		if (Double.isInfinite(d) || (d == Math.floor(d) && d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE)) {
			return new Integer((int) d);
		}
		return new Double(d);
	}
}
