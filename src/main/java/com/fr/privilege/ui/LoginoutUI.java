package com.fr.privilege.ui;

import com.fr.base.XMLable;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.web.core.JSONReader;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 登录注销界面: 需要登录时把浏览器转到哪里.
 * autoRedirect: 登录成功后是否自动转回原来访问的地址.
 */
public abstract class LoginoutUI implements XMLable, JSONReader {
	private boolean autoRedirect = true;

	public boolean getAutoRedirect() {
		return this.autoRedirect;
	}

	public void setAutoRedirect(boolean autoRedirect) {
		this.autoRedirect = autoRedirect;
	}

	/**
	 * 转到登录界面; 重定向后抛出RedirectException.
	 *
	 * @param errorMessage 上次登录的错误, 可以为null
	 */
	public abstract void redirect2LoginUI(HttpServletRequest request, HttpServletResponse response, String errorMessage) throws Exception;

	/**
	 * @return 登录界面的地址, 同时在HTTP会话里记下原来访问的地址(fr_from)和错误(fr_error)
	 */
	public abstract String createURL(HttpServletRequest request, HttpServletResponse response, String errorMessage) throws Exception;

	public void readJSON(JSONObject jo) throws JSONException {
		if (jo.has("autoredirect")) {
			Object value = jo.get("autoredirect");
			this.autoRedirect = value instanceof Boolean ? ((Boolean) value).booleanValue()
					: Boolean.valueOf(String.valueOf(value)).booleanValue();
		}
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			String value = reader.getAttr("autoRedirect");
			if (value != null) {
				this.autoRedirect = Boolean.valueOf(value).booleanValue();
			}
		}
	}

	/**
	 * 写在界面的标签(已开始, 还没有子节点)上.
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.attr("autoRedirect", this.autoRedirect);
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
