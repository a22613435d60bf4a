package com.fr.data.core.define;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.core.ParameterHelper;
import com.fr.report.parameter.Parameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * 文件或URL数据源. 路径里可以用${参数}; 带"://"的是URL, 否则是文件路径.
 */
public class URLDataSource implements DataSource {
	private String path;

	public URLDataSource() {
	}

	public URLDataSource(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public InputStream getSourceStream(Parameter[] parameters) throws Exception {
		if (path == null) {
			throw new Exception("The path of the data source is empty.");
		}
		String realPath = ParameterHelper.analyze4Templatee(path, parameters);
		if (realPath.indexOf("://") != -1) {
			return new URL(realPath).openStream();
		}
		return new FileInputStream(new File(realPath));
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && "URLAttr".equals(reader.getTagName())) {
			this.path = reader.getAttr("path");
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("URLAttr").attr("path", path).end();
	}

	public boolean equals(Object obj) {
		return obj instanceof URLDataSource && ComparatorUtils.equals(((URLDataSource) obj).path, path);
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String toString() {
		return path;
	}
}
