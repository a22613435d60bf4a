package com.fr.base.cache.store;

import java.io.Serializable;

/**
 * Which entry a full memory store gives up: LRU the least recently used, LFU the least often
 * used, FIFO the oldest. DISK_CPT (the report page cache) gives up entries as LRU does.
 */
public final class MemoryStoreEvictionPolicy implements Serializable {

	public static final MemoryStoreEvictionPolicy LRU = new MemoryStoreEvictionPolicy("LRU");
	public static final MemoryStoreEvictionPolicy LFU = new MemoryStoreEvictionPolicy("LFU");
	public static final MemoryStoreEvictionPolicy FIFO = new MemoryStoreEvictionPolicy("FIFO");
	public static final MemoryStoreEvictionPolicy DISK_CPT = new MemoryStoreEvictionPolicy("DISK_CPT");

	private static final MemoryStoreEvictionPolicy[] ALL = new MemoryStoreEvictionPolicy[]{LRU, LFU, FIFO, DISK_CPT};

	private final String name;

	private MemoryStoreEvictionPolicy(String name) {
		this.name = name;
	}

	/**
	 * The policy of that name (case ignored); an unknown or null name gives LRU.
	 */
	public static MemoryStoreEvictionPolicy fromString(String name) {
		if (name != null) {
			for (int i = 0; i < ALL.length; i++) {
				if (ALL[i].name.equalsIgnoreCase(name.trim())) {
					return ALL[i];
				}
			}
		}
		return LRU;
	}

	public boolean equals(Object obj) {
		return obj instanceof MemoryStoreEvictionPolicy && ((MemoryStoreEvictionPolicy) obj).name.equals(name);
	}

	public int hashCode() {
		return name.hashCode();
	}

	public String toString() {
		return name;
	}

	private Object readResolve() {
		return fromString(name);
	}
}
