/*
 * Produces an already computed result workbook from a template resource bundled on the classpath
 * at tplPath. Any failure while loading is rethrown as a ReportletException carrying the cause's
 * message; the display policy is only stored and exposed through its accessors.
 */
package com.fr.web;

import com.fr.report.RWorkBook;
import com.fr.report.ResultWorkBook;
import com.fr.report.io.TemplateImporter;
import com.fr.web.core.ShowWorkBookPolicy;

import java.io.InputStream;

public class EmbeddedResultResultlet extends Resultlet {
	private String tplPath;
	private ShowWorkBookPolicy policy;
	
	public EmbeddedResultResultlet(String tplPath, ShowWorkBookPolicy policy){
		this.tplPath = tplPath;
		this.policy = policy;
	}
	
    public ResultWorkBook createReport(ReportletRequest req) throws ReportletException {
    	
		try {
			// The path is resolved against the com.fr.web package of EmbeddedTplReportlet unless
			// it starts with '/'.
			InputStream in = EmbeddedTplReportlet.class.getResourceAsStream(tplPath);
			TemplateImporter ti = new TemplateImporter();
			RWorkBook wb = ti.generateResult(in);
			in.close();
			return wb;
        } catch (Exception e) {
            throw new ReportletException(e.getMessage(), e);
        }
    }
    
    public void setPolicy(ShowWorkBookPolicy policy){
    	this.policy = policy;
    }
    
    public ShowWorkBookPolicy getPolicy(){
    	return policy;
    }
	
}
