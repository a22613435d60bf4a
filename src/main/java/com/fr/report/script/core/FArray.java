package com.fr.report.script.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The array value of the formula language, written [a,b,c]. Printed as "[a,b,c]".
 */
public class FArray implements Serializable {
	private static final long serialVersionUID = 2860409870718546281L;

	private List list;

	public FArray() {
		this.list = new ArrayList();
	}

	/**
	 * A null array gives an empty FArray.
	 */
	public FArray(Object[] array) {
		this.list = array == null ? new ArrayList() : new ArrayList(Arrays.asList(array));
	}

	/**
	 * A null collection gives an empty FArray.
	 */
	public FArray(Collection collection) {
		this.list = collection == null ? new ArrayList() : new ArrayList(collection);
	}

	public void add(Object obj) {
		list.add(obj);
	}

	/**
	 * 0-based; an index out of range throws ArrayIndexOutOfBoundsException.
	 */
	public Object elementAt(int index) {
		if (index < 0 || index >= list.size()) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		return list.get(index);
	}

	public int length() {
		return list.size();
	}

	/**
	 * A copy of the elements.
	 */
	public List toList() {
		return new ArrayList(list);
	}

	public Iterator iterator() {
		return list.iterator();
	}

	public boolean equals(Object o) {
		return o instanceof FArray && list.equals(((FArray) o).list);
	}

	public int hashCode() {
		return list.hashCode();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer("[");
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			Object obj = list.get(i);
			sb.append(obj == null ? "" : obj.toString());
		}
		return sb.append(']').toString();
	}
}
