package com.fr.util;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Common conversions of numbers and strings, file helpers and stream readers.
 */
public class Utils {

	private static final Pattern NUMBER = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");
	private static final Pattern INTEGER = Pattern.compile("[+-]?\\d+");

	private Utils() {
	}

	/**
	 * Reads text as a number: Integer when it is a whole number in the int range, Long in the
	 * long range, else Double. Text that is no number gives null.
	 */
	public static Number string2Number(String str) {
		if (str == null) {
			return null;
		}

		str = str.trim();
		if (str.length() == 0 || !NUMBER.matcher(str).matches()) {
			return null;
		}

		if (INTEGER.matcher(str).matches()) {
			String digits = str.startsWith("+") ? str.substring(1) : str;
			try {
				long l = Long.parseLong(digits);
				if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
					return new Integer((int) l);
				}
				return new Long(l);
			} catch (NumberFormatException e) {
				return new Double(new BigDecimal(digits).doubleValue());
			}
		}

		try {
			return new Double(Double.parseDouble(str));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * A Number as it is; anything else is read from its text (Boolean gives 1 or 0).
	 * What cannot be read gives null when returnNull, else 0.
	 */
	public static Number objectToNumber(Object obj, boolean returnNull) {
		if (obj instanceof Number) {
			return (Number) obj;
		}
		if (obj instanceof Boolean) {
			return new Integer(((Boolean) obj).booleanValue() ? 1 : 0);
		}

		Number number = obj == null ? null : string2Number(obj.toString());
		if (number == null && !returnNull) {
			return new Integer(0);
		}
		return number;
	}

	/**
	 * A double as short text: no trailing ".0" and no exponent, e.g. 2.0 gives "2", 1.5E7 gives "15000000".
	 */
	public static String doubleToString(double d) {
		if (Double.isNaN(d) || Double.isInfinite(d)) {
			return String.valueOf(d);
		}
		if (d == Math.rint(d) && Math.abs(d) < 1e15) {
			return String.valueOf((long) d);
		}

		String str = new BigDecimal(String.valueOf(d)).stripTrailingZeros().toPlainString();
		return str;
	}

	/**
	 * The text of an object: null gives "", doubles and floats go through doubleToString.
	 */
	public static String objectToString(Object obj) {
		if (obj == null) {
			return "";
		}
		if (obj instanceof Double || obj instanceof Float) {
			return doubleToString(((Number) obj).doubleValue());
		}
		return obj.toString();
	}

	/**
	 * Splits text at each separator; empty pieces are kept, so "a,,b" gives {"a", "", "b"}.
	 * null gives an empty array.
	 */
	public static String[] splitString(String str, char separator) {
		return splitString(str, String.valueOf(separator));
	}

	public static String[] splitString(String str, String separator) {
		if (str == null) {
			return new String[0];
		}
		if (separator == null || separator.length() == 0) {
			return new String[]{str};
		}

		List list = new ArrayList();
		int from = 0;
		int index;
		while ((index = str.indexOf(separator, from)) >= 0) {
			list.add(str.substring(from, index));
			from = index + separator.length();
		}
		list.add(str.substring(from));
		return (String[]) list.toArray(new String[list.size()]);
	}

	/**
	 * Replaces every occurrence of the text find (no regular expression) by replace.
	 */
	public static String replaceAllString(String str, String find, String replace) {
		if (str == null || find == null || find.length() == 0) {
			return str;
		}
		if (replace == null) {
			replace = "";
		}

		StringBuffer sb = null;
		int from = 0;
		int index;
		while ((index = str.indexOf(find, from)) >= 0) {
			if (sb == null) {
				sb = new StringBuffer(str.length());
			}
			sb.append(str, from, index).append(replace);
			from = index + find.length();
		}
		if (sb == null) {
			return str;
		}
		sb.append(str.substring(from));
		return sb.toString();
	}

	/**
	 * Replaces each finds[i] by replaces[i], reading the text once from left to right (the first
	 * entry that matches at a place wins), so replaced text is not replaced again.
	 */
	public static String replaceAllString(String str, String[] finds, String[] replaces) {
		if (str == null || finds == null || replaces == null) {
			return str;
		}

		StringBuffer sb = new StringBuffer(str.length());
		int i = 0;
		outer:
		while (i < str.length()) {
			for (int k = 0; k < finds.length && k < replaces.length; k++) {
				if (finds[k] != null && finds[k].length() > 0 && str.startsWith(finds[k], i)) {
					if (replaces[k] != null) {
						sb.append(replaces[k]);
					}
					i += finds[k].length();
					continue outer;
				}
			}
			sb.append(str.charAt(i));
			i++;
		}
		return sb.toString();
	}

	/**
	 * A colour as CSS: "rgb(r,g,b)"; a fully transparent colour gives "transparent", null gives "".
	 */
	public static String javaColorToCSSColor(Color color) {
		if (color == null) {
			return "";
		}
		if (color.getAlpha() == 0) {
			return "transparent";
		}
		return "rgb(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ")";
	}

