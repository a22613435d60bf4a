/*
 * Handles a report request: it resolves and checks the session, then picks one of three outputs. A
 * load-test flag goes to JMeterService, a "format" parameter goes to PDF printing or export, and
 * anything else renders an HTML page. dealWithPageHtml builds the template context and chooses the
 * edit, debug, simple-sheet or normal page template. It sends no-cache headers and logs template
 * errors instead of throwing them.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.core.util.TemplateUtils;
import com.fr.web.Weblet;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WebUtils;

import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>
 * 负责处理报表请求.
 * 输出报表page类型的模板：page.html...
 * 处理导出，打印...
 */

public class ReportletDealWith {
    private ReportletDealWith() {
    }

    /**
     * 调用该方法的话则说明是报表请求.
     *
     * @param req    请求
     * @param res    响应
     * @param weblet WEBLET
     * @throws Exception io
     */
    public static void dealWithReportlet(HttpServletRequest req, HttpServletResponse res, Weblet weblet) throws Exception {
        // A null result ends the request with nothing written here.
        String sessionID = SessionDealWith.generateSessionID(req, res, weblet);
        if (sessionID == null) {
            return;
        }
        // 非法sessionID.
        boolean hasSessionID = SessionDealWith.hasSessionID(sessionID);
        // An ID that is not a known session is dropped without a response.
        if (!hasSessionID) {
            return;
        }
        // 相关处理.
        if (req.getParameter("__isjmeter__") != null) {
            JMeterService.dealWithJMeter(sessionID, req, res);
            return;
        }
        // 导出,打印.
        if (WebUtils.getHTTPRequestParameter(req, "format") != null) {
            String exportFormat = WebUtils.getHTTPRequestParameter(req, "format");
            // Only the exact value "pdfprint" goes to PDF printing; every other format value is
            // passed to the export service.
            if (exportFormat.equals("pdfprint")) {
                // pdf打印
                PDFPrintService.dealWithPDFPrint(req, res);
            } else {
                // 如果__embed__参数为"true", 则为自定义返回
                ExportService.dealWithExport(req, res, sessionID, "true".equals(WebUtils.getHTTPRequestParameter(req, "__embed__")));
            }
            return;
        } else {
            // 当前sessionID有效
            dealWithPageHtml(req, res, sessionID);
        }
    }

    // 处理Page html的问题
    private static void dealWithPageHtml(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // The session can still be missing at this point, for example if it expired after the
        // earlier check, so the code returns quietly.
        SessionIDInfor sessionIDInfo = SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionIDInfo == null) {
            return;
        }
        String op = WebUtils.getHTTPRequestParameter(req, "op");
        Map contextMap = null;

        // The "edit" op needs the edit-template context; every other op, or a missing op, uses the
        // page context.
        if ("edit".equals(op)) {// 编辑模板操作
            contextMap = WebUtils.context4EditTpl(req, sessionIDInfo);
        } else {// page preview.... 等操作
            contextMap = WebUtils.context4PageTpl(req, sessionIDInfo);
        }

        res.setHeader("Pragma", "No-cache");
        res.setHeader("Cache-Control", "no-cache, no-store");
        // A negative Expires time is in the past, so browsers treat the page as already stale.
        res.setDateHeader("Expires", -10);
        try {
            // 编辑模板.
            if ("edit".equals(op)) {
                TemplateUtils.dealWithTemplate("/com/fr/web/core/edit.html", res, contextMap);
                return;
            }
            // 调试用的page
            if (req.getParameter("__isdebug__") != null) {
                TemplateUtils.dealWithTemplate("/com/fr/web/core/page_debug.html", res, contextMap);
                return;
            }

            if ("simplesheet".equals(op)) {
                SimpleSheetService.dealWithSimpleSheet(sessionIDInfo, req, res, contextMap);
                return;
            }

            // 平常的page.html
            TemplateUtils.dealWithTemplate("/com/fr/web/core/page.html", res, contextMap);

        } catch (Exception e) {
            // 模板即使有错,不出异常.
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
    }
}
