package com.fr.base.cache;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One entry of a cache: key, value and its use (created, last used, times used).
 */
public class Unity implements Serializable {

	private static final AtomicLong ENTRIES_MADE = new AtomicLong();

	private final Object key;
	private final Object value;
	private final long creationTime;
	private final long creationOrder = ENTRIES_MADE.getAndIncrement();
	private long lastAccessTime;
	private long hitCount = 0;

	public Unity(Object key, Object value) {
		this.key = key;
		this.value = value;
		this.creationTime = System.currentTimeMillis();
		this.lastAccessTime = creationTime;
	}

	public Object getObjectKey() {
		return key;
	}

	public Object getObjectValue() {
		return value;
	}

	public long getHitCount() {
		return hitCount;
	}

	/**
	 * The place of this entry among all made so far (a later entry has a greater number).
	 */
	public long getCreationOrder() {
		return creationOrder;
	}

	/**
	 * Marks the entry used now.
	 */
	void access() {
		lastAccessTime = System.currentTimeMillis();
		hitCount++;
	}

	/**
	 * Whether the entry has outlived timeToLiveSeconds since it was made, or has not been used for
	 * timeToIdleSeconds (0 means no limit).
	 */
	boolean isExpired(long timeToLiveSeconds, long timeToIdleSeconds, long now) {
		if (timeToLiveSeconds > 0 && now - creationTime > timeToLiveSeconds * 1000L) {
			return true;
		}
		return timeToIdleSeconds > 0 && now - lastAccessTime > timeToIdleSeconds * 1000L;
	}
}
