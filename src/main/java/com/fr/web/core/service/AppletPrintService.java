/*
 * Supports printing through a browser applet. "fr_applet_load" writes an HTML OBJECT tag whose
 * parameters point the applet at the versioned fr-applet jar and back at this servlet with
 * op=fr_applet_print and the session id. "fr_applet_print" then sends that session's print-preview
 * pages using Java object serialization. Both handlers resolve the session through SessionDealWith
 * and write nothing further when no session is found.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.report.PageSet;
import com.fr.report.ReportPage;
import com.fr.util.Consts;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WebUtils;

import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AppletPrintService extends NoSessionIDService {
    /**
     * Stays null until the first getInstance call creates the instance.
     */
    private static AppletPrintService APPLET_PRINT_SERVICE = null;

    private AppletPrintService() {

    }

    public static AppletPrintService getInstance() {
        if (APPLET_PRINT_SERVICE == null) {
            APPLET_PRINT_SERVICE = new AppletPrintService();
        }
        return APPLET_PRINT_SERVICE;
    }

    /**
     * @param op 请求参数.
     * @return true 如果请求参数对前缀为fr_applet.
     */
    public boolean accept(String op) {
        // Only the prefix is checked, so an op such as "fr_applet_x" is accepted but process
        // writes nothing for it; a null op throws NullPointerException.
        return op.startsWith("fr_applet_");
    }

    public void process(HttpServletRequest request,
                        HttpServletResponse response,
                        String op) throws Exception {
        if (op.equals("fr_applet_load")) {
            dealAppletLoad(request, response);
        } else if (op.equals("fr_applet_print")) {
            dealAppletPrint(request, response);
        }
    }

    private static void dealAppletPrint(HttpServletRequest request,
                                        HttpServletResponse response) throws Exception {
        // The content type is set before the session checks, so even the early returns leave it on
        // an empty response.
        response.setContentType("application/octet-stream");
        String sessionID = SessionDealWith.getOrGenerateSessionID(request, response);

        if (sessionID == null) {
            return;
        }
        SessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionIDInfor == null) {
            return;
        }
        // The stream is opened only after both session checks pass.
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(response.getOutputStream());
        List pageList = new ArrayList();
        // 要遍历打印模板，检查是否有ReportPage未生成
        PageSet pageSet = sessionIDInfor.getPrintPreviewPageSet4Traversing();
        for (int i = 0; i < pageSet.size(); i++) {
            ReportPage page = pageSet.getPage(i);
            if (page == null) {
                break;
            }
            pageList.add(page);
        }
        // The applet reads two objects in this order: the ReportPage array, then a Boolean that is
        // always false here.
        objectOutputStream.writeObject(pageList.toArray(new ReportPage[0]));
        objectOutputStream.writeObject(new Boolean(false));
        objectOutputStream.flush();
        // Closing the object stream also closes the response output stream.
        objectOutputStream.close();
    }

    private static void dealAppletLoad(HttpServletRequest request,
                                       HttpServletResponse response) throws Exception {
        String sessionID = SessionDealWith.getOrGenerateSessionID(request, response);
        if (sessionID == null) {
            return;
        }
        // Supplies the serverURL and contextPath values used to build the applet URLs.
        Map temMap = WebUtils.createTemplateMap(request);
        StringBuffer content = new StringBuffer();
        content.append("<OBJECT ID='AppletPrinter' name='AppletPrinter' WIDTH='0' HEIGHT='0' CLASSID='clsid:8AD9C840-044E-11D1-B3E9-00805F499D93'");
        content.append(" codebase=\"" + temMap.get("serverURL") + temMap.get("contextPath") + "/jre.exe\">");

        content.append("<param name='code' value='com.fr.base.print.PrintApplet'>");
        // The jar URL has the form serverURL + contextPath + "/fr-applet-" + Main_Version + "." +
        // Minor_Version + ".jar".
        content.append("<param name='archive' value='").append(temMap.get("serverURL")).append(temMap.get("contextPath")).append("/fr-applet-")
                .append(Consts.Main_Version).append(".")
                .append(Consts.Minor_Version).append(".jar").append("'>");
        content.append("<param name='sessionid' value='").append(sessionID).append("'>");


        // The callback URL uses request.getContextPath rather than the template map's value, plus
        // the configured servlet mapping, and targets the fr_applet_print handler above with the
        // same session id.
        content.append("<param name='url' value='")
                .append(temMap.get("serverURL"))
                .append(request.getContextPath())
                .append("/")
                .append(FRContext.getConfigManager().getServletMapping())
                .append("?op=fr_applet_print&sessionID=")
                .append(sessionID)
                .append("'>");
        PrintWriter writer = WebUtils.createPrintWriter(response);
        writer.print(content);
        writer.flush();
        writer.close();
    }
}
