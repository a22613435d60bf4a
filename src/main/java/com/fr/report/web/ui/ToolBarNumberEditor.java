package com.fr.report.web.ui;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.report.js.JavaScriptImpl;
import com.fr.report.web.event.Listener;
import com.fr.web.Repository;

/**
 * 工具栏上的数字编辑器(如页码).
 */
public class ToolBarNumberEditor extends TextEditor {
	private boolean allowDecimals = true;
	private boolean allowNegative = true;

	public ToolBarNumberEditor() {
	}

	public String getXType() {
		return "number";
	}

	public boolean isAllowDecimals() {
		return this.allowDecimals;
	}

	public void setAllowDecimals(boolean allowDecimals) {
		this.allowDecimals = allowDecimals;
	}

	public boolean isAllowNegative() {
		return this.allowNegative;
	}

	public void setAllowNegative(boolean allowNegative) {
		this.allowNegative = allowNegative;
	}

	/**
	 * 报表内容面板每次加载(翻页等)后运行的脚本, 如显示当前页码; 空时不加.
	 */
	protected String onContentPanelAfterLoad(Repository repository) {
		return "";
	}

	public Listener[] createListeners(Repository repository) {
		Listener[] listeners = super.createListeners(repository);
		String afterLoad = this.onContentPanelAfterLoad(repository);
		if (afterLoad == null || afterLoad.length() == 0) {
			return listeners;
		}
		Listener[] all = new Listener[listeners.length + 1];
		System.arraycopy(listeners, 0, all, 0, listeners.length);
		all[listeners.length] = new Listener(WebContentUtils.getContentPanel(repository), "afterload", new JavaScriptImpl(afterLoad), false);
		return all;
	}

	public JSONObject createJSONConfig(Object value, Repository repository) throws JSONException {
		return super.createJSONConfig(value, repository).put("allowDecimals", this.allowDecimals)
				.put("allowNegative", this.allowNegative);
	}

	public boolean equals(Object obj) {
		return obj instanceof ToolBarNumberEditor && super.equals(obj)
				&& this.allowDecimals == ((ToolBarNumberEditor) obj).allowDecimals
				&& this.allowNegative == ((ToolBarNumberEditor) obj).allowNegative;
	}
}
