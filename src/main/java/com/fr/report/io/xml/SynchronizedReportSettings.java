package com.fr.report.io.xml;

import java.util.Hashtable;
import java.util.Map;

/**
 * Report settings kept for the thread reading a template until the book is read.
 */
public class SynchronizedReportSettings {

	private static final Map THREAD_MAP = new Hashtable();

	private SynchronizedReportSettings() {
	}

	/**
	 * Forgets the settings kept for the current thread.
	 */
	public static void flushSynchronizedReportSettings() {
		THREAD_MAP.remove(Thread.currentThread());
	}
}
