package com.fr.data.core.db.tableObject;

/**
 * 列的长度. 文本是"(n)", 没有长度时是空串.
 */
public class ColumnSize {
	private int size = -1;

	public ColumnSize() {
	}

	public ColumnSize(int size) {
		this.size = size;
	}

	public int getSize() {
		return size;
	}

	public String toString() {
		return size > 0 ? "(" + size + ")" : "";
	}
}
