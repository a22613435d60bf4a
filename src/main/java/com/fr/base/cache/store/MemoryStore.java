package com.fr.base.cache.store;

import java.util.Iterator;
import java.util.LinkedHashMap;

import com.fr.base.cache.Unity;

/**
 * The entries (Unity) of a cache in memory, by key, in access order (the first is the least
 * recently used). Which entry leaves first is asked with the policy in force at that time, so a
 * configuration read later (cache.xml) takes effect on a running cache.
 */
public class MemoryStore {

	private final LinkedHashMap map = new LinkedHashMap(16, 0.75f, true);

	public MemoryStore() {
	}

	public synchronized Unity get(Object key) {
		return (Unity) map.get(key);
	}

	/**
	 * Puts the entry under its key; gives the entry it replaced, or null.
	 */
	public synchronized Unity put(Unity element) {
		return (Unity) map.put(element.getObjectKey(), element);
	}

	public synchronized Unity remove(Object key) {
		return (Unity) map.remove(key);
	}

	public synchronized int getSize() {
		return map.size();
	}

	public synchronized Object[] getKeyArray() {
		return map.keySet().toArray();
	}

	public synchronized Unity[] getElements() {
		return (Unity[]) map.values().toArray(new Unity[map.size()]);
	}

	/**
	 * The entry the policy gives up first (LRU, DISK_CPT: the least recently used; LFU: the least
	 * often used; FIFO: the oldest), leaving out the one under keptKey; null when there is no other.
	 */
	public synchronized Unity getEvictionCandidate(Object keptKey, MemoryStoreEvictionPolicy policy) {
		boolean lfu = MemoryStoreEvictionPolicy.LFU.equals(policy);
		boolean fifo = MemoryStoreEvictionPolicy.FIFO.equals(policy);
		Unity chosen = null;
		Iterator it = map.values().iterator();
		while (it.hasNext()) {
			Unity u = (Unity) it.next();
			Object key = u.getObjectKey();
			if (key == keptKey || key != null && key.equals(keptKey)) {
				continue;
			}
			if (!lfu && !fifo) {
				return u;
			}
			if (chosen == null || (lfu ? u.getHitCount() < chosen.getHitCount() : u.getCreationOrder() < chosen.getCreationOrder())) {
				chosen = u;
			}
		}
		return chosen;
	}

	public synchronized void removeAll() {
		map.clear();
	}
}
