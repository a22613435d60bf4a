package com.fr.data.condition;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.script.Calculator;

/**
 * 两个数据集之间的关联(本数据集的字段对应父数据集的字段). 作为条件它不让任何值通过.
 */
public class FalseCondition extends AbstractCondition {
	private String selfData;
	private String selfField;
	private String fatherData;
	private String fatherField;

	public FalseCondition() {
	}

	public FalseCondition(String selfData, String selfField, String fatherData, String fatherField) {
		this.selfData = selfData;
		this.selfField = selfField;
		this.fatherData = fatherData;
		this.fatherField = fatherField;
	}

	public String getSelfData() {
		return selfData;
	}

	public String getSelfField() {
		return selfField;
	}

	public String getFatherData() {
		return fatherData;
	}

	public String getFatherField() {
		return fatherField;
	}

	public boolean eval(Object value, Calculator calculator) {
		return false;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && "Relation".equals(reader.getTagName())) {
			this.selfData = reader.getAttr("selfData");
			this.selfField = reader.getAttr("selfField");
			this.fatherData = reader.getAttr("fatherData");
			this.fatherField = reader.getAttr("fatherField");
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("Relation").attr("selfData", selfData).attr("selfField", selfField)
				.attr("fatherData", fatherData).attr("fatherField", fatherField).end();
	}

	public boolean equals(Object obj) {
		return obj instanceof FalseCondition
				&& ComparatorUtils.equals(((FalseCondition) obj).selfData, selfData)
				&& ComparatorUtils.equals(((FalseCondition) obj).selfField, selfField)
				&& ComparatorUtils.equals(((FalseCondition) obj).fatherData, fatherData)
				&& ComparatorUtils.equals(((FalseCondition) obj).fatherField, fatherField);
	}
}
