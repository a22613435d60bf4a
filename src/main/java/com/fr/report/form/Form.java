/*
 * Binds a data source to a widget container tree and keeps that tree in XML. The no-arg
 * constructor leaves the container null for readXML to fill, while the container constructor also
 * sizes it. writeXML emits the superclass content followed by a "Container" element, and readXML
 * takes any child tag ending in "Container". Cloning copies the container too, so changes to a
 * clone's tree do not reach the original.
 */
package com.fr.report.form;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.AbstractTableDataSource;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.web.ui.container.Container;

/**
 * 这个Form关联了一棵组件树.
 * 作为一个数据源使用.
 */
public class Form extends AbstractTableDataSource implements XMLable{

	private static final long serialVersionUID = 8113907060011737400L;
	private Container container;

	public Form() {
	}
	public Form(Container container){
		
		this.setContainer(container);
		// 默认的宽和高
		this.container.setWidth(700);
		this.container.setHeight(500);
		
	}

	public Container getContainer() {
		return container;
	}

	public void setContainer(Container container) {
		this.container = container;
	}
	/**
	 * 读取
	 * XML
	 * @param reader
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if(reader.isChildNode()){
			if(reader.getTagName().endsWith("Container")){
				this.container = (Container)ReportXMLUtils.readXMLable(reader);
			}
		}
	}
	/**
	 * Create the XML.
	 * @param writer
	 */
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		ReportXMLUtils.writeXMLable(writer, this.container, "Container");
	}
	public Object clone()
			throws CloneNotSupportedException {
		Form cloned = (Form)super.clone();
		if(this.container != null){
			cloned.container = (Container)this.container.clone();
		}
		return cloned;
	}



}
