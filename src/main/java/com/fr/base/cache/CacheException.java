package com.fr.base.cache;

/**
 * A failure in a cache or in one of its listeners.
 */
public class CacheException extends RuntimeException {

	public CacheException(String message) {
		super(message);
	}

	public CacheException(String message, Throwable cause) {
		super(message, cause);
	}
}
