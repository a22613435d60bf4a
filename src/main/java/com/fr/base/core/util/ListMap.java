package com.fr.base.core.util;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A Map that keeps its entries in the order they were put, and can be read and changed by index.
 */
public class ListMap extends AbstractMap implements Serializable {

	private List keys = new ArrayList();
	private HashMap map = new HashMap();

	public ListMap() {
	}

	public int size() {
		return keys.size();
	}

	public boolean containsKey(Object key) {
		return map.containsKey(key);
	}

	public Object get(Object key) {
		return map.get(key);
	}

	/**
	 * A new key goes to the end; an existing key keeps its place and gets the new value.
	 */
	public Object put(Object key, Object value) {
		if (!map.containsKey(key)) {
			keys.add(key);
		}
		return map.put(key, value);
	}

	/**
	 * Sets the entry at index to (key, value), replacing the entry there; an entry elsewhere with
	 * the same key is dropped. An index at the end appends.
	 */
	public void put(int index, Object key, Object value) {
		if (index < 0 || index > keys.size()) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + keys.size());
		}
		if (index == keys.size()) {
			put(key, value);
			return;
		}

		Object oldKey = keys.get(index);
		map.remove(oldKey);
		int other = keys.indexOf(key);
		if (other >= 0 && other != index) {
			keys.remove(other);
			if (other < index) {
				index--;
			}
		}
		keys.set(index, key);
		map.put(key, value);
	}

	public Object remove(Object key) {
		if (!map.containsKey(key)) {
			return null;
		}
		keys.remove(key);
		return map.remove(key);
	}

	public void clear() {
		keys.clear();
		map.clear();
	}

	/**
	 * The index of key, -1 when absent.
	 */
	public int indexOf(Object key) {
		return keys.indexOf(key);
	}

	/**
	 * The value of the entry at index.
	 */
	public Object getByIndex(int index) {
		return map.get(keys.get(index));
	}

	public Set entrySet() {
		return new AbstractSet() {
			public int size() {
				return keys.size();
			}

			public Iterator iterator() {
				return new Iterator() {
					private int next = 0;
					private int last = -1;

					public boolean hasNext() {
						return next < keys.size();
					}

					public Object next() {
						if (!hasNext()) {
							throw new NoSuchElementException();
						}
						last = next++;
						final Object key = keys.get(last);
						return new Map.Entry() {
							public Object getKey() {
								return key;
							}

							public Object getValue() {
								return map.get(key);
							}

							public Object setValue(Object value) {
								return map.put(key, value);
							}

							public boolean equals(Object o) {
								if (!(o instanceof Map.Entry)) {
									return false;
								}
								Map.Entry e = (Map.Entry) o;
								return eq(key, e.getKey()) && eq(getValue(), e.getValue());
							}

							public int hashCode() {
								Object value = getValue();
								return (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
							}

							public String toString() {
								return key + "=" + getValue();
							}
						};
					}

					public void remove() {
						if (last < 0) {
							throw new IllegalStateException();
						}
						map.remove(keys.remove(last));
						next = last;
						last = -1;
					}
				};
			}
		};
	}

	private static boolean eq(Object o1, Object o2) {
		return o1 == null ? o2 == null : o1.equals(o2);
	}
}
