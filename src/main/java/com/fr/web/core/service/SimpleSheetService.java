/*
 * Renders report 0 of a session as one HTML form page. A SheetPage built from that report is
 * converted by HTMLConverter with a FormCellWriter into a div, which may be wrapped in a center
 * tag. A named form is then appended, and the page is written as template output followed by the
 * tag tree and the closing tags.
 */
package com.fr.web.core.service;

import com.fr.base.ColumnRow;
import com.fr.base.core.html.Tag;
import com.fr.base.core.util.TemplateUtils;
import com.fr.report.Report;
import com.fr.report.SheetPage;
import com.fr.web.Repository;
import com.fr.web.core.HTMLConverter;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WebUtils;
import com.fr.web.core.chwriter.FormCellWriter;

import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 展示简单Sheet
 */
public class SimpleSheetService {
    public static void dealWithSimpleSheet(SessionIDInfor sessionIDInfor, HttpServletRequest req,
                                           HttpServletResponse res, Map parameterMap) throws Exception {
        // Only report 0 is shown, and the same index feeds the cell writer and the form name, so
        // these stay in step.
        int reportIndex = 0;// 可运行的Report对象的index

        Report report2Show = sessionIDInfor.getReport2Show(reportIndex);

        SheetPage sp = new SheetPage(report2Show);

        ColumnRow freezeCR = null;//冻结行列号

        // freezeCR stays null when there are no settings or no frozen cell, and HTMLConverter then
        // receives null.
        if ((report2Show.getReportSettings() != null) && (report2Show.getReportSettings().getWriteFrozenColumnRow() != null)) {
            freezeCR = report2Show.getReportSettings().getWriteFrozenColumnRow();
        }

        Tag contentDIV = new Tag("div").cls("formContentDIV");

        Repository repository = new Repository(req, sessionIDInfor);

        // convert fills contentDIV in place, so it must run before the wrapping below, which
        // reassigns contentDIV to the outer center tag.
        new HTMLConverter(sp,
                new FormCellWriter(repository, reportIndex),
                freezeCR,
                repository,
                contentDIV,
                true).convert();

        if (repository.getBrowser().shouldWrapCenter()) {
            contentDIV = new Tag("center").sub(contentDIV);
        }

        // When wrapped, the form becomes a child of the center tag beside the content div, not
        // inside it; a report named sales gives the form name form-sales.
        contentDIV.sub(
                new Tag("form").attr("name", "form-" + sessionIDInfor.getReportName(reportIndex)).cls("form-submit")
        );

        PrintWriter writer = WebUtils.createPrintWriter(res);

        // The template output comes first, and the method appends only the tag tree and the
        // closing body and html tags after it.
        TemplateUtils.dealWithTemplate("/com/fr/web/core/simple_sheet.html", writer, parameterMap);

        contentDIV.writeHtml(writer);

        writer.println("</body>");

        writer.println("</html>");

        writer.flush();

        writer.close();
    }
}
