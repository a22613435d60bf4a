package com.fr.base.core;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Small helpers: paths, joining, column letters, units, mapping and cloning.
 */
public class BaseCoreUtils {

	private static final double MILLIMETERS_PER_INCH = 25.4;

	private BaseCoreUtils() {
	}

	/**
	 * Joins path parts with "/", with exactly one "/" between two parts (backslashes count as "/").
	 * Empty and null parts are left out; a leading "/" of the first part is kept.
	 * {"/", "WEB-INF", "resources", "a.xml"} gives "/WEB-INF/resources/a.xml".
	 */
	public static String pathJoin(String[] paths) {
		StringBuffer sb = new StringBuffer();
		if (paths == null) {
			return "";
		}
		for (int i = 0; i < paths.length; i++) {
			String path = paths[i];
			if (path == null || path.length() == 0) {
				continue;
			}
			path = path.replace('\\', '/');
			if (sb.length() == 0) {
				sb.append(path);
				continue;
			}

			boolean endSlash = sb.charAt(sb.length() - 1) == '/';
			boolean startSlash = path.charAt(0) == '/';
			if (endSlash && startSlash) {
				sb.append(path.substring(1));
			} else if (endSlash || startSlash) {
				sb.append(path);
			} else {
				sb.append('/').append(path);
			}
		}
		return sb.toString();
	}

	/**
	 * The items' text one after the other.
	 */
	public static String join(Object[] array) {
		return join(array, "");
	}

	/**
	 * The items' text with sep between them; a null item gives "".
	 */
	private static String join(Object[] array, String sep) {
		if (array == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < array.length; i++) {
			if (i > 0 && sep != null) {
				sb.append(sep);
			}
			if (array[i] != null) {
				sb.append(array[i]);
			}
		}
		return sb.toString();
	}

	public static String join(Collection collection, String sep) {
		if (collection == null) {
			return "";
		}
		return join(collection.toArray(), sep);
	}

	/**
	 * The column letters of a 1-based column number: 1 gives "A", 26 "Z", 27 "AA".
	 * Numbers below 1 give "".
	 */
	public static String convertIntToABC(int index) {
		StringBuffer sb = new StringBuffer();
		while (index > 0) {
			int rem = (index - 1) % 26;
			sb.insert(0, (char) ('A' + rem));
			index = (index - 1) / 26;
		}
		return sb.toString();
	}

	public static double convertMillimetersToInches(double mm) {
		return mm / MILLIMETERS_PER_INCH;
	}

	public static double convertInchesToMillimeters(double inches) {
		return inches * MILLIMETERS_PER_INCH;
	}

	/**
	 * A new list of mapper's values for each item of list, in order.
	 */
	public static List map(List list, Mapper mapper) {
		List result = new ArrayList();
		if (list == null) {
			return result;
		}
		for (int i = 0; i < list.size(); i++) {
			result.add(mapper.map(i, list.get(i), list));
		}
		return result;
	}

	/**
	 * Replaces text: table[1][i] (raw) becomes table[0][i] (encoded). The text is read once from
	 * left to right, and at each place the first raw entry that matches wins, so what was put in
	 * is not replaced again.
	 */
	public static String encodeString(String str, String[][] table) {
		if (str == null || table == null || table.length < 2) {
			return str;
		}
		String[] encoded = table[0];
		String[] raw = table[1];
		StringBuffer sb = new StringBuffer(str.length());
		int i = 0;
		outer:
		while (i < str.length()) {
			for (int k = 0; k < raw.length && k < encoded.length; k++) {
				if (raw[k].length() > 0 && str.startsWith(raw[k], i)) {
					sb.append(encoded[k]);
					i += raw[k].length();
					continue outer;
				}
			}
			sb.append(str.charAt(i));
			i++;
		}
		return sb.toString();
	}

	/**
	 * A clone of the object when it can be cloned (its public clone method), else the object itself.
	 */
	public static Object cloneObject(Object obj) throws CloneNotSupportedException {
		if (obj == null) {
			return null;
		}
		if (obj instanceof Object[]) {
			Object[] array = (Object[]) ((Object[]) obj).clone();
			for (int i = 0; i < array.length; i++) {
				array[i] = cloneObject(array[i]);
			}
			return array;
		}
		if (!(obj instanceof Cloneable)) {
			return obj;
		}
		try {
			Method method = obj.getClass().getMethod("clone", new Class[0]);
			return method.invoke(obj, new Object[0]);
		} catch (NoSuchMethodException e) {
			return obj;
		} catch (java.lang.reflect.InvocationTargetException e) {
			if (e.getTargetException() instanceof CloneNotSupportedException) {
				throw (CloneNotSupportedException) e.getTargetException();
			}
			throw new RuntimeException(e.getTargetException());
		} catch (IllegalAccessException e) {
			return obj;
		}
	}

	/**
	 * A new map of the same class (a HashMap when that cannot be made) with each value cloned
	 * by cloneObject; null gives null.
	 */
	public static Map cloneMap(Map map) throws CloneNotSupportedException {
		if (map == null) {
			return null;
		}
		Map result;
		try {
			result = (Map) map.getClass().newInstance();
		} catch (Exception e) {
			result = new HashMap();
		}
		Iterator it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			result.put(entry.getKey(), cloneObject(entry.getValue()));
		}
		return result;
	}

	/**
	 * The hardware addresses of this machine's network interfaces, as text like "00-1A-2B-3C-4D-5E".
	 */
	public static List getMacAddresses() {
		List list = new ArrayList();
		try {
			Enumeration en = NetworkInterface.getNetworkInterfaces();
			while (en != null && en.hasMoreElements()) {
				NetworkInterface ni = (NetworkInterface) en.nextElement();
				byte[] mac = ni.getHardwareAddress();
				if (mac == null || mac.length == 0) {
					continue;
				}
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < mac.length; i++) {
					if (i > 0) {
						sb.append('-');
					}
					String hex = Integer.toHexString(mac[i] & 0xff).toUpperCase();
					if (hex.length() == 1) {
						sb.append('0');
					}
					sb.append(hex);
				}
				String address = sb.toString();
				if (!list.contains(address)) {
					list.add(address);
				}
			}
		} catch (SocketException e) {
			// no interface to read
		}
		return list;
	}
}
