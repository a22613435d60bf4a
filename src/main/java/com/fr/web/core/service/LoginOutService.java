package com.fr.web.core.service;

import com.fr.base.CodeUtils;
import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.util.TemplateUtils;
import com.fr.privilege.authentication.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.ui.LoginoutUI;
import com.fr.privilege.ui.NullLoginoutUI;
import com.fr.web.core.WebUtils;
import com.fr.web.platform.PlatformUtils;

import java.io.PrintWriter;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 登录和注销.
 * auth_login: 用fr_username和fr_password认证, 通过后在HTTP会话里记下用户名(fr_username)和权限名(fr_authority),
 * 再转回原来访问的地址(fr_from); 不通过时抛出异常, 由FRSecurityDispatcher转到登录界面并显示错误.
 * auth_logout: 结束HTTP会话, 转到登录界面.
 * auth_loginui, auth_loginplatformui: 默认的登录页面(报表的和平台的).
 */
public class LoginOutService extends NoSessionIDService {
	public static final String LOGIN_TEMPLATE = "/com/fr/web/platform/html/login.html";

	private static LoginOutService LOGIN_OUT_SERVICE = new LoginOutService();

	private LoginOutService() {
	}

	public static LoginOutService getInstance() {
		return LOGIN_OUT_SERVICE;
	}

	public boolean accept(String op) {
		return "auth_login".equals(op) || "auth_logout".equals(op)
				|| "auth_loginui".equals(op) || "auth_loginplatformui".equals(op);
	}

	public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
		if ("auth_login".equals(op)) {
			login(req, res);
		} else if ("auth_logout".equals(op)) {
			logout(req, res);
		} else if ("auth_loginui".equals(op)) {
			loginUI(req, res, false);
		} else if ("auth_loginplatformui".equals(op)) {
			loginUI(req, res, true);
		}
	}

	private static void login(HttpServletRequest req, HttpServletResponse res) throws Exception {
		AuthenticationProvider provider = FRContext.getPrivilegeManager().getAuthenticationProvider();
		LoginoutUI ui = provider == null ? null : provider.getLoginoutUI();
		// 只取请求里的参数(不取会话里已登录的用户名)
		String username = WebUtils.decodeText(req.getParameter("fr_username"), req);
		String password = WebUtils.decodeText(req.getParameter("fr_password"), req);
		String error = null;
		Authentication authentication = null;
		if (!FRContext.getPrivilegeManager().usePrivilege()) {
			error = "No authentication is set.";
		} else if (StringUtils.isBlank(username)) {
			error = "The username can not be empty.";
		} else {
			authentication = new UsernamePasswordAuthentication(username, password);
			try {
				if (!provider.authenticate(authentication) || !authentication.isAuthenticated()) {
					error = "Invalid username or password.";
				}
			} catch (Exception e) {
				FRContext.getLogger().log(Level.INFO, e.getMessage());
				error = e.getMessage() == null ? "Invalid username or password." : e.getMessage();
			}
		}

		if (error != null) {
			// 没有登录页面时直接回复错误, 以免转到auth_login又失败
			if (ui == null || ui instanceof NullLoginoutUI) {
				res.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
				// 错误信息可能带着用户输入的内容, 作为文本回复
				res.setContentType("text/plain");
				PrintWriter writer = WebUtils.createPrintWriter(res);
				writer.print(error);
				writer.flush();
				writer.close();
				return;
			}
			throw new Exception(error);
		}

		HttpSession session = req.getSession(true);
		String from = (String) session.getAttribute("fr_from");
		session.removeAttribute("fr_from");
		session.removeAttribute("fr_error");
		session.setAttribute(AuthenticationFactory.USERNAME, username);
		session.setAttribute(AuthenticationFactory.AUTHORITY, PlatformUtils.obtainAuthority(authentication.getAuthorities()));

		if (StringUtils.isNotBlank(from) && (ui == null || ui.getAutoRedirect())) {
			PlatformUtils.redirect(res, from);
		}
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.print("true");
		writer.flush();
		writer.close();
	}

	private static void logout(HttpServletRequest req, HttpServletResponse res) throws Exception {
		HttpSession session = req.getSession(false);
		if (session != null) {
			session.invalidate();
		}
		AuthenticationProvider provider = FRContext.getPrivilegeManager().getAuthenticationProvider();
		LoginoutUI ui = provider == null ? null : provider.getLoginoutUI();
		if (FRContext.getPrivilegeManager().usePrivilege() && ui != null && !(ui instanceof NullLoginoutUI)) {
			ui.redirect2LoginUI(req, res, null);
		}
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.print("true");
		writer.flush();
		writer.close();
	}

	private static void loginUI(HttpServletRequest req, HttpServletResponse res, boolean platform) throws Exception {
		Map map = WebUtils.createTemplateMap(req);
		HttpSession session = req.getSession(true);
		Object error = session.getAttribute("fr_error");
		session.removeAttribute("fr_error");
		map.put("charset", FRContext.getConfigManager().getServerCharset());
		// 错误信息可能带着用户输入的内容(如用户名), 转义后再放进页面
		map.put("fr_error", error == null ? "" : CodeUtils.htmlEncode(String.valueOf(error)));
		map.put("platform", Boolean.valueOf(platform));
		map.put("loginURL", TemplateUtils.render("${servletURL}?op=auth_login", map));
		res.setHeader("Pragma", "No-cache");
		res.setHeader("Cache-Control", "no-cache, no-store");
		TemplateUtils.dealWithTemplate(LOGIN_TEMPLATE, res, map);
	}
}
