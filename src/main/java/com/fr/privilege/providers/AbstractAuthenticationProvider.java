package com.fr.privilege.providers;

import com.fr.base.StringUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.privilege.authority.Authority;
import com.fr.privilege.ui.CustomLogioutUI;
import com.fr.privilege.ui.DefaultLoginoutUI;
import com.fr.privilege.ui.LoginoutUI;
import com.fr.privilege.ui.NullLoginoutUI;
import com.fr.report.io.xml.ReportXMLUtils;

/**
 * 认证方式的公共部分: 登录界面.
 */
public abstract class AbstractAuthenticationProvider implements AuthenticationProvider {
	public static final String LOGINOUTUI_TAG = "LoginoutUI";

	private LoginoutUI loginoutUI = new DefaultLoginoutUI();

	public LoginoutUI getLoginoutUI() {
		return this.loginoutUI;
	}

	public void setLoginoutUI(LoginoutUI loginoutUI) {
		this.loginoutUI = loginoutUI;
	}

	/**
	 * 这种认证方式列不出权限时为空数组.
	 */
	public Authority[] listAuthorities() throws Exception {
		return new Authority[0];
	}

	/**
	 * 读登录界面: loginui为default, custom或null; 没有时有loginpath就是自定义界面, 否则是默认界面.
	 */
	public void readJSON(JSONObject jo) throws JSONException {
		String type = jo.has("loginui") ? jo.getString("loginui") : null;
		String loginPath = jo.has("loginpath") ? jo.getString("loginpath") : null;
		LoginoutUI ui;
		if ("null".equalsIgnoreCase(type)) {
			ui = new NullLoginoutUI();
		} else if ("custom".equalsIgnoreCase(type)
				|| (type == null && StringUtils.isNotBlank(loginPath))) {
			ui = new CustomLogioutUI();
		} else {
			ui = new DefaultLoginoutUI();
		}
		if (ui instanceof CustomLogioutUI && loginPath == null) {
			jo.put("loginpath", "");
		}
		ui.readJSON(jo);
		this.loginoutUI = ui;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && LOGINOUTUI_TAG.equals(reader.getTagName())) {
			Object ui = ReportXMLUtils.readXMLable(reader);
			if (ui instanceof LoginoutUI) {
				this.loginoutUI = (LoginoutUI) ui;
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		if (this.loginoutUI != null) {
			ReportXMLUtils.writeXMLable(writer, this.loginoutUI, LOGINOUTUI_TAG);
		}
	}

	public Object clone() throws CloneNotSupportedException {
		AbstractAuthenticationProvider cloned = (AbstractAuthenticationProvider) super.clone();
		if (this.loginoutUI != null) {
			cloned.loginoutUI = (LoginoutUI) this.loginoutUI.clone();
		}
		return cloned;
	}
}
