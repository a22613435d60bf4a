/*
 * Abstract base for form field editors, holding an allow-blank flag, an error message and the
 * beforeedit, afteredit and stopedit events. The field-name accessors read and write the inherited
 * widgetName, while createJSONConfig and toString read the separate fieldName field, and readXML
 * stores a FieldName element through setWidgetName. JSON config, XML and equals each extend the
 * superclass result, so subclasses that call super first get these keys and elements ahead of
 * their own.
 */
package com.fr.report.web.ui;

import com.fr.base.CodeUtils;
import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.web.Repository;

/**
 * 表单控件基类
 */
public abstract class FieldEditor extends Widget{
    /**
     * 编辑前事件
     */
    public static final String BEFOREEDIT = "beforeedit";
    /**
     * 编辑后事件
     */
    public static final String AFTEREDIT = "afteredit";    
    /**
     * 停止编辑事件，表示焦点从本编辑中按导航键移出
     */
    public static final String STOPEDIT = "stopedit";    
    
    /**
     * Separate from the accessors below, which use widgetName; only createJSONConfig and toString
     * read this field.
     */
    protected String fieldName;         // 字段名
    /**
     * True by default; JSON output, writeXML and readXML deal only with the false case.
     */
    protected boolean allowBlank = true;// 是否允许为空
    /**
     * Starts empty, but setErrorMessage may store null, which getErrorMessage turns into an empty
     * string.
     */
    protected String errorMessage ="";  // 发生错误时的信息
    
    public FieldEditor() {
    }
    
    /**
     * 返回字段名
     * @return 字段名
     */
	public String getFieldName() {
		return widgetName;
	}

	/**
	 * 设置字段名
	 * @param fieldName 字段名
	 */
	public void setFieldName(String fieldName) {
		this.widgetName = fieldName;
	}
	
	/**
	 * 是否允许为空
	 * @return 允许返回true，否则false
	 */
	public boolean isAllowBlank() {
		return this.allowBlank;
	}

	/**
	 * 设置是否允许为空
	 * @param allowBlank 允许返回true，否则false
	 */
	public void setAllowBlank(boolean allowBlank) {
		this.allowBlank = allowBlank;
	}

	/**
	 * 返回错误信息
	 * @return 错误信息
	 */
	public String getErrorMessage() {
		return errorMessage == null ? "" : errorMessage;
	}

	/**
	 * 设置错误信息
	 * @param message 错误信息
	 */
	public void setErrorMessage(String message) {
		this.errorMessage = message;
	}

	public boolean isEditor() {
		return true;
	}

	public String[] dependence() {
		return new String[0];
	}
	
	/**
	 * 表单控件支持的事件.
	 * @return 支持的事件数组.
	 */
	public String[] supportedEvents() {
		// Does not call super, so this list is where the event chain of the subclasses begins.
		String[] ses = new String[] {
				BEFOREEDIT,
				AFTEREDIT,
				STOPEDIT
		};
		
		return ses;
	}
    /**
     * 创建 ExtJS 前台配置.
     * @param model 数据对象
     * @param repo 资源库
     * @return ExtJS 配置
     */
	public JSONObject createJSONConfig(Object model, Repository repo) throws JSONException {
		JSONObject jo = super.createJSONConfig(model, repo);
		
		// Keys are added only when they carry information: a name or message that passes
		// isNotBlank, and allowBlank only when false.
		if (StringUtils.isNotBlank(fieldName)) {
			jo.put("fieldName", fieldName);
		}
		if (StringUtils.isNotBlank(this.errorMessage)) {
			jo.put("errorMsg", this.errorMessage);
		}
		if (!this.allowBlank) {
			jo.put("allowBlank", this.allowBlank);
		}
		// the cell's value, shown by the editor (FR.Editor's conf.value)
		if (model != null) {
			// The cell value is converted with CodeUtils.object2JSONable before being put; a null
			// model leaves value out.
			jo.put("value", CodeUtils.object2JSONable(model));
		}
		
		return jo;
	}
	
	/**
	 * 读出编辑器的属性，包括字段名，错误信息和是否为空
	 * @param reader xml读取器
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			if (reader.getTagName().equals("FieldName")) {
				// The element goes to widgetName, so getFieldName returns it afterwards.
				this.setWidgetName(reader.getElementValue());
			}
			if (reader.getTagName().equals("EMSG")) {
				this.errorMessage = reader.getElementValue();
			}
			if (reader.getTagName().equals("allowBlank")) {
				// Presence alone sets false, its text is not read; writeXML writes the element
				// only when false, so round trips agree.
				this.allowBlank = false;
			}
		}
	}
	
	/**
	 * 写出编辑器的属性，包括错误信息和是否为空
	 * @param writer xml输出器
	 */
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		if (StringUtils.isNotBlank(this.errorMessage)) {
			writer.startTAG("EMSG").textNode(this.errorMessage).end();
		}
		if (!this.allowBlank) {
			writer.startTAG("allowBlank").textNode(String.valueOf(this.allowBlank)).end();
		}
	}

	/**
	 * 判断两个表单编辑器是否相等
	 * @param obj 比较对象
	 * @return true相等，否则为false
	 */
	public boolean equals(Object obj) {
		return obj instanceof FieldEditor && super.equals(obj)
				&& ComparatorUtils.equals(this.errorMessage, ((FieldEditor)obj).errorMessage)
				&& this.allowBlank == ((FieldEditor)obj).allowBlank;
	}

	/**
	 * 字段名不为空时格式化成$fieldName字符串，否则返回父类的结果
	 * @return 字符串表示
	 */
	public String toString() {
		// A fieldName of amount gives $amount; a null or empty fieldName falls back to the
		// superclass text.
		return StringUtils.isEmpty(fieldName) ? super.toString() : new StringBuffer().append("$").append(this.fieldName).toString();
	}
}
