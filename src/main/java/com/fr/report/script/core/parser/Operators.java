package com.fr.report.script.core.parser;

import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

/**
 * The operators of the formula language.
 * <ul>
 * <li>+ joins text when either side is text, adds days to a date, else adds numbers;
 * - of two dates gives the days between them.</li>
 * <li>Arithmetic on an array works item by item.</li>
 * <li>Empty values count as 0 in arithmetic and as "" in text; an error value on either side is
 * the result.</li>
 * <li>Whole results come back as Integer (Long when too large), others as Double.</li>
 * </ul>
 */
public final class Operators {
	private static final long DAY = 24L * 60 * 60 * 1000;

	private Operators() {
	}

	static Object binary(String op, Object left, Object right) {
		left = unwrap(left);
		right = unwrap(right);
		if (isError(left)) {
			return left;
		}
		if (isError(right)) {
			return right;
		}

		if ("=".equals(op) || "==".equals(op)) {
			return Boolean.valueOf(equalsValue(left, right));
		} else if ("!=".equals(op) || "<>".equals(op)) {
			return Boolean.valueOf(!equalsValue(left, right));
		} else if ("<".equals(op)) {
			return Boolean.valueOf(compare(left, right) < 0);
		} else if (">".equals(op)) {
			return Boolean.valueOf(compare(left, right) > 0);
		} else if ("<=".equals(op)) {
			return Boolean.valueOf(compare(left, right) <= 0);
		} else if (">=".equals(op)) {
			return Boolean.valueOf(compare(left, right) >= 0);
		}

		if (left instanceof FArray || right instanceof FArray) {
			return arrayOperation(op, left, right);
		}
		return arithmetic(op, left, right);
	}

	static Object unary(String op, Object value) {
		value = unwrap(value);
		if (isError(value)) {
			return value;
		}
		if (value instanceof FArray) {
			FArray array = (FArray) value;
			FArray result = new FArray();
			for (int i = 0; i < array.length(); i++) {
				result.add(unary(op, array.elementAt(i)));
			}
			return result;
		}
		if ("!".equals(op)) {
			return Boolean.valueOf(!toBoolean(value));
		}
		Number number = toNumber(value);
		if (number == null) {
			return Primitive.ERROR_VALUE;
		}
		if ("-".equals(op)) {
			if (isIntegral(number)) {
				long l = number.longValue();
				return l == Long.MIN_VALUE ? normalize(-number.doubleValue()) : normalize(-l);
			}
			return normalize(-number.doubleValue());
		}
		return number;
	}

	private static Object arrayOperation(String op, Object left, Object right) {
		FArray result = new FArray();
		int length = Math.max(left instanceof FArray ? ((FArray) left).length() : 1,
				right instanceof FArray ? ((FArray) right).length() : 1);
		for (int i = 0; i < length; i++) {
			result.add(binary(op, item(left, i), item(right, i)));
		}
		return result;
	}

	private static Object item(Object value, int index) {
		if (value instanceof FArray) {
			FArray array = (FArray) value;
			return index < array.length() ? array.elementAt(index) : null;
		}
		return value;
	}

	private static Object arithmetic(String op, Object left, Object right) {
		if ("+".equals(op)) {
			if (left instanceof String || right instanceof String) {
				return text(left) + text(right);
			}
			if (left instanceof Date && toNumber(right) != null) {
				return addDays((Date) left, toNumber(right).doubleValue());
			}
			if (right instanceof Date && toNumber(left) != null) {
				return addDays((Date) right, toNumber(left).doubleValue());
			}
		} else if ("-".equals(op) && left instanceof Date) {
			if (right instanceof Date) {
				return normalize((double) (((Date) left).getTime() - ((Date) right).getTime()) / DAY);
			}
			if (toNumber(right) != null) {
				return addDays((Date) left, -toNumber(right).doubleValue());
			}
		}

		Number a = toNumber(left);
		Number b = toNumber(right);
		if (a == null || b == null) {
			return Primitive.ERROR_VALUE;
		}
		return arithmetic(op, a, b);
	}

