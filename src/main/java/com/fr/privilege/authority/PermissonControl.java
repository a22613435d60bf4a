/*
 * Grants every access check for any user, reportlet and workspace type, and has the fixed ID "0";
 * its XML read and write do nothing, so it carries no settings.
 */
package com.fr.privilege.authority;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.privilege.authentication.Authentication;

/**
 * 权限认证
 * 
 * 
 */
public class PermissonControl extends Control {

	public boolean access(Authentication authentication, String reportletName,
			int workspaceType) {
		return true;
	}

	public String getID() {
		return "0";
	}

	/**
	 * 读取.
	 * 
	 * @param reader
	 *            输入流
	 */
	public void readXML(XMLableReader reader) {

	}

	/**
	 * 写xml文档
	 * 
	 * @param writer
	 *            输出流
	 */
	public void writeXML(XMLPrintWriter writer) {

	}

}
