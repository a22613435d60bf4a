package com.fr.report.script;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Special values of the formula language: the empty value and the error values. Each is a
 * single instance, compared by identity, also after serialization.
 */
public final class Primitive implements Serializable {
	private static final long serialVersionUID = -6471837926581350932L;

	/** The empty value; it prints as "". */
	public static final Primitive NULL = new Primitive("NULL", "");
	/** An unknown function or a wrong number of arguments. */
	public static final Primitive ERROR_NAME = new Primitive("ERROR_NAME", "*NAME?");
	/** An argument of the wrong kind or out of range. */
	public static final Primitive ERROR_VALUE = new Primitive("ERROR_VALUE", "*VALUE!");
	/** A condition value that lets every value pass. */
	public static final Primitive NOFILTER = new Primitive("NOFILTER", "nofilter");

	private static final Primitive[] ALL = {NULL, ERROR_NAME, ERROR_VALUE, NOFILTER};

	private String name;
	private transient String text;

	private Primitive(String name, String text) {
		this.name = name;
		this.text = text;
	}

	/**
	 * True for the error values.
	 */
	public boolean isError() {
		return this == ERROR_NAME || this == ERROR_VALUE;
	}

	private Object readResolve() throws ObjectStreamException {
		for (int i = 0; i < ALL.length; i++) {
			if (ALL[i].name.equals(this.name)) {
				return ALL[i];
			}
		}
		return NULL;
	}

	public String toString() {
		return text;
	}
}
