/*
 * Serves the online-edit requests whose op starts with "edit_". Each request first resolves its
 * session, then goes to one of five handlers: one renders the edit page shell, one renders a
 * sheet's HTML, one merges submitted cell edits into the session workbook, one saves it, and one
 * evaluates a parameter or expression. A single shared instance is used, and a static flag
 * computed once at class load decides whether any request is accepted. saveReport relies on
 * saveData running first, so submitted edits are merged before the workbook is recalculated and
 * persisted.
 */
package com.fr.web.core.service;

import com.fr.base.CodeUtils;
import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.RSADecode;
import com.fr.base.core.html.Tag;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.util.TemplateUtils;
import com.fr.base.core.util.vt.VT4FR;
import com.fr.report.EditResultWorkSheet;
import com.fr.report.FloatElement;
import com.fr.report.RWorkBook;
import com.fr.report.Report;
import com.fr.report.ResultWorkBook;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.ReportUtils;
import com.fr.report.io.DefaultResultSaver;
import com.fr.report.io.ResultSaver;
import com.fr.report.io.TemplateImporter;
import com.fr.report.js.NameJavaScriptGroup;
import com.fr.report.script.Calculator;
import com.fr.util.Consts;
import com.fr.web.Repository;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.HTMLWriterUtils;
import com.fr.web.core.ReportBackgroundDimension;
import com.fr.web.core.Service;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WebUtils;
import com.fr.web.core.chwriter.EditCellWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Editor service
 */
public class EditService implements Service {
    /**
     * Shared instance handed out by getInstance; the private constructor keeps it the only one.
     */
    private static EditService SC = new EditService();
    /**
     * Computed once in the static block below and read by accept on every request.
     */
    private static boolean supportEdit = true;

    static {
        // The bytes from FRCoreContext are RSA-decoded into osb; a decode exception is ignored, so
        // osb keeps whatever was written before the failure.
        byte[] b = FRCoreContext.getBytes();
        ByteArrayOutputStream osb = new ByteArrayOutputStream();
        try {
            RSADecode.decode(b, osb);
        } catch (Exception exp) {
        }

        try {
            JSONObject obj = new JSONObject(new String(osb.toByteArray(), "UTF-8"));
            // All of these must hold: the deadline is later than now, a version field exists and
            // equals Consts.VERSION, and ONLINE_EDIT is supported. In addition, either the
            // deadline is less than 3153600000 ms away or the macaddress field is among the host's
            // MAC addresses. The || is grouped inside its own parentheses, so for example a
            // deadline 1000 ms ahead passes without any MAC check.
            supportEdit = (obj.getLong("deadline") > Calendar.getInstance().getTimeInMillis())
                    && (obj.has("version"))
                    && ComparatorUtils.equals(Consts.VERSION, obj.getString("version"))
                    && (obj.getLong("deadline") - Calendar.getInstance().getTimeInMillis() < 3153600000L
                    || (obj.has("macaddress") && BaseCoreUtils.getMacAddresses().contains(obj.getString("macaddress"))))
                    &&
                    VT4FR.ONLINE_EDIT.support();
        } catch (Exception e) {
        }

    }

    private EditService() {
    }

    public static EditService getInstance() {
        return SC;
    }

    /**
     * @param op 请求名称
     * @return 如果接受, 返回true
     */
    public boolean accept(String op) {
        // When supportEdit is false, every op is refused, including those that start with "edit_".
        return supportEdit && op.startsWith("edit_");
    }

