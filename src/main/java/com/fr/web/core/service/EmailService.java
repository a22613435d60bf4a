/*
 * Handles an "email" request by exporting the session's report to a new file under the cache
 * directory and mailing it through the session's email manager, with an HTML status page as the
 * response. The request's "format" parameter is checked twice against the same names: first to
 * pick the file extension, then to pick the exporter. The export finishes and its stream is closed
 * before sending starts, so the attachment is complete when it is mailed. Each failure is logged
 * and shown on the page as a stack trace.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.report.ResultWorkBook;
import com.fr.report.core.cal.LayerPageReport;
import com.fr.report.core.cal.LayerReport;
import com.fr.report.io.AppExporter;
import com.fr.report.io.CSVExporter;
import com.fr.report.io.ExcelExporter;
import com.fr.report.io.PDFExporter;
import com.fr.report.io.SVGExporter;
import com.fr.report.io.TextExporter;
import com.fr.report.web.EmailManager;
import com.fr.util.Utils;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WebUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Email service
 */
public class EmailService extends NoOPService {
    /**
     * The one shared instance; since the constructor is private, getInstance is the only way to
     * get an EmailService.
     */
    private static EmailService EMAIL_SERVICE = new EmailService();

    private EmailService() {
    }

    public static EmailService getInstance() {
        return EMAIL_SERVICE;
    }


    /**
     * @param op 请求名称
     * @return 如果接受, 返回true
     */
    public boolean accept(String op) {
        // Matches only the exact, case-sensitive name "email"; a null op would throw here.
        return op.equals("email");
    }

