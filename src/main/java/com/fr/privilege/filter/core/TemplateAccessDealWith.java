package com.fr.privilege.filter.core;

import com.fr.base.FRContext;
import com.fr.privilege.authentication.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.authority.Control;
import com.fr.privilege.authority.NoAuthorityControl;
import com.fr.privilege.manager.PrivilegeManager;
import com.fr.web.core.WebUtils;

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
		if (!control.access(authentication, reportlet, workspaceType(WebUtils.getHTTPRequestParameter(req, "op")))) {
			throw new Exception("No authority to access " + reportlet + ".");
		}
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
