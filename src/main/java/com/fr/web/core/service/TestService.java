/*
 * Singleton service that needs no session and answers three ops. "test" prints an install message
 * and the escaped browser details. "get_jsession_id" prints the current session id without
 * creating a session. "pool_info" renders the embedded poolInfo.cpt reportlet, filled with
 * connection-pool data. accept and process check the same three op strings, and process does
 * nothing for any other op; each text handler opens the response writer, writes, flushes and
 * closes it.
 */
package com.fr.web.core.service;

import com.fr.data.pool.ConnectionPoolManager;
import com.fr.report.script.core.FArray;
import com.fr.web.Browser;
import com.fr.web.cache.WebletFactory;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.core.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This Class TestService process the Test about web
 */

public class TestService extends NoSessionIDService {

    /**
     * The single shared instance; the class has no instance fields, so sharing it across requests
     * carries no per-request state.
     */
    private static TestService TEST_SERVICE = new TestService();

    /**
     * getInstance
     *
     * @return the instance of TestService.
     */
    public static TestService getInstance() {
        return TEST_SERVICE;
    }


    @Override
    public boolean accept(String op) {
        // Calling equals on the literals makes a null op return false here.
        return "test".equals(op)
                || "get_jsession_id".equals(op)
                || "pool_info".equals(op);
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        // Unlike accept, this calls equals on op itself, so a null op throws a
        // NullPointerException.
        if (op.equals("test")) {
            dealWithTest(req, res);
        } else if (op.equals("get_jsession_id")) {
            returnCurrentJSessionID(req, res);
        } else if (op.equals("pool_info")) {
            dealWithPool(req, res);
        }
    }

    /*
     * Deal with test page request.
     */
    private static void dealWithTest(HttpServletRequest req, HttpServletResponse res) throws IOException {
        Browser browser = Browser.resolve(req);

        PrintWriter writer = WebUtils.createPrintWriter(res);

        writer.println("ReportServer installed successfully!");
        writer.println("<table><tbody>");
        // String.valueOf turns a null value into the text "null", so escapeHtml never receives
        // null from these calls.
        writer.print("<tr><td>UserAgent</td><td>" + escapeHtml(String.valueOf(browser.getUserAgent())) + "</td></tr>");
        writer.print("<tr><td>Browser</td><td>" + escapeHtml(String.valueOf(browser.getBrowser())) + "</td></tr>");
        writer.print("<tr><td>Version</td><td>" + escapeHtml(String.valueOf(browser.getVersion())) + "</td></tr>");
        writer.println("</tbody></table>");

        writer.flush();

        writer.close();
    }

    /*
     * Deal with unresolvable operation request.
     */
    public static void dealWithUnresolvableOperation(HttpServletResponse res, String op) throws IOException {
        PrintWriter writer = WebUtils.createPrintWriter(res);

        // The op is escaped before echoing, so an op such as <x> is printed as &lt;x&gt;.
        writer.println("Unresolvable Operation:" + escapeHtml(String.valueOf(op)));

        writer.flush();

        writer.close();
    }

    /**
     * Escapes the five HTML-special characters. Example: a<b&"c' becomes a&lt;b&amp;&quot;c&#39;.
     * A null argument throws, so callers must pass a non-null string.
     */
    private static String escapeHtml(String text) {
        // The buffer starts at the input length and grows as entities lengthen the text.
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /*
     * Check the operation.
     */
    public static boolean checkOperation(HttpServletRequest req) throws Exception {
        // Returns true for every request; the request is not read.
        return true;
    }

    /*
     * return JSESSIONID.
     */
    private static void returnCurrentJSessionID(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // getSession(false) does not create a session; with none, print receives a null String and
        // writes the text "null".
        HttpSession session = req.getSession(false);

        PrintWriter writer = WebUtils.createPrintWriter(res);

        writer.print(session == null ? null : session.getId());

        writer.flush();

        writer.close();
    }

    private static void dealWithPool(HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap parameterMap = new HashMap();
        // The keys poolNumber and runningConnection are the parameters handed to the template;
        // each list of values is wrapped in an FArray.
        parameterMap.put("poolNumber", new FArray(ConnectionPoolManager.getConnectionPoolManager().getPoolManagerInfo()));
        parameterMap.put("runningConnection", new FArray(ConnectionPoolManager.getConnectionPoolManager().getLogs()));

        // Output goes through the normal reportlet path, using a template resource inside the jar
        // instead of a file from the reportlet directory.
        ReportletDealWith.dealWithReportlet(req, res,
                WebletFactory.createEmbeddedReportlet("/com/fr/web/console/poolInfo.cpt",
                        new ShowWorkBookPolicy.Policy4Page(), parameterMap));
    }
}
