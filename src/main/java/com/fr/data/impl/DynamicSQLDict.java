/*
 * Provides a dictionary whose key/value pairs come from running an SQL formula, rendered through a
 * Calculator, against a database connection. The first get or entrys call loads the rows through
 * the inherited createMVList and caches them as a list and as a key-to-view map. The cache stays
 * until reset clears both. readXML and writeXML persist the formula and connection, and clone
 * copies the connection and condition.
 */
package com.fr.data.impl;

import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.Dictionary;
import com.fr.data.condition.Condition;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.core.ParameterHelper;
import com.fr.report.core.ScriptUtils;
import com.fr.report.script.Calculator;
import com.fr.util.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 通过SQL语句获取的字典信息.
 */
public class DynamicSQLDict extends FormulaDisplayDictionary {
	private DatabaseConnection databaseConnection;
	private String sqlFormula;

	//transient
	private transient List kvs;
	/**
	 * Maps each model to its view and is built together with kvs; both stay null until the first
	 * load.
	 */
	private transient Map cachedKVMap;

	public DynamicSQLDict() {
		super();
	}

	//TODO: 这里为什么不使用Connection？
	public void setDatabaseConnection(DatabaseConnection connection) {
		this.databaseConnection = connection;
	}

	public DatabaseConnection getDatabaseConnection() {
		return this.databaseConnection;
	}

	public void setSqlFormula(String sqlFormula) {
		this.sqlFormula = sqlFormula;
	}

	public String getSqlFormula() {
		return this.sqlFormula;
	}

	/**
	 * 根据key值取得字典值.
	 * @param key 字典的key值
	 * @return 该字典项的Value
	 */
	public Object get(Object key, Calculator calculator) {
		// Loads the cache if needed; a key with no matching row yields null.
		this.createKVS(calculator);

		return this.cachedKVMap.get(key);
	}

	/**
	 * 取得字典项目的Iterator.
	 * @return 字典项目的Iterator
	 */
	public Iterator entrys(Calculator calculator) {
		this.createKVS(calculator);

		// The iterator reads the shared kvs list by index, so it keeps query order and yields rows
		// with duplicate keys.
		return new EntryIterator();
	}

	/**
	 * 字典Entry的Iterator.
	 */
	private class EntryIterator implements Iterator {
		private int next = 0;

		public boolean hasNext() {
			return (next < kvs.size());
		}

		public Object next() {
			Object element = kvs.get(next);

			next++;

			return element;
		}

		public void remove() {
		}
	}

	/**
	 * 重置.
	 */
	public void reset() {
		// 清空缓存的字典数据，下次取值时重新查询
		this.kvs = null;
		this.cachedKVMap = null;
	}

	private void createKVS(Calculator calculator) {
		// Only the first call queries; later calls reuse the cache even with a different
		// calculator, until reset.
		if (this.kvs == null) {
			if (calculator == null) {
				// A fresh calculator lets renderTpl still run when the caller passes none.
				calculator = Calculator.createCalculator();
			}
			// The formula is rendered before it becomes the query, so parameters in it are
			// resolved by this calculator.
			DBTableData tableData = new DBTableData(this.databaseConnection, calculator.renderTpl(this.sqlFormula));
			this.kvs = this.createMVList(tableData, calculator);
			this.cachedKVMap = new HashMap(kvs.size());
			for (int i = 0; i < kvs.size(); i++) {
				Dictionary.MV mv = (Dictionary.MV) kvs.get(i);
				// The first row wins for a duplicate key: rows (1,A) and (1,B) map 1 to A, while
				// entrys still yields both.
				if (!cachedKVMap.containsKey(mv.getModel())) {
					cachedKVMap.put(mv.getModel(), mv.getView());
				}
			}
		}
	}

	/**
	 * 当前决策对象的依赖列参数名数组，来自SQL语句等.
	 * @return 依赖列参数名数组
	 */
	public String[] getDependence() {
		// Dependence names come from parameters parsed out of the raw SQL formula.
		return ScriptUtils.getDependenceByParameter(ParameterHelper.analyze4Parameters(this.sqlFormula));
	}

	/**
	 * 是否相等.
	 * @param obj 比较对象
	 * @return boolean 是否相等
	 */
	public boolean equals(Object obj) {
		return (obj instanceof DynamicSQLDict) && super.equals(obj)
				&& ComparatorUtils.equals(((DynamicSQLDict) obj).sqlFormula, this.sqlFormula)
				&& ComparatorUtils.equals(((DynamicSQLDict) obj).databaseConnection, this.databaseConnection);
	}

	/**
	 * 读取XML.
	 * @param reader
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);

		// Only child nodes are handled here; SQLDict is the older tag carrying the key and value
		// column indexes.
		if (reader.isChildNode()) {
			if ("Formula".equals(reader.getTagName())) {
				this.setSqlFormula(reader.getElementValue());
			} else if ("SQLDict".equals(reader.getTagName())) {//向前兼容
				this.setKeyColumnIndex(Utils.string2Number(reader.getAttr("keyColumnIndex")).intValue());
				this.setValueColumnIndex(Utils.string2Number(reader.getAttr("valueColumnIndex")).intValue());
			} else if ("Connection".equals(reader.getTagName())) {
				Connection conn = DataXMLUtils.readXMLConnection(reader);
				// Any other connection type is ignored, and the current connection is kept.
				if (conn instanceof DatabaseConnection) {
					this.setDatabaseConnection((DatabaseConnection) conn);
				}
			} else if ("Condition".equals(reader.getTagName())) {
				this.setCondition(DataXMLUtils.readCondition(reader));
			}
		}
	}

	/**
	 * 输出XML.
	 */
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);

		// 通过SQL语句
		if (StringUtils.isNotBlank(this.sqlFormula)) {
			writer.startTAG("Formula").textNode(this.sqlFormula).end();
		}

		if (this.getDatabaseConnection() != null) {
			DataXMLUtils.writeXMLConnection(writer, this.getDatabaseConnection());
		}
	}

	/**
	 * 克隆
	 * @return 字典对象
	 * @throws CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException {
		DynamicSQLDict dict = (DynamicSQLDict) super.clone();

		if (this.databaseConnection != null) {
			dict.databaseConnection = (DatabaseConnection) this.databaseConnection.clone();
		}
		
		// Cloning the condition keeps the copy from sharing it with this dictionary.
		if (condition != null) {
			dict.condition = (Condition)this.condition.clone();
		}

		return dict;
	}
}