    /**
     * 处理请求
     *
     * @param op   请求名称
     * @param sessionID 会话id
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID)
            throws Exception {
        // A null result means the session id is unknown or expired; the error handler writes a
        // time-out message and no handler runs.
        SessionIDInfor sii = SessionDealWith.getSessionIDInfor(sessionID);
        if (sii == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res,
                    new StringBuffer().append("SessionID: \"").append(sessionID).append("\" time out.").toString());
            return;
        }
        // An op that matches none of these strings does nothing and leaves the response empty.
        if ("edit_init".equals(op)) {
            initEditPage(sii, req, res);
        } else if ("edit_content".equals(op)) {
            getReportContent(sii, req, res);
        } else if ("edit_savedata".equals(op)) {
            saveData(sii, req, res);
        } else if ("edit_savereport".equals(op)) {
            saveReport(sii, req, res);
        } else if ("edit_calcualte".equals(op)) {
            calculate(sii, req, res);
        }
    }

    private static void getReportContent(SessionIDInfor sii, HttpServletRequest req, HttpServletResponse res) throws Exception {
        String reportIndex = WebUtils.getHTTPRequestParameter(req, "reportIndex");
        // reportIndex must be numeric; otherwise NumberFormatException propagates to the caller.
        int sheetIndex = Integer.parseInt(reportIndex);
        Report report = sii.getReport2Show(sheetIndex);
        PrintWriter out = WebUtils.createPrintWriter(res);
        writeReportPane(out, report, sheetIndex, new Repository(req, sii));
        out.flush();
        out.close();
    }


    /**
     * Renders one sheet in one of two layouts. With a freeze cell set, the whole pane is delegated
     * to writeFrozenContent. Otherwise the cells are written as a JS report, and floating elements
     * are positioned absolutely over a background sized to the sheet.
     */
    private static void writeReportPane(PrintWriter out, Report report, int sheetIndex, Repository ra) {
        Tag reportTag = new Tag("div").cls("sheet-container");
        if (ra.getBrowser().shouldSetOverflowAsHiddenOnSheetContainer()) {
            reportTag.css("overflow", "hidden");
        }
        HTMLWriter htmlWriter = HTMLWriter.getInstance();
        // A missing page attribute is treated the same as having no frozen cell.
        ColumnRow frozenColumnRow = report.getReportPageAttr() == null ? null : report.getReportPageAttr().getFreezeColumnRow();
        if (frozenColumnRow != null) {
            //冻结单元格
            htmlWriter.writeFrozenContent(reportTag, report, frozenColumnRow, sheetIndex, new EditCellWriter(ra, sheetIndex), ra);
        } else {
            Tag jsTag = htmlWriter.writeJSReport(report, sheetIndex, new EditCellWriter(ra, sheetIndex), ra);
            DynamicValueList columnWidthList = ReportHelper.getColumnWidthList(report);
            DynamicValueList rowHeightList = ReportHelper.getRowHeightList(report);
            // Both sizes are clamped to at least 1, so an empty sheet still gets a 6×6 px
            // background once the 5 px margin is added.
            int maxWidth = Math.max(columnWidthList.getRangeValueFromZero(report.getColumnCount()), 1);
            int maxHeight = Math.max(rowHeightList.getRangeValueFromZero(report.getRowCount()), 1);

            Tag content = new Tag("div").cls("fr-edit-sheetcontent-container");
            HTMLWriterUtils.writeBackground(content, ReportUtils.getReportSettings(report).getBackground(),
                    new ReportBackgroundDimension(maxWidth + 5, maxHeight + 5), false, ra, false);
            content.sub(jsTag);

            reportTag.sub(content);

            Iterator<?> iterator = report.floatIterator();
            while (iterator.hasNext()) {
                FloatElement fe = (FloatElement) iterator.next();
                Tag tag = null;
                NameJavaScriptGroup jsGroup = fe.getNameHyperlinkGroup();
                // Only floats with a non-empty hyperlink group are wrapped in a clickable span; a
                // JSON failure is logged and the click passes "{}".
                if (jsGroup != null && jsGroup.size() > 0) {
                    tag = new Tag("span");
                    String buf = "{}";
                    try {
                        buf = HTMLWriterUtils.writeJSLinkContent(jsGroup, ra);
                    } catch (JSONException e) {
                        FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    }
                    tag.attr("onclick", new StringBuffer().append("FR.doHyperlink(event ||window.event,").append(buf).append(")").toString());
                    tag.css("cursor", "pointer");
                }
                // The position is the offset for the float's column or row plus its own distance.
                // For example, an offset of 110 with a left distance of 10 gives left = 120; a
                // width of 80 becomes 81, and maxWidth grows to at least 201.
                int left = columnWidthList.getRangeValueFromZero(fe.getColumn()) + fe.getLeftDistance();
                int top = rowHeightList.getRangeValueFromZero(fe.getRow()) + fe.getTopDistance();
                int width = fe.getSize().width + 1; //剩下一个像素
                int height = fe.getSize().height + 1;
                maxWidth = Math.max(maxWidth, left + width);
                maxHeight = Math.max(maxHeight, top + height);
                Tag child = new Tag("div");
                // Without a hyperlink, the positioned div is added directly; otherwise the span
                // wraps it, so the click area matches the div.
                if (tag == null) {
                    tag = child;
                } else {
                    tag.sub(child);
                }
                content.sub(tag);

                child.css("overflow", "hidden");
                child.css("position", "absolute");
                child.css("left", new StringBuffer().append(left).append("px").toString());
                child.css("top", new StringBuffer().append(top).append("px").toString());
                child.css("width", new StringBuffer().append(width).append("px").toString());
                child.css("height", new StringBuffer().append(height).append("px").toString());
                child.sub(fe.toTag(ra));
            }
            // The size is set after the loop because floats may extend past the cell grid; a 5 px
            // margin is added, so maxWidth 201 gives 206px.
            content.css("width", new StringBuffer().append(maxWidth + 5).append("px").toString()).css("height", new StringBuffer().append(maxHeight + 5).append("px").toString());
        }
        reportTag.writeHtml(out);
    }

