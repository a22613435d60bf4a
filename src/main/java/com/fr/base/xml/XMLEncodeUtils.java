package com.fr.base.xml;

/**
 * Bytes as text for XML (Base64) and back.
 */
public class XMLEncodeUtils {

	private XMLEncodeUtils() {
	}

	public static String encodeBytesAsString(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		return java.util.Base64.getEncoder().encodeToString(bytes);
	}

	/**
	 * Reads text written by encodeBytesAsString (line breaks and blanks in it are ignored);
	 * null gives an empty array.
	 */
	public static byte[] decodeStringAsBytes(String str) {
		if (str == null) {
			return new byte[0];
		}
		return java.util.Base64.getMimeDecoder().decode(str);
	}
}