	private static Object arithmetic(String op, Number a, Number b) {
		double x = a.doubleValue();
		double y = b.doubleValue();
		if ("/".equals(op)) {
			return normalize(x / y);
		} else if ("^".equals(op)) {
			return normalize(Math.pow(x, y));
		} else if ("%".equals(op)) {
			if (isIntegral(a) && isIntegral(b) && b.longValue() != 0) {
				return normalize(a.longValue() % b.longValue());
			}
			return normalize(x % y);
		}

		if (isIntegral(a) && isIntegral(b)) {
			long l = a.longValue();
			long m = b.longValue();
			try {
				if ("+".equals(op)) {
					return normalize(Math.addExact(l, m));
				} else if ("-".equals(op)) {
					return normalize(Math.subtractExact(l, m));
				} else if ("*".equals(op)) {
					return normalize(Math.multiplyExact(l, m));
				}
			} catch (ArithmeticException overflow) {
				// falls through to double arithmetic
			}
		}
		if (Double.isNaN(x) || Double.isInfinite(x) || Double.isNaN(y) || Double.isInfinite(y)) {
			if ("+".equals(op)) {
				return normalize(x + y);
			} else if ("-".equals(op)) {
				return normalize(x - y);
			}
			return normalize(x * y);
		}
		// decimal arithmetic, so that 0.1 + 0.2 gives 0.3
		BigDecimal p = BigDecimal.valueOf(x);
		BigDecimal q = BigDecimal.valueOf(y);
		if ("+".equals(op)) {
			return normalize(p.add(q).doubleValue());
		} else if ("-".equals(op)) {
			return normalize(p.subtract(q).doubleValue());
		} else if ("*".equals(op)) {
			return normalize(p.multiply(q).doubleValue());
		}
		return Primitive.ERROR_VALUE;
	}

	private static Date addDays(Date date, double days) {
		return new Date(date.getTime() + Math.round(days * DAY));
	}

	public static boolean equalsValue(Object a, Object b) {
		a = unwrap(a);
		b = unwrap(b);
		if (a == null && b == null) {
			return true;
		}
		if (a instanceof FArray || b instanceof FArray) {
			return a != null && a.equals(b);
		}
		if (a instanceof Number || b instanceof Number) {
			Number x = toComparableNumber(a);
			Number y = toComparableNumber(b);
			if (x != null && y != null) {
				return Double.compare(x.doubleValue(), y.doubleValue()) == 0
						|| x.doubleValue() == y.doubleValue();
			}
		}
		if (a instanceof Date && b instanceof Date) {
			return ((Date) a).getTime() == ((Date) b).getTime();
		}
		if (a instanceof Boolean && b instanceof Boolean) {
			return a.equals(b);
		}
		return text(a).equals(text(b));
	}

	static int compare(Object a, Object b) {
		a = unwrap(a);
		b = unwrap(b);
		if (a instanceof Number || b instanceof Number) {
			Number x = toComparableNumber(a);
			Number y = toComparableNumber(b);
			if (x != null && y != null) {
				return Double.compare(x.doubleValue(), y.doubleValue());
			}
		}
		if (a instanceof Date && b instanceof Date) {
			return ((Date) a).compareTo((Date) b);
		}
		if (a instanceof Boolean && b instanceof Boolean) {
			return ((Boolean) a).booleanValue() == ((Boolean) b).booleanValue() ? 0
					: (((Boolean) a).booleanValue() ? 1 : -1);
		}
		return text(a).compareTo(text(b));
	}

	/**
	 * A number, or numeric text, for comparing with a number; empty counts as 0.
	 */
	private static Number toComparableNumber(Object value) {
		if (value instanceof Date || value instanceof Boolean
				|| (value instanceof String && ((String) value).trim().length() == 0)) {
			return null;
		}
		return toNumber(value);
	}

