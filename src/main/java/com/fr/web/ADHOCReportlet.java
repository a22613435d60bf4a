/*
 * Builds an ad hoc report workbook from a JSON configuration passed in the "adhocconfig" request
 * parameter. A "reporttype" equal to SimpleADHOCReport.TYPE selects a simple report, and any other
 * value selects a crossed one; the chosen report then parses the configuration and creates the
 * workbook.
 */
package com.fr.web;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.report.TemplateWorkBook;
import com.fr.report.adhoc.ADHOCReport;
import com.fr.report.adhoc.CrossedADHOCReport;
import com.fr.report.adhoc.SimpleADHOCReport;

public class ADHOCReportlet extends Reportlet
{
	public TemplateWorkBook createReport(ReportletRequest req)
			throws ReportletException
	{
		// A request without the parameter produces no workbook.
		if (req.getParameter("adhocconfig") == null) return null;
		String configstr = (String)req.getParameter("adhocconfig");
		JSONObject config = null;
		try		
		{
			JSONObject tmp;
			tmp = new JSONObject(configstr);
			config = tmp;
			
		} catch (JSONException e)
		{			
			e.printStackTrace();
		}
		ADHOCReport report = null;
		// Any exception from choosing the type or parsing is swallowed. If parseJSON fails after a
		// report object was created, that object is still used to build the workbook below.
		try
		{
			if (config.has("reporttype"))
			{
				int type = config.getInt("reporttype");
				if (type == SimpleADHOCReport.TYPE)
				report = new SimpleADHOCReport();
				else
				report = new CrossedADHOCReport();
			}
			report.parseJSON(config);
		} catch (Exception e)
		{
			
		}
		
		// 配置无效或缺少报表类型时没有可生成的报表
		if (report == null) return null;
		return report.createWorkBook();
	}
}
