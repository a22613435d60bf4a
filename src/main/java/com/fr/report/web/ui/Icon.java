package com.fr.report.web.ui;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.awt.Image;

/**
 * 控件的图标: 名字, 系统图标的资源路径, 自定义图标的图片.
 */
public class Icon implements XMLable {
	public static final String XML_TAG = "Icon";
	private String name;
	private String path;
	private transient Image image;

	public Icon() {
	}

	public Icon(String name, String path) {
		this.name = name;
		this.path = path;
	}

	public Icon(String name, Image image) {
		this.name = name;
		this.image = image;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return this.path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Image getImage() {
		if (this.image == null && this.path != null) {
			this.image = BaseUtils.readImage(this.path);
		}
		return this.image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			this.name = reader.getAttr("name");
			this.path = reader.getAttr("path");
		} else if (reader.isChildNode() && "Image".equals(reader.getTagName())) {
			this.image = BaseXMLUtils.readImage(reader);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG).attr("name", this.name);
		if (this.path != null) {
			writer.attr("path", this.path);
		}
		if (this.image != null && this.path == null) {
			BaseXMLUtils.writeImage(writer, this.image);
		}
		writer.end();
	}

	public boolean equals(Object o) {
		return o instanceof Icon && ComparatorUtils.equals(this.name, ((Icon) o).name)
				&& ComparatorUtils.equals(this.path, ((Icon) o).path);
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
