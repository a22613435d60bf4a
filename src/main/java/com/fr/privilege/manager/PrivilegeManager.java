package com.fr.privilege.manager;

import com.fr.base.XMLFileManager;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.privilege.authority.Control;
import com.fr.privilege.authority.PermissonControl;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.NoAuthenticationProvider;
import com.fr.report.io.xml.ReportXMLUtils;

/**
 * 权限设置(privilege.xml): 认证方式和模板的访问控制.
 * 认证方式为NoAuthenticationProvider(默认)时不使用权限.
 */
public class PrivilegeManager extends XMLFileManager {
	public static final String PROVIDER_TAG = "AuthenticationProvider";
	public static final String CONTROL_TAG = "Control";

	private AuthenticationProvider authenticationProvider = new NoAuthenticationProvider();
	private Control control = new PermissonControl();

	public PrivilegeManager() {
	}

	public String fileName() {
		return "privilege.xml";
	}

	public AuthenticationProvider getAuthenticationProvider() {
		return this.authenticationProvider;
	}

	public void setAuthenticationProvider(AuthenticationProvider authenticationProvider) {
		this.authenticationProvider = authenticationProvider == null ? new NoAuthenticationProvider() : authenticationProvider;
	}

	public Control getControl() {
		return this.control;
	}

	public void setControl(Control control) {
		this.control = control == null ? new PermissonControl() : control;
	}

	/**
	 * @return 是否使用权限: 设置了认证方式
	 */
	public boolean usePrivilege() {
		return this.authenticationProvider != null && !(this.authenticationProvider instanceof NoAuthenticationProvider);
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (PROVIDER_TAG.equals(tagName)) {
				Object provider = ReportXMLUtils.readXMLable(reader);
				if (provider instanceof AuthenticationProvider) {
					this.authenticationProvider = (AuthenticationProvider) provider;
				}
			} else if (CONTROL_TAG.equals(tagName)) {
				Object control = ReportXMLUtils.readXMLable(reader);
				if (control instanceof Control) {
					this.control = (Control) control;
				}
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("PrivilegeManager");
		ReportXMLUtils.writeXMLable(writer, this.authenticationProvider, PROVIDER_TAG);
		ReportXMLUtils.writeXMLable(writer, this.control, CONTROL_TAG);
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		PrivilegeManager cloned = (PrivilegeManager) super.clone();
		if (this.authenticationProvider != null) {
			cloned.authenticationProvider = (AuthenticationProvider) this.authenticationProvider.clone();
		}
		if (this.control != null) {
			cloned.control = (Control) this.control.clone();
		}
		return cloned;
	}
}
