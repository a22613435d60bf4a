package com.fr.report.core.cal;

import java.util.Hashtable;
import java.util.Map;

/**
 * The sheet executer running on each thread, so that table data built during a calculation can
 * ask the executer for its adapter.
 */
public class SynchronizedSEList {
	private static final Map SE_MAP = new Hashtable();

	private SynchronizedSEList() {
	}

	public static void put(Thread thread, SheetExecuter se) {
		if (thread == null || se == null) {
			return;
		}
		SE_MAP.put(thread, se);
	}

	public static SheetExecuter getSheetExecuter(Thread thread) {
		return thread == null ? null : (SheetExecuter) SE_MAP.get(thread);
	}

	public static SheetExecuter removeSheetExecuter(Thread thread) {
		return thread == null ? null : (SheetExecuter) SE_MAP.remove(thread);
	}
}
