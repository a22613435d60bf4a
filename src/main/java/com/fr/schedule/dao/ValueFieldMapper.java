package com.fr.schedule.dao;

/**
 * 存取时需要转换值的字段映射; 默认不做转换, 由子类覆盖.
 */
public class ValueFieldMapper extends FieldMapper {

	public ValueFieldMapper(String fieldName, int type, String columnName) {
		super(fieldName, type, columnName);
	}

	/**
	 * 数据库中的值转为对象字段的值
	 */
	public Object value2Field(Object value) {
		return value;
	}

	/**
	 * 对象字段的值转为存入数据库的值
	 */
	public Object field2Value(Object field) {
		return field;
	}
}
