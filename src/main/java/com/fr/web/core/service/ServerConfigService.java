/*
 * Serves the server-configuration operations. process sends each op to one handler. Read handlers
 * take the mail, cache, environment, connection-pool or JDBC connection settings from the shared
 * FRContext managers and print them as JSON. Write handlers parse a JSON request parameter, apply
 * it to those same managers, and write the changed manager back through the current environment.
 * Each handler creates its own PrintWriter, writes one reply, then flushes and closes it. Write
 * handlers reply with the text success, or with the message of the exception they catch.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.cache.store.MemoryStoreEvictionPolicy;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.print.PrintUtils;
import com.fr.data.impl.Connection;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.pool.ConnectionPoolManager;
import com.fr.report.web.EmailManager;
import com.fr.report.web.Printer;
import com.fr.schedule.ScheduleContext;
import com.fr.schedule.output.EmailNotification;
import com.fr.web.core.ServerConstants;
import com.fr.web.core.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * One shared instance serves every request, and the handlers keep no per-request state in fields.
 */
public class ServerConfigService extends NoSessionIDService {
    /**
     * Created when the class loads; the private constructor keeps this the only instance made
     * here.
     */
    private static ServerConfigService SERVER_SERVICE = new ServerConfigService();

    private ServerConfigService() {
    }

    public static ServerConfigService getInstance(){
        return SERVER_SERVICE;
    }

    /**
     * Claims every op that starts with fr_server, including names process has no branch for, and
     * for those nothing is written. op is dereferenced here, so a null op cannot pass this check.
     */
    public boolean accept(String op) {
        return op.startsWith("fr_server");
    }

    /**
     * Ops are matched by exact name, and each name runs one handler. A null op or an unknown
     * fr_server name falls through without touching the response.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        if (op == null) {

        } else if ("fr_server_testmail".equals(op))    //發送測試郵件
        {
            dealWithTestMail(req, res);

        } else if ("fr_server_emailattrset".equals(op))     //郵件信息寫回內存的配置信息
        {
            dealWithEmailAttrSet(req, res);

        } else if ("fr_server_getmailinfo".equals(op))      //獲得郵件的配置信息
        {
            dealWithGetMailInfo(req, res);
        } else if ("fr_server_getcacheinfo".equals(op))     //獲得緩存設置信息
        {
            dealWithGetCacheInfo(req, res);

        } else if ("fr_server_cacheattrset".equals(op))     //寫回緩存設置信息
        {
            dealWithCacheAttrSet(req, res);

        } else if ("fr_server_getconfiginfo".equals(op))     //獲得環境參數信息
        {
            dealWithGetConfigInfo(req, res);

        } else if ("fr_server_configattrset".equals(op))     //寫回環境參數信息
        {
            dealWithConfigAttrSet(req, res);

        } else if ("fr_server_getconpoolinfo".equals(op))      //獲得連接池信息
        {
            dealWithGetConPoolInfo(req, res);
        } else if ("fr_server_getconnectioninfo".equals(op))      //獲得數據鏈接信息
        {
            dealWithGetConnectionInfo(req, res);
        } else if ("fr_server_connectionattrset".equals(op))      //寫回數據鏈接信息
        {
            dealWithConnectionAttrSet(req, res);
        }

    }
    /*

   * 發送測試郵件

    */

    private static void dealWithTestMail(HttpServletRequest req, HttpServletResponse res) throws Exception {

        PrintWriter out = null;
        out = WebUtils.createPrintWriter(res);


        String returnValue = "success";
        try {
            // All five keys are read with getString, which throws when a key is absent, so
            // serverName, userName, passWord, fromAddress and toAddress are all required in
            // emailToAttr.
            JSONObject emailInfoLeft = new JSONObject(
                    WebUtils.getHTTPRequestParameter(req, "emailToAttr")
            );
            // A new EmailManager is built from the submitted values. The test mail never reads or
            // changes the stored manager that EmailNotification holds.
            EmailManager manager = new EmailManager();

            manager.setMailHost(emailInfoLeft.getString("serverName"));
            manager.setUser(emailInfoLeft.getString("userName"));
            manager.setPassword(emailInfoLeft.getString("passWord"));
            manager.setFromEmailAddress(emailInfoLeft.getString("fromAddress"));
            manager.sendTestMail(emailInfoLeft.getString("toAddress"));

        } catch (Exception e) {
            // Any failure, from parsing the JSON or from sending, is logged, and its message
            // replaces success as the reply.
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            returnValue = e.getMessage();
        }

        //把結果返回
        out.write(returnValue);
        out.flush();
        out.close();

    }

