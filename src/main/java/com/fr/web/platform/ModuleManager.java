package com.fr.web.platform;

import com.fr.base.XMLFileManager;
import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理平台的模块(module.xml): 每个模块有名字和地址; 地址可含${servletURL}等模板变量.
 */
public class ModuleManager extends XMLFileManager {
	private List moduleList = new ArrayList();

	public ModuleManager() {
	}

	public String fileName() {
		return "module.xml";
	}

	public int getModuleCount() {
		return this.moduleList.size();
	}

	/**
	 * @param index 从0开始的序号
	 */
	public Module getModule(int index) {
		return (Module) this.moduleList.get(index);
	}

	public void addModule(Module module) {
		if (module != null) {
			this.moduleList.add(module);
		}
	}

	public void clearModules() {
		this.moduleList.clear();
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			this.moduleList.clear();
		} else if (reader.isChildNode() && Module.XML_TAG.equals(reader.getTagName())) {
			Module module = new Module();
			reader.readXMLObject(module);
			this.moduleList.add(module);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("ModuleManager");
		for (int i = 0; i < this.moduleList.size(); i++) {
			((Module) this.moduleList.get(i)).writeXML(writer);
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		ModuleManager cloned = (ModuleManager) super.clone();
		cloned.moduleList = new ArrayList();
		for (int i = 0; i < this.moduleList.size(); i++) {
			cloned.moduleList.add(((Module) this.moduleList.get(i)).clone());
		}
		return cloned;
	}

	/**
	 * 平台的一个模块.
	 */
	public static class Module implements XMLable {
		public static final String XML_TAG = "Module";
		private String name;
		private String src;

		public Module() {
		}

		public Module(String name, String src) {
			this.name = name;
			this.src = src;
		}

		public String getName() {
			return this.name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getSrc() {
			return this.src;
		}

		public void setSrc(String src) {
			this.src = src;
		}

		public void readXML(XMLableReader reader) {
			if (reader.isAttr()) {
				this.name = reader.getAttr("name");
				this.src = reader.getAttr("src");
			}
		}

		public void writeXML(XMLPrintWriter writer) {
			writer.startTAG(XML_TAG).attr("name", this.name).attr("src", this.src).end();
		}

		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
	}
}
