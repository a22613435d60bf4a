package com.fr.base.core;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Core context: class loading, the clipboard, per-thread flags and the installed licence.
 */
public class FRCoreContext {

	/**
	 * Per-thread flags (Thread -> value); e.g. SWF export marks its thread while it paints.
	 */
	public static final Map TMAP = new ConcurrentHashMap();

	// the clipboard used when the system one cannot be had (no screen, or not allowed)
	private static Clipboard localClipboard;

	private FRCoreContext() {
	}

	/**
	 * Loads a class by name, through the thread's context class loader first.
	 */
	public static Class classForName(String className) throws ClassNotFoundException {
		if (className == null) {
			throw new ClassNotFoundException("null");
		}
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader != null) {
			try {
				return Class.forName(className, true, loader);
			} catch (ClassNotFoundException e) {
				// tried below with this class's loader
			}
		}
		return Class.forName(className);
	}

	/**
	 * The system clipboard, or one of this program's own when there is none to use.
	 */
	public static Clipboard getClipboard(Component component) {
		if (!GraphicsEnvironment.isHeadless()) {
			try {
				Toolkit toolkit = component != null ? component.getToolkit() : Toolkit.getDefaultToolkit();
				return toolkit.getSystemClipboard();
			} catch (SecurityException e) {
				// not allowed: the local clipboard below
			}
		}
		synchronized (FRCoreContext.class) {
			if (localClipboard == null) {
				localClipboard = new Clipboard("local");
			}
			return localClipboard;
		}
	}

	/**
	 * The bytes of the installed licence. No licence is installed with this program, so this is
	 * an empty array.
	 */
	public static byte[] getBytes() {
		return new byte[0];
	}
}
