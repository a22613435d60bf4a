/*
 * Sends the user to the auth_login operation when no app-supplied login page exists, storing any
 * error message and the requested address in the session first.
 */
package com.fr.privilege.ui;

import com.fr.base.StringUtils;
import com.fr.base.core.util.TemplateUtils;
import com.fr.web.core.WebUtils;
import com.fr.web.platform.PlatformUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 在不app提供的登录注销页面时使用
 */
public class NullLoginoutUI extends LoginoutUI {

    public String createURL(HttpServletRequest request, HttpServletResponse response, String errorMessage) throws Exception {
        HttpSession session = request.getSession(true);
        if (StringUtils.isNotEmpty(errorMessage)) {
            session.setAttribute("fr_error", errorMessage);
        }
        // Unlike the other login UIs, fr_from is set on every call, including requests that are
        // themselves auth_ operations.
        session.setAttribute("fr_from", WebUtils.getOriginalURL(request));
        return TemplateUtils.render("${servletURL}?op=auth_login", WebUtils.createTemplateMap(request));
    }

    /**
     * 重定向到登录页面
     */
    public void redirect2LoginUI(HttpServletRequest request, HttpServletResponse response, String errorMessage) throws Exception {
        PlatformUtils.redirect(response, createURL(request, response, errorMessage));
    }
}
