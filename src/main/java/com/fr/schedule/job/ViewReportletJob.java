/*
 * Runs one scheduled view task. It loads the task and reportlet records named by ids in the Quartz
 * job data and creates the dated output folder. It then expands the task's parameters into one
 * value map per combination, and for each map creates, executes and exports the report through the
 * task's ScheduledOutput. Each exported file is recorded against its map in a
 * ViewScheduleSavedInfo, which is written to info.xml after the loop. Files other than .cpt are
 * gathered and sent through the optional email notification.
 */
package com.fr.schedule.job;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.report.ResultWorkBook;
import com.fr.report.TemplateWorkBook;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import com.fr.schedule.ScheduleContext;
import com.fr.schedule.ViewScheduleSavedInfo;
import com.fr.schedule.output.EmailException;
import com.fr.schedule.output.EmailNotification;
import com.fr.schedule.output.FileRepository;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.util.ScheduleUtils;
import com.fr.third.org.quartz.Job;
import com.fr.third.org.quartz.JobDataMap;
import com.fr.third.org.quartz.JobExecutionContext;
import com.fr.third.org.quartz.JobExecutionException;
import com.fr.util.Utils;
import com.fr.web.Reportlet;
import com.fr.web.ReportletException;
import com.fr.web.ReportletRequest;
import com.fr.web.core.WebUtils;
import com.fr.web.platform.entry.ReportletEntry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * 批量模板任务执行类。
 */
public class ViewReportletJob implements Job {

