package com.fr.base.core.list;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A growing list of int values.
 */
public class IntList implements Serializable {

	private int[] data;
	private int size = 0;

	public IntList() {
		this(10);
	}

	public IntList(int initialCapacity) {
		data = new int[Math.max(initialCapacity, 1)];
	}

	/**
	 * {0, 1, ..., count - 1}.
	 */
	public static int[] range(int count) {
		int[] result = new int[Math.max(count, 0)];
		for (int i = 0; i < result.length; i++) {
			result[i] = i;
		}
		return result;
	}

	/**
	 * Reads decimal numbers separated by sep; an item "a-b" gives a, a+1, ..., b.
	 * Items that are no numbers are skipped; null gives an empty list.
	 */
	public static IntList toIntListDecimal(String str, char sep) {
		IntList list = new IntList();
		if (str == null) {
			return list;
		}
		int from = 0;
		while (from <= str.length()) {
			int index = str.indexOf(sep, from);
			if (index < 0) {
				index = str.length();
			}
			String item = str.substring(from, index).trim();
			from = index + 1;
			if (item.length() == 0) {
				continue;
			}
			try {
				int dash = item.indexOf('-', 1);
				if (dash > 0) {
					int a = Integer.parseInt(item.substring(0, dash).trim());
					int b = Integer.parseInt(item.substring(dash + 1).trim());
					for (int i = Math.min(a, b); i <= Math.max(a, b); i++) {
						list.add(i);
					}
				} else {
					list.add(Integer.parseInt(item));
				}
			} catch (NumberFormatException e) {
				// not a number: skipped
			}
		}
		return list;
	}

	public void add(int value) {
		ensureCapacity(size + 1);
		data[size++] = value;
	}

	public int get(int index) {
		checkIndex(index);
		return data[index];
	}

	public int remove(int index) {
		checkIndex(index);
		int old = data[index];
		System.arraycopy(data, index + 1, data, index, size - index - 1);
		size--;
		return old;
	}

	public int size() {
		return size;
	}

	public void clear() {
		size = 0;
	}

	public int indexOf(int value) {
		for (int i = 0; i < size; i++) {
			if (data[i] == value) {
				return i;
			}
		}
		return -1;
	}

	public boolean contain(int value) {
		return indexOf(value) >= 0;
	}

	/**
	 * Sorts ascending.
	 */
	public void sort() {
		Arrays.sort(data, 0, size);
	}

	/**
	 * Drops values equal to the one before them, so a sorted list keeps each value once.
	 */
	public void removeEqual() {
		if (size == 0) {
			return;
		}
		int n = 1;
		for (int i = 1; i < size; i++) {
			if (data[i] != data[n - 1]) {
				data[n++] = data[i];
			}
		}
		size = n;
	}

	public int[] toArray() {
		int[] result = new int[size];
		System.arraycopy(data, 0, result, 0, size);
		return result;
	}

	private void ensureCapacity(int capacity) {
		if (capacity > data.length) {
			int newCapacity = Math.max(capacity, data.length * 3 / 2 + 1);
			int[] newData = new int[newCapacity];
			System.arraycopy(data, 0, newData, 0, size);
			data = newData;
		}
	}

	private void checkIndex(int index) {
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
		}
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof IntList)) {
			return false;
		}
		IntList other = (IntList) obj;
		if (other.size != size) {
			return false;
		}
		for (int i = 0; i < size; i++) {
			if (data[i] != other.data[i]) {
				return false;
			}
		}
		return true;
	}

	public int hashCode() {
		int h = 1;
		for (int i = 0; i < size; i++) {
			h = 31 * h + data[i];
		}
		return h;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer("[");
		for (int i = 0; i < size; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(data[i]);
		}
		return sb.append(']').toString();
	}
}
