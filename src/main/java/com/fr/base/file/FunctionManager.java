package com.fr.base.file;

import com.fr.base.XMLFileManager;
import com.fr.base.core.util.ListMap;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.util.Iterator;

/**
 * The custom formula functions of the server (functions.xml): each name maps to the class that
 * implements the function.
 * <pre>
 * &lt;FunctionManager&gt;
 *   &lt;Function name="MYSUM" class="com.example.MySum"/&gt;
 * &lt;/FunctionManager&gt;
 * </pre>
 */
public class FunctionManager extends XMLFileManager {
	private ListMap nameClassMap = new ListMap();

	public String fileName() {
		return "functions.xml";
	}

	/**
	 * @return the class name of the function registered under name (case-insensitive), null
	 *         when there is none.
	 */
	public String getFunctionClassName(String name) {
		if (name == null) {
			return null;
		}
		for (Iterator it = nameClassMap.keySet().iterator(); it.hasNext();) {
			String key = (String) it.next();
			if (key.equalsIgnoreCase(name)) {
				return (String) nameClassMap.get(key);
			}
		}
		return null;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			nameClassMap.clear();
		}
		if (reader.isChildNode() && "Function".equals(reader.getTagName())) {
			String name = reader.getAttr("name");
			String className = reader.getAttr("class");
			if (name != null && className != null) {
				nameClassMap.put(name, className);
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("FunctionManager");
		for (Iterator it = nameClassMap.keySet().iterator(); it.hasNext();) {
			String name = (String) it.next();
			writer.startTAG("Function").attr("name", name).attr("class", (String) nameClassMap.get(name)).end();
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		FunctionManager cloned = (FunctionManager) super.clone();
		cloned.nameClassMap = new ListMap();
		cloned.nameClassMap.putAll(this.nameClassMap);
		return cloned;
	}
}
