/*
 * Serves the paged preview. It is a singleton Service that claims every op starting with "page_"
 * and, for "page_content", renders one report page of a session as HTML. The "pn" request
 * parameter picks the page, and the session's SessionIDInfor supplies the ReportPage. The response
 * is a script that pushes page numbers into the client's session object, followed by a div holding
 * either converted cells or one painted image. A static initializer runs once at class load and
 * sets the registed flag from decoded registration bytes.
 */
package com.fr.web.core.service;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.RSADecode;
import com.fr.base.core.html.Tag;
import com.fr.base.core.html.TextHtml;
import com.fr.base.core.json.JSONObject;
import com.fr.report.ReportPage;
import com.fr.report.ReportWebAttr;
import com.fr.report.core.ReportUtils;
import com.fr.report.io.ReportExportAttr;
import com.fr.util.Consts;
import com.fr.util.Utils;
import com.fr.web.Repository;
import com.fr.web.core.HTMLConverter;
import com.fr.web.core.Service;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WebUtils;
import com.fr.web.core.chwriter.PageCellWriter;

import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 服务器分页的相关请求处理
 */
public class PageService implements Service {
    /**
     * Created eagerly at class load. With the private constructor, getInstance always hands out
     * this one object.
     */
    private static PageService PAGE_SERVICE = new PageService();
    private static boolean registed;

    // 解码注册信息，校验期限、版本及MAC地址
    static {
        registed = false;
        // Decoding failures are swallowed and leave out empty, so the JSON parse below throws and
        // registed stays false.
        byte[] bytes = FRCoreContext.getBytes();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            RSADecode.decode(bytes, out);
        } catch (Exception e) {
        }
        try {
            JSONObject jo = new JSONObject(new String(out.toByteArray(), "UTF-8"));
            // True only when the deadline lies in the future and the stored version equals
            // Consts.VERSION. One more condition must hold: either the time left is under the
            // fixed 3153600000 ms limit, or a macaddress entry matches one of this machine's MAC
            // addresses. A missing key makes getLong or getString throw into the empty catch,
            // leaving false.
            registed = jo.getLong("deadline") > Calendar.getInstance().getTimeInMillis() && jo.has("version")
                    && ComparatorUtils.equals(Consts.VERSION, jo.getString("version"))
                    && (jo.getLong("deadline") - Calendar.getInstance().getTimeInMillis() < 3153600000L
                    || jo.has("macaddress")
                    && BaseCoreUtils.getMacAddresses().contains(jo.getString("macaddress")));
        } catch (Exception e) {
        }
    }

    private PageService() {

    }

    public static PageService getInstance() {
        return PAGE_SERVICE;
    }

    public boolean accept(String op) {
        // op must be non-null; a null op throws NullPointerException here.
        return op.startsWith("page_");
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        // Any other "page_" op is accepted but writes nothing.
        if ("page_content".equals(op)) {
            readPageContent(sessionID, req, res);
        }
    }

    /**
     * 分页预览下获取报表展现内容
     */
    private static void readPageContent(String sessionID, HttpServletRequest req, HttpServletResponse res) throws Exception {
        String p = WebUtils.getHTTPRequestParameter(req, "pn");

        // Page numbers parse this way: no pn gives page 1, and "3" gives 3. A non-number or a
        // negative value, for example "abc" or "-2", becomes Integer.MAX_VALUE; "0" stays 0.
        int pid = 1;// 没有pn时给第一页(页号从1起)
        if (p != null) {
            Number i = Utils.string2Number(p);
            if (i == null || (pid = i.intValue()) < 0) {
                pid = Integer.MAX_VALUE;
            }
        }

        // When the session id resolves to nothing, the method returns without writing a response
        // body.
        SessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionIDInfor == null) {
            return;
        }

        // The page lookup uses the pid derived above, and a null page also ends the request with
        // nothing written.
        final ReportPage reportPage = sessionIDInfor.getReportPage(pid);
        if (reportPage == null) {
            return;
        }

        final PrintWriter out = WebUtils.createPrintWriter(res);

        // 当前显示的页码
        int currentPageNumber = reportPage.getCurrentPageNumber();
        int pageTotal = reportPage.getTotalPages();
        int index = sessionIDInfor.getPageOwnerIndex(reportPage);
        // The script must come before the content. It sets the current page index, the total page
        // count and the owner index on the client session object, then deletes the temporary FR._p
        // global.
        Tag sp = new Tag("script");
        sp.sub(new TextHtml(
                "FR._p=FR.SessionMgr.get(\"" + sessionID + "\");" +
                "FR._p.currentPageIndex=" + currentPageNumber + ";" +
                "FR._p.reportTotalPage=" + pageTotal + ";" +
                "FR._p.ownerIndex=" + index + ";" +
                "delete FR._p;")).writeHtml(out);

        Tag contentDiv = new Tag("div").cls("pageContentDIV");
        Repository repository = new Repository(req, sessionIDInfor);

        // The freeze cell is null when the page has no page attributes. HTMLConverter receives it
        // as the top-left cell.
        ColumnRow leftTopCell = reportPage.getReportPageAttr() == null ? null : reportPage.getReportPageAttr().getFreezeColumnRow();
        FRContext.getLogger().info(Inter.getLocText("INFO-Start_Converting_ReportPage_To_Html"));
        long t1 = System.currentTimeMillis();
        // The third argument is false here, while print preview passes true.
        PageCellWriter chWriter = new PageCellWriter(repository, 0, false);

        // Heavy TD output is switched on only when the browser calls for it and the workbook's
        // HTML export attributes enable it.
        if (repository.getBrowser().shouldConsiderHeavyTD()) {
            ReportExportAttr attr = sessionIDInfor.getContextBook().getReportExportAttr();
            if (attr != null && attr.getHtmlExportAttr() != null && attr.getHtmlExportAttr().isTDHeavy()) {
                chWriter.setHeavy(true);
            }
        }


        ReportWebAttr wa = repository.getSessionIDInfor().getContextBook().getReportWebAttr();
        // In web page model the div gets the contentDIV class and a fixed pixel size equal to the
        // page's width and height.
        if (ReportUtils.isWebPageModel(wa)) {
            contentDiv.cls("contentDIV").css("width", reportPage.getPageWidth() + "px").css("height", reportPage.getPageHeight() + "px");
        }
        // In paint model the whole page becomes a single non-repeating background image, and cell
        // conversion is skipped.
        if (ReportUtils.isWebPagePaintModel(wa)) {
            Image img = reportPage.toImage(false);
            contentDiv.css("background-repeat", "no-repeat");
            repository.writeTagBackground(contentDiv, img);
        } else {
            new HTMLConverter(reportPage, chWriter, leftTopCell, repository, contentDiv, true).convert();
        }
        if (repository.getBrowser().shouldWrapCenter()) {
            contentDiv = new Tag("center").sub(contentDiv);
        }
        contentDiv.writeHtml(out);

        // The registration div follows the content and must be written before the writer is
        // flushed and closed.
        SessionDealWith.writeRegistionDiv(req, out);

        out.flush();
        out.close();

        // The logged time starts at t1, so it covers conversion and writing but not the session
        // and page lookups.
        long t2 = System.currentTimeMillis();
        FRContext.getLogger().info(Inter.getLocText("INFO-End_Converting_ReportPage_To_Html") + "\t" + Inter.getLocText("INFO-Time_Taken") + (t2 - t1) + Inter.getLocText("Milliseconds"));
    }

}
