package com.fr.base.file;

import com.fr.base.XMLFileManager;
import com.fr.base.core.util.ListMap;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.util.Iterator;

/**
 * The faces of the server (faces.xml): named entries, each with its text, kept in file order,
 * so the file a designer saves is kept and written back whole.
 * <pre>
 * &lt;FaceManager&gt;
 *   &lt;Face name="..."&gt;text&lt;/Face&gt;
 * &lt;/FaceManager&gt;
 * </pre>
 */
public class FaceManager extends XMLFileManager {
	private ListMap nameFaceMap = new ListMap();

	public String fileName() {
		return "faces.xml";
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			nameFaceMap.clear();
		}
		if (reader.isChildNode() && "Face".equals(reader.getTagName())) {
			String name = reader.getAttr("name");
			if (name != null) {
				String text = reader.getElementValue();
				nameFaceMap.put(name, text == null ? "" : text);
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("FaceManager");
		for (Iterator it = nameFaceMap.keySet().iterator(); it.hasNext();) {
			String name = (String) it.next();
			writer.startTAG("Face").attr("name", name).textNode((String) nameFaceMap.get(name)).end();
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		FaceManager cloned = (FaceManager) super.clone();
		cloned.nameFaceMap = new ListMap();
		cloned.nameFaceMap.putAll(this.nameFaceMap);
		return cloned;
	}
}
