/*
 * Loads a workbook template from a classpath resource at tplPath each time a report is requested,
 * and rethrows any failure as a ReportletException with the cause's message. The display policy
 * and the parameter map are held alongside the template path and exposed through accessors;
 * `createReport` reads neither of them. The two-argument constructor supplies an empty HashMap as
 * the parameter map.
 */
package com.fr.web;

import com.fr.report.TemplateWorkBook;
import com.fr.report.WorkBook;
import com.fr.report.io.TemplateImporter;
import com.fr.web.core.ShowWorkBookPolicy;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class EmbeddedTplReportlet extends Reportlet {
	private String tplPath;
	private ShowWorkBookPolicy policy;
	private Map parameterMap;
	
	public EmbeddedTplReportlet(String tplPath, ShowWorkBookPolicy policy){
		this(tplPath, policy, new HashMap());
	}
	
	public EmbeddedTplReportlet(String tplPath, ShowWorkBookPolicy policy, Map parameterMap){
		this.tplPath = tplPath;
		this.policy = policy;
		this.parameterMap = parameterMap;
	}
	
    public TemplateWorkBook createReport(ReportletRequest req) throws ReportletException {
    	
		try {
			// The path is looked up relative to this class's package unless it starts with '/';
			// this reads a template rather than a computed result.
			InputStream in = EmbeddedTplReportlet.class.getResourceAsStream(tplPath);
			TemplateImporter ti = new TemplateImporter();
			WorkBook wb = ti.generateTemplate(in);
			in.close();
			return wb;
        } catch (Exception e) {
            throw new ReportletException(e.getMessage(), e);
        }
    }

		public void setPolicy(ShowWorkBookPolicy policy) {
			this.policy = policy;
		}

		public ShowWorkBookPolicy getPolicy() {
			return policy;
		}

		public void setParameterMap(Map parameterMap) {
			this.parameterMap = parameterMap;
		}

		public Map getParameterMap() {
			return parameterMap;
		}

    
	
}
