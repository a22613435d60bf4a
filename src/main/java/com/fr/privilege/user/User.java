package com.fr.privilege.user;

import com.fr.privilege.authority.Authority;

import java.io.Serializable;

/**
 * 一个用户: 用户名, 密码和权限.
 */
public interface User extends Serializable {
	public String getUsername();

	public String getPassword();

	public Authority[] getAuthorities();
}