    /**
     * 处理请求
     *
     * @param sessionID 会话id
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID)
            throws Exception {
        // The page head is written before the session lookup, so an unknown session ID gets a page
        // that stops after the opening body tag.
        PrintWriter pw = WebUtils.createPrintWriter(res);
        pw.println("<html><head>");
        pw.println("<meta http-equiv=\"Content-Type\" content=\"text/html;charset=UTF-8\">");
        //引用报表页面的样式
        pw.println("<link rel='stylesheet' href='" + WebUtils.createServletURL(req) + "?op=resource&resource=/com/fr/web/core/reportPage.css' type='text/css'>");
        pw.println("<title>" + Inter.getLocText("Email") + "</title>");
        pw.println("</head><body>");
        SessionIDInfor sii = SessionDealWith.getSessionIDInfor(sessionID);
        if (sii == null) {
            return;
        }
        String fileExit = "";
        // An unmatched format leaves fileExit empty, which gives the name "report." and no
        // exporter further down.
        String format = WebUtils.getHTTPRequestParameter(req, "format");
        if (format.equalsIgnoreCase("PDF")) {
            fileExit = "pdf";
        } else if (format.equalsIgnoreCase("Excel")) {
            ResultWorkBook book = sii.getWorkBook2Show();
            boolean hasFlash = false;
            // The scan stops at the first LayerReport or LayerPageReport; one such sheet is enough
            // to name the whole attachment with a zip extension.
            for (int i = 0; i < book.getReportCount(); i++) {
                if (book.getResultReport(i) instanceof LayerReport
                        || book.getResultReport(i) instanceof LayerPageReport) {
                    hasFlash = true;
                    break;
                }
            }
            if (hasFlash) {
                fileExit = "zip";  //分层报表邮件导出为zip
            } else {
                fileExit = "xls";
            }
        } else if (format.equalsIgnoreCase("SVG")) {
            fileExit = "svg";
        } else if (format.equalsIgnoreCase("HTML")) {
            // HTML has an extension here but no exporter is chosen for it below, so it ends in the
            // unrecognized-format exception.
            fileExit = "zip";
        } else if (format.equalsIgnoreCase("CSV")) {
            fileExit = "csv";
        } else if (format.equalsIgnoreCase("Text")) {
            fileExit = "txt";
        }

        // The path is cacheDir/_<millis>/report.<ext>; for example, PDF at millis 12345 gives
        // _12345/report.pdf.
        File target = new File(FRContext.getCacheManager().getCacheDirectory(), "_" + System.currentTimeMillis() + File.separator + ("report." + fileExit));
        int count = 0;
        // On a clash, the code takes a fresh timestamp and tries report_<count>, with count
        // starting at 0, so the first retry is report_0.<ext>.
        while (target.exists()) {
            target = new File(FRContext.getCacheManager().getCacheDirectory(), "_" + System.currentTimeMillis() + File.separator + ("report_" + count + "." + fileExit));
            count++;
        }
        // The per-request directory must exist before the FileOutputStream below can create the
        // file.
        Utils.mkdirs(target.getParentFile());
        FileOutputStream fostream = new FileOutputStream(target);
        AppExporter te = null;
        if (format.equalsIgnoreCase("PDF")) {
            te = new PDFExporter();
        } else if (format.equalsIgnoreCase("Excel")) {
            te = new ExcelExporter(null);
        } else if (format.equalsIgnoreCase("SVG")) {
            te = new SVGExporter();
        } else if (format.equalsIgnoreCase("CSV")) {
            te = new CSVExporter();
        } else if (format.equalsIgnoreCase("Text")) {
            te = new TextExporter();
        }
        try {
            if (te != null) {
                // Excel exports the whole shown workbook with a true flag, while every other
                // exporter writes the print-preview page set.
                if (te instanceof ExcelExporter) {
                    ((ExcelExporter) te).export(fostream, sii.getWorkBook2Show(), true);
                } else {
                    te.export(fostream, sii.getPrintPreviewPageSet4Traversing());
                }
            }
            // The file and its directory are registered for deletion at JVM exit before the format
            // check, so an empty file from an unmatched format is registered as well.
            target.deleteOnExit();
            target.getParentFile().deleteOnExit();
            // An unmatched format is raised only after the file has been created, so it goes
            // through the same error page as a failed export.
            if (te == null) {
                throw new Exception("Cannot recognize the specifed export format:" + format);
            }
        } catch (Exception e) {
            // The error page offers Back and Close buttons and a stack trace, then closes the
            // writer; the return skips sending entirely.
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);

            pw.println("<form><input type=\"button\" value=\"Back\" onClick=\"history.back();\">");
            pw.println("<input type=\"button\" value=\"Close\" onClick=\"window.close();\"></form>");
            pw.println("<pre>");
            e.printStackTrace(pw);
            pw.println("</pre>");

            pw.println("<br>");
            pw.println("</body></html>");
            pw.flush();
            pw.close();
            return;
        } finally {
            // The stream is closed on both paths, so the sender below reads a fully written file.
            fostream.close();
        }
        try {
            EmailManager em = sii.getEmailManager();
            // A missing email manager becomes an exception so that it reaches the same send-failed
            // page as an error from send.
            if (em == null) {
                throw new Exception("Email Config needed.");
            }
            // The request parameters are passed in this order: to, cc, bcc, from, subject,
            // message, and then the exported file as the attachment.
            em.send(
                    WebUtils.getHTTPRequestParameter(req, "to"),
                    WebUtils.getHTTPRequestParameter(req, "cc"),
                    WebUtils.getHTTPRequestParameter(req, "bcc"),
                    WebUtils.getHTTPRequestParameter(req, "from"),
                    WebUtils.getHTTPRequestParameter(req, "subject"),
                    WebUtils.getHTTPRequestParameter(req, "message"),
                    target);

            pw.println("Send successfully...<br>");

        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);

            pw.println("<form><input type=\"button\" value=\"Back\" onClick=\"history.back();\">");
            pw.println("<input type=\"button\" value=\"Close\" onClick=\"window.close();\"></form>");
            pw.println("<p>");
            pw.println("<pre>");
            pw.println("Send failed...");
            e.printStackTrace(pw);
            pw.println("</pre>");
            pw.println("</body></html>");
            pw.flush();
            pw.close();
            return;
        }
        // The success page ends with the same Back and Close buttons as the error pages.
        pw.println("<form><input type=\"button\" value=\"Back\" onClick=\"history.back();\">");
        pw.println("<input type=\"button\" value=\"Close\" onClick=\"window.close();\"></form>");
        pw.println("</body></html>");
        pw.flush();
        pw.close();
    }


}
