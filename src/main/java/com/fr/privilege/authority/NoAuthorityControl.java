package com.fr.privilege.authority;

import com.fr.privilege.authentication.Authentication;

/**
 * 不控制模板的访问: 不登录也可以访问每个模板.
 */
public class NoAuthorityControl extends Control {
	public NoAuthorityControl() {
	}

	public boolean access(Authentication authentication, String reportletName, int workspaceType) {
		return true;
	}

	public String getID() {
		return "2";
	}
}
