/*
 * Singleton Service for ops starting with "view_", where only "view_content" produces output. That
 * op returns one page of a session's report as an HTML fragment. The fragment holds a script that
 * updates the client page state, then the sheet converted by TreeHTMLConverter with a
 * ViewCellWriter, then the registration div. Conversion time is logged. A static initializer sets
 * the registed flag once, when the class loads.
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
import com.fr.report.io.ReportExportAttr;
import com.fr.util.Consts;
import com.fr.util.Utils;
import com.fr.web.Repository;
import com.fr.web.core.Service;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.TreeHTMLConverter;
import com.fr.web.core.WebUtils;
import com.fr.web.core.chwriter.ViewCellWriter;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 展示SheetPage
 */
public class ViewService implements Service {

    //加到sheet容器上的类名
    public static final String CUSTOM_SHEET_CONTAINER_CLASS = "fr_view_container_class";

    private static ViewService INSTANCE = new ViewService();
    /**
     * Starts false and is assigned only in the static block below.
     */
    private static boolean registed = false;//是否注册了

    static {
        // The bytes from FRCoreContext are decoded into baos; if decoding throws, the exception is
        // swallowed and baos keeps whatever was written before the failure.
        byte[] content = FRCoreContext.getBytes();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            RSADecode.decode(content, baos);
        } catch (Exception e) {

        }

        try {
            // Any failure in parsing or reading keys leaves registed at false.
            JSONObject jo = new JSONObject(new String(baos.toByteArray(), "UTF-8"));
            // True only when deadline is later than now, version is present and equals
            // Consts.VERSION, and either deadline minus now is under 3153600000 ms or macaddress
            // is present and among this machine's MAC addresses; for example, deadline = now +
            // 1000 ms with a matching version passes without a macaddress.
            registed = (jo.getLong("deadline") > Calendar.getInstance().getTimeInMillis()
                    && jo.has("version") && ComparatorUtils.equals(Consts.VERSION, jo.getString("version")))
                    && (jo.getLong("deadline") - Calendar.getInstance().getTimeInMillis() < 3153600000L
                    || (jo.has("macaddress")
                    && BaseCoreUtils.getMacAddresses().contains(jo.getString("macaddress"))));
        } catch (Exception e) {

        }
    }

    private ViewService() {

    }

    public static ViewService getInstance() {
        return INSTANCE;
    }


    public boolean accept(String op) {
        // Any op beginning with view_ is accepted, though process acts only on view_content and
        // writes nothing for the rest; a null op throws here.
        return op.startsWith("view_");
    }


    public void process(HttpServletRequest req, HttpServletResponse res, String op, String js) throws Exception {
        if ("view_content".equals(op)) {
            // The js argument is used as the session id.
            readPageContent(js, req, res);
        }
    }

    /*
     * 得到某一页的Html内容
     */
    private static void readPageContent(String sessionID, HttpServletRequest req, HttpServletResponse res) throws Exception {
        int pageNumber = 1;//第几页, 没有pn时给第一页(页号从1起)

        // reportIndex is required: a missing or non-numeric value makes parseInt throw a
        // NumberFormatException.
        int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));//第几个Report

        // 要读取的页号
        String pageNum = WebUtils.getHTTPRequestParameter(req, "pn");
        // An unparsable or negative pn becomes Integer.MAX_VALUE. A missing pn gives page 1.
        // Example: pn=-3 asks for page Integer.MAX_VALUE.
        if (pageNum != null) {
            Number number = Utils.string2Number(pageNum);
            // The assignment inside the condition keeps the parsed value, and only negatives are
            // replaced, so pn=0 passes through as page 0.
            if (number == null || (pageNumber = number.intValue()) < 0) {
                pageNumber = Integer.MAX_VALUE;
            }
        }

        SessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(sessionID);

        // An unknown session ends the request before any writer is opened, so the response body is
        // empty.
        if (sessionIDInfor == null) {
            return;
        }

        ReportPage rp = sessionIDInfor.getReportPage(reportIndex, pageNumber);

        // A page that cannot be produced likewise returns with an empty body.
        if (rp == null) {
            return;
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);

        // The values sent back to the client come from the returned page, not from the requested
        // pageNumber.
        int currentPage = rp.getCurrentPageNumber();//当前请求页
        int totalPage = rp.getTotalPages();//总页数

        // The script stores the page index and page total on the client entry for reportIndex,
        // then deletes the temporary FR._p.
        new Tag("script").sub(
                new TextHtml("FR._p=FR.SessionMgr.get(\"" + sessionID + "\");" +
                        "FR._p.lgps[" + reportIndex + "].currentPageIndex=" + currentPage + ";" +
                        "FR._p.lgps[" + reportIndex + "].reportTotalPage=" + totalPage + ";" +
                        "delete FR._p;")
        ).writeHtml(writer);

        Tag sheetContainerDIV = new Tag("div").cls(CUSTOM_SHEET_CONTAINER_CLASS);

        // The container carries both the custom class and sheet-container, plus a default cursor.
        sheetContainerDIV.css("cursor", "default").cls("sheet-container");

        Repository repository = new Repository(req, sessionIDInfor);

        // A page without attributes gives no freeze cell, and null is passed to the converter.
        ColumnRow freezeColRow = rp.getReportPageAttr() == null ? null : rp.getReportPageAttr().getFreezeColumnRow();

        FRContext.getLogger().info(Inter.getLocText("INFO-Start_Converting_ReportPage_To_Html"));

        long start_time = System.currentTimeMillis();

        ViewCellWriter cellWriter = new ViewCellWriter(repository, reportIndex);
        // Heavy cells are used only when both the browser flag and the book's HTML export setting
        // ask for them; with either missing, the writer keeps its default.
        if (repository.getBrowser().shouldConsiderHeavyTD()) {
            ReportExportAttr attr = sessionIDInfor.getContextBook().getReportExportAttr();
            if (attr != null && attr.getHtmlExportAttr() != null && attr.getHtmlExportAttr().isTDHeavy()) {
                cellWriter.setHeavy(true);
            }
        }

        new TreeHTMLConverter(rp, cellWriter, freezeColRow, repository, sheetContainerDIV, false).convert();

        sheetContainerDIV.writeHtml(writer);//输出

        // The registration div goes after the sheet and before the writer closes.
        SessionDealWith.writeRegistionDiv(req, writer);

        writer.flush();

        writer.close();

        // The end time is read after close, so the logged time covers conversion, writing and
        // flushing, but not the lookups before the start time.
        long end_time = System.currentTimeMillis();

        FRContext.getLogger().info(new StringBuffer()
                .append(Inter.getLocText("INFO-End_Converting_ReportPage_To_Html"))
                .append("\t")
                .append(Inter.getLocText("INFO-Time_Taken"))
                .append(end_time - start_time)
                .append(Inter.getLocText("Milliseconds")).toString());
    }
}
