/*
 * Builds and performs the redirect to a configured login location, and keeps that location through
 * XML and JSON reading and writing. redirect2LoginUI hands off to createURL, which chooses between
 * a form-template URL and the raw configured path. It then stores the requested address and any
 * error message in the session under fr_from and fr_error, and appends a millisecond timestamp
 * parameter. The loginPath field is the one piece of state shared by URL building and the XML and
 * JSON members.
 */
package com.fr.privilege.ui;

import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.util.TemplateUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.web.core.WebUtils;
import com.fr.web.platform.PlatformUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * UI for template path login.
 */
public class CustomLogioutUI extends LoginoutUI {
    /**
     * Empty by default; with an empty path createURL takes the non-.cpt branch and returns just
     * "?_=" plus the timestamp.
     */
    private String loginPath = "";

    public String getLoginPath() {
        return loginPath;
    }

    public void setLoginPath(String loginPath) {
        this.loginPath = loginPath;
    }

    public void redirect2LoginUI(HttpServletRequest request, HttpServletResponse response, String errorMessage) throws Exception {
        PlatformUtils.redirect(response, createURL(request, response, errorMessage));
    }

    /**
     * Builds the login URL: a .cpt path is opened as a form template, any other path is used as the URL itself.
     */
    public String createURL(HttpServletRequest request, HttpServletResponse response, String errorMessage) throws Exception {
        HttpSession session = request.getSession(true);
        Map templateMap = WebUtils.createTemplateMap(request);
        // The reportlet key fills the ${reportlet} placeholder in the .cpt pattern below.
        templateMap.put("reportlet", loginPath);
        String loginUrl = null;
        if (loginPath.endsWith(".cpt")) {
            loginUrl = TemplateUtils.render("${servletURL}?reportlet=${reportlet}&op=form", templateMap);
        } else {
            //非cpt模板，直接使用配置的路径作为URL
            loginUrl = loginPath;
        }
        // Comparing the request's reportlet with loginPath stops a request for the login template
        // itself from overwriting fr_from with the login page's own address.
        String reportlet = WebUtils.getHTTPRequestParameter(request, "reportlet");
        String op = WebUtils.getHTTPRequestParameter(request, "op");
        //既不是登录模板本身也不是登录注销请求(auth_开头)时，记录原始访问地址
        if (!ComparatorUtils.equals(reportlet, loginPath) && (op == null || !op.startsWith("auth_"))) {
            session.setAttribute("fr_from", WebUtils.getOriginalURL(request));
        }
        if (StringUtils.isNotEmpty(errorMessage)) {
            session.setAttribute("fr_error", errorMessage);
        }
        // The timestamp is appended with "?" when the path has no query string, otherwise with "&".
        return loginUrl + (loginUrl.indexOf('?') == -1 ? "?" : "&") + "_=" + System.currentTimeMillis();
    }


    public void readXML(XMLableReader reader) {
        super.readXML(reader);

        // Only a LoginPath child node is handled here; other children are left to the superclass
        // reading above.
        if (reader.isChildNode()) {
            if (reader.getTagName().equals("LoginPath")) {
                this.loginPath = reader.getAttr("path");
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Nothing is written for an empty path, so reading the XML back leaves the field at its
        // empty default.
        if (StringUtils.isNotEmpty(this.loginPath)) {
            writer.startTAG("LoginPath").attr("path", this.loginPath);
            writer.end();
        }
    }


    public void readJSON(JSONObject jsonObject) throws JSONException {
        super.readJSON(jsonObject);

        setLoginPath(jsonObject.getString("loginpath"));
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
