/*
 * Handles every "fr_schedule_" op for the scheduled-task module through a single shared instance.
 * process answers the three datasource queries first. It then makes sure a Quartz scheduler is
 * running on the database chosen for scheduling, creating the Quartz and platform tables and a
 * scheduler factory from servlet init parameters or built-in properties. After that it dispatches
 * folder, report, task, parameter and email operations to EntryManager and EmailNotification,
 * writing their JSON to the response. The scheduler is shared through ScheduleContext, and the
 * chosen datasource name is saved through the datasource manager. clearScheduleData reverses this
 * setup by shutting down, dropping the tables and clearing the saved name.
 */
package com.fr.web.core.service;

import com.fr.base.CodeUtils;
import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.util.vt.VT4FR;
import com.fr.base.file.DatasourceManager;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.schedule.ScheduleContext;
import com.fr.schedule.entry.IdGenerator;
import com.fr.schedule.exception.CreateConnectionException;
import com.fr.schedule.exception.NoSourceException;
import com.fr.schedule.output.EmailNotification;
import com.fr.third.org.quartz.SchedulerException;
import com.fr.third.org.quartz.impl.StdSchedulerFactory;
import com.fr.web.core.WebUtils;
import com.fr.web.platform.entry.EntryManager;
import com.fr.web.platform.tables.PlatTables;
import com.fr.web.platform.tables.QuartzTables;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ScheduleService extends NoSessionIDService {
    /**
     * Created eagerly when the class loads, so getInstance always returns this one object.
     */
    private static ScheduleService SCHEDULE_SERVICE = new ScheduleService();

    /**
     * 默认存放quartz工厂的servlet context键
     */
    public static final String FACTORY_KEY = "com.fr.schedule.StdSchedulerFactory.KEY";
    /**
     * Set from the "shutdown-on-unload" init parameter each time a scheduler is built.
     */
    private boolean performShutdown = true;

    private ScheduleService() {

    }

    /**
     * 获取唯一实例
     *
     * @return ScheduleService
     */
    public static ScheduleService getInstance() {
        return SCHEDULE_SERVICE;
    }

    /**
     * <p>
     * op开头为fr_schedule_ 的都由该方法处理
     * </p>
     *
     * @param op 操作
     * @return boolean
     */
    @Override
    public boolean accept(String op) {
        return op.startsWith("fr_schedule_");
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        if (op == null) {
            return;
        }
        final PrintWriter w = WebUtils.createPrintWriter(res);

        // The first three ops need no running scheduler, so they are answered before
        // initScheduleServer runs.
        if ("fr_schedule_getdatanames".equals(op)) {// 获取fr中所有数据链接
            JSONArray dataName = new JSONArray();
            Iterator connectionNameIterator = FRContext.getDatasourceManager().getConnectionNameIterator();
            while (connectionNameIterator.hasNext()) {
                String name = (String) (connectionNameIterator.next());
                dataName.put(new JSONObject().put("value", name).put("text", name));
            }

            w.write(CodeUtils.jsonEncode(dataName));
            w.flush();
            w.close();
            return;
        } else if ("fr_schedule_getdataname".equals(op)) {// 获取quartz链接的数据库节点名
            // When no schedule datasource is set, the writer is left unwritten and is not closed
            // here.
            if (StringUtils.isNotBlank(FRContext.getDatasourceManager().getScheduleDatasource())) {
                w.write(FRContext.getDatasourceManager().getScheduleDatasource());
                w.flush();
                w.close();
            }
            return;
        } else if ("fr_schedule_linkname".equals(op)) {
            dealDatasource(req, res);
            return;
        }

        // 下面是初始化server
        try {
            initScheduleServer(req);
        } catch (NoSourceException e) {
            dealDatasource(req, res);
            return;
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            return;
        }

        // Writes "success" but does not return; no later branch matches this op, so it reaches the
        // final flush and close.
        if ("fr_schedule_setdataname".equals(op)) {
            w.write("success");
        }

        if ("fr_schedule_stopcleardata".equals(op)) {//清除数据
            clearScheduleData();
            return;
        }

        if ("fr_schedule_file".equals(op)) {//计划任务导出
            ExportService.dealScheduleExport(req, res);
            return;
        }

        if (StringUtils.isEmpty(op)) {// 如果没有填op
            return;
        }

        // Each op below calls exactly one EntryManager or EmailNotification method. Ops that print
        // output send the result's toString; the delete ops and addOrUpdateTask print nothing, and
        // only the shared flush and close run after them.
        if ("fr_schedule_getfolder".equals(op)) {
            w.print(EntryManager.getFolderEntrys().toString());
        } else if ("fr_schedule_getfiles".equals(op)) {
            w.print(EntryManager.getContentEntrys(req.getParameter("folderID")).toString());
        } else if ("fr_schedule_addfolder".equals(op)) {
            w.print(EntryManager.addFolder(WebUtils.getHTTPRequestParameter(req, "folderJason")).toString());
        } else if ("fr_schedule_editfolder".equals(op)) {
            w.print(EntryManager.addFolder(WebUtils.getHTTPRequestParameter(req, "folderJason")).toString());
        } else if ("fr_schedule_delfolder".equals(op)) {
            EntryManager.deleleFolderByParentId(req.getParameter("folderId"));
        } else if ("fr_schedule_getreport".equals(op)) {
            w.print(EntryManager.getReportletsOfCurrentEnv("reportlets", new IdGenerator()).toString());
        } else if ("fr_schedule_addreport".equals(op)) {
            w.print(EntryManager.addReport(WebUtils.getHTTPRequestParameter(req, "reportJason")).toString());
        } else if ("fr_schedule_delreports".equals(op)) {
            EntryManager.delReports(req.getParameter("reportIds"));
        } else if ("fr_schedule_addurl".equals(op)) {
            w.print(EntryManager.addURLEntry(WebUtils.getHTTPRequestParameter(req, "urlJason")).toString());
        } else if ("fr_schedule_gettask".equals(op)) {
            w.print(EntryManager.getTasks(req.getParameter("reportId")).toString());
        } else if ("fr_schedule_aoutask".equals(op)) {
            EntryManager.addOrUpdateTask(WebUtils.getHTTPRequestParameter(req, "taskJason"));
        } else if ("fr_schedule_deltasks".equals(op)) {
            EntryManager.delTasks(req.getParameter("taskIds"));
        } else if ("fr_schedule_genparameter".equals(op)) {
            w.print(EntryManager.getParameters(req.getParameter("reportPath")).toString());
        } else if ("fr_schedule_statejob".equals(op)) {
            // A taskId that is missing or not numeric makes parseLong throw, and the exception
            // leaves process.
            w.print(EntryManager.stateJob(Long.parseLong(req.getParameter("taskId"))));
        } else if ("fr_schedule_getemailattr".equals(op)) {
            // Without an email manager, the page receives the literal "FR.i18n.Failed" instead of
            // JSON.
            if (EmailNotification.getEmailManager() == null) {
                w.print("FR.i18n.Failed");
            } else {
                w.print(EmailNotification.getEmailManager().createJSON().toString());
            }
        }

        w.flush();
        w.close();
    }

    /**
     * 通知前台未设置计划任务数据源
     *
     * @param req 请求
     * @param res 响应
     */
    public static void dealDatasource(HttpServletRequest req, HttpServletResponse res) throws IOException {
        // Sends the fixed marker "nullSchDS", which tells the page that no schedule datasource is
        // set.
        final PrintWriter w = WebUtils.createPrintWriter(res);
        w.write("nullSchDS");
        w.flush();
        w.close();
    }

    //若完全没有设置过scheduleDatasource，或者设置的scheduleDatasource为空，都认为是未设置
    private synchronized void initScheduleServer(HttpServletRequest req) throws Exception {
        if (!VT4FR.SCHEDULE.support()) {
            return;
        }

        DatasourceManager dsMgr = FRContext.getDatasourceManager();

        String scheduleDataName = WebUtils.getHTTPRequestParameter(req, "scheduledataname");
        // Despite its name, this flag is true when the request names no datasource or names the
        // one already stored, meaning nothing needs to change.
        boolean datasourceChanged = StringUtils.isEmpty(scheduleDataName) ? true : scheduleDataName.equals(dsMgr.getScheduleDatasource());

        // Example: stored "A", request "A" or empty, and a scheduler exists, so the scheduler is
        // kept. With request "B", the scheduler is shut down here and rebuilt on "B".
        if (ScheduleContext.getScheduler() != null && datasourceChanged) {
            return;
        }

        if (StringUtils.isNotEmpty(scheduleDataName) && !scheduleDataName.equals(dsMgr.getScheduleDatasource())) {
            releaseSchedule();
        }

        //判断是否已设置scheduleDatasource，或本次有无设置scheduleDatasource
        if (StringUtils.isEmpty(dsMgr.getScheduleDatasource()) && StringUtils.isEmpty(scheduleDataName)) {
            throw new NoSourceException("Need DataSource!");
        }

        // A new name is stored and written back to the environment before the connection is
        // opened, so a failure later on still leaves the new name saved.
        if (StringUtils.isNotEmpty(scheduleDataName)) {
            dsMgr.setScheduleDatasource(scheduleDataName);
            FRContext.getCurrentEnv().writeResource(dsMgr);

            ScheduleContext.refreshDatabaseConnection();
        }


        // Looks the connection up by the schedule datasource name and casts it to
        // JDBCDatabaseConnection, so the name must refer to a JDBC connection. A failure to
        // connect becomes a CreateConnectionException, which process logs.
        JDBCDatabaseConnection con = (JDBCDatabaseConnection) dsMgr.getConnection(dsMgr.getScheduleDatasource());
        Connection cn = null;
        try {
            cn = con.createConnection();
        } catch (Exception e) {
            throw new CreateConnectionException("Connection create Error!");
        }

        //判断数据库
        Dialect dialect = DialectFactory.generateDialect(cn);

        // create the quartz and plat tables
        createScheduleTables(cn);

        try {
            cn.close();
        } catch (SQLException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }


        // get servlet context
        ServletContext servletContext = req.getSession().getServletContext();

        try {
            // 自定义的quartz配置文件.
            String config = servletContext.getInitParameter("config-file");

            // 是否在destroy时shutdown
            String sos = servletContext.getInitParameter("shutdown-on-unload");
            if (sos != null) {
                performShutdown = Boolean.valueOf(sos);
            }
            StdSchedulerFactory factory;
            // A "config-file" init parameter replaces all built-in properties, including the
            // datasource taken from the connection.
            if (config != null) {
                factory = new StdSchedulerFactory(config);
            } else {
                Properties properties = new Properties();

                initProperties(properties);

                properties.put("com.fr.third.org.quartz.dataSource.myDS.URL", con.getURL());
                properties.put("com.fr.third.org.quartz.dataSource.myDS.driver", con.getDriver());
                properties.put("com.fr.third.org.quartz.dataSource.myDS.user", con.getUser());
                properties.put("com.fr.third.org.quartz.dataSource.myDS.password", con.getPassword());

                properties.put("com.fr.third.org.quartz.jobStore.driverDelegateClass", dialect.quartzDelegateClass());

                factory = new StdSchedulerFactory(properties);
            }

            ScheduleContext.setScheduler(factory.getScheduler());

            // should the scheduler be started?
            String startOnLoad = servletContext
                    .getInitParameter("start-scheduler-on-load");

            // A blank or missing delay means start at once; a value that does not parse falls back
            // to 5 seconds.
            int startDelay = 0;
            String startDelaySeconds = servletContext.getInitParameter("start-delay-seconds");
            try {
                if (startDelaySeconds != null && startDelaySeconds.trim().length() > 0) {
                    startDelay = Integer.parseInt(startDelaySeconds);
                }
            } catch (Exception e) {
                FRContext.getLogger().log(Level.WARNING, "Cannot parse value of 'start-delay-seconds' to an integer: " + startDelaySeconds + ", defaulting to 5 seconds.");
                startDelay = 5;
            }


            // start the scheduler
            if (startOnLoad != null && !Boolean.valueOf(startOnLoad)) {
                FRContext.getLogger().log(Level.WARNING, "Scheduler has not been started. Use scheduler.start()");
            } else {
                if (startDelay <= 0) {
                    // Start now
                    ScheduleContext.getScheduler().start();
                    FRContext.getLogger().log(Level.WARNING, "Scheduler has been started...");
                } else {
                    // Start delayed
                    ScheduleContext.getScheduler().startDelayed(startDelay);
                    FRContext.getLogger().log(Level.WARNING, "Scheduler will start in " + startDelay + " seconds.");
                }
            }

            // The factory is stored in the servlet context under the "servlet-context-factory-key"
            // init parameter, or under FACTORY_KEY when that parameter is not set.
            String factoryKey = servletContext.getInitParameter("servlet-context-factory-key");
            if (factoryKey == null) {
                factoryKey = FACTORY_KEY;
            }
            FRContext.getLogger().log(Level.WARNING, "Storing the FineReport Scheduler Factory in the servlet context at key: " + factoryKey);
            servletContext.setAttribute(factoryKey, factory);
        } catch (Exception e) {// 这里的异常说明quartz本身有错误.
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
    }

    /**
     * If shutdown throws, the error is logged and the scheduler reference is left in place, so
     * later calls still see a scheduler.
     */
    private static void releaseSchedule() {
        if (ScheduleContext.getScheduler() != null) {
            try {
                ScheduleContext.getScheduler().shutdown();
            } catch (SchedulerException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                return;
            }

            ScheduleContext.setScheduler(null);

            FRContext.getLogger().log(Level.WARNING, "FineReport Scheduler has been shutdown successfully!");
        }
    }


    /**
     * Creates the Quartz tables before the platform tables on the same connection.
     */
    private void createScheduleTables(Connection con) {
        // create the quartz tables
        QuartzTables qt = new QuartzTables();
        // create the plat tables
        PlatTables pt = new PlatTables();

        qt.generatorModuleTables(con);
        pt.generatorModuleTables(con);
    }

    private void removeScheduleTables(Connection con) {
        QuartzTables qt = new QuartzTables();
        PlatTables pt = new PlatTables();

        qt.removeModuleTables(con);
        pt.removeModuleTables(con);
    }

    /**
     * Shuts the scheduler down first, then drops the Quartz and platform tables, then clears and
     * saves the datasource name. If no connection can be made, it returns after the shutdown, with
     * the tables and the stored name left unchanged.
     */
    private void clearScheduleData() {
        //shutdown quartz
        releaseSchedule();

        DatasourceManager dsMgr = FRContext.getDatasourceManager();
        JDBCDatabaseConnection con = (JDBCDatabaseConnection) dsMgr.getConnection(dsMgr.getScheduleDatasource());
        Connection cn = null;
        try {
            cn = con.createConnection();
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            return;
        }

        removeScheduleTables(cn);

        try {
            cn.close();
        } catch (SQLException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }

        dsMgr.setScheduleDatasource(null);

        try {
            FRContext.getCurrentEnv().writeResource(dsMgr);
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }

    }

    /**
     * Sets up a non-clustered JDBC job store on a datasource named "myDS", with at most 5
     * connections, tables prefixed "QRTZ_" and a simple pool of 10 threads. The caller adds the
     * URL, driver, user, password and delegate class afterwards.
     */
    private void initProperties(Properties properties) {
        properties.put("com.fr.third.org.quartz.jobStore.class", "com.fr.third.org.quartz.impl.jdbcjobstore.JobStoreTX");
        properties.put("com.fr.third.org.quartz.jobStore.dataSource", "myDS");
        properties.put("com.fr.third.org.quartz.dataSource.myDS.maxConnections", "5");
        properties.put("com.fr.third.org.quartz.jobStore.isClustered", new Boolean(false));
        properties.put("com.fr.third.org.quartz.jobStore.tablePrefix", "QRTZ_");
        properties.put("com.fr.third.org.quartz.jobStore.useProperties", new Boolean(false));
        properties.put("com.fr.third.org.quartz.threadPool.class", "com.fr.third.org.quartz.simpl.SimpleThreadPool");
        properties.put("com.fr.third.org.quartz.threadPool.threadCount", "10");
    }
}
