package com.fr.base.xml;

/**
 * An XMLReadable that carries an object, so that an anonymous reader can hand back
 * what it read through getObject().
 */
public abstract class XMLObject implements XMLReadable {

	protected Object obj;

	public XMLObject(Object obj) {
		this.obj = obj;
	}

	public Object getObject() {
		return obj;
	}
}
