package com.fr.data.core.db;

import com.fr.base.core.ComparatorUtils;

import java.io.Serializable;

/**
 * 数据库里的表, 视图或存储过程: 模式, 名字和类型(TABLE, VIEW, PROCEDURE...)
 */
public class TableProcedure implements Serializable {
	private String schema;
	private String name;
	private String type;

	public TableProcedure(String schema, String name, String type) {
		this.schema = schema;
		this.name = name;
		this.type = type;
	}

	public String getSchema() {
		return schema;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public boolean equals(Object obj) {
		return obj instanceof TableProcedure
				&& ComparatorUtils.equals(((TableProcedure) obj).schema, schema)
				&& ComparatorUtils.equals(((TableProcedure) obj).name, name)
				&& ComparatorUtils.equals(((TableProcedure) obj).type, type);
	}

	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

	public String toString() {
		return schema == null ? name : schema + "." + name;
	}
}
