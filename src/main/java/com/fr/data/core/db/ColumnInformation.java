package com.fr.data.core.db;

import java.io.Serializable;

/**
 * 结果集一列的信息: 列名, java.sql.Types类型和数据库的类型名
 */
public class ColumnInformation implements Serializable {
	private String columnName;
	private int columnType;
	private String columnTypeName;

	public ColumnInformation(String columnName, int columnType, String columnTypeName) {
		this.columnName = columnName;
		this.columnType = columnType;
		this.columnTypeName = columnTypeName;
	}

	public String getColumnName() {
		return columnName;
	}

	public int getColumnType() {
		return columnType;
	}

	public String getColumnTypeName() {
		return columnTypeName;
	}

	public String toString() {
		return columnName + "[" + columnTypeName + "]";
	}
}
