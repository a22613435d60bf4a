package com.fr.report.core;

import com.fr.base.XMLable;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.ReportXMLUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A key and a value: a parameter name and the value (or formula) a sub-report gets for it.
 */
public class KV implements XMLable {
	public static final String XML_TAG = "KV";

	private String key;
	private Object value;

	public KV() {
	}

	public KV(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * Reads the KV children of the current element (KVS or KTVS).
	 */
	public static KV[] readKTVArray(XMLableReader reader) {
		final List list = new ArrayList();
		reader.readXMLObject(new com.fr.base.xml.XMLReadable() {
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode()) {
					String tagName = reader.getTagName();
					if (XML_TAG.equals(tagName) || "KTV".equals(tagName)) {
						KV kv = new KV();
						reader.readXMLObject(kv);
						list.add(kv);
					}
				}
			}
		});
		return (KV[]) list.toArray(new KV[list.size()]);
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			String attr;
			if ((attr = reader.getAttr("key")) != null) {
				this.key = attr;
			}
		} else if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("O".equals(tagName) || "Object".equals(tagName)) {
				this.value = ReportXMLUtils.readObject(reader);
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		if (key != null) {
			writer.attr("key", key);
		}
		if (value != null) {
			ReportXMLUtils.writeObject(writer, value);
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		KV cloned = (KV) super.clone();
		cloned.value = BaseCoreUtils.cloneObject(value);
		return cloned;
	}

	public String toString() {
		return key + "=" + value;
	}
}
