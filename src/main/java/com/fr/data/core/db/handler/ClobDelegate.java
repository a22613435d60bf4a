package com.fr.data.core.db.handler;

import java.io.Reader;
import java.io.StringWriter;
import java.sql.Clob;
import java.sql.SQLException;

import javax.sql.rowset.serial.SerialClob;

/**
 * 读到内存里的Clob: 结果集关闭后仍然可以读, 也可以缓存到磁盘
 */
public class ClobDelegate extends SerialClob {

	public ClobDelegate(Clob clob) throws SQLException {
		super(readChars(clob));
	}

	private static char[] readChars(Clob clob) throws SQLException {
		if (clob == null) {
			return new char[0];
		}
		Reader reader = clob.getCharacterStream();
		if (reader == null) {
			return new char[0];
		}
		try {
			StringWriter writer = new StringWriter();
			char[] buffer = new char[8192];
			int len;
			while ((len = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, len);
			}
			reader.close();
			return writer.toString().toCharArray();
		} catch (java.io.IOException e) {
			throw new SQLException(e.getMessage());
		}
	}

	public String toString() {
		try {
			return getSubString(1, (int) length());
		} catch (Exception e) {
			return "";
		}
	}
}
