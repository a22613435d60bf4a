package com.fr.web;

import com.fr.base.StringUtils;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.report.TemplateWorkBook;
import com.fr.report.io.TemplateImporter;
import com.fr.schedule.ViewScheduleSavedInfo;
import com.fr.schedule.util.ScheduleUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 打开定时调度保存的结果(reportlet=schedule): 按参数找到调度的输出文件夹(同fr_schedule_file),
 * 由其中的info.xml找到这组参数的.cpt结果(或参数fileName指定的文件), 读成模板.
 */
public class ScheduleReportlet extends Reportlet {
	public ScheduleReportlet() {
	}

	public TemplateWorkBook createReport(ReportletRequest req) throws ReportletException {
		Map parameterMap = req instanceof MapReportletRequest ? ((MapReportletRequest) req).getParameterMap() : new HashMap();
		try {
			File folder = ScheduleUtils.getScheduleSavaPathFile(parameterMap);
			File info = new File(folder, "info.xml");
			if (!folder.isDirectory() || !info.exists()) {
				throw new ReportletException("No scheduled result in " + folder.getPath());
			}
			Object fileName = parameterMap.get("fileName");
			String name;
			if (fileName != null && StringUtils.isNotEmpty(fileName.toString())) {
				name = fileName.toString();
			} else {
				ViewScheduleSavedInfo savedInfo = new ViewScheduleSavedInfo();
				InputStream in = new FileInputStream(info);
				try {
					savedInfo = (ViewScheduleSavedInfo) BaseXMLUtils.readXMLFile(in, savedInfo);
				} finally {
					in.close();
				}
				name = savedInfo.getCptName(ScheduleUtils.getParaMap(parameterMap));
			}
			if (name == null || !name.toLowerCase().endsWith(".cpt")) {
				throw new ReportletException("No scheduled report result for these parameters.");
			}
			File file = new File(folder, name);
			// 只打开调度文件夹里的文件
			if (!file.exists() || !file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
				throw new ReportletException("No scheduled result: " + name);
			}
			InputStream in = new FileInputStream(file);
			try {
				return new TemplateImporter().generateTemplate(in);
			} finally {
				in.close();
			}
		} catch (ReportletException e) {
			throw e;
		} catch (Exception e) {
			throw new ReportletException(e.getMessage(), e);
		}
	}
}
