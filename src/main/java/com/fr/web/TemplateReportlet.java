package com.fr.web;

import com.fr.base.FRContext;
import com.fr.report.TemplateWorkBook;

/**
 * 从当前Env的reportlets里读取模板.
 */
public class TemplateReportlet extends Reportlet {
	private String templatePath;

	public TemplateReportlet(String templatePath) {
		this.templatePath = templatePath;
	}

	public String getTemplatePath() {
		return this.templatePath;
	}

	public TemplateWorkBook createReport(ReportletRequest req) throws ReportletException {
		TemplateWorkBook tpl;
		try {
			tpl = FRContext.getCurrentEnv().readTemplate(this.templatePath);
		} catch (ReportletException e) {
			throw e;
		} catch (Exception e) {
			throw new ReportletException(e.getMessage(), e);
		}
		if (tpl == null) {
			throw new ReportletException("Can not find the template: " + this.templatePath);
		}
		return tpl;
	}
}
