/*
 * Answers request operations whose names start with "dialog_" for an existing report session: page
 * setup, printing on a server printer, e-mailing an exported report and the Acrobat Reader loader
 * page. process looks the session up by its ID and then picks one private static handler by
 * comparing the whole operation name, ignoring case. Each handler reads request parameters, works
 * on the session's paper settings, page sets or workbook, and writes back a rendered HTML
 * template, an embedded reportlet form or a plain result string. The two page-setup handlers show
 * and read lengths in millimetres when the context locale is Locale.CHINA and in inches otherwise,
 * so the form must be filled and submitted under the same locale.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.list.IntList;
import com.fr.base.core.util.TemplateUtils;
import com.fr.base.file.ConfigManager;
import com.fr.base.print.PrintUtils;
import com.fr.report.ArrayPageSet;
import com.fr.report.Margin;
import com.fr.report.PageSet;
import com.fr.report.PaperSetting;
import com.fr.report.PaperSize;
import com.fr.report.ReportConstants;
import com.fr.report.ReportPage;
import com.fr.report.ResultWorkBook;
import com.fr.report.core.cal.LayerPageReport;
import com.fr.report.core.cal.LayerReport;
import com.fr.report.io.AppExporter;
import com.fr.report.io.CSVExporter;
import com.fr.report.io.ExcelExporter;
import com.fr.report.io.PDFExporter;
import com.fr.report.io.SVGExporter;
import com.fr.report.io.TextExporter;
import com.fr.report.io.WordExporter;
import com.fr.report.web.EmailManager;
import com.fr.util.Utils;
import com.fr.web.Browser;
import com.fr.web.cache.WebletFactory;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.Service;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.core.WebUtils;

import java.awt.print.PrinterException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Holds no per-request fields; everything a handler needs comes from the request, the response and
 * the SessionIDInfor passed to it.
 */
public class DialogService implements Service {

    /**
     * Created eagerly and returned by getInstance; the private constructor keeps this the only
     * instance.
     */
    private static DialogService DIALOG_SERVICE = new DialogService();

    private DialogService() {
    }

    /**
     * 得到一个对话框处理Service
     */
    public static DialogService getInstance() {
        return DIALOG_SERVICE;
    }

    /**
     * 接受对应反馈.
     */
    public boolean accept(String op) {
        // The prefix test is case-sensitive while process compares names ignoring case, so
        // "Dialog_x" is refused here. A name with the prefix but no matching branch in process is
        // accepted and then does nothing.
        return op.startsWith("dialog_");
    }

