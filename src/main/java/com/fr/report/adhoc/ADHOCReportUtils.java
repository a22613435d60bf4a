package com.fr.report.adhoc;

import org.mortbay.http.HttpRequest;
import org.mortbay.http.HttpResponse;

/**
 * 即席报表公用类
 */
public class ADHOCReportUtils {
	
	/**
	 * 处理即席报表数据源名称
	 * @param req
	 * @param res
	 */
	public static void dealADHOCTableDataNames(HttpRequest req, HttpResponse res){
	}
	
	/**
	 * 处理即席报表提交的数据源
	 */
	public static void dealADHOCTableData(HttpRequest req, HttpResponse res) {
	}
	

}
