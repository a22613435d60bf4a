package com.fr.dialog;

import com.fr.base.Nameable;

import java.io.Serializable;

/**
 * A value with a name, e.g. a chart in a chart collection.
 */
public class NameObject implements Nameable, Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	private String name;
	private Object object;

	public NameObject(String name, Object object) {
		this.name = name;
		this.object = object;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getObject() {
		return object;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String toString() {
		return name;
	}
}
