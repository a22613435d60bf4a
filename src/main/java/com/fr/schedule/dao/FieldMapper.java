package com.fr.schedule.dao;

/**
 * 对象字段与数据库表字段的映射: 对象字段名, 表字段类型(java.sql.Types), 表字段名
 */
public class FieldMapper {
	private String fieldName;
	private int type;
	private String columnName;

	public FieldMapper(String fieldName, int type, String columnName) {
		this.fieldName = fieldName;
		this.type = type;
		this.columnName = columnName;
	}

	/**
	 * 对象字段名
	 */
	public String getFieldName() {
		return this.fieldName;
	}

	/**
	 * 表字段类型, java.sql.Types中的值
	 */
	public int getType() {
		return this.type;
	}

	/**
	 * 表字段名
	 */
	public String getColumnName() {
		return this.columnName;
	}
}
