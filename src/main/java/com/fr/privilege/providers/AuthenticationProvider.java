package com.fr.privilege.providers;

import com.fr.base.XMLable;
import com.fr.privilege.authentication.Authentication;
import com.fr.privilege.authority.Authority;
import com.fr.privilege.ui.LoginoutUI;
import com.fr.web.core.JSONReader;

/**
 * 认证方式: 检查用户名密码并给出用户的权限.
 */
public interface AuthenticationProvider extends XMLable, JSONReader {
	/**
	 * 认证; 通过时设置authentication为已认证并给它权限.
	 *
	 * @return 是否通过; 也可能以异常(带原因)表示不通过
	 */
	public boolean authenticate(Authentication authentication) throws Exception;

	/**
	 * @return 这种认证方式里所有的权限(角色)
	 */
	public Authority[] listAuthorities() throws Exception;

	/**
	 * @return 需要登录时用的界面
	 */
	public LoginoutUI getLoginoutUI();
}
