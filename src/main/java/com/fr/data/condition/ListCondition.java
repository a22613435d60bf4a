package com.fr.data.condition;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.list.IntList;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;
import com.fr.data.core.Compare;
import com.fr.report.adhoc.TransJSON;
import com.fr.report.script.Calculator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 条件列表: 各条件按次序以与/或连接, 从左到右求值.
 */
public class ListCondition extends AbstractCondition implements TransJSON {
	public static final int AND = 0;
	public static final int OR = 1;

	private List joinConditionList = new ArrayList();

	public ListCondition() {
	}

	public int getJoinConditionCount() {
		return joinConditionList.size();
	}

	public JoinCondition getJoinCondition(int index) {
		return (JoinCondition) joinConditionList.get(index);
	}

	public void removeJoinCondition(int index) {
		joinConditionList.remove(index);
	}

	/**
	 * 在位置index处以"与"加入条件
	 */
	public void addJoinCondition(int index, Condition condition) {
		joinConditionList.add(index, new JoinCondition(AND, condition));
	}

	public void addJoinCondition(JoinCondition joinCondition) {
		joinConditionList.add(joinCondition);
	}

	/**
	 * 在最后以"与"加入条件
	 */
	public void addCondition(Condition condition) {
		joinConditionList.add(new JoinCondition(AND, condition));
	}

	public String[] getDependence() {
		Set set = new LinkedHashSet();
		for (int i = 0; i < getJoinConditionCount(); i++) {
			Condition c = getJoinCondition(i).getCondition();
			if (c != null) {
				set.addAll(Arrays.asList(c.getDependence()));
			}
		}
		return (String[]) set.toArray(new String[set.size()]);
	}

	public boolean eval(Object value, Calculator calculator) {
		boolean result = true;
		boolean first = true;
		for (int i = 0; i < getJoinConditionCount(); i++) {
			JoinCondition jc = getJoinCondition(i);
			if (jc.getCondition() == null) {
				continue;
			}
			boolean b = jc.getCondition().eval(value, calculator);
			if (first) {
				result = b;
				first = false;
			} else if (jc.getJoin() == OR) {
				result = result || b;
			} else {
				result = result && b;
			}
		}
		return result;
	}

	public int[] evalTableData(TableData tableData, int[] rows, int columnIndex, Calculator calculator) {
		if (rows == null) {
			return new int[0];
		}
		IntList result = null;
		for (int i = 0; i < getJoinConditionCount(); i++) {
			JoinCondition jc = getJoinCondition(i);
			if (jc.getCondition() == null) {
				continue;
			}
			int[] matched = jc.getCondition().evalTableData(tableData, rows, columnIndex, calculator);
			IntList matchedList = new IntList();
			for (int j = 0; j < matched.length; j++) {
				matchedList.add(matched[j]);
			}
			if (result == null) {
				result = matchedList;
			} else {
				// 结果保持原来行的次序
				IntList joined = new IntList();
				for (int j = 0; j < rows.length; j++) {
					boolean inResult = result.contain(rows[j]);
					boolean inMatched = matchedList.contain(rows[j]);
					if (jc.getJoin() == OR ? (inResult || inMatched) : (inResult && inMatched)) {
						joined.add(rows[j]);
					}
				}
				result = joined;
			}
		}
		return result == null ? (int[]) rows.clone() : result.toArray();
	}

	public JSONObject createJSON() throws Exception {
		return null;
	}

	/**
	 * {"conditions":[{"join":"and"|"or", "column":列名, "op":..., "value":..., "type":...}, ...]}
	 */
	public void parseJSON(JSONObject jo) throws Exception {
		joinConditionList.clear();
		if (!jo.has("conditions")) {
			return;
		}
		JSONArray array = jo.getJSONArray("conditions");
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			Compare compare = new Compare();
			compare.parseJSON(item);
			String column = item.has("column") ? item.getString("column") : null;
			int join = item.has("join") && "or".equalsIgnoreCase(item.getString("join")) ? OR : AND;
			joinConditionList.add(new JoinCondition(join, new CommonCondition(column, compare)));
		}
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			joinConditionList.clear();
		} else if (reader.isChildNode() && JoinCondition.XML_TAG.equals(reader.getTagName())) {
			JoinCondition jc = new JoinCondition();
			reader.readXMLObject(jc);
			joinConditionList.add(jc);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		for (int i = 0; i < getJoinConditionCount(); i++) {
			getJoinCondition(i).writeXML(writer);
		}
	}

	public boolean equals(Object obj) {
		return obj instanceof ListCondition
				&& ComparatorUtils.equals(((ListCondition) obj).joinConditionList, joinConditionList);
	}

	public Object clone() throws CloneNotSupportedException {
		ListCondition cloned = (ListCondition) super.clone();
		cloned.joinConditionList = new ArrayList();
		for (int i = 0; i < getJoinConditionCount(); i++) {
			cloned.joinConditionList.add(getJoinCondition(i).clone());
		}
		return cloned;
	}
}
