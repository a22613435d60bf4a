package com.fr.web.platform;

import com.fr.privilege.authentication.Authentication;
import com.fr.privilege.authority.Authority;

/**
 * 登录并有所列权限之一的用户才可以使用平台.
 */
public class PlatformPermissionAndAuthorityControl extends PlatformControl {
	public PlatformPermissionAndAuthorityControl() {
	}

	public String getID() {
		return "2";
	}

	public boolean access(Authentication authentication) {
		if (authentication == null || !authentication.isAuthenticated()) {
			return false;
		}
		Authority[] authorities = authentication.getAuthorities();
		for (int i = 0; authorities != null && i < authorities.length; i++) {
			if (authorities[i] != null && getAuthorityName(authorities[i].getName()) != null) {
				return true;
			}
		}
		return false;
	}
}