	/**
	 * The number a value stands for in arithmetic, or null when it stands for none.
	 */
	public static Number toNumber(Object value) {
		value = unwrap(value);
		if (value == null) {
			return new Integer(0);
		} else if (value instanceof Number) {
			return (Number) value;
		} else if (value instanceof Boolean) {
			return new Integer(((Boolean) value).booleanValue() ? 1 : 0);
		} else if (value instanceof String) {
			String s = ((String) value).trim();
			if (s.length() == 0) {
				return new Integer(0);
			}
			try {
				if (s.indexOf('.') < 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0) {
					return normalize(Long.parseLong(s));
				}
				return new Double(Double.parseDouble(s));
			} catch (NumberFormatException e) {
				try {
					return new Double(Double.parseDouble(s));
				} catch (NumberFormatException e2) {
					return null;
				}
			}
		}
		return null;
	}

	static boolean toBoolean(Object value) {
		value = unwrap(value);
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		} else if (value instanceof Number) {
			return ((Number) value).doubleValue() != 0;
		} else if (value instanceof String) {
			return "true".equalsIgnoreCase(((String) value).trim());
		}
		return false;
	}

	/**
	 * The text of a value when it is joined with other text.
	 */
	public static String text(Object value) {
		value = unwrap(value);
		if (value == null) {
			return "";
		}
		if (value instanceof Double || value instanceof Float) {
			double d = ((Number) value).doubleValue();
			if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
				return String.valueOf((long) d);
			}
		} else if (value instanceof BigDecimal) {
			return ((BigDecimal) value).toPlainString();
		}
		return value.toString();
	}

	private static boolean isIntegral(Number n) {
		return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte
				|| (n instanceof BigInteger && ((BigInteger) n).bitLength() < 64);
	}

	static Number normalize(long l) {
		if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
			return new Integer((int) l);
		}
		return new Long(l);
	}

	static Number normalize(double d) {
		if (Double.isNaN(d) || Double.isInfinite(d) || d != Math.rint(d)) {
			return new Double(d);
		}
		if (d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE) {
			return new Integer((int) d);
		}
		if (Math.abs(d) < 1e15) {
			return new Long((long) d);
		}
		return new Double(d);
	}

	private static Object unwrap(Object value) {
		return value == Primitive.NULL ? null : value;
	}

	private static boolean isError(Object value) {
		return value instanceof Primitive && ((Primitive) value).isError();
	}

	/**
	 * Formula text that evaluates to the value: numbers and true/false as they are, text quoted,
	 * arrays as [a,b], dates as TODATE("yyyy-MM-dd HH:mm:ss", pattern).
	 */
	public static String literal(Object value) {
		value = unwrap(value);
		if (value == null) {
			return "\"\"";
		} else if (value instanceof Number) {
			double d = ((Number) value).doubleValue();
			if (Double.isNaN(d)) {
				return "(0/0)";
			} else if (Double.isInfinite(d)) {
				return d > 0 ? "(1/0)" : "(-1/0)";
			}
			return d < 0 ? "(" + text(value) + ")" : text(value);
		} else if (value instanceof Boolean) {
			return value.toString();
		} else if (value instanceof FArray) {
			FArray array = (FArray) value;
			StringBuffer sb = new StringBuffer("[");
			for (int i = 0; i < array.length(); i++) {
				if (i > 0) {
					sb.append(',');
				}
				sb.append(literal(array.elementAt(i)));
			}
			return sb.append(']').toString();
		} else if (value instanceof Date) {
			String pattern = "yyyy-MM-dd HH:mm:ss";
			return "TODATE(" + quote(new java.text.SimpleDateFormat(pattern).format((Date) value)) + ", " + quote(pattern) + ")";
		}
		return quote(value.toString());
	}

	private static String quote(String s) {
		StringBuffer sb = new StringBuffer("\"");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.append('"').toString();
	}
}
