/*
 * Routes each browser request through two stages. dealWithSecurity first handles login and logout
 * operations and then runs the access handlers for requests that have no authenticated
 * Authentication; if this stage throws, the provider's login UI is shown with the exception
 * message. For an authenticated request, dealWithControl then applies the platform or template
 * access checks, and any exception from them renders a no-permission HTML page. Before delegating
 * to a handler, dealWithControl stores the original URL in the session attribute fr_from, and it
 * lets the custom login template through without checks. All members are static and the
 * constructor is private.
 */
package com.fr.privilege.filter.core;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.util.TemplateUtils;
import com.fr.privilege.authentication.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.providers.AbstractAuthenticationProvider;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.ui.CustomLogioutUI;
import com.fr.privilege.ui.LoginoutUI;
import com.fr.web.core.WebUtils;
import com.fr.web.core.service.LoginOutService;
import com.fr.web.core.service.PlatformService;
import com.fr.web.platform.exception.RedirectException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 权限系统核心管理类. <br>
 * 用于处理浏览器端发过来的各种请求.
 * 
 * 
 */
public class FRSecurityDispatcher {

    private FRSecurityDispatcher() {

    }

    public static void dealWithRequest(HttpServletRequest req, HttpServletResponse res) throws Exception {
        try {
            FRSecurityDispatcher.dealWithSecurity(req, res);
        } catch (RedirectException e) {
            // A RedirectException is rethrown as a fresh instance, so it leaves this method
            // instead of triggering the login page.
            throw new RedirectException();
        } catch (Exception le) {
        	// Any other failure sends the user to the login UI with the exception message; when
        	// there is no provider or no login UI, the request returns with nothing written here.
        	AuthenticationProvider provider = FRContext.getPrivilegeManager().getAuthenticationProvider();
        	if(provider == null){
        		return;
        	}
            LoginoutUI loginoutUI = provider.getLoginoutUI();
        	if(loginoutUI != null){
        		loginoutUI.redirect2LoginUI(req, res, le.getMessage());
        	}
            return;
        }
        
        // Requests that are still unauthenticated stop here, so the control pass below runs only
        // for a logged-in user.
        Authentication authentication = AuthenticationFactory.extractAuthentication(req);
        if(authentication == null || !authentication.isAuthenticated()){
        	return;
        }
        try {
            FRSecurityDispatcher.dealWithControl(req, res);
        } catch (Exception e) {
        	// A failed control check renders noPri.html with the server charset and a title
        	// meaning "no access permission".
        	Map templateMap = WebUtils.createTemplateMap(req);
        	templateMap.put("charset", FRContext.getConfigManager().getServerCharset());
        	templateMap.put("title", "无权限访问");
        	TemplateUtils.dealWithTemplate("/com/fr/web/platform/html/noPri.html", res, templateMap);
        }
    }

    public static void dealWithSecurity(HttpServletRequest req, HttpServletResponse res) throws Exception {
    	String op = WebUtils.getHTTPRequestParameter(req, "op");
    	// A login or logout op is processed first, and the method then goes on to the
    	// authentication check rather than returning.
    	if (op != null && LoginOutService.getInstance().accept(op)){
	    	LoginOutService.getInstance().process(req, res, op);
    	}
    	
        Authentication authentication = AuthenticationFactory.extractAuthentication(req);
        //不是合法用户时,调用认证方法
        if(authentication == null || !authentication.isAuthenticated()){
        	 // Unauthenticated requests get the access handlers here; their exceptions propagate
        	 // to dealWithRequest, which shows the login UI.
        	 FRSecurityDispatcher.dealWithControl(req, res);
        }
    }
    
    public static void dealWithControl(HttpServletRequest req, HttpServletResponse res) throws Exception{
        String op = WebUtils.getHTTPRequestParameter(req, "op");
        HttpSession session = req.getSession(true);

        // A platform op takes priority over the reportlet parameter; the original URL is recorded
        // in fr_from before the handler runs.
        if (op != null && PlatformService.getInstance().accept(op)) {
        	session.setAttribute("fr_from", WebUtils.getOriginalURL(req));
            PlatformAccessDealWith.dealWithRequest(op, req, res);
            return;
        }

        // 获取请求的报表
        String report = WebUtils.getHTTPRequestParameter(req, "reportlet");
        // This check comes before the null test, so a request for the custom login template
        // returns without any access check.
        if(isLoginoutReportlet(report)) {
        	// 自定义登录页面的模板不做权限控制
        	return;
        }
        // A request with neither a platform op nor a reportlet falls through and returns without
        // doing anything.
        if (report != null) {
        	session.setAttribute("fr_from", WebUtils.getOriginalURL(req));
            TemplateAccessDealWith.dealWithRequest(report, req, res);
            return;
        }
    }

    /**
     * Matches only when the provider's login UI is a CustomLogioutUI. Both paths get a leading "/"
     * before comparison, so "login.cpt" matches "/login.cpt". An empty or null report returns
     * false before the provider is looked up.
     */
    private static boolean isLoginoutReportlet(String report){
    	if(StringUtils.isEmpty(report)){
    		return false;
    	}
    	AuthenticationProvider provider = FRContext.getPrivilegeManager().getAuthenticationProvider();
    	LoginoutUI loginoutUI = ((AbstractAuthenticationProvider)provider).getLoginoutUI();
    	if(loginoutUI instanceof CustomLogioutUI){
    		return ComparatorUtils.equals(
    				StringUtils.perfectStart(((CustomLogioutUI)loginoutUI).getLoginPath(), "/"),
    				StringUtils.perfectStart(report, "/"));
    	}
    	return false;
    }
}
