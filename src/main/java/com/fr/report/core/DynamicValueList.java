package com.fr.report.core;

/**
 * A growable list of int values (row heights or column widths): every index that was never set
 * holds the default value.
 */
public class DynamicValueList implements Cloneable, java.io.Serializable {
	private int defaultValue;
	private int[] values;
	private int size = 0;

	public DynamicValueList(int defaultValue) {
		this(defaultValue, 10);
	}

	public DynamicValueList(int defaultValue, int capacity) {
		this.defaultValue = defaultValue;
		this.values = new int[Math.max(capacity, 1)];
	}

	public int getDefaultValue() {
		return defaultValue;
	}

	/**
	 * The number of indexes that hold an explicit value (the highest set index plus one).
	 */
	public int size() {
		return size;
	}

	public int get(int index) {
		if (index < 0 || index >= size) {
			return defaultValue;
		}
		return values[index];
	}

	/**
	 * Setting the default value past the end changes nothing (the list does not grow).
	 */
	public void set(int index, int value) {
		if (index < 0 || (index >= size && value == defaultValue)) {
			return;
		}
		ensureSize(index + 1);
		values[index] = value;
	}

	/**
	 * Inserts a default value at index, shifting the later values by one.
	 */
	public void insert(int index) {
		if (index < 0 || index >= size) {
			return;
		}
		ensureSize(size + 1);
		System.arraycopy(values, index, values, index + 1, size - index - 1);
		values[index] = defaultValue;
	}

	/**
	 * Removes the value at index, shifting the later values back by one.
	 */
	public void remove(int index) {
		if (index < 0 || index >= size) {
			return;
		}
		System.arraycopy(values, index + 1, values, index, size - index - 1);
		size--;
	}

	/**
	 * Drops every value, so all indexes hold the default again.
	 */
	public void reset() {
		size = 0;
	}

	/**
	 * The sum of the values from index from (inclusive) to index to (exclusive). When to is below
	 * from, the sum from to to from is returned negated.
	 */
	public int getRangeValue(int from, int to) {
		if (from > to) {
			return -getRangeValue(to, from);
		}
		int sum = 0;
		for (int i = from; i < to; i++) {
			sum += get(i);
		}
		return sum;
	}

	public int getRangeValueFromZero(int to) {
		return getRangeValue(0, to);
	}

	private void ensureSize(int newSize) {
		if (newSize <= size) {
			return;
		}
		if (newSize > values.length) {
			int[] newValues = new int[Math.max(newSize, values.length * 2)];
			System.arraycopy(values, 0, newValues, 0, size);
			values = newValues;
		}
		for (int i = size; i < newSize; i++) {
			values[i] = defaultValue;
		}
		size = newSize;
	}

	public Object clone() throws CloneNotSupportedException {
		DynamicValueList cloned = (DynamicValueList) super.clone();
		cloned.values = (int[]) values.clone();
		return cloned;
	}
}
