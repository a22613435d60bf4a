package com.fr.base;

import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLWriter;
import com.fr.base.xml.XMLableReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Reads an object from an XML stream and writes it to one. The stream is UTF-8.
 */
public class XMLTools {
	private XMLTools() {
	}

	/**
	 * Reads the root element of the stream into readable: its attributes first, then each
	 * child. An empty stream leaves readable unchanged.
	 */
	public static void readInputStreamXML(XMLReadable readable, InputStream in) throws Exception {
		XMLableReader reader = XMLableReader.createXMLableReader(new InputStreamReader(in, "UTF-8"));
		if (reader != null) {
			reader.readXMLObject(readable);
		}
	}

	/**
	 * Writes the object as an XML document; the stream is closed afterwards.
	 */
	public static void writeOutputStreamXML(XMLWriter writer, OutputStream out) throws Exception {
		BaseXMLUtils.writeXMLFile(out, writer);
	}
}
