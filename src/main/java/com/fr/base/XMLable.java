package com.fr.base;

import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLWriter;

/**
 * An object that reads itself from XML, writes itself to XML and can be cloned.
 */
public interface XMLable extends XMLReadable, XMLWriter, FCloneable {
	public Object clone() throws CloneNotSupportedException;
}
