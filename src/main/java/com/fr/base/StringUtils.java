package com.fr.base;

/**
 * Null-safe string helpers.
 */
public class StringUtils {
	private static final String EMPTY = "";

	private StringUtils() {
	}

	/**
	 * @return true for null and "".
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * @return true for null, "" and text of whitespace only.
	 */
	public static boolean isBlank(String str) {
		if (str == null) {
			return true;
		}
		for (int i = 0, len = str.length(); i < len; i++) {
			if (!Character.isWhitespace(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * Makes str start with prefix: "a/b" with "/" gives "/a/b", "/a/b" stays. Null counts as "".
	 */
	public static String perfectStart(String str, String prefix) {
		if (str == null) {
			str = EMPTY;
		}
		if (prefix == null || str.startsWith(prefix)) {
			return str;
		}
		return prefix + str;
	}

	/**
	 * Makes str end with suffix: "a/b" with "/" gives "a/b/", "a/b/" stays. Null counts as "".
	 */
	public static String perfectEnd(String str, String suffix) {
		if (str == null) {
			str = EMPTY;
		}
		if (suffix == null || str.endsWith(suffix)) {
			return str;
		}
		return str + suffix;
	}

	/**
	 * Compares two texts, ignoring the text ignore where it leads or trails: with "/", "a/b.cpt"
	 * equals "/a/b.cpt/". Two nulls are equal.
	 */
	public static boolean equalsIgnore(String s1, String s2, String ignore) {
		if (s1 == null || s2 == null) {
			return s1 == s2;
		}
		return trim(s1, ignore).equals(trim(s2, ignore));
	}

	private static String trim(String str, String part) {
		if (isEmpty(part)) {
			return str;
		}
		while (str.startsWith(part)) {
			str = str.substring(part.length());
		}
		while (str.endsWith(part)) {
			str = str.substring(0, str.length() - part.length());
		}
		return str;
	}

	/**
	 * Parses an int, ignoring surrounding blanks; a text that is no int gives 0.
	 */
	public static int stringToInt(String str) {
		if (isBlank(str)) {
			return 0;
		}
		try {
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
