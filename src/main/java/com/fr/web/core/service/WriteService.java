package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.core.html.Tag;
import com.fr.base.core.html.TextHtml;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.data.DBManipulation;
import com.fr.report.CellElement;
import com.fr.report.DefaultCellElement;
import com.fr.report.Report;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.core.FormReport;
import com.fr.report.io.ExcelImporter;
import com.fr.report.io.TemplateExporter;
import com.fr.report.js.Commit2DBJavaScript;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.report.write.ValueVerifier;
import com.fr.web.Repository;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.Service;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WebUtils;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.chwriter.FormCellWriter;
import com.fr.web.core.chwriter.WriteCellWriter;
import com.fr.web.core.upload.SmartUpload;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 填报(op=write)和表单(op=form)报表的内容和提交:
 * write_content, form_content: 第reportIndex张表的HTML;
 * write_modify: 改单元格的值(xml, 见SessionIDInfor.modifyCellElementValue);
 * write_delrow, write_addrow: 删除/在下面加一条记录(reportIndex, row, 从0起);
 * write_verify: 校验; write_submit: 可带xml, 校验后(forcibly=true时不校验)提交(ReportUtils.submit);
 * write_importexcel: 上传的Excel文件(multipart)里第i张表的值填进第i张填报表有控件的单元格;
 * write_dbcommit: 执行一个数据库操作(xmlconf, 须是Commit2DBJavaScript发给本会话页面的), 所依赖的控件的值在dependence(JSON对象)里.
 * 除了内容, 都回复JSON对象{success: true|false, message, verify: [{cell, message}]}.
 */
public class WriteService implements Service {
	private static WriteService WRITE_SERVICE = new WriteService();

	private WriteService() {
	}

	public static WriteService getInstance() {
		return WRITE_SERVICE;
	}

	public boolean accept(String op) {
		return op.startsWith("write_") || "form_content".equals(op);
	}

