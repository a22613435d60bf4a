package com.fr.chart;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.TextAttr;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.glyph.TextGlyph;
import com.fr.report.cellElement.Formula;
import com.fr.report.io.xml.ReportXMLUtils;

/**
 * 标题: 文字(字符串或公式)和文字属性, 加上背景边框等通用属性.
 */
public class Title extends ChartModule {

	private static final long serialVersionUID = 3853203009066553437L;

	public static final String XML_TAG = "Title";

	/**
	 * A String or a Formula.
	 */
	private Object textObject;

	private TextAttr textAttr = new TextAttr();

	public Title() {
	}

	public Title(Object textObject) {
		this.textObject = textObject;
	}

	public Object getTextObject() {
		return this.textObject;
	}

	public void setTextObject(Object textObject) {
		this.textObject = textObject;
	}

	public TextAttr getTextAttr() {
		return this.textAttr;
	}

	public void setTextAttr(TextAttr textAttr) {
		this.textAttr = textAttr;
	}

	/**
	 * The text to show: a formula shows its result once it has one, else its content.
	 */
	public String getText() {
		if (textObject == null) {
			return "";
		}
		if (textObject instanceof Formula) {
			Formula formula = (Formula) textObject;
			if (formula.getResult() != null) {
				return formula.getResult().toString();
			}
			return formula.getContent();
		}
		return textObject.toString();
	}

	/**
	 * The glyph of the title, with the title's general settings.
	 */
	public TextGlyph createGlyph() {
		TextGlyph glyph = new TextGlyph(getText(), this.textAttr);
		glyph.setInfo(this.getInfo());
		return glyph;
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("O".equals(tagName) || "Object".equals(tagName)) {
				this.textObject = ReportXMLUtils.readObject(reader);
			} else if (TextAttr.XML_TAG.equals(tagName)) {
				this.textAttr = (TextAttr) reader.readXMLObject(new TextAttr());
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		super.writeXML(writer);
		if (textObject != null) {
			ReportXMLUtils.writeObject(writer, textObject);
		}
		if (textAttr != null) {
			textAttr.writeXML(writer);
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		Title cloned = (Title) super.clone();
		if (textAttr != null) {
			cloned.textAttr = (TextAttr) textAttr.clone();
		}
		if (textObject instanceof Formula) {
			cloned.textObject = ((Formula) textObject).clone();
		}
		return cloned;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof Title) || !super.equals(obj)) {
			return false;
		}
		Title title = (Title) obj;
		return Equals.equals(title.textObject, this.textObject) && Equals.equals(title.textAttr, this.textAttr);
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		jo.put("text", getText());
		if (textAttr != null) {
			jo.put("textAttr", textAttr.toJSONObject());
		}
		return jo;
	}
}
