package com.fr.data.condition;

import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.core.DataXMLUtils;

/**
 * ListCondition里的一项: 和前面条件的连接方式(与/或) + 条件
 */
public class JoinCondition implements XMLable {
	public static final String XML_TAG = "JoinCondition";

	private int join = ListCondition.AND;
	private Condition condition;

	public JoinCondition() {
	}

	public JoinCondition(int join, Condition condition) {
		this.join = join;
		this.condition = condition;
	}

	public int getJoin() {
		return join;
	}

	public void setJoin(int join) {
		this.join = join;
	}

	public Condition getCondition() {
		return condition;
	}

	public void setCondition(Condition condition) {
		this.condition = condition;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			String attr;
			if ((attr = reader.getAttr("join")) != null) {
				this.join = Integer.parseInt(attr);
			}
		} else if (reader.isChildNode() && Condition.XML_TAG.equals(reader.getTagName())) {
			this.condition = DataXMLUtils.readCondition(reader);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG).attr("join", join);
		if (condition != null) {
			DataXMLUtils.writeXMLCondition(writer, condition);
		}
		writer.end();
	}

	public boolean equals(Object obj) {
		return obj instanceof JoinCondition
				&& ((JoinCondition) obj).join == join
				&& ComparatorUtils.equals(((JoinCondition) obj).condition, condition);
	}

	public Object clone() throws CloneNotSupportedException {
		JoinCondition cloned = (JoinCondition) super.clone();
		if (condition != null) {
			cloned.condition = (Condition) condition.clone();
		}
		return cloned;
	}
}