    /**
     * 处理对话框
     *
     * @param req       原始请求
     * @param res       应答
     * @param op        名称
     * @param sessionID 会话标识.
     * @throws Exception 抛出异常.
     */
    public void process(HttpServletRequest req, HttpServletResponse res,
                        String op, String sessionID) throws Exception {
        // A null result means the ID is unknown or the session has expired; every handler needs
        // the session, so an error is reported and nothing else runs.
        SessionIDInfor si = SessionDealWith.getSessionIDInfor(sessionID);
        // 超时，直接返回
        if (si == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, new StringBuffer()
                    .append("SessionID: \"")
                    .append(sessionID)
                    .append("\" time out.")
                    .toString());
            return;
        }
        // This map goes only to the print-server and Acrobat Reader handlers; readPageSetup0
        // builds its own.
        java.util.Map parameterMap = WebUtils.createTemplateMap(req);
        parameterMap.put("sessionID", sessionID);
        if ("dialog_readPageSetupDialog".equalsIgnoreCase(op)) {
            readPageSetup0(sessionID, si, req, res);
        } else if ("dialog_readPageSetupTpl".equalsIgnoreCase(op)) {
            readPageSetupTpl(si, req, res);
        } else if ("dialog_changePageSetup".equalsIgnoreCase(op)) {
            // Only updates the session; nothing is written to the response.
            dealWithPageSetup(si, req);
        } else if ("dialog_readPrintServerDialog".equalsIgnoreCase(op)) {
            readPrintServerDialog(parameterMap, si, req, res);
        } else if ("dialog_submitPrintServerDialog".equalsIgnoreCase(op)) {
            submitPrintServerDialog(si, req, res);
        } else if ("dialog_readEmailDialog".equalsIgnoreCase(op)) {
            // 不做处理
        } else if ("dialog_writeEmailDialog".equalsIgnoreCase(op)) {
            writeEmailDialog(si, req, res);
        } else if ("dialog_submitEmailDialog".equalsIgnoreCase(op)) {
            submitEmailDialog(si, req, res);
        } else if ("dialog_acrobatReaderDialog".equalsIgnoreCase(op)) {
            readAcrobatReaderDialog(parameterMap, res);
        } else if ("dialog_parameters".equalsIgnoreCase(op)) {
            // 修改参数
            si.applySessionIDInforParameters(req);
            // 还有把老的数据都清理一遍.
            si.clearPageSet();
            // The print-preview page set is dropped too, because server printing and e-mail export
            // both read their pages from it, and it was computed with the old parameter values.
            si.clearPrintPreviewPageSet();
        }
    }

    /**
     * 服务器打印对话框
     */
    private static void readPrintServerDialog(Map parameterMap,
                                              SessionIDInfor sessionIDInfor, HttpServletRequest req,
                                              HttpServletResponse res) throws Exception {
        // Builds an HTML select with one option per printer name and the first one preselected;
        // with no printers the select is empty.
        String[] prts = sessionIDInfor.getServerPrinterNames();
        StringBuffer selectStr = new StringBuffer();
        selectStr.append("<select name='serverPrinter' style='width:360px'>");
        for (int i = 0; i < prts.length; i++) {
            String prt = prts[i];
            String flag = "";
            if (i == 0) {
                flag = " selected ";
            }
            selectStr.append("<option value='").append(prt).append("'").append(flag).append(">").append(prt).append("</option>");
        }
        selectStr.append("</select>");

        parameterMap.put("PrinterServerNameList", selectStr);
        // The optional "pn" value is forwarded as pageIndex so the form can later submit it for
        // the "current" range; if absent the template gets no pageIndex.
        String pns = WebUtils.getHTTPRequestParameter(req, "pn");
        if (pns != null) {
            parameterMap.put("pageIndex", pns);
        }
        TemplateUtils.dealWithTemplate("/com/fr/web/core/dialog/printServer.html", res, parameterMap);
    }

    private static void submitPrintServerDialog(SessionIDInfor sessionIDInfor,
                                                HttpServletRequest request, HttpServletResponse response) throws Exception {

        // The "range" parameter picks the pages: "all" takes the whole print-preview set,
        // "current" one page from pageIndex, and "specify" a comma-separated list. Any other value
        // leaves ps null.
        PageSet ps = null;
        String range = WebUtils.getHTTPRequestParameter(request, "range");
        if (range.equals("all")) {
            ps = sessionIDInfor.getPrintPreviewPageSet4Traversing();
        } else if (range.equals("current")) {
            int pageIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(request, "pageIndex"));

            ReportPage[] rp = new ReportPage[1];
            rp[0] = sessionIDInfor.getPrintPreviewReportPage(pageIndex);
            // Wraps the single requested page so it can be printed like any other page set.
            ps = new ArrayPageSet(rp, false);
        } else if (range.equals("specify")) {
            String s = WebUtils.getHTTPRequestParameter(request, "specify");
            List rps = new ArrayList();
            // Sorting and then removing equal neighbours gives each page once in ascending order,
            // e.g. "3,1,3" parses to [3,1,3], sorts to [1,3,3] and reduces to [1,3].
            IntList intList = IntList.toIntListDecimal(s, ',');
            intList.sort();
            intList.removeEqual();
            for (int i = 0; i < intList.size(); i++) {
                rps.add(sessionIDInfor.getPrintPreviewReportPage(intList.get(i)));
            }
            ReportPage[] rp = (ReportPage[]) rps.toArray(new ReportPage[rps.size()]);
            ps = new ArrayPageSet(rp, false);
        }

        PrintWriter writer = WebUtils.createPrintWriter(response);

        try {
            String pn = WebUtils.getHTTPRequestParameter(request, "serverPrinter");
            // A blank printer name passes null to PrintUtils.print, leaving the choice of printer
            // to it.
            if (StringUtils.isNotBlank(pn)) {
                PrintUtils.print(ps, false, pn);
            } else {
                PrintUtils.print(ps, false, null);
            }
			// The client reads the literal body "true" or "false". Only a PrinterException turns
			// into "false"; any other exception leaves the method before the writer is flushed.
			writer.print(true);
		} catch (PrinterException e) {
            e.printStackTrace();
			writer.print(false);
		}
        writer.flush();
        writer.close();
    }

    /**
     * 此处readPageSetupDialo指的是显示页面截距对话框的url
     */
    private static void readPageSetup0(String sessionID, SessionIDInfor sessionIDInfor,
                                       HttpServletRequest req, HttpServletResponse res) throws Exception {
        // reportIndex must be an integer string, otherwise parseInt throws NumberFormatException;
        // it is stored as an Integer for the template.
        java.util.Map parameterMap = WebUtils.createTemplateMap(req);
        int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));
        parameterMap.put("sessionID", sessionID);
        parameterMap.put("reportIndex", new Integer(reportIndex));
        TemplateUtils.dealWithTemplate("/com/fr/web/core/dialog/pageSetup.html", res, parameterMap);
    }

    /**
     * 标准页面设置使用模板展现.
     */
    private static void readPageSetupTpl(SessionIDInfor sessionIDInfor,
                                         HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Shows pageSetup.cpt as a form reportlet whose fields are prefilled from
        // createPageParameterMap.
        ReportletDealWith.dealWithReportlet(req, res,
                WebletFactory.createEmbeddedReportlet("/com/fr/web/core/dialog/pageSetup.cpt",
                        new ShowWorkBookPolicy.Policy4Form(),
                        createPageParameterMap(sessionIDInfor, req, res)));
    }

    /**
     * Turns the stored paper setting of one report into form values, with the same keys
     * dealWithPageSetup later reads. Stored lengths are inches. If the session has no setting for
     * this index, the map is returned empty.
     */
    private static Map createPageParameterMap(SessionIDInfor sessionIDInfor, HttpServletRequest req, HttpServletResponse res) throws Exception {
        Map parameterMap = new HashMap();
        int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));
        PaperSetting ps = sessionIDInfor.getPagerSetting(reportIndex);
        if (ps == null) {
            return parameterMap;
        }

        parameterMap.put("reportIndex", new Integer(reportIndex));

        int orientation = ps.getOrientation();
        // Orientation 0 is portrait and any other value landscape, matching dealWithPageSetup,
        // which writes 0 or 1.
        parameterMap.put("portrait", new Boolean(orientation == 0));
        parameterMap.put("landscape", new Boolean(orientation != 0));

        Locale curLocale = FRContext.getLocale();

        PaperSize ptSize = ps.getPaperSize();
        // isPreDefined stays true only when no entry of PaperSizeNameSizeArray matches the size,
        // so "predefined" below receives its negation and "customed" its value.
        boolean isPreDefined = true;
        for (int i = 0; i < ReportConstants.PaperSizeNameSizeArray.length; i++) {
            // Each entry pairs a name (index 0) with a PaperSize (index 1); on a match the name
            // becomes "paperSize", the key dealWithPageSetup looks up again.
            Object[] paperSizeNS = ReportConstants.PaperSizeNameSizeArray[i];
            if (ComparatorUtils.equals(ptSize, paperSizeNS[1])) {
                parameterMap.put("paperSize", (String) paperSizeNS[0]);
                isPreDefined = false;
                break;
            }
        }
        //中文环境下长度单位为毫米
        if (ComparatorUtils.equals(Locale.CHINA, curLocale)) {
            // Width and height are filled in whether or not the size is predefined, so the custom
            // fields always show the current size; e.g. 8.5 inches appears in millimetres (1 inch
            // is 25.4 mm) under Locale.CHINA.
            parameterMap.put("user_width", Utils.doubleToString(BaseCoreUtils.convertInchesToMillimeters(ptSize.getWidth())));
            parameterMap.put("user_height", Utils.doubleToString(BaseCoreUtils.convertInchesToMillimeters(ptSize.getHeight())));
        } else {
            parameterMap.put("user_width", Utils.doubleToString(ptSize.getWidth()));
            parameterMap.put("user_height", Utils.doubleToString(ptSize.getHeight()));
        }
        parameterMap.put("predefined", new Boolean(!isPreDefined));
        parameterMap.put("customed", new Boolean(isPreDefined));

        Margin margin = ps.getMargin();
        double left = margin.getLeft();
        double top = margin.getTop();
        double right = margin.getRight();
        double bottom = margin.getBottom();

        // Margins follow the same locale rule as the paper size, so all four are shown in one
        // unit.
        if (ComparatorUtils.equals(Locale.CHINA, curLocale)) {
            parameterMap.put("margin_top", Utils.doubleToString(BaseCoreUtils.convertInchesToMillimeters(top)));
            parameterMap.put("margin_left", Utils.doubleToString(BaseCoreUtils.convertInchesToMillimeters(left)));
            parameterMap.put("margin_bottom", Utils.doubleToString(BaseCoreUtils.convertInchesToMillimeters(bottom)));
            parameterMap.put("margin_right", Utils.doubleToString(BaseCoreUtils.convertInchesToMillimeters(right)));
        } else {
            parameterMap.put("margin_top", Utils.doubleToString(top));
            parameterMap.put("margin_left", Utils.doubleToString(left));
            parameterMap.put("margin_bottom", Utils.doubleToString(bottom));
            parameterMap.put("margin_right", Utils.doubleToString(right));
        }

        return parameterMap;
    }

    /**
     * 处理页面设置的更改
     */
    private static void dealWithPageSetup(SessionIDInfor sessionIDInfor, HttpServletRequest req) throws Exception {
        // The locale must match the one used by createPageParameterMap; otherwise millimetre
        // values would be stored as inches or the other way round.
        Locale curLocale = FRContext.getLocale();

        String requestParameter = WebUtils.getHTTPRequestParameter(req, "__parameters__");
        // "__parameters__" holds a JSON object whose keys mirror createPageParameterMap: portrait,
        // predefined, paperSize, user_width, user_height and the four margin_* values.
        JSONObject jo = new JSONObject(requestParameter);
        int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));

        // A new PaperSetting replaces the whole stored setting for this report index; anything not
        // set below keeps PaperSetting's own default.
        PaperSetting ps = new PaperSetting();

        //纸张方向
        ps.setOrientation(jo.getBoolean("portrait") ? 0 : 1);

        // A predefined size is found by name; if no name matches, the paper size keeps its
        // default.
        if (jo.getBoolean("predefined")) {
            String paperSizeStr = jo.getString("paperSize");
            for (int i = 0; i < ReportConstants.PaperSizeNameSizeArray.length; i++) {
                Object[] paperSizeNS = ReportConstants.PaperSizeNameSizeArray[i];
                if (ComparatorUtils.equals(paperSizeStr, paperSizeNS[0])) {
                    //纸张大小
                    ps.setPaperSize((PaperSize) paperSizeNS[1]);
                    break;
                }
            }
        } else {
            //自定义纸张大小
            double width = jo.getDouble("user_width");
            double height = jo.getDouble("user_height");
            // Custom sizes are converted back to inches under Locale.CHINA, e.g. 210 x 297 mm is
            // stored as roughly 8.27 x 11.69 inches.
            PaperSize paperSize = new PaperSize();
            if (ComparatorUtils.equals(Locale.CHINA, curLocale)) {
                paperSize.setWidth(BaseCoreUtils.convertMillimetersToInches(width));
                paperSize.setHeight(BaseCoreUtils.convertMillimetersToInches(height));
            } else {
                paperSize.setWidth(width);
                paperSize.setHeight(height);
            }
            ps.setPaperSize(paperSize);
        }

        //页边距
        double top = jo.getDouble("margin_top");
        double left = jo.getDouble("margin_left");
        double bottom = jo.getDouble("margin_bottom");
        double right = jo.getDouble("margin_right");

        // Margins are converted back with the same rule as the custom size.
        Margin margin = new Margin();
        if (ComparatorUtils.equals(Locale.CHINA, curLocale)) {
            margin.setTop(BaseCoreUtils.convertMillimetersToInches(top));
            margin.setLeft(BaseCoreUtils.convertMillimetersToInches(left));
            margin.setBottom(BaseCoreUtils.convertMillimetersToInches(bottom));
            margin.setRight(BaseCoreUtils.convertMillimetersToInches(right));
        } else {
            margin.setTop(top);
            margin.setLeft(left);
            margin.setBottom(bottom);
            margin.setRight(right);
        }
        ps.setMargin(margin);
        // The new setting is stored in the session under the submitted report index.
        sessionIDInfor.setPaperSetting(reportIndex, ps);
    }

    private static void writeEmailDialog(SessionIDInfor sessionIDInfor,
                                         HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The sender field is prefilled only when the session has an EmailManager; parentSessionID
        // passes this session's ID into the embedded email form.
        Map parameterMap = new HashMap();
        EmailManager emailManager = sessionIDInfor.getEmailManager();
        if (emailManager != null) {
            parameterMap.put("fromAddress", emailManager.getFromEmailAddress());
        }
        parameterMap.put("parentSessionID", sessionIDInfor.getSessionID());
        ReportletDealWith.dealWithReportlet(req, res,
                WebletFactory.createEmbeddedReportlet("/com/fr/web/core/dialog/email.cpt",
                        new ShowWorkBookPolicy.Policy4Form(),
                        parameterMap));
    }

    private static void submitEmailDialog(SessionIDInfor sessionIDInfor,
                                          HttpServletRequest req, HttpServletResponse res) throws Exception {
        ConfigManager cm = FRContext.getConfigManager();

        //文件名安全化处理
        String userName = sessionIDInfor.getReportletTitle();
        // Whitespace becomes underscores before browser-specific encoding, e.g. "Sales Report"
        // turns into "Sales_Report".
        userName = userName.replaceAll("\\s", "_");
        userName = Browser.resolve(req).getEncodedFileName4Download(userName);

        PrintWriter writer = WebUtils.createPrintWriter(res);
        String extension = "";
        // The format picks the file extension here and the exporter further down; both chains
        // compare ignoring case.
        String pft = WebUtils.getHTTPRequestParameter(req, "format");

        if (pft.equalsIgnoreCase("PDF")) {
            extension = "pdf";
        } else if (pft.equalsIgnoreCase("Excel")) {
            ResultWorkBook workBook = sessionIDInfor.getWorkBook2Show();
            // Excel gives "xls" unless some report is a LayerReport or LayerPageReport, then
            // "zip"; e.g. with three reports where the second is a LayerReport, the loop stops at
            // i = 1 and the extension becomes "zip".
            boolean exportInOneSheet = true;
            for (int i = 0; i < workBook.getReportCount(); i++) {
                if (workBook.getReport(i) instanceof LayerReport || workBook.getReport(i) instanceof LayerPageReport) {
                    exportInOneSheet = false;
                    break;
                }
            }
            extension = exportInOneSheet ? "xls" : "zip";
        } else if (pft.equalsIgnoreCase("SVG")) {
            extension = "svg";
        } else if (pft.equalsIgnoreCase("HTML")) {
            extension = "zip";
        } else if (pft.equalsIgnoreCase("CSV")) {
            extension = "csv";
        } else if (pft.equalsIgnoreCase("Text")) {
            extension = "txt";
        } else if (pft.equalsIgnoreCase("Word")) {
            extension = "doc";
        }

        // The file goes into a subdirectory of the cache directory named "_" plus the current time
        // in milliseconds. When it already exists, each retry takes a fresh timestamp and a
        // suffix, the first retry using "_0", then "_1" and so on.
        File file = new File(FRContext.getCacheManager().getCacheDirectory(),
                "_" + System.currentTimeMillis() + File.separator + userName + "." + extension);
        int index = 0;
        while (file.exists()) {
            file = new File(FRContext.getCacheManager().getCacheDirectory(),
                    "_" + System.currentTimeMillis() + File.separator + userName + "_" + index + "." + extension);
            index++;
        }

        // The per-request subdirectory must exist before the output stream can open the file.
        Utils.mkdirs(file.getParentFile());

        FileOutputStream out = new FileOutputStream(file);

        AppExporter exporter = null;
        // An unrecognised format reports an error through the error handler, closes the stream and
        // returns before any export or mail.
        if (pft.equalsIgnoreCase("PDF")) {
            exporter = new PDFExporter();
        } else if (pft.equalsIgnoreCase("Excel")) {
            exporter = new ExcelExporter(null);
        } else if (pft.equalsIgnoreCase("SVG")) {
            exporter = new SVGExporter();
        } else if (pft.equalsIgnoreCase("CSV")) {
            exporter = new CSVExporter();
        } else if (pft.equalsIgnoreCase("Text")) {
            exporter = new TextExporter();
        } else if (pft.equalsIgnoreCase("Word")) {
            exporter = new WordExporter();
        } else {
            ErrorHandlerHelper.getErrorHandler().error(req, res, new StringBuffer().append("Cannot recognize the specifed export format:")
                    .append(pft).toString());
            out.close();
            return;
        }

        try {
            if (exporter != null) {
                // Excel exports the session's displayed workbook; every other format exports the
                // print-preview page set, the same pages server printing uses.
                if (exporter instanceof ExcelExporter) {
                    ((ExcelExporter) exporter).export(out, sessionIDInfor.getWorkBook2Show(), true);
                } else {
                    exporter.export(out, sessionIDInfor.getPrintPreviewPageSet4Traversing());
                }
            }
            // deleteOnExit runs in reverse order of registration, so registering the file before
            // its directory lets the file go first and the then-empty directory after it.
            file.deleteOnExit();
            file.getParentFile().deleteOnExit();
        } catch (Exception e) {
            // On export failure the client gets "false" and no mail is sent; the finally block
            // still closes the stream.
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            writer.print("false");
            writer.flush();
            writer.close();
            return;
        } finally {
            out.close();
        }
        try {
            // Sending uses the EmailManager from the global report web configuration, not the
            // session one that prefilled the sender. All addresses, the subject and the message
            // come straight from request parameters, with the exported file attached.
            EmailManager emailManager = cm.getReportWebAttr().getEmailManager();
            if (emailManager != null) {
                emailManager.send(WebUtils.getHTTPRequestParameter(req, "to"),
                        WebUtils.getHTTPRequestParameter(req, "cc"),
                        WebUtils.getHTTPRequestParameter(req, "bcc"),
                        WebUtils.getHTTPRequestParameter(req, "from"),
                        WebUtils.getHTTPRequestParameter(req, "subject"),
                        WebUtils.getHTTPRequestParameter(req, "message"),
                        file);
                // The client receives "true", "false" or "EmailManager is null" as the plain
                // response body.
                writer.print("true");
            } else {
                writer.print("EmailManager is null");
            }
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            writer.print("false");
        }
        writer.flush();
        writer.close();
    }

    private static void readAcrobatReaderDialog(Map parameterMap, HttpServletResponse res) throws Exception {
        // The template is rendered into a UTF8 writer, which is flushed and closed afterwards.
        PrintWriter writer = WebUtils.createPrintWriter(res, "UTF8");
        TemplateUtils.dealWithTemplate("/com/fr/web/core/dialog/loadAcrobatReader.html",
                writer,
                parameterMap);
        writer.flush();
        writer.close();
    }
}
