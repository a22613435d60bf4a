package com.fr.report.web.ui;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.util.Utils;
import com.fr.web.Repository;

/**
 * 显示文字的标签.
 */
public class Label extends Widget {
	private String text;

	public Label() {
	}

	public Label(String text) {
		this.text = text;
	}

	public String getText() {
		return this.text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getXType() {
		return "label";
	}

	public boolean isEditor() {
		return false;
	}

	public JSONObject createJSONConfig(Object value, Repository repository) throws JSONException {
		JSONObject json = super.createJSONConfig(value, repository);
		if (this.text != null) {
			json.put("value", this.text);
		} else if (value != null) {
			json.put("value", Utils.objectToString(value));
		}
		return json;
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode() && "Text".equals(reader.getTagName())) {
			this.text = reader.getElementValue();
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		if (this.text != null) {
			writer.startTAG("Text").textNode(this.text).end();
		}
	}

	public boolean equals(Object obj) {
		return obj instanceof Label && super.equals(obj) && ComparatorUtils.equals(this.text, ((Label) obj).text);
	}
}
