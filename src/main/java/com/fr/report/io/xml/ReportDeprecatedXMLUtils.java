package com.fr.report.io.xml;

import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;
import com.fr.data.core.DataXMLUtils;
import com.fr.dialog.NameObject;

/**
 * Readers of tags that only files of older versions hold.
 */
public class ReportDeprecatedXMLUtils {

	private ReportDeprecatedXMLUtils() {
	}

	/**
	 * Reads a NamedDatasource element of datasource files from 2006-02: the name as an attribute
	 * (or a Name child), the table data either on the element itself (class attribute) or in a
	 * TableData/Datasource child. Null when there is no name.
	 */
	public static NameObject readNamedDatasource_2006_02(XMLableReader reader) {
		final Object[] nameAndData = new Object[2];
		nameAndData[0] = reader.getAttr("name");

		if (reader.getAttr("class") != null) {
			nameAndData[1] = DataXMLUtils.readXMLTableData(reader);
		} else {
			reader.readXMLObject(new XMLReadable() {
				public void readXML(XMLableReader reader) {
					if (!reader.isChildNode()) {
						return;
					}
					String tagName = reader.getTagName();
					if ("Name".equals(tagName)) {
						String name = reader.getElementValue();
						if (name != null) {
							nameAndData[0] = name;
						}
					} else if ("TableData".equals(tagName) || "Datasource".equals(tagName)) {
						TableData tableData = DataXMLUtils.readXMLTableData(reader);
						if (tableData != null) {
							nameAndData[1] = tableData;
						}
					}
				}
			});
		}

		if (nameAndData[0] == null) {
			return null;
		}
		return new NameObject((String) nameAndData[0], nameAndData[1]);
	}
}
