package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * 按名字引用服务器上定义的数据库连接
 */
public class NameDatabaseConnection extends DatabaseConnection {
	private String name;

	public NameDatabaseConnection() {
	}

	public NameDatabaseConnection(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 名字对应的数据库连接, 没有时返回null
	 */
	private DatabaseConnection getDatabaseConnection() {
		if (name == null) {
			return null;
		}
		Connection conn = FRContext.getDatasourceManager().getConnection(name);
		return conn instanceof DatabaseConnection ? (DatabaseConnection) conn : null;
	}

	public java.sql.Connection createConnection() throws Exception {
		DatabaseConnection conn = getDatabaseConnection();
		if (conn == null) {
			throw new Exception("No such database connection with name \"" + name + "\".");
		}
		return conn.createConnection();
	}

	public String getOriginalCharsetName() {
		DatabaseConnection conn = super.getOriginalCharsetName() == null ? getDatabaseConnection() : null;
		return conn == null ? super.getOriginalCharsetName() : conn.getOriginalCharsetName();
	}

	public String getNewCharsetName() {
		DatabaseConnection conn = super.getNewCharsetName() == null ? getDatabaseConnection() : null;
		return conn == null ? super.getNewCharsetName() : conn.getNewCharsetName();
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode() && "DatabaseName".equals(reader.getTagName())) {
			this.name = reader.getElementValue();
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		if (name != null) {
			writer.startTAG("DatabaseName").textNode(name).end();
		}
	}

	public boolean equals(Object obj) {
		return obj instanceof NameDatabaseConnection && super.equals(obj)
				&& ComparatorUtils.equals(((NameDatabaseConnection) obj).name, name);
	}

	public int hashCode() {
		return super.hashCode() * 31 + hash(name);
	}

	public String toString() {
		return "[Connection:" + name + "]";
	}
}
