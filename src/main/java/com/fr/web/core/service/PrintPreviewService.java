/*
 * Serves print preview. The service accepts "printpreview" and any op starting "printpreview_".
 * "printpreview" renders the page shell template with a PreviewPolicy wrapping the session's
 * policy. "printpreview_content" renders one print-preview page as HTML, following the paged
 * view's steps. Unlike the paged view, it always uses the fixed page size, cell conversion and no
 * freeze cell. A static initializer runs once at class load and sets registed from the decoded
 * registration data.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.RSADecode;
import com.fr.base.core.html.Tag;
import com.fr.base.core.html.TextHtml;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.util.TemplateUtils;
import com.fr.report.PageSetChain;
import com.fr.report.ReportPage;
import com.fr.report.ReportWebAttr;
import com.fr.report.ResultWorkBook;
import com.fr.report.TemplateWorkBook;
import com.fr.report.core.ReportUtils;
import com.fr.report.io.ReportExportAttr;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.WebPage;
import com.fr.util.Consts;
import com.fr.util.Utils;
import com.fr.web.Repository;
import com.fr.web.core.HTMLConverter;
import com.fr.web.core.Service;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.core.WebUtils;
import com.fr.web.core.chwriter.PageCellWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 打印预览的相关请求处理
 */
public class PrintPreviewService implements Service {
    /**
     * Eager singleton; only getInstance exposes it.
     */
    private static PrintPreviewService PRINT_PREVIEW_SERVICE = new PrintPreviewService();
    private static boolean registed;

