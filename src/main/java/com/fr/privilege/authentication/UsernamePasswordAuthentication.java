package com.fr.privilege.authentication;

import com.fr.privilege.authority.Authority;

/**
 * 用户名和密码的认证.
 */
public class UsernamePasswordAuthentication implements Authentication {
	private static final long serialVersionUID = -3102297713587226613L;
	private String username;
	private String password;
	private boolean authenticated = false;
	private Authority[] authorities = new Authority[0];

	public UsernamePasswordAuthentication(String username, String password) {
		this.username = username == null ? "" : username;
		this.password = password == null ? "" : password;
	}

	public Object getPrincipal() {
		return this.username;
	}

	public Object getCredentials() {
		return this.password;
	}

	public boolean isAuthenticated() {
		return this.authenticated;
	}

	public void setAuthenticated(boolean authenticated) {
		this.authenticated = authenticated;
	}

	public Authority[] getAuthorities() {
		return this.authorities;
	}

	public void setAuthorities(Authority[] authorities) {
		this.authorities = authorities == null ? new Authority[0] : authorities;
	}

	public String toString() {
		return this.username;
	}
}
