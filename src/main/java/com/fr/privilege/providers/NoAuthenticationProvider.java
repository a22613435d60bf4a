package com.fr.privilege.providers;

import com.fr.privilege.authentication.Authentication;

/**
 * 没有认证方式: 不使用权限, 没有人能登录.
 */
public class NoAuthenticationProvider extends AbstractAuthenticationProvider {
	public NoAuthenticationProvider() {
	}

	public boolean authenticate(Authentication authentication) throws Exception {
		return false;
	}
}
