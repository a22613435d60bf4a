package com.fr.privilege.authority;

import com.fr.privilege.authentication.Authentication;

/**
 * 按角色控制: 用户的某个权限分到了这个模板的这种访问时才可以访问.
 */
public class AuthorityControl extends Control {
	public AuthorityControl() {
	}

	public boolean access(Authentication authentication, String reportletName, int workspaceType) {
		if (authentication == null || !authentication.isAuthenticated()) {
			return false;
		}
		Authority[] authorities = authentication.getAuthorities();
		if (authorities == null) {
			return false;
		}
		for (int i = 0; i < authorities.length; i++) {
			if (authorities[i] == null) {
				continue;
			}
			AuthorityAllocation allocation = getAuthorityAllocation(authorities[i].getName());
			if (allocation != null && allocation.getAllocation() != null
					&& allocation.getAllocation().allow(reportletName, workspaceType)) {
				return true;
			}
		}
		return false;
	}

	public String getID() {
		return "1";
	}
}
