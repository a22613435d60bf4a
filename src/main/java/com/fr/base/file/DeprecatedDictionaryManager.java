package com.fr.base.file;

import com.fr.base.core.util.ListMap;
import com.fr.data.Dictionary;

/**
 * The named dictionaries of old datasource files (DictMap, MapMap), kept in file order.
 */
public class DeprecatedDictionaryManager {
	private ListMap nameDictionaryMap = new ListMap();

	/**
	 * A null dictionary removes the name.
	 */
	public void putDictionary(String name, Dictionary dictionary) {
		if (dictionary == null) {
			nameDictionaryMap.remove(name);
			return;
		}
		nameDictionaryMap.put(name, dictionary);
	}

	public void clearAllDictionary() {
		nameDictionaryMap.clear();
	}
}
