package com.fr.report.web.ui;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.web.Repository;

/**
 * 不能直接输入, 只能从选项中选的编辑器(单选、多选按钮组), 可以去掉重复的选项.
 */
public abstract class WriteUnableRepeatEditor extends FieldEditor {
	private boolean removeRepeat = true;

	public boolean isRemoveRepeat() {
		return this.removeRepeat;
	}

	public void setRemoveRepeat(boolean removeRepeat) {
		this.removeRepeat = removeRepeat;
	}

	public JSONObject createJSONConfig(Object value, Repository repository) throws JSONException {
		JSONObject jo = super.createJSONConfig(value, repository);
		if (this.removeRepeat) {
			jo.put("norepeat", true);
		}
		return jo;
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode() && "noRepeat".equals(reader.getTagName())) {
			this.setRemoveRepeat(Boolean.valueOf(reader.getElementValue()).booleanValue());
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		if (!this.removeRepeat) {
			writer.startTAG("noRepeat").textNode(String.valueOf(this.removeRepeat)).end();
		}
	}

	public boolean equals(Object obj) {
		return obj instanceof WriteUnableRepeatEditor && super.equals(obj)
				&& this.removeRepeat == ((WriteUnableRepeatEditor) obj).removeRepeat;
	}
}
