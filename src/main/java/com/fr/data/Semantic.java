/*
 * Wraps one Dictionary that maps a cell's key value to a semantic value: lookups go through
 * getSemanticName, and the dictionary can be loaded from XML, either as a nested dictionary
 * element or as an inline key-value ColumnMap, or from JSON, which always builds a
 * DatabaseDictionary. Cloning copies the dictionary so copies do not share it.
 */
package com.fr.data;

import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.impl.CustomDictionary;
import com.fr.data.impl.DatabaseDictionary;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.report.script.Calculator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据语义,所有单元都可以添加数据语义
 */
public class Semantic implements Cloneable, Serializable, XMLable {

	// 数据字典
	private Dictionary dictionary;

	public Semantic() {
	}

	/**
	 * 设置数据语义的字典
	 * @param dictionary 字典
	 */
	public void setDictionay(Dictionary dictionary) {
		this.dictionary = dictionary;
	}

	/**
	 * 获取数据语义
	 * @return 字典
	 */
	public Dictionary getDictionary() {
		return dictionary;
	}

	/**
	 * 根据字典和Key值得到语义值
	 * @param keyValue Key值
	 * @param calculator 计算Key值
	 * @return 语义Value
	 */
	public Object getSemanticName(String keyValue, Calculator calculator) {
		if (dictionary != null) {
			// A database dictionary whose named connection has no name is skipped and yields null
			// without querying the dictionary.
			if(dictionary instanceof DatabaseDictionary && ((DatabaseDictionary)dictionary).getDatabaseConnection() instanceof NameDatabaseConnection
					&& ((NameDatabaseConnection)((DatabaseDictionary)dictionary).getDatabaseConnection()).getName() == null) {
				return null;
			}
			return dictionary.get(keyValue, calculator);
		}
		return null;
	}

	/**
	 * 生成语义的JSOn
	 * @return 对应的JSON
	 * @throws Exception
	 */
	public JSONObject createJSON() throws Exception {
		// Only database dictionaries have a JSON form here; any other dictionary, or none, gives
		// null.
		if(!(this.dictionary instanceof DatabaseDictionary)) return null;

		return ((DatabaseDictionary)dictionary).createJSON();
	}

	/**
	 * 解析
	 * @param jo 数据库字典的JSON
	 * @throws Exception
	 */
	public void parseJSON(JSONObject jo) throws Exception {
		if(jo == null) return;

		// The new dictionary replaces the current one only after parsing succeeds, so an exception
		// leaves the old one in place.
		DatabaseDictionary dictionary = new DatabaseDictionary();
		dictionary.parseJSON(jo);

		this.setDictionay(dictionary);
	}

	/**
	 * 读XML
	 * @param reader xml读取器
	 */
	public void readXML(XMLableReader reader) {
		if(reader.isAttr()) {
			// Clearing on the attribute pass stops a reused object from keeping an earlier
			// dictionary when the element holds none.
			dictionary = null;
		}
		if (reader.isChildNode()) {

			String tagName = reader.getTagName();
			if ("Dictionary".equals(tagName) || "Dict".equals(tagName)) {
				// 读Dictionary的定义
				dictionary = DataXMLUtils.readXMLDictionary(reader);
			} else if ("ColumnMap".equals(tagName)) {
				// 自定义简单语义映射
				final CustomDictionary cd = new CustomDictionary();
				final List keyList = new ArrayList();
				final List valueList = new ArrayList();
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if ("Column".equals(reader.getTagName())) {
							String key=null;
							String value=null;
							String tempKeyValue;
							if((tempKeyValue = reader.getAttr("name"))!=null){
								key= tempKeyValue;
							}
							// A Column without a name attribute is skipped; a missing semantic
							// attribute still adds the key with a null value, so both lists stay
							// the same length and index i pairs key i with value i.
							if (key==null){
								return;
							}
							String tmpValueV;
							if((tmpValueV=reader.getAttr("semantic"))!=null){
								value = tmpValueV;
							}
							keyList.add(key);
							valueList.add(value);
						}
					}
				});

				cd.setKV(keyList.toArray(), valueList.toArray());
				// A map with no entries leaves the current dictionary unchanged.
				if (cd.size() > 0) {
					dictionary = cd;
				}
			}
		}
	}

	/**
	 * 写XML
	 * @param writer xml输出器
	 */
	public void writeXML(XMLPrintWriter writer) {
		if (this.dictionary != null) {
			DataXMLUtils.writeXMLDictionary(writer, this.dictionary);
		}
	}

	/**
	 * 重写equals
	 * @param obj 被比较对象
	 * @return 相等返回true
	 */
	public boolean equals(Object obj) {
		return obj instanceof Semantic
				&& ComparatorUtils.equals(dictionary,
						((Semantic) obj).dictionary);
	}

	/**
	 * 复制克隆
	 * @return 复制对象
	 * @throws java.lang.CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException {
		Semantic semantic = (Semantic) super.clone();

		// The dictionary's own clone gives the copy its own instance instead of sharing this one.
		if (dictionary != null) {
			semantic.setDictionay((Dictionary) dictionary.clone());
		}

		return semantic;
	}
}
