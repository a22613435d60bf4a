package com.fr.web.core;

/**
 * 服务器设置用的常量.
 */
public class ServerConstants {
	/**
	 * 可选的服务器字符集.
	 */
	public static final String[] ENCODING_ARRAY = new String[] {
		"GBK", "GB2312", "GB18030", "UTF-8", "UTF-16", "BIG5", "ISO-8859-1", "US-ASCII", "Shift_JIS", "EUC-JP", "EUC-KR"
	};

	private ServerConstants() {
	}
}
