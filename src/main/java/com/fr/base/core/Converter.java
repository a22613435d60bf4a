package com.fr.base.core;

/**
 * Converts a source (a page, a report) to another form; the target is given to the constructor.
 */
public interface Converter {

	public void convert();
}
