package com.fr.report.io.xml;

import com.fr.report.web.ui.Widget;

import java.util.Hashtable;
import java.util.Map;

/**
 * The widgets by name known to the thread reading a template; a cell whose value reads as a
 * Parameter takes the widget of that name.
 */
public class SynchronizedNameWidget {

	// Thread -> Map(name -> Widget)
	private static final Map THREAD_MAP = new Hashtable();

	private SynchronizedNameWidget() {
	}

	/**
	 * The widget of the name on the current thread, null when there is none.
	 */
	public static Widget get(String name) {
		Map widgetMap = (Map) THREAD_MAP.get(Thread.currentThread());
		if (widgetMap == null || name == null) {
			return null;
		}
		return (Widget) widgetMap.get(name);
	}

	public static void removeCurrent() {
		THREAD_MAP.remove(Thread.currentThread());
	}
}
