package com.fr.privilege.user;

import com.fr.privilege.authority.Authority;

/**
 * 从用户表读出的用户.
 */
public class UserDetails implements User {
	private static final long serialVersionUID = 3327473590958446618L;
	private String username;
	private String password;
	private Authority[] authorities;

	public UserDetails(String username, String password, Authority[] authorities) {
		this.username = username;
		this.password = password;
		this.authorities = authorities == null ? new Authority[0] : authorities;
	}

	public String getUsername() {
		return this.username;
	}

	public String getPassword() {
		return this.password;
	}

	public Authority[] getAuthorities() {
		return this.authorities;
	}
}