    /**
     * 定时任务执行入口。
     * 
     */
    public void execute(JobExecutionContext jobexeccontext) throws JobExecutionException {

        // The planned fire time, not the current clock, picks the output folder and becomes $date,
        // so a late run still writes under its planned date.
        Date timeDate = jobexeccontext.getScheduledFireTime();// 任务执行器时间
        JobDataMap jobDataMap = jobexeccontext.getMergedJobDataMap();// 任务详情
        // The job data must hold the task id under __task__ and the reportlet id under
        // __reportlet__, both read as longs.
        long taskID = jobDataMap.getLong("__task__");// 执行任务ID
        ScheduleTask scheduleTask = (ScheduleTask) ScheduleContext.getJdbcDaoManager().load(ScheduleTask.class, taskID);
        //生成任务执行日期(年月日)的文件夹
        ScheduledOutput scheduledOutPut = scheduleTask.getScheduledOutput();
        FileRepository fileRepository = scheduledOutPut.getFileRepository();
        // The file repository derives the folder from the task name and fire time; it is created
        // here so that every later export can write into it.
        File outPut = fileRepository.getTaskTimeDirFile(scheduleTask.getName(), timeDate);

        if (!outPut.exists()) {
            Utils.mkdirs(outPut);
        }

        ScheduledOutput outPutFormat = scheduleTask.getScheduledOutput();

        /**
         * 获取reportlet对象
         */
        long reportletID = jobDataMap.getLong("__reportlet__");// 执行Reportlet ID
        ReportletEntry reportletEntry = (ReportletEntry) ScheduleContext.getJdbcDaoManager().load(ReportletEntry.class,
                reportletID);
        String path = reportletEntry.getReportletPath();
        // Without a path no report can be found, so the job stops after a warning; the folder made
        // above is left in place.
        if (path == null) {
            FRContext.getLogger().log(Level.WARNING, Inter.getLocText("Report path is Null..."));
            return;
        }
        FRContext.getLogger()
                .log(Level.INFO, "The Task \'" + scheduleTask.getName() + "\' of " + reportletEntry.getDisplayName() + " starts!");

        // Takes the text between the last slash and the last dot, e.g. "demo/sales.cpt" gives
        // "sales". A path with no dot after its last slash makes substring throw here, outside the
        // try block below.
        String baseFilename = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));

        // Gathers attachments from every combination so that one email covers the whole run.
        List mailFiles = new ArrayList();

        try {
            Reportlet resultReportlet = WebUtils.initReportletFromPath(path);
            if (resultReportlet == null) {
                FRContext.getLogger().log(Level.WARNING, "Not found reportlet: " + path);
                return;
            }
            Calendar is = Calendar.getInstance();
            is.setTimeInMillis(timeDate.getTime());
            // The calculator gets $date and is bound to the first sheet and data sources of a
            // report created without a request, so parameter formulas can be evaluated before the
            // real runs.
            Calculator calulator = Calculator.createCalculator();
            calulator.set("$date", is.getTime());
            TemplateWorkBook resultWorkBook = resultReportlet.createReport(null);
            calulator.setCurrentReport(resultWorkBook.getReport(0));
            calulator.setCurrentTableDataSource(resultWorkBook);
            /**
             * 生成参数列表 计算参数Map和重命名信息
             */
            Object array[] = ScheduleUtils.createCartesianParameterMapList(scheduleTask.getParametersToArray(), calulator);
            // array[0] holds one parameter map per combination; array[1] holds the Parameter
            // objects whose names build the file suffix.
            List paravalueMap = (List) array[0];
            // The calculator is released once the maps exist; nothing below uses it.
            calulator.release();
            
            ViewScheduleSavedInfo ssi = new ViewScheduleSavedInfo();
            List list = (List) array[1];
            // The parameter array is only stored when there are parameters, so a task without any
            // saves info without one.
            if (list.size() > 0) {
                Parameter parameters[] = (Parameter[]) list.toArray(new Parameter[list.size()]);
                ssi.setFArrayParameters(parameters);
            }

            // Names are kept in list order; createParaString joins each with the loop index, not
            // with its value.
            String paraRename[] = new String[list.size()];
            int paraRenameLen = paraRename.length;
            for (int i = 0; i < paraRenameLen; i++) {
                paraRename[i] = ((Parameter) list.get(i)).getName();
            }

            String resultName;
            File file[];
            TemplateWorkBook wb;
            ResultWorkBook totalSheet;
            Map parameters;
            for (int i = 0; i < paravalueMap.size(); i++) {
                parameters = (Map) paravalueMap.get(i);
                wb = null;
                try {
                    // A ReportletException is only logged here; the null check below then ends the
                    // whole job, so later combinations, info.xml and the email are skipped, while
                    // files already exported stay.
                    wb = resultReportlet.createReport(new ScheduleReportletRequestImpl(parameters));
                } catch (ReportletException re) {
                    FRContext.getLogger().log(Level.WARNING, Inter.getLocText("Not_Found_Reportlet") + ": " + path);
                }
                
                if (wb == null) {
                    FRContext.getLogger().log(Level.WARNING, Inter.getLocText("Not_Found_Reportlet") + ": " + path);
                    return;
                }
                // The map fed to the request is also the execution map. For example, base "sales",
                // index 2 and parameters area and year give the prefix "sales_[area_2,year_2]".
                totalSheet = wb.execute(parameters);
                resultName = createParaString(i, paraRename);
                file = outPutFormat.exportReportFiles(totalSheet, baseFilename + resultName, outPut);
                for (int j = 0; j < file.length; j++) {
                    ssi.addMapTemplateFileName(parameters, file[j].getName());
                    // A .cpt export is listed in info.xml but never attached to the email.
                    if (!file[j].getName().endsWith(".cpt")) {
                        mailFiles.add(file[j]);
                    }
                }
            }
            
            // 生成对应的info.xml文件进行保存
            exportViewScheduleSavedInfo(ssi, outPut);
        } catch (Exception e) {
            // Any failure while loading, executing, exporting or writing info.xml ends the job
            // here, so no email is sent and no finish message is logged.
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            return;
        }
        EmailNotification en = outPutFormat.getEmailNotification();
        // Mail goes out only when a notification is configured, and the attachment array can be
        // empty. A send failure is logged and the finish message still follows.
        if (en != null) {
            try {
                en.sendEmail((File[]) mailFiles.toArray(new File[mailFiles.size()]));
            } catch (EmailException ex) {
                FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
            }
        }
        FRContext.getLogger()
                .log(Level.INFO, "The Task \'" + scheduleTask.getName() + "\' of " + reportletEntry.getDisplayName() + " has finished!");
    }

    // 生成参数后缀, 形如 _[name_index,...]
    private String createParaString(int index, String paraRename[]) {
        // No parameters gives an empty suffix. Otherwise every name is paired with the same index,
        // e.g. index 0 with names a and b gives "_[a_0,b_0]".
        int len = paraRename.length;
        if (len < 1) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        sb.append("_[");
        for (int i = 0; i < len; i++) {
            sb.append(paraRename[i]).append("_").append(index);
            if (i < (len - 1)) {
                sb.append(",");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    //将scheduleSaveInfo导出资源路径的info.xml文件中
    private static void exportViewScheduleSavedInfo(ViewScheduleSavedInfo info, File directory) throws FileNotFoundException {
        // Overwrites any info.xml already in the folder; writeXMLFile closes the stream after
        // writing.
        OutputStream output = new FileOutputStream(new File(directory, "info.xml"));
        // This is called after all combinations are exported, so info.xml lists every file from
        // this run.
        BaseXMLUtils.writeXMLFile(output, info);
    }

    /**
     * This is the request handed to createReport: it answers parameter lookups from one
     * combination's map and offers nothing more.
     */
    private static class ScheduleReportletRequestImpl implements ReportletRequest {

        private Map map = null;

        public ScheduleReportletRequestImpl(Map map) {
            this.map = map;
        }

        public Object getParameter(String parameterName) {
            return map.get(parameterName);
        }
    }
}
