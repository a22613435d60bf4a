/*
 * Abstract base for field editors that can be typed into directly in a cell, adding an editable
 * flag that defaults to true and the click and afterinit events. Each override delegates to the
 * superclass first and then adds its part: the flag is always sent as editable in the JSON config,
 * written as an Editable element only when false, and read back from that element's text.
 */
package com.fr.report.web.ui;

import com.fr.base.ArrayUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.web.Repository;

/**
 * DirectWriteEditor(可直接填写的编辑器,单元格中可直接显示的编辑器)
 * 
 */
public abstract class DirectWriteEditor extends FieldEditor {
	/**
	 * CLICK事件(单击事件)
	 */
	public static final String CLICK = "click";
	
	/**
	 * AFTERINIT事件(初始化后事件)
	 */
	public static final String AFTERINIT = "afterinit";
	
	/**
	 * Default true, so XML needs an Editable element only to record false.
	 */
	protected boolean editable = true;
	
	public DirectWriteEditor() {
		
	}
	
	/**
	 * 是否可编辑
	 * @return 可以编辑返回true,否则false
	 */
	public boolean isEditable() {
		return this.editable;
	}

	/**
	 * 设置是否可以编辑
	 * @param editable 可以编辑为true,否则false
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}
	
    /**
	 * 可直接填写的编辑器支持的事件.
	 * @return 支持的事件数组.
	 */
	public String[] supportedEvents() {
		String[] ses = new String[] {
				DirectWriteEditor.CLICK,
				DirectWriteEditor.AFTERINIT
		};
		
		// Appends after the parent's list; with FieldEditor as parent the result is beforeedit,
		// afteredit, stopedit, click, afterinit.
		return (String[]) ArrayUtils.addAll(super.supportedEvents(), ses);
	}

    /**
     * 创建 ExtJS 前台配置.
     * @param model 数据对象
     * @param repo 资源库
     * @return ExtJS 配置
     */
	public JSONObject createJSONConfig(Object model, Repository repo) throws JSONException {
		JSONObject jo = super.createJSONConfig(model, repo);

		// Sent for both true and false, unlike the optional keys in the other editors.
		jo.put("editable", Boolean.valueOf(editable));

		return jo;
	}
	
	/**
	 * 读出xml中是否可以编辑
	 * @param reader xml读取器
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			if (reader.getTagName().equals("Editable")) {
				// Boolean.valueOf gives true only for the text true ignoring case; any other text,
				// or null, gives false.
				this.editable = Boolean.valueOf(reader.getElementValue()).booleanValue();
			}
		}
	}

	/**
	 * 将是否可编辑写入到xml中
	 * @param writer xml输出器
	 */
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		if(!this.editable){
			writer.startTAG("Editable").textNode(String.valueOf(this.editable)).end();
		}
	}
	/**
	 * 判断和参考对象是否相等
	 * @param obj 判断对象
	 * @return 相等返回true,否则为false
	 */
	public boolean equals(Object obj) {
		return obj instanceof DirectWriteEditor && super.equals(obj)
				&& this.editable == ((DirectWriteEditor)obj).editable;
	}
}
