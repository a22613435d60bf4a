package com.fr.report.cellElement.core;

/**
 * A group of records of a table data: the value shown for the group and the indexes of its rows.
 */
public class Group {
	private Object value;
	private int[] array;

	public Group(Object value, int[] array) {
		this.value = value;
		this.array = array == null ? new int[0] : array;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * The row indexes of the records in this group.
	 */
	public int[] getArray() {
		return array;
	}

	public String toString() {
		return "Group[" + value + ", " + array.length + " rows]";
	}
}
