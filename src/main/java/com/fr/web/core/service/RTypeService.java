/*
 * Builds the loading page for one report view type by filling a template context and rendering
 * "/com/fr/web/core/tpl/loading.tpl" to the writer. dealWithLoading collects the session ID, the
 * view type, sheet titles, the browser background, the type's script text and the parameter panel
 * settings. config4ParameterPanel supplies the parameter panel settings; it gives an empty JSON
 * object whenever the panel should not be shown. When it renders a panel, it also stores the
 * parameter form on the session as "paramsheet".
 */
package com.fr.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.base.core.html.Tag;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.util.TemplateUtils;
import com.fr.base.core.util.vt.VT4FR;
import com.fr.report.ParameterReport;
import com.fr.report.ReportParameterAttr;
import com.fr.report.core.ReportUtils;
import com.fr.report.parameter.ParameterUI;
import com.fr.web.Repository;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.HTMLWriterUtils;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.chwriter.FormCellWriter;

import java.io.PrintWriter;
import java.util.Map;

public abstract class RTypeService {
    /**
     * Renders the page and then flushes and closes the writer, so callers must not write to it
     * afterwards. The script is read from "/com/fr/web/core/js/" + TYPE + ".js"; for example, TYPE
     * "print" loads "/com/fr/web/core/js/print.js".
     */
    public static void dealWithLoading(Repository repository, PrintWriter w, String TYPE, boolean showParamPane) throws Exception {
        Map map = repository.checkoutTplContext();
        map.put("sessionID", repository.getSessionIDInfor().getSessionID());
        map.put("rtype", TYPE);
        // 计算sheet数量.
        int sheetSize = -1;
        // The "page" and "preview" types keep sheetSize at -1, so the loop below adds nothing and
        // "sheets" becomes an empty array. Other types get one title per report; for example, 3
        // reports give 3 {"title": name} entries.
        if (!"page".equals(TYPE) && !"preview".equals(TYPE)) {
            sheetSize = repository.getSessionIDInfor().getReportCount();
        }

        JSONArray titles = new JSONArray();
        for (int i = 0; i < sheetSize; i++) {
            titles.put(new JSONObject().put("title", repository.getSessionIDInfor().getReportName(i)));
        }
        map.put("sheets", titles);
        map.put("param", config4ParameterPanel(repository, showParamPane));
        map.put("browserbg", HTMLWriterUtils.jsonBackground(ReportUtils.getBrowserBackgroundFromWorkBook(repository.getSessionIDInfor().getContextBook()), repository));

        // 引入对应的js到页面上.RTYPE为对应的js文件,如print RTYPE为 print.
        map.put("rtype_js", BaseUtils.readResourceAsString(new StringBuffer().append("/com/fr/web/core/js/").append(TYPE).append(".js").toString()));
        TemplateUtils.dealWithTemplate("/com/fr/web/core/tpl/loading.tpl", w, map);
        w.flush();
        w.close();
    }

    /**
     * Each check below returns the same empty object, so the page sees no "html" key when the
     * panel is turned off, the workbook has no parameter attributes, the feature is unsupported,
     * the window is disabled, no UI is set, or no form exists.
     */
    public static JSONObject config4ParameterPanel(Repository repository, boolean showParamPane) throws JSONException {
        SessionIDInfor sessionIDInfo = repository.getSessionIDInfor();
        JSONObject jo = new JSONObject();

        ReportParameterAttr rpa = sessionIDInfo.getWorkBookDefine() == null ? null : sessionIDInfo.getWorkBookDefine().getReportParameterAttr();
        if (!showParamPane || rpa == null) {
            return jo;
        }
        ParameterUI ui = rpa.getParameterUI();
        // 支持参数界面、设置显示参数面板并且配置了参数界面时才显示.
        if (!(VT4FR.PARAMETER_INTERFACE.support() && rpa.isShowWindow() && ui != null)) {
            return jo;
        }
        ParameterReport layout = ui.getParameterForm();
        // 没有参数表单时不输出.
        if (layout == null) {
            return jo;
        }
        Tag tag = HTMLWriter.getInstance().writeJSReport(layout, 0, new FormCellWriter(repository, 0, "parameter"), repository);
        // Stores the form on the session after writing its HTML, under the "paramsheet" name that
        // matches the writer's "parameter" label.
        sessionIDInfo.setAttribute("paramsheet", layout);

        jo.put("html", tag.toHtml());
        jo.put("showType", rpa.getWindowPosition());
        jo.put("alignLocation", rpa.getAlign());

        // Only window position 0 sends a title; other positions send none.
        if (rpa.getWindowPosition() == 0) {
            jo.put("paramWindowTitle", rpa.getParameterWindowTitle());
        }

        // The panel width is the sum of every column width; for example, columns of 80 and 120
        // give paramWidth 200.
        int wid = 0;
        final int colCount = layout.getColumnCount();
        for (int i = 0; i < colCount; i++) {
            wid += layout.getColumnWidth(i);
        }
        jo.put("paramWidth", wid);
        jo.put("delay", rpa.isDelayPlaying());
        jo.put("parambg", HTMLWriterUtils.jsonBackground(rpa.getBackground(), repository));
        return jo;
    }
}
