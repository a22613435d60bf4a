package com.fr.data.core;

import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.core.FRCoreContext;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.Dictionary;
import com.fr.data.TableData;
import com.fr.data.condition.Condition;
import com.fr.data.core.define.DataSource;
import com.fr.data.impl.Connection;
import com.fr.data.impl.JDBCDatabaseConnection;

import java.util.logging.Level;

/**
 * 数据集, 数据连接, 字典, 条件和数据源的XML读写. 元素的class属性给出类名, 读时按类名实例化再读内容.
 */
public class DataXMLUtils {
	public static final String TABLEDATA_TAG = "TableData";
	public static final String CONNECTION_TAG = "Connection";
	public static final String DICTIONARY_TAG = "Dictionary";
	public static final String DATASOURCE_TAG = "DataSource";

	private DataXMLUtils() {
	}

	public static TableData readXMLTableData(XMLableReader reader) {
		return (TableData) readByClass(reader, TableData.class, "com.fr.data.impl", null);
	}

	public static void writeXMLTableData(XMLPrintWriter writer, TableData tableData) {
		writeXMLTableData(writer, tableData, null);
	}

	public static void writeXMLTableData(XMLPrintWriter writer, TableData tableData, String name) {
		writeByClass(writer, TABLEDATA_TAG, tableData, name);
	}

	/**
	 * 读数据连接. 没有class属性的旧格式当作JDBC连接.
	 */
	public static Connection readXMLConnection(XMLableReader reader) {
		return (Connection) readByClass(reader, Connection.class, "com.fr.data.impl", JDBCDatabaseConnection.class);
	}

	public static void writeXMLConnection(XMLPrintWriter writer, Connection connection) {
		writeXMLConnection(writer, connection, null);
	}

	public static void writeXMLConnection(XMLPrintWriter writer, Connection connection, String name) {
		writeByClass(writer, CONNECTION_TAG, connection, name);
	}

	public static Dictionary readXMLDictionary(XMLableReader reader) {
		return (Dictionary) readByClass(reader, Dictionary.class, "com.fr.data.impl", null);
	}

	public static void writeXMLDictionary(XMLPrintWriter writer, Dictionary dictionary) {
		writeByClass(writer, DICTIONARY_TAG, dictionary, null);
	}

	public static Condition readCondition(XMLableReader reader) {
		return (Condition) readByClass(reader, Condition.class, "com.fr.data.condition", null);
	}

	public static void writeXMLCondition(XMLPrintWriter writer, Condition condition) {
		writeByClass(writer, Condition.XML_TAG, condition, null);
	}

	public static DataSource readXMLDataSource(XMLableReader reader) {
		return (DataSource) readByClass(reader, DataSource.class, "com.fr.data.core.define", null);
	}

	public static void writeXMLDataSource(XMLPrintWriter writer, DataSource dataSource) {
		writeByClass(writer, DATASOURCE_TAG, dataSource, null);
	}

	/**
	 * 按当前元素的class属性实例化(须是type的子类)并读入元素内容. 类找不到时按短类名在默认包里找.
	 * 没有class属性时用defaultClass, 它为null时返回null.
	 */
	private static Object readByClass(XMLableReader reader, Class type, String defaultPackage, Class defaultClass) {
		String className = reader.getAttr("class");
		Class clazz = null;
		if (className == null || className.length() == 0 || "null".equals(className)) {
			clazz = defaultClass;
		} else {
			clazz = loadClass(className, defaultPackage);
		}
		if (clazz == null || !type.isAssignableFrom(clazz)) {
			FRContext.getLogger().log(Level.WARNING, "Cannot read " + type.getName() + " of class: " + className);
			return null;
		}
		try {
			XMLable xmlable = (XMLable) clazz.newInstance();
			reader.readXMLObject(xmlable);
			return xmlable;
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, "Load class with name: " + className, e);
			return null;
		}
	}

	private static Class loadClass(String className, String defaultPackage) {
		try {
			return FRCoreContext.classForName(className);
		} catch (Throwable e) {
			// 旧的包名: 按短类名在默认包里找
			String shortName = className.substring(className.lastIndexOf('.') + 1);
			try {
				return FRCoreContext.classForName(defaultPackage + "." + shortName);
			} catch (Throwable e2) {
				FRContext.getLogger().log(Level.WARNING, "Cannot find class: " + className);
				return null;
			}
		}
	}

	private static void writeByClass(XMLPrintWriter writer, String tag, XMLable xmlable, String name) {
		if (xmlable == null) {
			return;
		}
		writer.startTAG(tag);
		if (name != null) {
			writer.attr("name", name);
		}
		writer.attr("class", xmlable.getClass().getName());
		xmlable.writeXML(writer);
		writer.end();
	}
}
