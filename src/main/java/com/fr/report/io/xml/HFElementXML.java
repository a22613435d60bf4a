package com.fr.report.io.xml;

import com.fr.base.FRContext;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.core.headerfooter.HFElement;

import java.util.logging.Level;

/**
 * Header and footer elements in template XML: an HFElement element with the class of the
 * element, followed by the element's own content.
 */
public class HFElementXML {

	private HFElementXML() {
	}

	public static void writeXML(XMLPrintWriter writer, HFElement element) {
		if (element == null) {
			return;
		}
		writer.startTAG("HFElement").attr("class", element.getClass().getName());
		if (element instanceof XMLWriter) {
			((XMLWriter) element).writeXML(writer);
		}
		writer.end();
	}

	/**
	 * Reads the element the reader stands on by its class attribute, or else by its tag name as
	 * a header/footer element class; null when neither names one.
	 */
	public static HFElement readXML(XMLableReader reader) {
		String className = reader.getAttr("class");
		if (className == null) {
			className = HFElement.class.getPackage().getName() + "." + reader.getTagName();
		}

		Object element = null;
		try {
			Class clazz = Class.forName(className, false, HFElement.class.getClassLoader());
			if (HFElement.class.isAssignableFrom(clazz)) {
				element = clazz.newInstance();
			}
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, "Cannot make a header/footer element of class " + className, e);
		}
		if (element instanceof HFElement && element instanceof XMLReadable) {
			reader.readXMLObject((XMLReadable) element);
		} else {
			// read past it, so that what it holds reaches no other reader
			reader.readXMLObject(new XMLReadable() {
				public void readXML(XMLableReader reader) {
				}
			});
		}
		return element instanceof HFElement ? (HFElement) element : null;
	}
}
