package com.fr.base.cache;

import com.fr.base.cache.config.CacheConfiguration;
import com.fr.base.cache.store.MemoryStore;
import com.fr.base.cache.store.Status;

/**
 * A cache in memory: at most maxElementsInMemory entries (the policy of the configuration
 * chooses which one leaves when more come), each living for the configured time to live and
 * time to idle. The configuration is read as it stands at each call, so changes to it apply. Listeners hear of entries that leave (removed, replaced, given up) or expire,
 * and of the disposal.
 */
public class FRCache {

	private final CacheConfiguration configuration;
	private final MemoryStore store;
	private final CacheEventNotificationService notificationService;
	private Status status;

	public FRCache(CacheConfiguration configuration) {
		this.configuration = configuration == null ? new CacheConfiguration() : configuration;
		this.store = new MemoryStore();
		this.notificationService = new CacheEventNotificationService(this);
		this.status = Status.STATUS_ALIVE;
	}

	public MemoryStore getStore() {
		return store;
	}

	public CacheEventNotificationService getCacheEventNotificationService() {
		return notificationService;
	}

	/**
	 * The value under key, or null when there is none or it has expired (then it is dropped).
	 */
	public Object getObject(Object key) {
		checkAlive();
		Unity element;
		synchronized (this) {
			element = store.get(key);
			if (element == null) {
				return null;
			}
			if (!isExpired(element)) {
				element.access();
				return element.getObjectValue();
			}
			store.remove(key);
		}
		notificationService.notifyElementExpired(element);
		return null;
	}

	/**
	 * Puts value under key. An entry it replaces, and the entries given up to stay within the
	 * maximum (expired ones first), are reported as removed.
	 */
	public void put(Object key, Object value) {
		checkAlive();
		Unity replaced;
		java.util.List expired = new java.util.ArrayList();
		java.util.List evicted = new java.util.ArrayList();
		synchronized (this) {
			replaced = store.put(new Unity(key, value));

			int max = configuration.getMaxElementsInMemory();
			if (max > 0 && store.getSize() > max) {
				Unity[] elements = store.getElements();
				long now = System.currentTimeMillis();
				for (int i = 0; i < elements.length && store.getSize() > max; i++) {
					if (elements[i].isExpired(configuration.getTimeToLiveSeconds(), configuration.getTimeToIdleSeconds(), now)) {
						store.remove(elements[i].getObjectKey());
						expired.add(elements[i]);
					}
				}
				while (store.getSize() > max) {
					// the entry just put stays
					Unity candidate = store.getEvictionCandidate(key, configuration.getMemoryStoreEvictionPolicy());
					if (candidate == null) {
						break;
					}
					store.remove(candidate.getObjectKey());
					evicted.add(candidate);
				}
			}
		}

		if (replaced != null && replaced.getObjectValue() != value) {
			notificationService.notifyElementRemoved(replaced);
		}
		for (int i = 0; i < expired.size(); i++) {
			notificationService.notifyElementExpired((Unity) expired.get(i));
		}
		for (int i = 0; i < evicted.size(); i++) {
			notificationService.notifyElementRemoved((Unity) evicted.get(i));
		}
	}

	/**
	 * Tells the listeners (which may still read the store), then drops every entry.
	 * Later calls do nothing.
	 */
	public void dispose() {
		synchronized (this) {
			if (status.equals(Status.STATUS_SHUTDOWN)) {
				return;
			}
			status = Status.STATUS_SHUTDOWN;
		}
		try {
			notificationService.dispose();
		} finally {
			store.removeAll();
		}
	}

	private boolean isExpired(Unity element) {
		return element.isExpired(configuration.getTimeToLiveSeconds(), configuration.getTimeToIdleSeconds(), System.currentTimeMillis());
	}

	private void checkAlive() {
		if (!status.equals(Status.STATUS_ALIVE)) {
			throw new IllegalStateException("The cache is not alive (" + status + ").");
		}
	}
}
