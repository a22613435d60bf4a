package com.fr.base.xml;

/**
 * An object that writes itself through an XMLPrintWriter.
 */
public interface XMLWriter {

	public void writeXML(XMLPrintWriter writer);
}