	public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
		SessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(sessionID);
		if (sessionIDInfor == null) {
			return;
		}
		if ("write_content".equals(op) || "form_content".equals(op)) {
			writeContent(req, res, sessionIDInfor, "form_content".equals(op));
			return;
		}
		JSONObject answer = new JSONObject();
		try {
			if ("write_modify".equals(op)) {
				modify(req, sessionIDInfor);
				answer.put("success", true);
			} else if ("write_delrow".equals(op) || "write_addrow".equals(op)) {
				answer.put("success", changeRow(req, sessionIDInfor, "write_addrow".equals(op)));
			} else if ("write_verify".equals(op)) {
				modify(req, sessionIDInfor);
				answer.put("success", verify(sessionIDInfor, answer));
			} else if ("write_submit".equals(op)) {
				modify(req, sessionIDInfor);
				// forcibly=true (SubmitForcibly) submits without the check
				if ("true".equals(WebUtils.getHTTPRequestParameter(req, "forcibly")) || verify(sessionIDInfor, answer)) {
					sessionIDInfor.submit();
					answer.put("success", true);
				} else {
					answer.put("success", false);
				}
			} else if ("write_importexcel".equals(op)) {
				answer.put("count", importExcel(req, res, sessionIDInfor));
				answer.put("success", true);
			} else if ("write_dbcommit".equals(op)) {
				dbCommit(req, sessionIDInfor);
				answer.put("success", true);
			} else {
				return;
			}
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			answer.put("success", false);
			answer.put("message", e.getMessage() == null ? e.toString() : e.getMessage());
		}
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.print(answer.toString());
		writer.flush();
		writer.close();
	}

	private static int reportIndex(HttpServletRequest req) {
		String index = WebUtils.getHTTPRequestParameter(req, "reportIndex");
		return index == null ? 0 : Integer.parseInt(index);
	}

	/**
	 * 一张表的全部单元格写成一个表格, 填报的单元格带编辑器.
	 */
	private static void writeContent(HttpServletRequest req, HttpServletResponse res, SessionIDInfor sessionIDInfor, boolean form) throws Exception {
		int reportIndex = reportIndex(req);
		if (reportIndex < 0 || reportIndex >= sessionIDInfor.getReportCount()) {
			return;
		}
		Report report = sessionIDInfor.getReport2Show(reportIndex);
		Repository repository = new Repository(req, sessionIDInfor);
		CellHtmlWriter cellWriter = form ? (CellHtmlWriter) new FormCellWriter(repository, reportIndex)
				: new WriteCellWriter(reportIndex, repository);
		Tag table = HTMLWriter.getInstance().writeJSReport(report, reportIndex, cellWriter, repository);
		PrintWriter writer = WebUtils.createPrintWriter(res);
		new Tag("script").sub(new TextHtml("FR._p=FR.SessionMgr.get(\"" + sessionIDInfor.getSessionID() + "\");"
				+ "FR._p.reportIndex=" + reportIndex + ";FR._p.currentPageIndex=1;FR._p.reportTotalPage=1;delete FR._p;"))
				.writeHtml(writer);
		new Tag("div").cls(form ? "formContentDIV" : "writeContentDIV").attr("reportIndex", String.valueOf(reportIndex))
				.sub(table).writeHtml(writer);
		SessionDealWith.writeRegistionDiv(req, writer);
		writer.flush();
		writer.close();
	}

	/**
	 * 参数xml(可以没有)里的单元格值存进结果报表.
	 */
	private static void modify(HttpServletRequest req, SessionIDInfor sessionIDInfor) throws Exception {
		String xml = WebUtils.getHTTPRequestParameter(req, "xml");
		if (xml != null && xml.trim().length() > 0) {
			sessionIDInfor.modifyCellElementValue(xml);
		}
	}

	/**
	 * 上传的Excel文件的值按位置填进填报的单元格(有控件的), 和改单元格的值一样(modifyCellElementValue). 给出填进的个数.
	 */
	private static int importExcel(HttpServletRequest req, HttpServletResponse res, SessionIDInfor sessionIDInfor) throws Exception {
		SmartUpload upload = new SmartUpload();
		upload.initialize(req.getSession().getServletContext(), req, res);
		upload.upload();
		if (upload.getFiles().getSize() == 0) {
			throw new Exception("No Excel file.");
		}
		WorkBook excel = new ExcelImporter().generateTemplate(new ByteArrayInputStream(upload.getFiles().getFile(0).getBytes()));
		WorkBook values = new WorkBook();
		int count = 0;
		for (int i = 0; i < excel.getReportCount() && i < sessionIDInfor.getReportCount(); i++) {
			Report target = sessionIDInfor.getReport2Show(i);
			WorkSheet sheet = new WorkSheet();
			for (Iterator it = excel.getReport(i).cellIterator(); it.hasNext();) {
				CellElement cell = (CellElement) it.next();
				CellElement old = target.getCellElement(cell.getColumn(), cell.getRow());
				if (old != null && old.getWidget() != null && cell.getValue() != null) {
					sheet.addCellElement(new DefaultCellElement(cell.getColumn(), cell.getRow(), cell.getValue()));
					count++;
				}
			}
			values.addReport(String.valueOf(i), sheet);
		}
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		new TemplateExporter().export(xml, values);
		sessionIDInfor.modifyCellElementValue(new String(xml.toByteArray(), "UTF-8"));
		return count;
	}

	/**
	 * 删除第row行的记录(单元格标记为删除, 提交时删去数据库里的行), 或在它下面加一条空记录.
	 */
	private static boolean changeRow(HttpServletRequest req, SessionIDInfor sessionIDInfor, boolean add) throws Exception {
		int reportIndex = reportIndex(req);
		int row = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "row"));
		Report report = sessionIDInfor.getReport2Show(reportIndex);
		if (add) {
			return report instanceof FormReport && ((FormReport) report).insertRecord(row) > 0;
		}
		boolean found = false;
		for (Iterator it = report.getRow(row); it.hasNext();) {
			((CellElement) it.next()).setAttribute(CellElementAttribute.DEL, Boolean.TRUE);
			found = true;
		}
		return found;
	}

	/**
	 * 校验每张填报表的值, 不合格的放进answer的verify里.
	 */
	private static boolean verify(SessionIDInfor sessionIDInfor, JSONObject answer) throws Exception {
		List failures = new ArrayList();
		for (int i = 0; i < sessionIDInfor.getReportCount(); i++) {
			Report report = sessionIDInfor.getReport2Show(i);
			if (!(report instanceof FormReport)) {
				continue;
			}
			ValueVerifier[] verifiers = ((FormReport) report).checkValueVerifiers();
			for (int j = 0; j < verifiers.length; j++) {
				if (verifiers[j].getType() == ValueVerifier.TYPE_INVALID) {
					failures.add(new JSONObject().put("reportIndex", i)
							.put("cell", verifiers[j].getColumnRow().toString()).put("message", verifiers[j].getMessage()));
				}
			}
		}
		if (failures.isEmpty()) {
			return true;
		}
		answer.put("verify", new JSONArray(failures));
		answer.put("message", ((JSONObject) failures.get(0)).getString("message"));
		return false;
	}

	/**
	 * 执行一个数据库操作: 值来自报表会话的参数、所依赖的控件的值(dependence)和第reportIndex张表的单元格.
	 */
	private static void dbCommit(HttpServletRequest req, SessionIDInfor sessionIDInfor) throws Exception {
		String xml = WebUtils.getHTTPRequestParameter(req, "xmlconf");
		if (xml == null) {
			throw new Exception("xmlconf needed.");
		}
		Set issued = (Set) sessionIDInfor.getAttribute(Commit2DBJavaScript.ISSUED);
		if (issued == null || !issued.contains(xml)) {
			throw new Exception("The database operation was not sent to this page.");
		}
		DBManipulation dbManipulation = (DBManipulation) BaseXMLUtils.readStringAsXMLable(xml, new DBManipulation());
		Calculator calculator = Calculator.createCalculator();
		try {
			calculator.pushNameSpace(new WidgetService.DependenceNameSpace(WebUtils.getHTTPRequestParameter(req, "dependence")));
			calculator.pushNameSpace(ParameterMapNameSpace.create(sessionIDInfor.getParameterMap4Execute()));
			int reportIndex = reportIndex(req);
			if (reportIndex < sessionIDInfor.getReportCount()) {
				calculator.setCurrentReport(sessionIDInfor.getReport2Show(reportIndex));
			}
			dbManipulation.commit2db(calculator);
		} finally {
			calculator.release();
		}
	}
}
