package com.fr.data.impl;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.io.File;

/**
 * 文件目录连接: 文本和Excel数据集的文件所在的目录
 */
public class DirectoryConnection implements Connection {
	private String location;

	public DirectoryConnection() {
	}

	public DirectoryConnection(String location) {
		this.location = location;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void testConnection() throws Exception {
		if (location == null || !new File(location).isDirectory()) {
			throw new Exception("No such directory: " + location);
		}
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && "DirectoryAttr".equals(reader.getTagName())) {
			String value;
			if ((value = reader.getAttr("location")) != null) {
				this.location = value;
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("DirectoryAttr").attr("location", location).end();
	}

	public boolean equals(Object obj) {
		return obj instanceof DirectoryConnection
				&& ComparatorUtils.equals(((DirectoryConnection) obj).location, location);
	}

	public int hashCode() {
		return location == null ? 0 : location.hashCode();
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String toString() {
		return "[Directory:" + location + "]";
	}
}