    /**
     * Fills the common template context with the sheet titles in index order and the workbook's
     * browser background, then renders edit.html. An IOException while rendering is logged and not
     * rethrown.
     */
    private static void initEditPage(SessionIDInfor sii, HttpServletRequest req,
                                     HttpServletResponse res) throws Exception {
        Map context = WebUtils.context4CommonPaneTpl(req, sii);
        Repository ra = new Repository(req, sii);
        int sheetCount = sii.getReportCount();
        JSONArray array = new JSONArray();
        for (int i = 0; i < sheetCount; i++) {
            JSONObject jo = new JSONObject().put("title", sii.getReportName(i));
            array.put(jo);
        }
        context.put("sheets", array);
        Object jo = HTMLWriterUtils.jsonBackground(ReportUtils.getBrowserBackgroundFromWorkBook(sii.getContextBook()), ra);
        context.put("browserbg", jo);
        try {
            TemplateUtils.dealWithTemplate("/com/fr/web/core/edit.html", res, context);
        } catch (IOException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
    }

    /**
     * 保存报表
     */
    private static void saveReport(SessionIDInfor sii, HttpServletRequest req, HttpServletResponse res) throws Exception {
        boolean success = false;
        // Submitted edits are merged first, so the recalculation below sees them.
        saveData(sii, req, res);
        ResultWorkBook book = sii.getWorkBook2Show();
        ResultSaver saver = getResultSaver();
        for (int i = 0; i < book.getReportCount(); i++) {
            // Each result report is recalculated with the session's execution parameters before
            // saving.
            book.getResultReport(i).recalculate(sii.getParameterMap4Execute());
        }
        // A null saver, from a bad configured class, means nothing is saved and the reply is
        // "failure"; an exception from save propagates instead of replying.
        if (saver != null) {
            saver.save(book, sii.getReportletTitle(), Collections.EMPTY_MAP);
            success = true;
        }
        PrintWriter pw = WebUtils.createPrintWriter(res);
        pw.print(success ? "success" : "failure");
        pw.flush();
        pw.close();
    }

    /**
     * A blank configured class name selects DefaultResultSaver. Otherwise the named class is
     * created with its no-argument constructor, and null is returned if that fails (the failure is
     * logged) or if the object is not a ResultSaver.
     */
    private static ResultSaver getResultSaver() {
        //注入ResultSaver
        ResultSaver saver = null;
        String loaderName = FRContext.getConfigManager().getResultSaverClassName();
        if (StringUtils.isBlank(loaderName)) {
            saver = DefaultResultSaver.getInstance();
        } else {
            Object obj = null;
            try {
                obj = FRCoreContext.classForName(loaderName).newInstance();
            } catch (Exception e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
            if (obj instanceof ResultSaver) {
                saver = (ResultSaver) obj;
            }
        }
        return saver;
    }

    /**
     * 保存数据
     */
    private static void saveData(SessionIDInfor sii, HttpServletRequest req, HttpServletResponse res) throws Exception {
        String xmlStr = WebUtils.getHTTPRequestParameter(req, "editReportXML");
        // A missing or empty editReportXML parameter leaves the session workbook untouched.
        if (xmlStr != null && xmlStr.length() > 0) {
            ByteArrayInputStream bais = new ByteArrayInputStream(xmlStr.getBytes("UTF-8"));
            RWorkBook rwb = new TemplateImporter().generateResult(bais);
            ResultWorkBook rwbOnSession = sii.getWorkBook2Show();
            int rcount = rwb.getReportCount();
            for (int i = 0; i < rcount; i++) {
                Report reportOnWeb = rwb.getReport(i);
                // Each submitted report's name must be the numeric index of a session sheet; a
                // non-numeric name throws NumberFormatException.
                Report report = rwbOnSession.getReport(Integer.valueOf(rwb.getReportName(i)));
                Iterator<?> iter = reportOnWeb.cellIterator();
                while (iter.hasNext()) {
                    // Every submitted cell must be an EditCellELement. Each is checked against the
                    // session cell at the same column and row, where its value and style changes
                    // are compared and applied.
                    EditResultWorkSheet.EditCellELement cellElement = (EditResultWorkSheet.EditCellELement) iter.next();
                    cellElement.checkDirtyValueAndStyle(report.getCellElement(cellElement.getColumn(), cellElement.getRow()), report);
                }
            }
        }
    }

    /***
     * 计算公式或者参数
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void calculate(SessionIDInfor sii, HttpServletRequest req, HttpServletResponse res) throws Exception {
        String ptype = WebUtils.getHTTPRequestParameter(req, "ptype");
        String pcontent = WebUtils.getHTTPRequestParameter(req, "pcontent");

        PrintWriter pw = WebUtils.createPrintWriter(res);

        Object[] objs = new Object[1];
        // "parameter" looks up a session parameter by the name in pcontent. "expression" evaluates
        // pcontent against the context book. Any other ptype leaves objs[0] null.
        if ("parameter".equals(ptype)) {
            objs[0] = CodeUtils.object2JSONable(sii.getParameterValue(pcontent));
        } else if ("expression".equals(ptype)) {
            Calculator c = Calculator.createCalculator();
            c.setCurrentTableDataSource(sii.getContextBook());
            objs[0] = CodeUtils.object2JSONable(c.eval(pcontent));
        }

        // The reply is always a one-element JSON array, for example [null] for an unknown ptype.
        JSONArray jary = new JSONArray(objs);
        jary.write(pw);

        pw.flush();
        pw.close();
    }


}
