package com.fr.base.cache;

/**
 * Listens to a cache; every method does nothing until overridden.
 */
public class CacheEventAdapter {

	/**
	 * An entry left the cache: removed, replaced or given up to make room.
	 */
	public void notifyElementRemoved(FRCache cache, Unity element) throws CacheException {
	}

	/**
	 * An entry outlived its time to live (or idle) and was dropped.
	 */
	public void notifyElementExpired(FRCache cache, Unity element) {
	}

	/**
	 * The cache is being disposed; it still holds its entries.
	 */
	public void dispose() {
	}
}
