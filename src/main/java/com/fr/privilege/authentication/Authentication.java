package com.fr.privilege.authentication;

import com.fr.privilege.authority.Authority;

import java.io.Serializable;

/**
 * 一次认证: 用户(principal), 凭证(credentials), 是否已通过认证和认证后得到的权限.
 */
public interface Authentication extends Serializable {
	public Object getPrincipal();

	public Object getCredentials();

	public boolean isAuthenticated();

	public void setAuthenticated(boolean authenticated);

	/**
	 * @return 认证后得到的权限, 没有时为空数组
	 */
	public Authority[] getAuthorities();

	public void setAuthorities(Authority[] authorities);
}
