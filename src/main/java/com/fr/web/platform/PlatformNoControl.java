package com.fr.web.platform;

import com.fr.privilege.authentication.Authentication;

/**
 * 不控制: 谁都可以使用平台.
 */
public class PlatformNoControl extends PlatformControl {
	public PlatformNoControl() {
	}

	public String getID() {
		return "0";
	}

	public boolean access(Authentication authentication) {
		return true;
	}
}
