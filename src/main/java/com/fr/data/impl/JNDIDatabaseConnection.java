package com.fr.data.impl;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * JNDI数据库连接: 在InitialContext里按名字查找DataSource.
 */
public class JNDIDatabaseConnection extends DatabaseConnection {
	private String JNDIName;
	private Hashtable contextHashtable = new Hashtable();

	public JNDIDatabaseConnection() {
	}

	public JNDIDatabaseConnection(String JNDIName) {
		this.JNDIName = JNDIName;
	}

	public String getJNDIName() {
		return JNDIName;
	}

	public void setJNDIName(String JNDIName) {
		this.JNDIName = JNDIName;
	}

	public Hashtable getContextHashtable() {
		return contextHashtable;
	}

	public void setContextHashtable(Hashtable contextHashtable) {
		this.contextHashtable = contextHashtable;
	}

	public java.sql.Connection createConnection() throws Exception {
		InitialContext ctx = contextHashtable == null || contextHashtable.isEmpty()
				? new InitialContext() : new InitialContext(contextHashtable);
		try {
			Object obj = ctx.lookup(JNDIName);
			if (!(obj instanceof DataSource)) {
				throw new Exception("JNDI name \"" + JNDIName + "\" is not a DataSource.");
			}
			return ((DataSource) obj).getConnection();
		} finally {
			ctx.close();
		}
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("JNDIDatabaseAttr".equals(tagName)) {
				String value;
				if ((value = reader.getAttr("JNDIName")) != null) {
					this.JNDIName = value;
				}
			} else if ("ContextHashtable".equals(tagName)) {
				final Hashtable table = new Hashtable();
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode() && "Entry".equals(reader.getTagName())) {
							String key = reader.getAttr("key");
							String value = reader.getAttr("value");
							if (key != null && value != null) {
								table.put(key, value);
							}
						}
					}
				});
				this.contextHashtable = table;
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		writer.startTAG("JNDIDatabaseAttr").attr("JNDIName", JNDIName).end();
		if (contextHashtable != null && !contextHashtable.isEmpty()) {
			writer.startTAG("ContextHashtable");
			Iterator it = contextHashtable.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				writer.startTAG("Entry").attr("key", String.valueOf(entry.getKey()))
						.attr("value", String.valueOf(entry.getValue())).end();
			}
			writer.end();
		}
	}

	public boolean equals(Object obj) {
		return obj instanceof JNDIDatabaseConnection && super.equals(obj)
				&& ComparatorUtils.equals(((JNDIDatabaseConnection) obj).JNDIName, JNDIName)
				&& ComparatorUtils.equals(((JNDIDatabaseConnection) obj).contextHashtable, contextHashtable);
	}

	public int hashCode() {
		return super.hashCode() * 31 + hash(JNDIName);
	}

	public Object clone() throws CloneNotSupportedException {
		JNDIDatabaseConnection cloned = (JNDIDatabaseConnection) super.clone();
		if (contextHashtable != null) {
			cloned.contextHashtable = (Hashtable) contextHashtable.clone();
		}
		return cloned;
	}

	public String toString() {
		return "[JNDIName:" + JNDIName + "]";
	}
}