    /*

    * 保存郵件屬性的設置

     */

    private static void dealWithEmailAttrSet(HttpServletRequest req, HttpServletResponse res) throws Exception {

        PrintWriter out = null;

        out = WebUtils.createPrintWriter(res);

        String returnValue = "success";
        try {
            // The whole emailAttrJson object is handed to the stored manager's parseJSON, which
            // decides which keys it reads.
            JSONObject emailAttrsetInfoLeft = new JSONObject(
                    WebUtils.getHTTPRequestParameter(req, "emailAttrJson")
            );
            // The shared manager is changed in memory first, and then the config manager is
            // written through the current environment.
            EmailNotification.getEmailManager().parseJSON(emailAttrsetInfoLeft);
            //寫回環境
            FRContext.getCurrentEnv().writeResource(FRContext.getConfigManager());
        } catch (JSONException e) {
            // Only JSONException becomes the reply text; any other exception propagates out of
            // process.
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);

            returnValue = e.getMessage();
        }

        out.write(returnValue);
        out.flush();
        out.close();

    }

    /*
     * 讀取EmailManager裡的郵件配置信息
     */
    private static void dealWithGetMailInfo(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter out = WebUtils.createPrintWriter(res);
        JSONObject emailInfoLeft = new JSONObject();


        // Each value is read from the stored EmailNotification manager on every call, so the reply
        // reflects the latest saved or parsed settings.
        String mailHost = EmailNotification.getEmailManager().getMailHost();
        String user = EmailNotification.getEmailManager().getUser();
        String password = EmailNotification.getEmailManager().getPassword();
        String fromEmailAddress = EmailNotification.getEmailManager().getFromEmailAddress();

        // These are the same key names dealWithTestMail reads, apart from toAddress.
        emailInfoLeft.put("serverName", mailHost);
        emailInfoLeft.put("userName", user);
        emailInfoLeft.put("passWord", password);
        emailInfoLeft.put("fromAddress", fromEmailAddress);

        out.print(emailInfoLeft);
        out.flush();
        out.close();

    }

    private static void dealWithGetCacheInfo(HttpServletRequest req, HttpServletResponse res) throws Exception {

        PrintWriter out = null;


        out = WebUtils.createPrintWriter(res);

        JSONObject jo = new JSONObject();


        // The size limit, eviction policy and both time limits come from the cache manager's
        // database-cache config, while alwaysReloadTpl belongs to the cache manager itself.
        int maxElementsInMemory = FRContext.getCacheManager().getDbConfig().getMaxElementsInMemory();
        MemoryStoreEvictionPolicy memoryStoreEvictionPolicy = FRContext.getCacheManager().getDbConfig().getMemoryStoreEvictionPolicy();

        long timeToIdleSeconds = FRContext.getCacheManager().getDbConfig().getTimeToIdleSeconds();
        long timeToLiveSeconds = FRContext.getCacheManager().getDbConfig().getTimeToLiveSeconds();
        boolean alwaysReloadTpl = FRContext.getCacheManager().isAlwaysReloadTpl();

        jo.put("maxElementsInMemory", maxElementsInMemory);
        jo.put("memoryStoreEvictionPolicy", memoryStoreEvictionPolicy);
        jo.put("timeToIdleSeconds", timeToIdleSeconds);
        jo.put("timeToLiveSeconds", timeToLiveSeconds);
        jo.put("alwaysReloadTpl", alwaysReloadTpl);

        out.print(jo);
        out.flush();
        out.close();
    }

    //保存緩存的設置
    private static void dealWithCacheAttrSet(HttpServletRequest req, HttpServletResponse res) throws Exception {

        JSONObject jo = new JSONObject();

        PrintWriter out = WebUtils.createPrintWriter(res);

        String returnValue = "success";
        try {
            // The db config parses the object first, and then alwaysReloadTpl is read on its own.
            // If that key is missing, getBoolean throws after the db config has already changed in
            // memory, and nothing is written.
            jo = new JSONObject(
                    WebUtils.getHTTPRequestParameter(req, "cacheAttrJson")
            );
            FRContext.getCacheManager().getDbConfig().parseJSON(jo);
            FRContext.getCacheManager().setAlwaysReloadTpl(jo.getBoolean("alwaysReloadTpl"));
            // Writes the cache manager, which holds both the db config and the reload flag set
            // above.
            FRContext.getCurrentEnv().writeResource(FRContext.getCacheManager());

        } catch (JSONException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);

            returnValue = e.getMessage();
        }

        out.write(returnValue);
        out.flush();
        out.close();


    }
    /*

  *  讀取環境裡的配置信息

   */

    private static void dealWithGetConfigInfo(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter out = null;

        out = WebUtils.createPrintWriter(res);

        JSONObject dealWithGetConfigInfo = new JSONObject();
        // Names of all data connections, offered as choices for the schedule datasource.
        Object[] connectionNameArray = FRContext.getDatasourceManager().getConnectionNameArray();


        String scheduleDatasource = FRContext.getDatasourceManager().getScheduleDatasource();
        // Fixed folder names sent as given, not read from configuration.
        String reportletsName = "reportlets";
        String resourcesName = "resources";

        String serverCharSet = FRContext.getConfigManager().getServerCharset();
        String[] encodingArray = ServerConstants.ENCODING_ARRAY;
        // Index 0 is empty, so the stored language number is used directly as the index. For
        // example, 1 picks the simplified Chinese label and 4 the traditional Chinese one.
        String[] serverLanguageArray = {"",
                Inter.getLocText("Simplified_Chinese_Language"),
                Inter.getLocText("English_Language"),
                Inter.getLocText("Japanese_Language"),
                Inter.getLocText("Traditional_Chinese_Language")
        };
        String serverLanguage = serverLanguageArray[FRContext.getConfigManager().getServerLanguage()];

        String serverletMapping = FRContext.getConfigManager().getServletMapping();

        boolean isSupportGzip = FRContext.getConfigManager().isSupportGzip();
        boolean isPopupFlashPrintSetting = FRContext.getConfigManager().isPopupFlashPrintSetting();
        boolean isPopupPdfPrintSetting = FRContext.getConfigManager().isPopupPdfPrintSetting();

        // The three levels offered as choices; the stored level is sent separately and is not
        // checked against them.
        Level[] LOG_LEVELS = {Level.SEVERE, Level.WARNING, Level.INFO};
        Level serverLogLevel = FRContext.getConfigManager().getServerLogLevel();
        int concurrency = FRContext.getConfigManager().getConcurrency();
        int concurrencyOnce = FRContext.getConfigManager().getConcurrencyOnce();

        String[] systemPrinterNameArray = PrintUtils.getSystemPrinterNameArray();

        Printer printer = FRContext.getConfigManager().getReportWebAttr().getPrinter();
        // With no Printer configured, the active list is an empty array rather than null.
        String[] activePrinterList = printer == null ? new String[0] : printer.getPrinters();

        dealWithGetConfigInfo.put("connectionNameArray", connectionNameArray);  //數據連接的名字
        dealWithGetConfigInfo.put("scheduleDatasource", scheduleDatasource);   //定時任務的數據連接


        dealWithGetConfigInfo.put("reportletsName", reportletsName);
        dealWithGetConfigInfo.put("resourcesName", resourcesName);

        dealWithGetConfigInfo.put("serverCharSet", serverCharSet);       //字符集名字
        dealWithGetConfigInfo.put("encodingArray", encodingArray);       //字符集代碼
        dealWithGetConfigInfo.put("serverLanguageArray", serverLanguageArray);   //语言类型数组
        dealWithGetConfigInfo.put("serverLanguage", serverLanguage);   //语言类型
        dealWithGetConfigInfo.put("serverletMapping", serverletMapping);//Servlet映射配置

        dealWithGetConfigInfo.put("isSupportGzip", isSupportGzip);//是否支持GZIP
        dealWithGetConfigInfo.put("isPopupFlashPrintSetting", isPopupFlashPrintSetting);//flash弹出框
        dealWithGetConfigInfo.put("isPopupPdfPrintSetting", isPopupPdfPrintSetting);//pdf弹出框

        dealWithGetConfigInfo.put("LOG_LEVELS", LOG_LEVELS);
        dealWithGetConfigInfo.put("serverLogLevel", serverLogLevel);           //日志记录等级
        dealWithGetConfigInfo.put("concurrency", concurrency);           //并发启动数量
        dealWithGetConfigInfo.put("concurrencyOnce", concurrencyOnce);           //并发执行数量
        dealWithGetConfigInfo.put("serverPrinterList", systemPrinterNameArray);           //服务器端打印机名称列表
        dealWithGetConfigInfo.put("serverActivePrinterList", activePrinterList);

        out.print(dealWithGetConfigInfo);
        out.flush();
        out.close();

    }
    /*

          *寫回環境設置的信息

           */

    private static void dealWithConfigAttrSet(HttpServletRequest req, HttpServletResponse res) throws Exception {

        PrintWriter out = null;
        JSONObject jo = new JSONObject();


        out = WebUtils.createPrintWriter(res);

        String returnValue = "success";
        try {
            // Every key is read with a typed getter that throws JSONException when it is absent.
            // Setters that ran before the failing key have already changed the in-memory managers,
            // but neither manager is written.
            jo = new JSONObject(
                    WebUtils.getHTTPRequestParameter(req, "configAttrJson"));
            FRContext.getDatasourceManager().setScheduleDatasource(jo.getString("scheduleDatasource"));
            FRContext.getConfigManager().setServerCharset(jo.getString("serverCharSet"));

            String[] serverLanguageArray = {"",
                    Inter.getLocText("Simplified_Chinese_Language"),
                    Inter.getLocText("English_Language"),
                    Inter.getLocText("Japanese_Language"),
                    Inter.getLocText("Traditional_Chinese_Language"),
            };

            // Stores the number as sent, the same index dealWithGetConfigInfo uses to pick a
            // language label.
            FRContext.getConfigManager().setServerLanguage(jo.getInt("serverLanguage"));

            FRContext.getConfigManager().setServletMapping(jo.getString("serverletMapping"));

            FRContext.getConfigManager().setSupportGzip(jo.getBoolean("isSupportGzip"));
            FRContext.getConfigManager().setPopupFlashPrintSetting(jo.getBoolean("isPopupFlashPrintSetting"));
            FRContext.getConfigManager().setPopupPdfPrintSetting(jo.getBoolean("isPopupPdfPrintSetting"));
            // Level.parse accepts a level name such as INFO or a numeric value. An unknown name
            // throws IllegalArgumentException, which this catch does not handle.
            Level serverLogLevel = Level.parse(jo.getString("serverLogLevel"));
            FRContext.getConfigManager().setServerLogLevel(serverLogLevel);
            FRContext.getConfigManager().setConcurrency(jo.getInt("concurrency"));
            FRContext.getConfigManager().setConcurrencyOnce(jo.getInt("concurrencyOnce"));

            String[] activePrinterList = new String[0];
            // The list arrives as one string with a separator after each name. For example, "A,B,"
            // becomes "A,B" and then [A, B], while an empty string leaves the list empty.
            String tmpActivePrinterList = jo.getString("serverActivePrinterList");
            if (!tmpActivePrinterList.equals("")) {
                //去掉末尾的分隔符後按逗號拆分
                tmpActivePrinterList = tmpActivePrinterList.substring(0, tmpActivePrinterList.length() - 1);
                activePrinterList = tmpActivePrinterList.split(",");
            }
            // A Printer is created when none exists, so setPrinters always has an object to act
            // on.
            if (FRContext.getConfigManager().getReportWebAttr().getPrinter() == null) {
                FRContext.getConfigManager().getReportWebAttr().setPrinter(new Printer());
            }
            FRContext.getConfigManager().getReportWebAttr().getPrinter().setPrinters(activePrinterList);

            // Both managers changed above, so both are written. The schedule connection is
            // refreshed only after the datasource manager holding the new schedule datasource has
            // been saved.
            FRContext.getCurrentEnv().writeResource(FRContext.getConfigManager());
            FRContext.getCurrentEnv().writeResource(FRContext.getDatasourceManager());
            ScheduleContext.refreshDatabaseConnection();

        } catch (JSONException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);

            returnValue = e.getMessage();
        }

        out.write(returnValue);
        out.flush();
        out.close();


    }
    /*

       * 返回連接池信息和日志信息

      　*/

    private static void dealWithGetConPoolInfo(HttpServletRequest req, HttpServletResponse res) throws Exception {


        PrintWriter out = null;
        JSONObject jo = new JSONObject();

        out = WebUtils.createPrintWriter(res);

        // Both arrays come straight from the pool manager and go out under the keys poolInfo and
        // runningCon.
        String[] colArray = ConnectionPoolManager.getConnectionPoolManager().getPoolManagerInfo();
        String[] logArray = ConnectionPoolManager.getConnectionPoolManager().getLogs();

        jo.put("poolInfo", colArray);
        jo.put("runningCon", logArray);
        out.print(jo);
        out.flush();
        out.close();
    }

    /*

          * 讀取JDBC數據連接的設置信息

        　*/
    private void dealWithGetConnectionInfo(HttpServletRequest req, HttpServletResponse res) throws Exception {

        PrintWriter out = null;

        out = WebUtils.createPrintWriter(res);

        // Walks every connection name. Only JDBC connections are emitted, so the array can be
        // shorter than the name list.
        Iterator iterator = FRContext.getDatasourceManager().getConnectionNameIterator();

        JSONArray ja = new JSONArray();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            Connection tdc = FRContext.getDatasourceManager().getConnection(key);
            if (tdc instanceof JDBCDatabaseConnection) {
                // Each entry holds the name with the driver, url, user and password stored on that
                // connection.
                JSONObject jo2 = new JSONObject();
                jo2.put("name", key);

                jo2.put("driver", ((JDBCDatabaseConnection) tdc).getDriver());

                jo2.put("url", ((JDBCDatabaseConnection) tdc).getURL());

                jo2.put("user", ((JDBCDatabaseConnection) tdc).getUser());

                jo2.put("password", ((JDBCDatabaseConnection) tdc).getPassword());

                ja.put(jo2);
            }
        }
        out.print(ja);
        out.flush();
        out.close();
    }


    //寫回數據連接的設置信息
    private void dealWithConnectionAttrSet(HttpServletRequest req, HttpServletResponse res) throws Exception {

        JSONObject jo = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        PrintWriter out = null;

        out = WebUtils.createPrintWriter(res);

        String returnValue = "success";
        try {
            JSONObject connectionAttrJson = new JSONObject(
                    WebUtils.getHTTPRequestParameter(req, "connectionAttrJson"));

            // changedConName decides which entries of connectionAttrJson are applied. Entries for
            // names not listed are ignored.
            JSONArray changedConName = new JSONArray(
                    WebUtils.getHTTPRequestParameter(req, "changedConName"));

            for (int i = 0; i < changedConName.length(); i++) {
                String s = changedConName.getString(i);
                // The cast requires each listed name to refer to a JDBC connection. The fields are
                // set on the object the datasource manager holds, so the change applies in memory
                // right away.
                JDBCDatabaseConnection tdc = (JDBCDatabaseConnection) FRContext.getDatasourceManager().getConnection(s);
                // Only keys that are present get set. With changedConName ["db1"] and
                // {"db1":{"url":"u"}}, db1 gets the new URL and keeps its driver, user and
                // password. A listed name with no object makes getJSONObject throw.
                if (connectionAttrJson.getJSONObject(s).has("driver")) {
                    tdc.setDriver(connectionAttrJson.getJSONObject(s).getString("driver"));
                }
                if (connectionAttrJson.getJSONObject(s).has("url")) {
                    tdc.setURL(connectionAttrJson.getJSONObject(s).getString("url"));
                }
                if (connectionAttrJson.getJSONObject(s).has("user")) {
                    tdc.setUser(connectionAttrJson.getJSONObject(s).getString("user"));
                }
                if (connectionAttrJson.getJSONObject(s).has("password")) {
                    tdc.setPassword(connectionAttrJson.getJSONObject(s).getString("password"));
                }
            }
            // Written once, after every listed connection has been updated. A JSONException
            // part-way through leaves the earlier updates in memory but unwritten.
            FRContext.getCurrentEnv().writeResource(FRContext.getDatasourceManager());

        } catch (JSONException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);

            returnValue = e.getMessage();
        }

        out.write(returnValue);
        out.flush();
        out.close();


    }
}
