/*
 * Handles platform-management requests that need no session id. process maps each "fr_" op to a
 * handler. Some handlers render platform HTML templates or embedded form reportlets, others print
 * JSON. The save handlers swap the global PlatformControl on FRContext's PlatformManager, persist
 * the manager through the current Env, and print a success or failure message. Ops that
 * PrivilegeService accepts are forwarded to it; ops no branch matches write nothing.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.StringUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.util.TemplateUtils;
import com.fr.base.dav.Env;
import com.fr.privilege.providers.NoAuthenticationProvider;
import com.fr.web.cache.WebletFactory;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.core.WebUtils;
import com.fr.web.platform.PlatformConstants;
import com.fr.web.platform.PlatformControl;
import com.fr.web.platform.PlatformManager;
import com.fr.web.platform.PlatformNoControl;
import com.fr.web.platform.PlatformPermissionAndAuthorityControl;
import com.fr.web.platform.PlatformPermissionControl;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * @description : 权限、模块相关Service
 */
public class PlatformService extends NoSessionIDService {

    /**
     * Eager singleton; the constructor is private, so callers use getInstance.
     */
    private static PlatformService PLATFORM_SERVICE = new PlatformService();

    private PlatformService() {

    }

    public static PlatformService getInstance() {
        return PLATFORM_SERVICE;
    }

    public boolean accept(String op) {
        return op.startsWith("fr_");
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        if ("fr_module".equals(op)) {
            createModule(req, res);
        } else if ("fr_platform_manage".equals(op)) {// 创建平台相关管理信息（权限控制、模块权限）

            createPlatformManageType(req, res);
        } else if ("fr_platform_manage_all_control".equals(op)) {//平台管理->权限控制->所有人具有

            createAllControl(req, res);
        } else if ("fr_platform_manage_list_all".equals(op)) {//平台管理->权限控制->所有人具有  获取数据源

            listPlatformManagers(req, res);
        } else if ("fr_platform_manage_all_control_save".equals(op)) {// 所有人具有权限->数据保存

            updateAllControl(req, res);
        } else if ("fr_platform_manage_permission_control".equals(op)) {// 平台管理->权限控制->权限控制

            createPermissionControl(req, res);
        } else if ("fr_platform_manage_permission_control_save".equals(op)) {// 权限控制具有权限->数据保存

            updatePermissionControl(req, res);
        } else if ("fr_platform_manage_no_control".equals(op)) {//平台管理->权限控制->没有权限控制

            createNoControl(req,res);
        } else if ("fr_platform_manage_no_control_save".equals(op)) {//权限控制->没有权限控制->数据保存

            updateNoControl(req, res);
        } else if(PrivilegeService.getInstance().accept(op)) {
            PrivilegeService.getInstance().process(req, res, op);
        }  else if("fr_platform".equals(op)) {
            generatePlatform(req, res);
        } else if("fr_getuserinfo".equals(op)) {
            getUserInfo(req, res);
        }
    }

    private static void getUserInfo(HttpServletRequest req, HttpServletResponse res) throws Exception {
        final PrintWriter out = WebUtils.createPrintWriter(res);

        JSONObject jo = new JSONObject();
        // Loopback addresses in IPv6 or IPv4 form are both reported as "localhost"; any other
        // address is returned unchanged.
        String userIp = SessionDealWith.getUserIp(req);
        if(userIp.equals("0:0:0:0:0:0:0:1") || userIp.equals("127.0.0.1")) {
            userIp = "localhost";
        }

        // The username is echoed from the request parameter as sent and may be null.
        String username = WebUtils.getHTTPRequestParameter(req, "fr_username");
        // authSet is false only when the configured authentication provider is a
        // NoAuthenticationProvider.
        boolean authSet = !(FRContext.getPrivilegeManager().getAuthenticationProvider() instanceof NoAuthenticationProvider);
        jo.put("username", username);
        jo.put("userip", userIp);
        jo.put("authSet", authSet);

        out.print(jo);
        out.flush();
        out.close();
    }

