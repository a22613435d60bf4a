package com.fr.base.file;

/**
 * The shutdown hook of a CacheManager: when the JVM exits it shuts the manager down, which
 * disposes its caches and deletes the page cache folder.
 */
public class CacheManagerShutdownHook extends Thread {
	private final CacheManager cacheManager;

	public CacheManagerShutdownHook(CacheManager cacheManager) {
		super("CacheManager shutdown hook");
		this.cacheManager = cacheManager;
	}

	public void run() {
		cacheManager.shutdown();
	}
}
