package com.fr.privilege.filter.core;

import com.fr.base.FRContext;
import com.fr.privilege.authentication.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.authority.Control;
import com.fr.privilege.authority.NoAuthorityControl;
import com.fr.privilege.manager.PrivilegeManager;
import com.fr.web.core.WebUtils;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 检查能否访问所请求的模板; 不能时抛出异常(原因作为信息).
 */
public class TemplateAccessDealWith {
	private TemplateAccessDealWith() {
	}

	public static void dealWithRequest(String reportlet, HttpServletRequest req, HttpServletResponse res) throws Exception {
		PrivilegeManager manager = FRContext.getPrivilegeManager();
		if (!manager.usePrivilege()) {
			return;
		}
		Control control = manager.getControl();
		if (control == null || control instanceof NoAuthorityControl) {
			return;
		}
		Authentication authentication = AuthenticationFactory.extractAuthentication(req);
		if (authentication == null || !authentication.isAuthenticated()) {
			throw new Exception("Please login first.");
		}
		String path = normalize(reportlet);
		if (path == null || !control.access(authentication, path, workspaceType(WebUtils.getHTTPRequestParameter(req, "op")))) {
			throw new Exception("No authority to access " + reportlet + ".");
		}
	}

	/**
	 * 模板路径所指的文件: 去掉"."和空的段, 消去".."; 超出reportlets时为null.
	 */
	static String normalize(String reportlet) {
		String[] parts = reportlet.replace('\\', '/').split("/");
		LinkedList list = new LinkedList();
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].length() == 0 || ".".equals(parts[i])) {
				continue;
			}
			if ("..".equals(parts[i])) {
				if (list.isEmpty()) {
					return null;
				}
				list.removeLast();
			} else {
				list.add(parts[i]);
			}
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			sb.append('/').append(list.get(i));
		}
		return sb.toString();
	}

	/**
	 * 请求的op对应的访问方式: write为填报, form为表单, edit为设计, 其它为浏览.
	 */
	public static int workspaceType(String op) {
		if ("write".equals(op)) {
			return Control.WRITE;
		} else if ("form".equals(op)) {
			return Control.FORM;
		} else if ("edit".equals(op)) {
			return Control.DESIGN;
		}
		return Control.VIEW;
	}
}