    // 解码注册信息，校验期限、版本及MAC地址
    static {
        registed = false;
        byte[] bytes = FRCoreContext.getBytes();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // A decode failure leaves out empty, so the parse below throws and registed stays
            // false.
            RSADecode.decode(bytes, out);
        } catch (Exception e) {
        }
        try {
            JSONObject jo = new JSONObject(new String(out.toByteArray(), "UTF-8"));
            // Requires a future deadline and a matching version. It also requires either less time
            // left than the fixed 3153600000 ms limit or a macaddress matching a local adapter;
            // any exception keeps false.
            registed = jo.getLong("deadline") > Calendar.getInstance().getTimeInMillis() && jo.has("version")
                    && ComparatorUtils.equals(Consts.VERSION, jo.getString("version"))
                    && (jo.getLong("deadline") - Calendar.getInstance().getTimeInMillis() < 3153600000L
                    || jo.has("macaddress")
                    && BaseCoreUtils.getMacAddresses().contains(jo.getString("macaddress")));
        } catch (Exception e) {
        }
    }

    private PrintPreviewService() {
    }

    public static PrintPreviewService getInstance() {
        return PRINT_PREVIEW_SERVICE;
    }

    public boolean accept(String op) {
        // The exact op "printpreview" is accepted as well as the prefixed ones; a null op throws
        // NullPointerException.
        return "printpreview".equals(op) || op.startsWith("printpreview_");
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        if ("printpreview".equals(op)) {
            initPrintPreviewPage(sessionID, req, res);
        } else if("printpreview_content".equals(op)) {
            getPrintPreviewContent(sessionID, req, res);
        }
    }

    /**
     * 获取打印预览的报表内容
     */
    private static void getPrintPreviewContent(String sessionID, HttpServletRequest req, HttpServletResponse res) throws Exception {
        String p = WebUtils.getHTTPRequestParameter(req, "pn");

        // No pn gives page 1. A non-numeric or negative pn becomes Integer.MAX_VALUE, and "0"
        // stays 0.
        int pid = 1;// 没有pn时给第一页(页号从1起)
        if (p != null) {
            Number i = Utils.string2Number(p);
            if (i == null || (pid = i.intValue()) < 0) {
                pid = Integer.MAX_VALUE;
            }
        }

        SessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionIDInfor == null) {
            return;
        }

        // Print-preview pages come from their own lookup, not getReportPage, and a null result
        // writes nothing.
        final ReportPage reportPage = sessionIDInfor.getPrintPreviewReportPage(pid);
        if (reportPage == null) {
            return;
        }

        final PrintWriter out = WebUtils.createPrintWriter(res);

        // 当前显示的页码
        int currentPageNumber = reportPage.getCurrentPageNumber();
        int pageTotal = reportPage.getTotalPages();
        int index = sessionIDInfor.getPageOwnerIndex(reportPage);
        // Page index, total and owner index reach the client before the content, and the temporary
        // FR._p global is deleted afterwards.
        Tag sp = new Tag("script");
        sp.sub(new TextHtml(
                "FR._p=FR.SessionMgr.get(\"" + sessionID + "\");" +
                        "FR._p.currentPageIndex=" + currentPageNumber + ";" +
                        "FR._p.reportTotalPage=" + pageTotal + ";" +
                        "FR._p.ownerIndex=" + index + ";" +
                        "delete FR._p;")).writeHtml(out);

        Tag contentDiv = new Tag("div");
        Repository repository = new Repository(req, sessionIDInfor);
        FRContext.getLogger().info(Inter.getLocText("INFO-Start_Converting_ReportPage_To_Html"));
        long t1 = System.currentTimeMillis();
        // The third argument is true here, while the paged view passes false.
        PageCellWriter chWriter = new PageCellWriter(repository, 0, true);

        if (repository.getBrowser().shouldConsiderHeavyTD()) {
            ReportExportAttr attr = sessionIDInfor.getContextBook().getReportExportAttr();
            if (attr != null && attr.getHtmlExportAttr() != null && attr.getHtmlExportAttr().isTDHeavy()) {
                chWriter.setHeavy(true);
            }
        }


        // The contentDIV class and page pixel size are applied unconditionally, with no check of
        // the web attributes and no image paint mode.
        contentDiv.cls("contentDIV").css("width", reportPage.getPageWidth() + "px").css("height", reportPage.getPageHeight() + "px");
        // A null freeze cell means no frozen region is rendered.
        new HTMLConverter(reportPage, chWriter, null, repository, contentDiv, true).convert();
        if (repository.getBrowser().shouldWrapCenter()) {
            contentDiv = new Tag("center").sub(contentDiv);
        }
        contentDiv.writeHtml(out);

        SessionDealWith.writeRegistionDiv(req, out);

        out.flush();
        out.close();

        long t2 = System.currentTimeMillis();
        FRContext.getLogger().info(Inter.getLocText("INFO-End_Converting_ReportPage_To_Html") + "\t" + Inter.getLocText("INFO-Time_Taken") + (t2 - t1) + Inter.getLocText("Milliseconds"));
    }

    /**
     * 初始化打印预览页面
     */
    private static void initPrintPreviewPage(String sessionID, HttpServletRequest req, HttpServletResponse res) throws Exception {
        SessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionIDInfor == null) {
            return;
        }

        // Wrapping the session policy in PreviewPolicy makes the template context report the
        // "preview" panel type.
        Map map = WebUtils.context4PolicyPaneTpl(req, sessionIDInfor, new PreviewPolicy(sessionIDInfor.getPolicy()));
        try {
            // Any value of __isdebug__, even an empty one, selects the debug template; only its
            // absence gives page.html.
            if (req.getParameter("__isdebug__") != null) {
                TemplateUtils.dealWithTemplate("/com/fr/web/core/page_debug.html", res, map);
            } else {
                TemplateUtils.dealWithTemplate("/com/fr/web/core/page.html", res, map);
            }
        } catch (IOException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
    }

    /**
     * A policy that only supplies panel type, panel config and toolbars. show and getPageSet throw
     * UnsupportedOperationException, so it suits building the page context but not producing a
     * workbook.
     */
    private static class PreviewPolicy extends ShowWorkBookPolicy {
        private ShowWorkBookPolicy policy;

        private PreviewPolicy(ShowWorkBookPolicy policy) {
            this.policy = policy;
        }

        @Override
        public String panelType() {
            return "preview";
        }

        @Override
        public ResultWorkBook show(TemplateWorkBook book, Map parameterMap) {
            throw new UnsupportedOperationException();
        }

        @Override
        public PageSetChain getPageSet(ResultWorkBook book) {
            throw new UnsupportedOperationException();
        }

        @Override
        public JSONObject panelConfig(Repository repository) throws JSONException {
            // Delegates to the wrapped policy and returns null when none was given.
            return policy == null ? null : policy.panelConfig(repository);
        }

        @Override
        public ToolBarManager[] toolbarManagers(Repository repository) {
            // Toolbars fall back in three steps: first the context book's toolbars at index 0,
            // then the global config's WebPage toolbars, then one default toolbar. The method
            // therefore never returns null.
            ToolBarManager[] managers = ReportUtils.getToolBarFromWorkBook(repository.getSessionIDInfor().getContextBook(), 0);
            if (managers == null) {
                ReportWebAttr wa = FRContext.getConfigManager().getReportWebAttr();
                if (wa != null) {
                    WebPage webPage = wa.getWebPage();
                    if (webPage != null) {
                        managers = webPage.getToolBarManagers();
                    }
                }
            }
            if (managers == null) {
                managers = new ToolBarManager[]{ToolBarManager.createDefaultToolBar()};
            }
            return managers;
        }
    }
}
