/*
 * Runs one scheduled write task. It loads the task and reportlet from the ids in the Quartz job
 * data and expands the task's parameters into value maps, with $date set to the fire time. For
 * each map it executes the template in write mode and submits every sheet through that sheet's
 * write settings. Sheets without write settings are skipped. The first exception is logged and
 * stops the remaining combinations.
 */
package com.fr.schedule.job;

import com.fr.base.FRContext;
import com.fr.report.ReportWriteAttr;
import com.fr.report.ResultReport;
import com.fr.report.ResultWorkBook;
import com.fr.report.TemplateReport;
import com.fr.report.TemplateWorkBook;
import com.fr.report.script.Calculator;
import com.fr.schedule.ScheduleContext;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.util.ScheduleUtils;
import com.fr.third.org.quartz.Job;
import com.fr.third.org.quartz.JobDataMap;
import com.fr.third.org.quartz.JobExecutionContext;
import com.fr.third.org.quartz.JobExecutionException;
import com.fr.web.platform.entry.ReportletEntry;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * 批量报表任务执行类。
 */
public class WriteReportletJob implements Job {

	public void execute(JobExecutionContext jobexeccontext)
			throws JobExecutionException {

		// The planned fire time, not the current clock, becomes $date for the parameter formulas.
		Date timeDate = jobexeccontext.getScheduledFireTime();// 任务执行器时间
		JobDataMap jobDataMap = jobexeccontext.getMergedJobDataMap();// 任务详情
		long taskID = jobDataMap.getLong("__task__");// 执行任务ID
		ScheduleTask scheduleTask = (ScheduleTask) ScheduleContext
				.getJdbcDaoManager().load(ScheduleTask.class, taskID);

		long reportletID = jobDataMap.getLong("__reportlet__");// 执行Reportlet ID
		ReportletEntry reportletEntry = (ReportletEntry) ScheduleContext
				.getJdbcDaoManager().load(ReportletEntry.class, reportletID);
		String path = reportletEntry.getReportletPath();
		
		if (path == null){
			FRContext.getLogger().log(Level.WARNING, "Reporlet path is null.");
			return;
		}
		
		Calendar is = Calendar.getInstance();
		is.setTimeInMillis(timeDate.getTime());
		// No report or data source is bound to this calculator before the parameter maps are
		// built.
		Calculator calulator = Calculator.createCalculator();
		calulator.set("$date", is.getTime());
		/**
		 * 生成参数列表
		 */
		Object array[] = ScheduleUtils.createCartesianParameterMapList(
				scheduleTask.getParametersToArray(), calulator);
		List paravalueMap = (List) array[0];
		// The calculator is released once the maps exist; nothing below uses it.
		calulator.release();

		try {
			// The template is read once and reused for every combination.
			TemplateWorkBook tbook = FRContext.getCurrentEnv().readTemplate(
					path);
			if (tbook == null) {
				FRContext.getLogger().log(Level.WARNING,
						"Not found reportlet: " + path);
				return;
			}
			for (int i = 0; i < paravalueMap.size(); i++) {
				Map parameters = (Map) paravalueMap.get(i);

				// The result book is built from this combination's values and submitted right
				// away, before the next map is run.
				ResultWorkBook wbook =tbook.execute4Write(parameters);
				// Each submit receives an empty map of extra parameters.
				Map userDefineMap = Collections.EMPTY_MAP;
				writeReportData(wbook, tbook, userDefineMap);
			}
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			return;
		}
	}
	
	/**
	 * 
	 * @param reportWriteWb
	 *            结果Book
	 * @param template
	 *            模板Book
	 * @param userDefineMap
	 *            提交时使用的附加参数
	 * @throws Exception
	 *             写操作异常
	 */
	private static void writeReportData(ResultWorkBook reportWriteWb,
			TemplateWorkBook template, Map userDefineMap)
			throws Exception {
		// Result and template sheets are paired by index, so the result book needs at least as
		// many sheets as the template.
		int len = template.getReportCount();
		for (int i = 0; i < len; i++) {
			writeInnerReportData(reportWriteWb.getResultReport(i), template
					.getTemplateReport(i), userDefineMap);
		}

	}

	/**
	 * 
	 * @param resultReport
	 *            结果报表
	 * @param templateReport
	 *            模板
	 * @param userDefineMap
	 *            userDefineMap
	 * @throws Exception
	 *             异常
	 */
	private static void writeInnerReportData(ResultReport resultReport,
			TemplateReport templateReport, Map userDefineMap)
			throws Exception {
		ReportWriteAttr writeAttr = templateReport.getReportWriteAttr();
		// A sheet with no write attributes has nothing to submit and is skipped.
		if (writeAttr == null) {
			return;
		}
		writeAttr.submit(resultReport, templateReport.getTemplateWorkBook(),
				userDefineMap);

	}

}
