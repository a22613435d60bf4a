package com.fr.report.web;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 服务器打印可以用的打印机的名字.
 */
public class Printer implements XMLable {
	public static final String XML_TAG = "ServerPrinter";
	private String[] printers = new String[0];

	public Printer() {
	}

	public String[] getPrinters() {
		return this.printers;
	}

	public void setPrinters(String[] printers) {
		this.printers = printers == null ? new String[0] : printers;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			this.printers = new String[0];
		} else if (reader.isChildNode() && "Printer".equals(reader.getTagName())) {
			String name = reader.getElementValue();
			if (name != null) {
				List list = new ArrayList(Arrays.asList(this.printers));
				list.add(name);
				this.printers = (String[]) list.toArray(new String[list.size()]);
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		for (int i = 0; i < this.printers.length; i++) {
			writer.startTAG("Printer").textNode(this.printers[i]).end();
		}
		writer.end();
	}

	public boolean equals(Object o) {
		return o instanceof Printer && Arrays.equals(this.printers, ((Printer) o).printers);
	}

	public Object clone() throws CloneNotSupportedException {
		Printer cloned = (Printer) super.clone();
		cloned.printers = (String[]) this.printers.clone();
		return cloned;
	}
}
