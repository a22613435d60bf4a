package com.fr.report.cellElement.core;

import com.fr.base.core.list.IntList;
import com.fr.data.TableData;
import com.fr.report.script.Calculator;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Groups the records by equal value: one group per distinct value, in order of first appearance.
 */
public class MonoGrouper extends RecordGrouper {
	private static final Object NULL_KEY = new Object();

	public Group[] group(TableData data, int columnIndex, int[] rows, Calculator cal) {
		rows = allRowsIfNull(data, rows);
		Map keyToRows = new LinkedHashMap();
		Map keyToValue = new LinkedHashMap();
		for (int i = 0; i < rows.length; i++) {
			Object value = valueAt(data, rows[i], columnIndex);
			Object key = groupKey(value);
			IntList list = (IntList) keyToRows.get(key);
			if (list == null) {
				list = new IntList();
				keyToRows.put(key, list);
				keyToValue.put(key, value);
			}
			list.add(rows[i]);
		}
		Group[] groups = new Group[keyToRows.size()];
		int index = 0;
		for (Iterator it = keyToRows.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry entry = (Map.Entry) it.next();
			groups[index++] = new Group(keyToValue.get(entry.getKey()), ((IntList) entry.getValue()).toArray());
		}
		return groups;
	}

	/**
	 * Numbers of equal value group together whatever their class.
	 */
	static Object groupKey(Object value) {
		if (value == null) {
			return NULL_KEY;
		}
		if (value instanceof Number) {
			return new Double(((Number) value).doubleValue());
		}
		return value;
	}
}
