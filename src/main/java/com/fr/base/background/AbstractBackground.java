package com.fr.base.background;

/**
 * Base class of the backgrounds: a plain field-by-field clone.
 */
public abstract class AbstractBackground implements Background {
	private static final long serialVersionUID = 1L;

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