	/**
	 * Makes the folder and its parents.
	 */
	public static boolean mkdirs(File dir) {
		if (dir == null) {
			return false;
		}
		if (dir.isDirectory()) {
			return true;
		}
		return dir.mkdirs();
	}

	/**
	 * Makes an empty file, with the folders above it; an existing file is kept.
	 */
	public static boolean mkfile(File file) throws IOException {
		if (file == null) {
			return false;
		}
		if (file.exists()) {
			return file.isFile();
		}
		mkdirs(file.getParentFile());
		return file.createNewFile();
	}

	/**
	 * Deletes a file, or a folder with all it holds.
	 */
	public static boolean deleteFile(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
		}
		return file.delete();
	}

	/**
	 * Opens the folder in the desktop's file browser (on Windows only).
	 */
	public static void openWindowsFolder(String path) {
		if (path == null || !OperatingSystem.isWindows()) {
			return;
		}
		try {
			Runtime.getRuntime().exec(new String[]{"explorer", new File(path).getAbsolutePath()});
		} catch (IOException e) {
			// no file browser to open
		}
	}

	/**
	 * Copies everything from in to out; neither stream is closed.
	 */
	public static void copyBinaryTo(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}

	/**
	 * Reads the stream to its end and closes it; null gives an empty array.
	 */
	public static byte[] inputStream2Bytes(InputStream in) throws IOException {
		if (in == null) {
			return new byte[0];
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copyBinaryTo(in, out);
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	/**
	 * Reads the reader to its end and closes it; null gives null.
	 */
	public static String reader2String(Reader reader) {
		if (reader == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		char[] buffer = new char[4096];
		try {
			int len;
			while ((len = reader.read(buffer)) != -1) {
				sb.append(buffer, 0, len);
			}
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				// already read
			}
		}
		return sb.toString();
	}

	/**
	 * The whole text of a Clob; null gives null.
	 */
	public static String clob2String(Clob clob) {
		if (clob == null) {
			return null;
		}
		try {
			return reader2String(clob.getCharacterStream());
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * The content of a Blob: an Image when asImage, else its bytes read as UTF-8 text.
	 */
	public static Object blob2Object(Blob blob, boolean asImage) {
		if (blob == null) {
			return null;
		}
		byte[] bytes;
		try {
			bytes = inputStream2Bytes(blob.getBinaryStream());
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
		if (asImage) {
			return Toolkit.getDefaultToolkit().createImage(bytes);
		}
		try {
			return new String(bytes, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return new String(bytes);
		}
	}

	/**
	 * Swaps the items at i and j of list.
	 */
	public static void swap(List list, int i, int j) {
		Object tmp = list.get(i);
		list.set(i, list.get(j));
		list.set(j, tmp);
	}

	/**
	 * Adds file (or the folder with everything under it) to zos, the entry names starting with
	 * base: "" gives names relative to the folder itself.
	 */
	public static void zip(ZipOutputStream zos, File file, String base) throws IOException {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			String prefix = base == null || base.length() == 0 ? "" : base + "/";
			if (prefix.length() > 0) {
				zos.putNextEntry(new ZipEntry(prefix));
				zos.closeEntry();
			}
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					zip(zos, files[i], prefix + files[i].getName());
				}
			}
		} else {
			String name = base == null || base.length() == 0 ? file.getName() : base;
			zos.putNextEntry(new ZipEntry(name));
			InputStream in = new FileInputStream(file);
			try {
				copyBinaryTo(in, zos);
			} finally {
				in.close();
			}
			zos.closeEntry();
		}
	}

	/**
	 * The ARGB pixels of the image, row by row.
	 */
	public static int[] grabImagePixelsArray(Image image, int width, int height) {
		if (width <= 0 || height <= 0) {
			return new int[0];
		}
		int[] pixels = new int[width * height];
		PixelGrabber grabber = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);
		try {
			grabber.grabPixels();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return pixels;
	}
}
