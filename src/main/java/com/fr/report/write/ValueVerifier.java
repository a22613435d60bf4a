package com.fr.report.write;

import com.fr.base.ColumnRow;

/**
 * 填报值的校验结果: 类型0表示通过
 */
public class ValueVerifier {
	public static final int TYPE_VALID = 0;
	public static final int TYPE_INVALID = 1;

	private int type;
	private ColumnRow columnRow;
	private String message;

	public ValueVerifier(int type, ColumnRow columnRow, String message) {
		this.type = type;
		this.columnRow = columnRow;
		this.message = message;
	}

	public int getType() {
		return type;
	}

	public ColumnRow getColumnRow() {
		return columnRow;
	}

	public String getMessage() {
		return message;
	}
}
