package com.fr.data.impl;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * 数据库连接. 可以设置字符集转换: SQL以新字符集编码后按原字符集解码.
 */
public abstract class DatabaseConnection implements Connection {
	private String originalCharsetName;
	private String newCharsetName;

	/**
	 * 建立一个JDBC连接, 用完由调用者关闭
	 */
	public abstract java.sql.Connection createConnection() throws Exception;

	public void testConnection() throws Exception {
		java.sql.Connection conn = createConnection();
		if (conn == null) {
			throw new Exception("Cannot connect to database: " + this);
		}
		conn.close();
	}

	public String getOriginalCharsetName() {
		return originalCharsetName;
	}

	public void setOriginalCharsetName(String originalCharsetName) {
		this.originalCharsetName = originalCharsetName;
	}

	public String getNewCharsetName() {
		return newCharsetName;
	}

	public void setNewCharsetName(String newCharsetName) {
		this.newCharsetName = newCharsetName;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && "DBCharset".equals(reader.getTagName())) {
			this.originalCharsetName = reader.getAttr("originalCharsetName");
			this.newCharsetName = reader.getAttr("newCharsetName");
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		if (originalCharsetName != null || newCharsetName != null) {
			writer.startTAG("DBCharset").attr("originalCharsetName", originalCharsetName)
					.attr("newCharsetName", newCharsetName).end();
		}
	}

	public boolean equals(Object obj) {
		return obj instanceof DatabaseConnection
				&& ComparatorUtils.equals(((DatabaseConnection) obj).originalCharsetName, originalCharsetName)
				&& ComparatorUtils.equals(((DatabaseConnection) obj).newCharsetName, newCharsetName);
	}

	public int hashCode() {
		return hash(originalCharsetName) * 31 + hash(newCharsetName);
	}

	protected static int hash(Object o) {
		return o == null ? 0 : o.hashCode();
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
