package com.fr.privilege.filter.core;

import com.fr.base.FRContext;
import com.fr.privilege.authentication.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.manager.PrivilegeManager;
import com.fr.web.platform.PlatformControl;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 检查能否使用管理平台(fr_开头的op); 不能时抛出异常(原因作为信息).
 */
public class PlatformAccessDealWith {
	private PlatformAccessDealWith() {
	}

	public static void dealWithRequest(String op, HttpServletRequest req, HttpServletResponse res) throws Exception {
		PrivilegeManager manager = FRContext.getPrivilegeManager();
		if (!manager.usePrivilege()) {
			return;
		}
		PlatformControl control = FRContext.getPlatformManager().getPlatformControl();
		if (control == null) {
			return;
		}
		Authentication authentication = AuthenticationFactory.extractAuthentication(req);
		if (!control.access(authentication)) {
			if (authentication == null || !authentication.isAuthenticated()) {
				throw new Exception("Please login first.");
			}
			throw new Exception("No authority to use the platform.");
		}
	}
}
