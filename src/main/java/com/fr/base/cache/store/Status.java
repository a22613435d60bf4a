package com.fr.base.cache.store;

import java.io.Serializable;

/**
 * The state of a cache or of what it holds: uninitialised, alive, shut down.
 */
public final class Status implements Serializable {

	public static final Status STATUS_UNINITIALISED = new Status(0, "STATUS_UNINITIALISED");
	public static final Status STATUS_ALIVE = new Status(1, "STATUS_ALIVE");
	public static final Status STATUS_SHUTDOWN = new Status(2, "STATUS_SHUTDOWN");

	private final int code;
	private final String name;

	private Status(int code, String name) {
		this.code = code;
		this.name = name;
	}

	public boolean equals(Object obj) {
		return obj instanceof Status && ((Status) obj).code == code;
	}

	public int hashCode() {
		return code;
	}

	public String toString() {
		return name;
	}

	private Object readResolve() {
		return code == 0 ? STATUS_UNINITIALISED : (code == 1 ? STATUS_ALIVE : STATUS_SHUTDOWN);
	}
}
