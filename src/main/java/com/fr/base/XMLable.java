package com.fr.base;

import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLWriter;

/**
 * An object that reads itself from XML, writes itself to XML, can be cloned and serialized
 * (cell values such as Formula serialize themselves with the cells).
 */
public interface XMLable extends XMLReadable, XMLWriter, FCloneable, java.io.Serializable {
	public Object clone() throws CloneNotSupportedException;
}
