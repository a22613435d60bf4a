package com.fr.data.core.db.dml;

import com.fr.base.StringUtils;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;

/**
 * 数据库表: 模式(可为空)和表名
 */
public class Table implements XMLable {
	public static final String XML_TAG = "Table";

	private String schema;
	private String name;

	public Table() {
	}

	public Table(String name) {
		this(null, name);
	}

	public Table(String schema, String name) {
		this.schema = schema;
		this.name = name;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * SQL语句里的表名
	 */
	public String toStatementSQLString(Dialect dialect) {
		if (dialect == null) {
			dialect = DialectFactory.getDefaultDialect();
		}
		return dialect.table2SQL(this);
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			String schemaValue = reader.getAttr("schema");
			this.schema = StringUtils.isBlank(schemaValue) ? null : schemaValue;
			this.name = reader.getAttr("name");
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG).attr("schema", schema).attr("name", name).end();
	}

	public boolean equals(Object obj) {
		return obj instanceof Table
				&& ComparatorUtils.equals(((Table) obj).schema, schema)
				&& ComparatorUtils.equals(((Table) obj).name, name);
	}

	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String toString() {
		return StringUtils.isBlank(schema) ? name : schema + "." + name;
	}
}
