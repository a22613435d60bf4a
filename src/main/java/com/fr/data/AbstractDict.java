package com.fr.data;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.condition.Condition;
import com.fr.data.core.DataXMLUtils;

/**
 * 字典抽象,所有字典的基类,获取语义数据时有条件时可以继承此类
 */
public abstract class AbstractDict implements Dictionary {

	protected Condition condition;// 数据语义的条件

	public AbstractDict() {

	}

	/**
	 * 获得本语义的条件
	 * @return 条件
	 */
	public Condition getCondition() {
		return condition;
	}

	/**
	 * 设置本语义的条件
	 * @param condition 条件
	 */
	public void setCondition(Condition condition) {
		this.condition = condition;
	}

	/**
	 * 读XML
	 * @param reader xml读取器
	 */
	public void readXML(XMLableReader reader) {

		// Only a Condition child is read at this level; any other child tag is ignored here.
		if (reader.isChildNode()) {

			if ("Condition".equals(reader.getTagName())) {
				condition = DataXMLUtils.readCondition(reader);
			}
		}
	}

	/**
	 * 写XML
	 * @param writer xml输出器
	 */
	public void writeXML(XMLPrintWriter writer) {
		// With no condition nothing is written, so reading the output back leaves the condition
		// null.
		if (condition != null) {
			DataXMLUtils.writeXMLCondition(writer, condition);
		}
	}

	/**
	 * 得到字典的依赖,取自条件的依赖,没有条件时返回空数组
	 */
	public String[] getDependence() {
		if (condition != null) {
			return condition.getDependence();
		}
		// A new empty array on each call, never null.
		return new String[0];
	}

	/**
	 * 重置字典，子类若需特殊需求ovveride即可
	 */
	public void reset() {

	}

	/**
	 * 字典名称
	 * @return 字典名称
	 */
	public String toString() {
		return this.getClass().getName();
	}

	/**
	 * 重写equals
	 * @param obj 被比较对象
	 * @return 相等返回true
	 */
	public boolean equals(Object obj) {
		// Only the condition is compared, and two null conditions count as equal.
		return obj instanceof AbstractDict
				&& ComparatorUtils.equals(((AbstractDict) obj).condition, condition);
	}

	/**
	 * 复制克隆
	 * @return 复制对象
	 * @throws java.lang.CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException {
		// Shallow copy: the clone shares the same condition object with the original.
		AbstractDict dict = (AbstractDict) super.clone();

		return dict;
	}
}
