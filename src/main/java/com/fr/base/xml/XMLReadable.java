package com.fr.base.xml;

/**
 * An object that reads itself from an XMLableReader.
 * XMLableReader.readXMLObject calls readXML once for the element's attributes (isAttr),
 * then once for each child element (isChildNode) and each piece of text (isCharacters).
 */
public interface XMLReadable {

	public void readXML(XMLableReader reader);
}
