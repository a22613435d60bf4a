package com.fr.base.cache;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import com.fr.base.FRContext;

/**
 * The listeners of one cache, told of its events in the order they were registered.
 * A listener that fails is logged; the others are still told.
 */
public class CacheEventNotificationService {

	private final FRCache cache;
	private final List listeners = new ArrayList();

	CacheEventNotificationService(FRCache cache) {
		this.cache = cache;
	}

	public synchronized void registerListener(CacheEventAdapter listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	private synchronized CacheEventAdapter[] listeners() {
		return (CacheEventAdapter[]) listeners.toArray(new CacheEventAdapter[listeners.size()]);
	}

	void notifyElementRemoved(Unity element) {
		CacheEventAdapter[] all = listeners();
		for (int i = 0; i < all.length; i++) {
			try {
				all[i].notifyElementRemoved(cache, element);
			} catch (RuntimeException e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			}
		}
	}

	void notifyElementExpired(Unity element) {
		CacheEventAdapter[] all = listeners();
		for (int i = 0; i < all.length; i++) {
			try {
				all[i].notifyElementExpired(cache, element);
			} catch (RuntimeException e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			}
		}
	}

	void dispose() {
		CacheEventAdapter[] all = listeners();
		for (int i = 0; i < all.length; i++) {
			try {
				all[i].dispose();
			} catch (RuntimeException e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			}
		}
		synchronized (this) {
			listeners.clear();
		}
	}
}
