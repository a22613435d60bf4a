/*
 * Stores chart-switch settings in a static map keyed by chart name through addMap2List, and serves
 * them for two ops. "charthtml" renders the ChartPaintHtml.html template with the map stored under
 * the request's chartID. "chartselected" looks up the entry for chartPaintID and sets the selected
 * index of the ChartPainter kept under "chartPaint". The shown code never removes entries, so
 * addMap2List must have run for an id before either op can find it.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.core.util.TemplateUtils;
import com.fr.chart.ChartPainter;
import com.fr.util.Utils;
import com.fr.web.core.WebUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 生成图表切换的html,再嵌入到零级的html中
 */
public class ChartHtmlService extends NoSessionIDService {

    /**
     * Created when the class loads, so every getInstance call returns this instance.
     */
    private static ChartHtmlService chartService = new ChartHtmlService();
    /**
     * accept checks only this prefix, so an op such as "chartfoo" is accepted but process ignores
     * it.
     */
    private String startWidth = "chart";
    private String chartop = "charthtml";
    private String selectedop = "chartselected";
    /**
     * Shared by all requests; maps each chart name to the settings map passed to addMap2List.
     */
    private static Map jsMap = new HashMap();
    private static String chartHtmlPoistion = "/com/fr/web/core/js/ChartPaintHtml.html";

    public static ChartHtmlService getInstance() {
        return chartService;
    }

    public boolean accept(String op) {
        return op.startsWith(startWidth);
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        if (chartop.equals(op)) {
            dealWidthChartPaintHtml(req, res);
        } else if (selectedop.equals(op)) {
            dealWithChartPaint(req, res);
        }
    }

    private static void dealWidthChartPaintHtml(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The stored value is cast to Map for the template; a non-Map value would throw
        // ClassCastException.
        Object jsMap = getJsMap(request);
        try {
            TemplateUtils.dealWithTemplate(chartHtmlPoistion, response, (Map) jsMap);
        } catch (IOException e) {
            // Only IOException is logged and swallowed; other exceptions reach the caller.
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
    }

    private void dealWithChartPaint(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String chartPaintId = WebUtils.getHTTPRequestParameter(request, "chartPaintID");
        Object js = getJsMap(chartPaintId);
        // 存值处可能放入了非Map类型的值, 先判断
        if (js instanceof Map) {
            // The "chartPaint" entry must hold a ChartPainter, or the cast throws.
            ChartPainter cp = (ChartPainter) ((Map) js).get("chartPaint");
            String zPo = WebUtils.getHTTPRequestParameter(request, "value");
            // The "value" parameter is parsed with Utils.string2Number and truncated to an int;
            // for example, "2" selects index 2.
            cp.setSelectedIndex(Utils.string2Number(zPo).intValue());
        }
    }

    private static Object getJsMap(HttpServletRequest request) {
        String chartid = WebUtils.getHTTPRequestParameter(request, "chartID");
        return jsMap.get(chartid);
    }

    private static Object getJsMap(String request) {
        // The same lookup as above, but by a key given directly instead of read from the request.
        return jsMap.get(request);
    }

    /**
     * 保存图表切换的方法.
     *
     * @param map 图表设置
     * @param str 对应的图表名
     */
    public static void addMap2List(Map map, String str) {
        // A later call with the same name replaces the earlier map.
        jsMap.put(str, map);
    }
}
