package com.fr.web.platform;

import com.fr.privilege.authentication.Authentication;

/**
 * 登录的用户都可以使用平台.
 */
public class PlatformPermissionControl extends PlatformControl {
	public PlatformPermissionControl() {
	}

	public String getID() {
		return "1";
	}

	public boolean access(Authentication authentication) {
		return authentication != null && authentication.isAuthenticated();
	}
}
