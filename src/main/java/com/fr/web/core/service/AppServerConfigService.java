/*
 * Serves three console pages. Each one fills a parameter map and renders an embedded report
 * template through ReportletDealWith. "appserver" gathers license fields decoded from
 * FRCoreContext bytes, the build and version strings, JVM memory figures and the machine's MAC
 * addresses. "keywords" lists each reserved word with its description. "appjar" searches for a
 * named class in the environment's classes and lib folders and in a folder derived from where
 * AppletPrintService was loaded, then reports the distinct results. The only state kept between
 * requests is the single instance and the cached AppletPrintService class.
 */
package com.fr.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.base.ClassFinder;
import com.fr.base.FRContext;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.DateUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.RSADecode;
import com.fr.base.core.ReservedWords;
import com.fr.base.core.json.JSONObject;
import com.fr.report.script.core.FArray;
import com.fr.util.Consts;
import com.fr.web.cache.WebletFactory;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.core.WebUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 服务器端相关参数的微服务
 */
public class AppServerConfigService extends NoSessionIDService {
    /**
     * Created when the class loads, so getInstance returns this same object on every call without
     * any locking.
     */
    private static AppServerConfigService APPSERVERCONFIG_SERVICE = new AppServerConfigService();

    private AppServerConfigService() {

    }

    public static AppServerConfigService getInstance() {
        return APPSERVERCONFIG_SERVICE;
    }

    /**
     * 只接受op为appserver、keywords或appjar的请求
     *
     * @param op 请求参数.
     * @return true 如果请求参数为appserver、keywords或appjar.
     */
    public boolean accept(String op) {
        // Matching here is case-sensitive, while process compares ignoring case. A null op throws
        // NullPointerException from the first equals call.
        return (op.equals("appserver") || op.equals("keywords") || "appjar".equals(op));
    }

    /**
     * 前台获取相关的服务器配置信息
     */
    public void process(HttpServletRequest request,
                        HttpServletResponse response,
                        String op) throws Exception {
        // Any op other than the three names falls through and nothing is written to the response.
        if (op.equalsIgnoreCase("appserver")) {
            dealWithServer(request, response);
        } else if (op.equalsIgnoreCase("keywords")) {
            dealWithKeywords(request, response);
        } else if ("appjar".equalsIgnoreCase(op)){
            dealWithAppJar(request, response);
        }
    }

    private static void dealWithAppJar(HttpServletRequest request, HttpServletResponse response) throws Exception{
        // Used when the request carries no "class" parameter, so the page searches for Consts by
        // default.
        String selectClass = "com.fr.util.Consts";
        if (WebUtils.getHTTPRequestParameter(request, "class") != null) {
            selectClass = WebUtils.getHTTPRequestParameter(request, "class");
        }

        // Records each searched folder in order (classes, lib, then the derived root) so the page
        // can show where the search looked.
        FArray searchList = new FArray();
        ClassFinder finder = new ClassFinder(selectClass);
        String contextPath = FRContext.getCurrentEnv().getPath();

        String classes = new File(contextPath, "classes").getAbsolutePath();
        WebUtils.createPrintWriter(response);

        searchList.add(classes);
        finder.findClass(classes, true);
        String lib = new File(contextPath, "lib").getAbsolutePath();
        searchList.add(lib);
        finder.findClass(lib, true);

        // The Class object is looked up once and then reused from the static field; classForName
        // turns a missing class into NoClassDefFoundError.
        Class serviceClass = appletPrintServiceClass;
        if (serviceClass == null){
            serviceClass = appletPrintServiceClass = classForName("com.fr.web.core.service.AppletPrintService");
        }

        // getResource("") resolves to the package folder of AppletPrintService, whose last path
        // element is "service" when the class is loaded from an unpacked folder.
        URL url = serviceClass.getResource("");

        String catalina_home = url.getPath();
        // Walks from the package folder up to the class root. For example,
        // /app/WEB-INF/classes/com/fr/web/core/service goes core, web, fr, com and then the
        // parent, giving /app/WEB-INF/classes. Any other path is searched as it is.
        if ( new File(catalina_home).getName().equals("service")) {
            catalina_home =  new File(catalina_home).getParentFile().getParentFile().getParentFile().getParentFile().getParent();
        }
        searchList.add(catalina_home);
        // Only the list returned by this third search is used to build the result.
        List classCount = finder.findClass(catalina_home, true);

        //要返回的结果
        Map params = new HashMap();
        params.put("searchList", searchList);
        params.put("class", selectClass);

        //去掉重复才是我们真正要的
        FArray finalClasses = new FArray();

        // The HashSet drops repeated entries, so the result order follows hash iteration rather
        // than search order.
        for (Object cls : new HashSet(classCount)){
            finalClasses.add(cls.toString());
        }
        // resultsize is the count after duplicates are removed, so it matches the length of
        // "result".
        params.put("resultsize", new Integer(finalClasses.length()));
        params.put("result", finalClasses);

        // The four keys searchList, class, resultsize and result are handed to the embedded
        // appjar.cpt report as its parameters.
        ReportletDealWith.dealWithReportlet(request,
                response, WebletFactory.createEmbeddedReportlet(
                "/com/fr/web/console/appjar.cpt",
                new ShowWorkBookPolicy.Policy4Page(), params));
    }

