/*
 * Data source that holds a container tree, persisted to XML in the same way as Form but without
 * resizing, plus a lookup from name to widget. putWidget and getWidget share one map. The map is
 * transient and writeXML does not write it, so registered widgets survive neither Java
 * serialization nor an XML round trip and must be registered again afterwards.
 */
package com.fr.report.form;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.AbstractTableDataSource;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.web.ui.Widget;
import com.fr.report.web.ui.container.Container;

import java.util.HashMap;

/**
 * 关联了一棵组件树的数据源.
 * 可以按名字保存和取出组件.
 */
public class FormModel extends AbstractTableDataSource implements XMLable{

	private static final long serialVersionUID = 8113907060011737400L;
	/**
	 * Keys are widget names; a later putWidget with the same name replaces the earlier widget.
	 */
	private transient HashMap map = new HashMap();
	public Widget getWidget(String name) {
		
		Object value = map.get(name);
		// An unknown name and a name stored with a null widget both return null.
		if(value!=null){
			return (Widget) value;
		}
		else{
			return null;
		}
	}

	/**
	 * @param name
	 * @param widget
	 */
	public void putWidget(String name, Widget widget) {
		map.put(name, widget);
	}

	public FormModel() {
	}
	public FormModel(Container container){
		
		this.setContainer(container);

		
	}

	public Container getContainer() {
		return container;
	}

	public void setContainer(Container container) {
		this.container = container;
	}
	/**
	 * Read the XML.
	 * @param reader XMLableReader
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
		return super.clone();
	}

	/**
	 * Declared after the methods; set by the constructor, setContainer or readXML, and null after
	 * the no-arg constructor.
	 */
	private Container container;
}
