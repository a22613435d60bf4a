/*
 * Redirects to the built-in login page, choosing between two auth operations and recording
 * redirect context in the session. createURL picks the URL pattern through generateCuteURL and
 * renders it with the request's template map. It saves the original address as fr_from unless the
 * current op starts with auth_, saves any error message as fr_error, and appends a timestamp.
 */
package com.fr.privilege.ui;

import com.fr.base.StringUtils;
import com.fr.base.core.util.TemplateUtils;
import com.fr.web.core.WebUtils;
import com.fr.web.core.service.PlatformService;
import com.fr.web.platform.PlatformUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Default LoginoutUI, redirecting to the built-in login page.
 */
public class DefaultLoginoutUI extends LoginoutUI {

    public void redirect2LoginUI(HttpServletRequest request, HttpServletResponse response, String errorMessage) throws Exception {
        PlatformUtils.redirect(response, createURL(request, response, errorMessage));
    }

    public String createURL(HttpServletRequest request, HttpServletResponse response, String errorMessage) throws Exception {
        Map templateMap = WebUtils.createTemplateMap(request);
        String loginUrl = TemplateUtils.render(generateCuteURL(request), templateMap);
        String op = WebUtils.getHTTPRequestParameter(request, "op");
        HttpSession session = request.getSession(true);
        if (op == null || !op.startsWith("auth_")) {
            session.setAttribute("fr_from", WebUtils.getOriginalURL(request));
        }
        if (StringUtils.isNotEmpty(errorMessage)) {
            session.setAttribute("fr_error", errorMessage);
        }

        // Both patterns from generateCuteURL already contain "?op=", so the timestamp is always
        // joined with "&".
        return loginUrl + "&_=" + System.currentTimeMillis();
    }
    private  String generateCuteURL(HttpServletRequest req ){
        String loginurl = "${servletURL}?op=auth_loginui";
        String op = WebUtils.getHTTPRequestParameter(req, "op");
        // The platform login UI is chosen only when a non-blank op is accepted by the platform
        // service; otherwise the plain auth_loginui page is used.
        if (StringUtils.isNotBlank(op) && PlatformService.getInstance().accept(op)) {
            loginurl = "${servletURL}?op=auth_loginplatformui";
        }
        return loginurl;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