    /**
     * Holds the AppletPrintService class after its first lookup in dealWithAppJar.
     */
    private static Class appletPrintServiceClass;
    private static void dealWithServer(HttpServletRequest request,
                                       HttpServletResponse response) throws Exception {
        // Collects every value shown by appServer.cpt; license keys are added only when the
        // decoded data passes the checks below.
        Map configManager = new HashMap();
        byte[] decoded = FRCoreContext.getBytes();
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // A decode failure is ignored and leaves out empty. The JSONObject built from the empty
        // text then throws, the second catch swallows it, and the page still shows the version and
        // memory values without license fields.
        try {
            RSADecode.decode(decoded, out);
        } catch (Exception e) {
        }

        try {
            String str = new String(out.toByteArray(), "UTF-8");
            JSONObject mac = new JSONObject(str);

            if (mac.has("version")) {
                String version = mac.getString("version");

                //直接比对下版本号
                if (ComparatorUtils.equals(Consts.VERSION, version)) {
                    if (mac.has("deadline")) {
                        configManager.put("Registered", "true");
                        configManager.put("Concurrency", mac.get("concurrency"));
                        // Shows "Temporary License" when the license has no macaddress entry.
                        configManager.put("MACAddress", mac.has("macaddress")? mac.get("macaddress") : "Temporary License");
                        //过期时间
                        Date dead = new Date(mac.getLong("deadline"));

                        // OverdueDate and FormalRegistered=false are added only when
                        // DateUtils.subtractDate of the deadline and now, with unit "d", is below
                        // 365.
                        if (DateUtils.subtractDate(dead, new Date(), "d") < 365) {
                            configManager.put("OverdueDate", dead);
                            configManager.put("FormalRegistered", "false");
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        // App name and version are appended with no separator between them.
        configManager.put("JARVersion", new StringBuffer().append(Consts.APP_NAME).append(Consts.VERSION).toString());
        configManager.put("JARCreateTime", BaseUtils.readBuildNo());

        Runtime rt = Runtime.getRuntime();

        // Each memory figure is integer-divided by 1024 twice, giving whole megabytes rounded
        // down; for example, 5,000,000 bytes becomes 4882, then 4, then "4M".
        configManager.put("FreeMemory", new StringBuffer().append(new Long(rt.freeMemory() / (long) 1024 / (long) 1024)).append("M").toString());
        configManager.put("TotalMemory", new StringBuffer().append(new Long(rt.totalMemory() / (long) 1024 / (long) 1024)).append("M").toString());
        configManager.put("MaxMemory", new StringBuffer().append(new Long(rt.maxMemory() / (long) 1024 / (long) 1024)).append("M").toString());

        List macAddresses = BaseCoreUtils.getMacAddresses();
        // Every MAC list element must be a String, or toArray throws ArrayStoreException.
        FArray subParams = new FArray(((String[]) macAddresses.toArray(new String[macAddresses.size()])));
        configManager.put("ALLMACAddress", subParams);

        ReportletDealWith.dealWithReportlet(request,
                response, WebletFactory.createEmbeddedReportlet(
                "/com/fr/web/console/appServer.cpt",
                new ShowWorkBookPolicy.Policy4Page(), configManager));
    }

    private static void dealWithKeywords(HttpServletRequest request,
                                         HttpServletResponse response) throws Exception {

        FArray subParams = new FArray();

        int count = ReservedWords.getReservedWordsCount();
        for (int i = 0; i < count; i++) {
            // Each entry has the form "keyword:description", taken in index order from 0 to
            // count-1.
            subParams.add(new StringBuffer().append(ReservedWords.getReservedWords(i).getKeyWords()).append(":")
                    .append(ReservedWords.getReservedWords(i).getDescription()).toString());
        }

        Map configManager = new HashMap();
        configManager.put("keywords", subParams);

        ReportletDealWith.dealWithReportlet(request,
                response, WebletFactory.createEmbeddedReportlet(
                "/com/fr/web/console/keywords.cpt",
                new ShowWorkBookPolicy.Policy4Page(), configManager));
    }

    /**
     * Converts the checked ClassNotFoundException into NoClassDefFoundError so callers need no try
     * block.
     */
    static Class classForName(String name){
        try {
            return Class.forName(name);
        }catch (ClassNotFoundException e){
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