    private static void generatePlatform(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Fills frplatform.html with the template map built from the request.
        Map map = WebUtils.createTemplateMap(req);
        TemplateUtils.dealWithTemplate("/com/fr/web/platform/html/frplatform.html", res, map);
    }


    /**
     * 获取单个模块信息
     */
    private static void createModule(HttpServletRequest req, HttpServletResponse res) throws Exception {

        Map parameterMap = WebUtils.createTemplateMap(req);
        // Integer.parseInt throws NumberFormatException on a missing or non-numeric "index", and
        // that exception propagates out of process.
        int moduleIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "index"));

        // The module's src is itself rendered as a template against the request map, then inserted
        // as "src" into template.html.
        String moudleSrc = TemplateUtils.render(FRContext.getModuleManager().getModule(moduleIndex).getSrc(), parameterMap);
        parameterMap.put("src", moudleSrc);

        TemplateUtils.dealWithTemplate("/com/fr/web/platform/html/template.html",res,parameterMap);
    }


    // 创建平台相关管理控件信息（权限控制，模块权限）
    private static void createPlatformManageType(HttpServletRequest req, HttpServletResponse res) throws Exception {

        Map parameters = new HashMap();
        // rType carries the id of the control currently installed.
        parameters.put("rType", FRContext.getPlatformManager().getPlatformControl().getID());
        ReportletDealWith.dealWithReportlet(req, res,
                WebletFactory.createEmbeddedReportlet(
                        "/com/fr/web/platform/cpt/platformManager.cpt", new ShowWorkBookPolicy.Policy4Form(), parameters));
    }

    // 创建所有人具有权限相关信息
    private static void createAllControl(HttpServletRequest req, HttpServletResponse res) throws Exception {
        ReportletDealWith.dealWithReportlet(req, res,
                WebletFactory.createEmbeddedReportlet(
                        "/com/fr/web/platform/cpt/platformRole.cpt", new ShowWorkBookPolicy.Policy4Form()));
    }

    // 列出所有权限名称
    private static void listPlatformManagers(HttpServletRequest req, HttpServletResponse res) throws Exception {

        PrintWriter out = WebUtils.createPrintWriter(res);
        PlatformControl control = FRContext.getPlatformManager().getPlatformControl();

        JSONObject jo = new JSONObject();
        // Each authority name is used as both key and value, so a name listed twice appears only
        // once in the JSON.
        int contorlSize = control.getAuthoryryNameCount();
        for (int i = 0; i < contorlSize; i++) {
            String item = control.getAuthorityName(i);
            jo.put(item, item);
        }

        out.print(jo);
        out.flush();
        out.close();
    }


    /**
     * Saves the all-control mode. For input like [{"text":"a"},{"text":"b"}], it installs a fresh
     * PlatformPermissionAndAuthorityControl holding "a" and "b", then persists the manager.
     */
    private static void updateAllControl(HttpServletRequest req, HttpServletResponse res) throws Exception {

        String message = PlatformConstants.Success.DATA_SAVE_INFO;

        try {
            String value = WebUtils.getHTTPRequestParameter(req, "__parameters__");
            // Invalid JSON fails here, before the manager's control is replaced. That leaves the
            // current control in place and returns the failure message.
            JSONArray ja = new JSONArray(value);

            PlatformManager manager = FRContext.getPlatformManager();
            PlatformControl control = new PlatformPermissionAndAuthorityControl();

            // The new control is installed before it is filled. An element without "text"
            // therefore leaves a partly filled control on the manager while the failure message is
            // returned.
            manager.setPlatformControl(control);
            int size = ja.length();
            for (int i = 0; i < size; i++) {
                JSONObject jo = ja.getJSONObject(i);
                control.addAuthorityName(jo.getString("text"));
            }

            Env env = FRContext.getCurrentEnv();
            try {
                // An IOException here is caught and logged by the inner handler and does not
                // change message.
                env.writeResource(manager);
            } catch (IOException e1) {
                FRContext.getLogger().log(Level.WARNING, e1.getMessage(), e1);
            }
        } catch (Exception e) {

            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            message = PlatformConstants.Failure.DATA_SAVE_INFO;
        }
        PrintWriter out = WebUtils.createPrintWriter(res);
        out.print(message);
        out.flush();
    }


    // 创建权限控制信息
    private static void createPermissionControl(HttpServletRequest req, HttpServletResponse res) throws Exception {

        ReportletDealWith.dealWithReportlet(req, res,
                WebletFactory.createEmbeddedReportlet(
                        "/com/fr/web/platform/cpt/platformPermissionControl.cpt", new ShowWorkBookPolicy.Policy4Form()));
    }

    // 权限控制保存数据
    private static void updatePermissionControl(HttpServletRequest req, HttpServletResponse res) throws Exception {

        String message = PlatformConstants.Success.DATA_SAVE_INFO;

        PlatformManager manager = FRContext.getPlatformManager();
        // The in-memory control is replaced before the write. If writeResource throws IOException,
        // the new control stays installed while the failure message is sent.
        manager.setPlatformControl(new PlatformPermissionControl());

        Env env = FRContext.getCurrentEnv();
        try {
            env.writeResource(manager);
        } catch (IOException e1) {
            FRContext.getLogger().log(Level.WARNING, e1.getMessage(), e1);
            message = PlatformConstants.Failure.DATA_SAVE_INFO;
        }

        PrintWriter out = WebUtils.createPrintWriter(res);
        out.print(message);
        out.flush();

    }

    // 创建没有权限相关信息
    private static void createNoControl(HttpServletRequest req, HttpServletResponse res) throws Exception {

        ReportletDealWith.dealWithReportlet(req, res,
                WebletFactory.createEmbeddedReportlet(
                        "/com/fr/web/platform/cpt/platformNoControl.cpt", new ShowWorkBookPolicy.Policy4Form()));
    }
    
    // 没有权限控制保存数据
    private static void updateNoControl(HttpServletRequest req, HttpServletResponse res) throws Exception {

        String message = PlatformConstants.Success.DATA_SAVE_INFO;

        PlatformManager manager = FRContext.getPlatformManager();
        // Same order as the permission save: the control is swapped first, then persisted, and a
        // write failure only changes the reply text.
        manager.setPlatformControl(new PlatformNoControl());

        Env env = FRContext.getCurrentEnv();
        try {
            env.writeResource(manager);
        } catch (IOException e1) {
            FRContext.getLogger().log(Level.WARNING, e1.getMessage(), e1);
            message = PlatformConstants.Failure.DATA_SAVE_INFO;
        }

        PrintWriter out = WebUtils.createPrintWriter(res);
        out.print(message);
        out.flush();
   }

   /**
     * 创建logout的URL
     */
    private static String createPlatformLogoutURL(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // A blank username yields an empty string. Otherwise the method returns a list item
        // floated right, linking to the auth_logout op under the rendered servletURL. For "bob"
        // the link text reads the localized Username, a colon, "bob", two spaces, and the
        // localized Logout.
        String userName = WebUtils.getHTTPRequestParameter(req, "fr_username");
        if (StringUtils.isBlank(userName)) {
            return "";
        }

        StringBuffer htmlSB = new StringBuffer();

        htmlSB.append("<li class='ui-state-default ui-corner-top' " +
                "style='float:right'>");
        htmlSB.append("<a href='");
        htmlSB.append(TemplateUtils.render("${servletURL}?op=auth_logout", WebUtils.createTemplateMap(req)));
        htmlSB.append("'>");
        htmlSB.append(Inter.getLocText("Username"));
        htmlSB.append(":");
        htmlSB.append(userName);
        htmlSB.append("&nbsp;&nbsp;");
        htmlSB.append(Inter.getLocText("Logout"));
        htmlSB.append("</a></li>");

        return htmlSB.toString();
    }
}
