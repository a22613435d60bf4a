package com.fr.privilege.authentication;

import com.fr.privilege.authority.Authority;
import com.fr.report.script.core.FArray;
import com.fr.web.platform.PlatformUtils;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 从HTTP会话里取出登录时记下的认证.
 * 登录(LoginOutService)把用户名记在fr_username, 权限名(FArray)记在fr_authority;
 * 应用自己放进会话的权限名fr_free_authority也算在内.
 */
public class AuthenticationFactory {
	public static final String USERNAME = "fr_username";
	public static final String AUTHORITY = "fr_authority";

	private AuthenticationFactory() {
	}

	/**
	 * @return 已登录用户的认证, 没有登录时为null
	 */
	public static Authentication extractAuthentication(HttpServletRequest req) {
		if (req == null) {
			return null;
		}
		HttpSession session = req.getSession(false);
		if (session == null) {
			return null;
		}
		Object username = session.getAttribute(USERNAME);
		if (!(username instanceof String)) {
			return null;
		}
		List list = new ArrayList();
		Object names = session.getAttribute(AUTHORITY);
		if (names instanceof FArray) {
			FArray array = (FArray) names;
			for (int i = 0; i < array.length(); i++) {
				addAuthority(list, new Authority(String.valueOf(array.elementAt(i))));
			}
		} else if (names instanceof String[]) {
			String[] array = (String[]) names;
			for (int i = 0; i < array.length; i++) {
				addAuthority(list, new Authority(array[i]));
			}
		}
		Authority[] free = PlatformUtils.createSessionAuthorities(req, null);
		for (int i = 0; i < free.length; i++) {
			addAuthority(list, free[i]);
		}
		UsernamePasswordAuthentication authentication = new UsernamePasswordAuthentication((String) username, null);
		authentication.setAuthenticated(true);
		authentication.setAuthorities((Authority[]) list.toArray(new Authority[list.size()]));
		return authentication;
	}

	private static void addAuthority(List list, Authority authority) {
		if (authority.getName() != null && !list.contains(authority)) {
			list.add(authority);
		}
	}
}
