package com.fr.web.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.json.JSONTokener;
import com.fr.base.dav.Env;
import com.fr.data.DBManipulation;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.CustomDictionary;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.report.DefaultCellElement;
import com.fr.report.ReportWriteAttr;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.io.TemplateExporter;
import com.fr.report.js.Commit2DBJavaScript;
import com.fr.report.parameter.Parameter;
import com.fr.report.web.event.Listener;
import com.fr.report.web.ui.ComboBox;
import com.fr.report.web.ui.TextEditor;
import com.fr.report.write.BuiltInSQLSubmiter;
import com.fr.report.write.config.ColumnConfig;
import com.fr.report.write.config.IntelliDMLConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Write and form reports, online edit and e-mail from the started report server (Jetty on 127.0.0.1 over
 * a web app made here, whose datasource "wdb" is an H2 table), the mail host a GreenMail on 127.0.0.1.
 */
public class WriteServiceTest {
	private static final String URL = "jdbc:h2:mem:write11_" + System.nanoTime() + ";DB_CLOSE_DELAY=-1";
	private static File webapp;
	private static WebAppServer server;
	private static GreenMail mail;
	private static String base;
	private static Env oldEnv;
	private static Connection keep;

	@BeforeClass
	public static void start() throws Exception {
		oldEnv = FRContext.getCurrentEnv();
		keep = DriverManager.getConnection(URL, "sa", "");
		keep.createStatement().execute("create table person(id int primary key, name varchar(20), dept varchar(10))");
		webapp = WebAppServer.webapp(new String[]{"datasource.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><DatasourceManager><ConnectionMap>"
				+ "<Connection name=\"wdb\" class=\"com.fr.data.impl.JDBCDatabaseConnection\"><JDBCDatabaseAttr driver=\"org.h2.Driver\" url=\""
				+ URL + "\" user=\"sa\" password=\"\"/></Connection></ConnectionMap></DatasourceManager>"});
		File reportlets = new File(webapp, "WEB-INF/reportlets");
		saveTemplate(new File(reportlets, "person.cpt"), null);
		saveTemplate(new File(reportlets, "never.cpt"), "1 = 2");
		saveParameterTemplate(new File(reportlets, "param.cpt"));

		mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		mail.start();
		server = new WebAppServer(webapp, "/", null);
		base = server.base + "/ReportServer";
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		mail.stop();
		keep.createStatement().execute("drop all objects");
		keep.close();
		FRContext.setCurrentEnv(oldEnv);
		WebAppServer.delete(webapp);
	}

	@Before
	public void rows() throws Exception {
		keep.createStatement().execute("delete from person");
		keep.createStatement().execute("insert into person values (1, 'ann', 'A'), (2, 'bob', 'B'), (3, 'cid', 'A')");
	}

	private static DSColumn column(String name) {
		DSColumn ds = new DSColumn();
		ds.setDSName("ds1");
		ds.setColumnName(name);
		return ds;
	}

	/** The script that adds person 9 named by the widget value "who" to the table, in department B. */
	private static Commit2DBJavaScript dbCommit(String table) {
		IntelliDMLConfig config = new IntelliDMLConfig();
		config.setTable(new Table(table));
		config.addColumnConfig(new ColumnConfig("ID", new Integer(9), true, false));
		config.addColumnConfig(new ColumnConfig("NAME", new Parameter("who"), false, false));
		config.addColumnConfig(new ColumnConfig("DEPT", "B", false, false));
		DBManipulation dbm = new DBManipulation();
		dbm.setDBName("wdb");
		dbm.setDmlConfig(config);
		Commit2DBJavaScript js = new Commit2DBJavaScript();
		js.setDBManipulation(dbm);
		return js;
	}

	/**
	 * A1 ID, B1 NAME (a text editor that does not allow blanks), C1 DEPT (a combo box over a dictionary),
	 * each expanding down; the submitter writes PERSON by the key ID, under the given condition.
	 */
	private static void saveTemplate(File file, String condition) throws Exception {
		WorkBook book = new WorkBook();
		book.putTableData("ds1", new DBTableData(new NameDatabaseConnection("wdb"), "select id, name, dept from person order by id"));
		WorkSheet sheet = new WorkSheet();
		DefaultCellElement id = new DefaultCellElement(0, 0, column("ID"));
		id.setWidget(new TextEditor());
		sheet.addCellElement(id);
		DefaultCellElement name = new DefaultCellElement(1, 0, column("NAME"));
		TextEditor nameEditor = new TextEditor();
		nameEditor.setAllowBlank(false);
		nameEditor.setErrorMessage("name needed");
		nameEditor.addListener(new Listener(TextEditor.AFTEREDIT, dbCommit("PERSON")));
		nameEditor.addListener(new Listener(TextEditor.AFTEREDIT, dbCommit("NO_SUCH_TABLE")));
		name.setWidget(nameEditor);
		sheet.addCellElement(name);
		DefaultCellElement dept = new DefaultCellElement(2, 0, column("DEPT"));
		ComboBox combo = new ComboBox();
		combo.setDictionary(new CustomDictionary(new Object[]{"A", "B"}, new Object[]{"Sales", "Development"}));
		dept.setWidget(combo);
		sheet.addCellElement(dept);
		IntelliDMLConfig config = new IntelliDMLConfig();
		config.setTable(new Table("PERSON"));
		config.addColumnConfig(new ColumnConfig("ID", ColumnRow.valueOf("A1"), true, false));
		config.addColumnConfig(new ColumnConfig("NAME", ColumnRow.valueOf("B1"), false, true));
		config.addColumnConfig(new ColumnConfig("DEPT", ColumnRow.valueOf("C1"), false, true));
		BuiltInSQLSubmiter submiter = new BuiltInSQLSubmiter();
		submiter.setDBName("wdb");
		submiter.setDmlConfig(config);
		if (condition != null) {
			submiter.setCondition(condition);
		}
		ReportWriteAttr writeAttr = new ReportWriteAttr();
		writeAttr.addSubmiter(submiter);
		sheet.setReportWriteAttr(writeAttr);
		book.addReport(sheet);
		OutputStream out = new FileOutputStream(file);
		new TemplateExporter().export(out, book);
		out.close();
	}

	/** NAME of the rows of department $dept, with a parameter window (a label "Region") shown. */
	private static void saveParameterTemplate(File file) throws Exception {
		WorkBook book = new WorkBook();
		book.putTableData("ds1", new DBTableData(new NameDatabaseConnection("wdb"), "select name from person where dept = '${dept}' order by id"));
		WorkSheet sheet = new WorkSheet();
		DefaultCellElement name = new DefaultCellElement(0, 0, column("NAME"));
		name.setWidget(new TextEditor());
		sheet.addCellElement(name);
		// B1: a combo box whose items depend on the value of the widget "dept"
		com.fr.data.impl.DynamicSQLDict dict = new com.fr.data.impl.DynamicSQLDict();
		dict.setDatabaseConnection(new NameDatabaseConnection("wdb"));
		dict.setSqlFormula("select name from person where dept = '${dept}' order by id");
		ComboBox combo = new ComboBox();
		combo.setDictionary(dict);
		DefaultCellElement choice = new DefaultCellElement(1, 0);
		choice.setWidget(combo);
		sheet.addCellElement(choice);
		book.addReport(sheet);
		com.fr.report.ParameterReport form = new com.fr.report.ParameterReport();
		form.addCellElement(new DefaultCellElement(0, 0, "Region"));
		com.fr.report.ReportParameterAttr attr = new com.fr.report.ReportParameterAttr();
		attr.setParameters(new Parameter[]{new Parameter("dept", "A")});
		attr.setShowWindow(true);
		attr.setParameterUI(new com.fr.report.parameter.CustomParameterUI(form));
		book.setReportParameterAttr(attr);
		OutputStream out = new FileOutputStream(file);
		new TemplateExporter().export(out, book);
		out.close();
	}

	private static String table() throws Exception {
		ResultSet rs = keep.createStatement().executeQuery("select id, name, dept from person order by id");
		StringBuffer sb = new StringBuffer();
		while (rs.next()) {
			sb.append(rs.getInt(1)).append(' ').append(rs.getString(2)).append(' ').append(rs.getString(3)).append(';');
		}
		return sb.toString();
	}

	private static String post(String query, String[] form) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(base + "?" + query).openConnection();
		if (form != null) {
			StringBuffer body = new StringBuffer();
			for (int i = 0; i < form.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
			}
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = con.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
		}
		assertEquals(query, 200, con.getResponseCode());
		InputStream in = con.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return new String(bytes.toByteArray(), "UTF-8");
	}

	private static String get(String query) throws Exception {
		return post(query, null);
	}

	private static String open(String query) throws Exception {
		Matcher m = Pattern.compile("sessionID: \"([^\"]+)\"").matcher(get(query));
		assertTrue(query, m.find());
		return m.group(1);
	}

	private static JSONObject op(String sid, String op, String[] form) throws Exception {
		return new JSONObject(post("op=" + op + "&sessionID=" + sid, form));
	}

	/** The changed cells as the write page sends them (core/js/write.js changesXML). */
	private static String cells(String cells) {
		return "<WorkBook><Report class=\"com.fr.report.WorkSheet\" name=\"0\"><CellElementList>" + cells
				+ "</CellElementList></Report></WorkBook>";
	}

	@Test
	public void writeOpenChangeVerifySubmit() throws Exception {
		String sid = open("reportlet=person.cpt&op=write");
		String content = get("op=write_content&sessionID=" + sid + "&reportIndex=0");
		assertTrue(content, content.indexOf("editor=") > 0 && content.indexOf("bob") > 0);
		// the combo box's items come from its dictionary through the widget URL its cell carries
		Matcher url = Pattern.compile("\\?(op=widget[^\"&]*&(amp;)?sessionID=\\w+&(amp;)?widgetname=[^\"&]*%22column%22%3A2[^\"&]*)")
				.matcher(content.replace("&quot;", "\""));
		assertTrue(content, url.find());
		JSONArray items = new JSONArray(get(url.group(1).replace("&amp;", "&")));
		assertEquals(2, items.length());
		assertEquals("A Sales", items.getJSONObject(0).getString("value") + " " + items.getJSONObject(0).getString("text"));
		assertEquals("B Development", items.getJSONObject(1).getString("value") + " " + items.getJSONObject(1).getString("text"));

		// a blank name does not pass the check: nothing is written, the answer tells the cell
		JSONObject answer = op(sid, "write_submit", new String[]{"xml", cells("<C c=\"1\" r=\"0\"><O t=\"S\"></O></C>")});
		assertFalse(answer.getBoolean("success"));
		assertEquals("B1", answer.getJSONArray("verify").getJSONObject(0).getString("cell"));
		assertEquals("name needed", answer.getString("message"));
		assertEquals("1 ann A;2 bob B;3 cid A;", table());

		// change ann (text and combo), delete bob, add a record below ann (the rows below move down); verify, then submit
		assertTrue(op(sid, "write_modify", new String[]{"xml", cells("<C c=\"1\" r=\"0\"><O t=\"S\">ann2</O></C><C c=\"2\" r=\"0\"><O t=\"S\">B</O></C>")})
				.getBoolean("success"));
		assertTrue(op(sid, "write_delrow", new String[]{"reportIndex", "0", "row", "1"}).getBoolean("success"));
		assertTrue(op(sid, "write_addrow", new String[]{"reportIndex", "0", "row", "0"}).getBoolean("success"));
		assertTrue(get("op=write_content&sessionID=" + sid).indexOf("class=\"del\"") > 0);
		assertFalse(op(sid, "write_verify", null).getBoolean("success"));
		answer = op(sid, "write_submit", new String[]{"xml",
				cells("<C c=\"0\" r=\"1\"><O t=\"I\">4</O></C><C c=\"1\" r=\"1\"><O t=\"S\">dan</O></C><C c=\"2\" r=\"1\"><O t=\"S\">A</O></C>")});
		assertTrue(answer.toString(), answer.getBoolean("success"));
		assertEquals("1 ann2 B;3 cid A;4 dan A;", table());
	}

	@Test
	public void importExcelAndSubmitForcibly() throws Exception {
		String sid = open("reportlet=person.cpt&op=write");
		com.fr.third.org.apache.poi.hssf.usermodel.HSSFWorkbook xls = new com.fr.third.org.apache.poi.hssf.usermodel.HSSFWorkbook();
		com.fr.third.org.apache.poi.hssf.usermodel.HSSFRow row = xls.createSheet("s").createRow(0);
		row.createCell((short) 1).setCellValue(new com.fr.third.org.apache.poi.hssf.usermodel.HSSFRichTextString("ann9"));
		// a cell without an editor in the report is not taken
		row.createCell((short) 5).setCellValue(new com.fr.third.org.apache.poi.hssf.usermodel.HSSFRichTextString("no editor"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		xls.write(bytes);
		HttpURLConnection con = (HttpURLConnection) new URL(base + "?op=write_importexcel&sessionID=" + sid).openConnection();
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		OutputStream out = con.getOutputStream();
		out.write("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"v.xls\"\r\nContent-Type: application/vnd.ms-excel\r\n\r\n".getBytes("UTF-8"));
		out.write(bytes.toByteArray());
		out.write("\r\n--XyZ--\r\n".getBytes("UTF-8"));
		out.close();
		assertEquals(200, con.getResponseCode());
		JSONObject answer = new JSONObject(new java.util.Scanner(con.getInputStream(), "UTF-8").useDelimiter("\\A").next());
		assertEquals(answer.toString(), 1, answer.getInt("count"));
		// a blank name fails the check, but a forcible submit writes it
		String blank = cells("<C c=\"1\" r=\"1\"><O t=\"S\"></O></C>");
		assertFalse(op(sid, "write_submit", new String[]{"xml", blank}).getBoolean("success"));
		assertTrue(op(sid, "write_submit", new String[]{"forcibly", "true"}).getBoolean("success"));
		assertEquals("1 ann9 A;2  B;3 cid A;", table().replace("null", ""));
	}

	@Test
	public void submitConditionNotHoldingWritesNothing() throws Exception {
		String sid = open("reportlet=never.cpt&op=write");
		JSONObject answer = op(sid, "write_submit", new String[]{"xml", cells("<C c=\"1\" r=\"0\"><O t=\"S\">zed</O></C>")});
		assertTrue(answer.getBoolean("success"));
		assertEquals("1 ann A;2 bob B;3 cid A;", table());
	}

	@Test
	public void formModeAndDatabaseCommit() throws Exception {
		String page = get("reportlet=person.cpt&op=form");
		Matcher m = Pattern.compile("sessionID: \"([^\"]+)\"").matcher(page);
		assertTrue(page, m.find());
		String sid = m.group(1);
		String content = get("op=form_content&sessionID=" + sid + "&reportIndex=0");
		// the widgets carry the cells' values
		assertTrue(content, content.indexOf("&quot;value&quot;:&quot;cid&quot;") > 0 && content.indexOf("&quot;type&quot;:&quot;combo&quot;") > 0);

		// the script of the name widget carries the operation; the form posts it with its values
		String script = dbCommit("PERSON").createJS(null);
		String xmlconf = (String) new JSONTokener(script.substring(script.indexOf("xmlconf:") + 8)).nextValue();
		JSONObject answer = op(sid, "write_dbcommit", new String[]{"xmlconf", xmlconf, "dependence", "{\"who\":\"eve\"}"});
		assertTrue(answer.toString(), answer.getBoolean("success"));
		assertEquals("1 ann A;2 bob B;3 cid A;9 eve B;", table());
		// a failing statement answers false with the database's message and writes nothing
		answer = op(sid, "write_dbcommit", new String[]{"xmlconf", xmlconf.replace("PERSON", "NO_SUCH_TABLE"), "dependence", "{\"who\":\"x\"}"});
		assertFalse(answer.getBoolean("success"));
		assertTrue(answer.getString("message").length() > 0);
		assertEquals("1 ann A;2 bob B;3 cid A;9 eve B;", table());
		// an operation that no script of the page carries is not run
		answer = op(sid, "write_dbcommit", new String[]{"xmlconf", xmlconf.replace(">B<", ">A<"), "dependence", "{\"who\":\"y\"}"});
		assertFalse(answer.getBoolean("success"));
		assertEquals("1 ann A;2 bob B;3 cid A;9 eve B;", table());
	}

	@Test
	public void onlineEditSavesResultlet() throws Exception {
		Matcher m = Pattern.compile("sessionID = \"([^\"]+)\"").matcher(get("reportlet=person.cpt&op=edit"));
		assertTrue(m.find());
		String sid = m.group(1);
		assertTrue(get("op=edit_init&sessionID=" + sid).indexOf("\"title\"") > 0);
		assertTrue(get("op=edit_content&sessionID=" + sid + "&reportIndex=0").indexOf("bob") > 0);
		assertEquals("[3]", post("op=edit_calcualte&sessionID=" + sid, new String[]{"ptype", "expression", "pcontent", "=1+2"}));
		String edited = "<RWorkBook><Report class=\"com.fr.report.EditResultWorkSheet\" name=\"0\"><CellElementList>"
				+ "<C c=\"1\" r=\"1\"><O t=\"S\">bobby</O></C></CellElementList></Report></RWorkBook>";
		assertEquals("success", post("op=edit_savereport&sessionID=" + sid, new String[]{"editReportXML", edited}));
		// the result is kept in resultlets/ and opens again as a resultlet; the table is not written
		File saved = new File(webapp, "WEB-INF/resultlets/person.xml");
		assertTrue(saved.isFile());
		com.fr.report.RWorkBook result = new com.fr.report.io.TemplateImporter().generateResult(new java.io.FileInputStream(saved));
		assertEquals("bobby", result.getReport(0).getCellElement(1, 1).getValue());
		assertTrue(get("resultlet=person.xml&op=page").indexOf("sessionID") > 0);
		assertEquals("1 ann A;2 bob B;3 cid A;", table());
		saved.delete();
	}

	@Test
	public void parameterPanelTakesUnlicensedBranch() throws Exception {
		// the template asks for a parameter window; without a licence (VT4FR.PARAMETER_INTERFACE) none is sent
		String page = get("reportlet=param.cpt&op=form");
		assertTrue(page, page.indexOf("param: {}") > 0);
		assertFalse(page, page.indexOf("Region") > 0);
		// the parameter still applies: given in the URL, it filters the rows
		Matcher m = Pattern.compile("sessionID: \"([^\"]+)\"").matcher(get("reportlet=param.cpt&op=form&dept=B"));
		assertTrue(m.find());
		String content = get("op=form_content&sessionID=" + m.group(1) + "&reportIndex=0");
		assertTrue(content, content.indexOf("bob") > 0 && content.indexOf("cid") < 0);
		// the form's submit gives its values as parameters (form.js: applyParameters) and shows the form again
		post("op=dialog_parameters&sessionID=" + m.group(1), new String[]{"dept", "A"});
		content = get("op=form_content&sessionID=" + m.group(1) + "&reportIndex=0");
		assertTrue(content, content.indexOf("cid") > 0 && content.indexOf("bob") < 0);
	}

	@Test
	public void widgetDataFollowsDependence() throws Exception {
		String sid = open("reportlet=param.cpt&op=form");
		String widget = "op=widget&sessionID=" + sid + "&widgetname=" + URLEncoder.encode("{\"reportIndex\":0,\"column\":1,\"row\":0}", "UTF-8");
		assertEquals("ann cid", names(get(widget + "&dependence=" + URLEncoder.encode("{\"dept\":\"A\"}", "UTF-8"))));
		assertEquals("bob", names(get(widget + "&dependence=" + URLEncoder.encode("{\"DEPT\":\"B\"}", "UTF-8"))));
		// the filter keeps the items holding it, in any case
		assertEquals("cid", names(get(widget + "&filter=I&dependence=" + URLEncoder.encode("{\"dept\":\"A\"}", "UTF-8"))));
	}

	private static String names(String items) throws Exception {
		JSONArray array = new JSONArray(items);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < array.length(); i++) {
			sb.append(i == 0 ? "" : " ").append(array.getJSONObject(i).getString("value"));
		}
		return sb.toString();
	}

	@Test
	public void emailReportInFormats() throws Exception {
		String setting = "{\"serverName\":\"127.0.0.1:" + mail.getSmtp().getPort() + "\",\"userName\":\"\",\"passWord\":\"\",\"fromAddress\":\"server@report.test\"}";
		assertEquals("success", post("op=fr_server_emailattrset", new String[]{"emailAttrJson", setting}));
		String sid = open("reportlet=person.cpt");
		assertTrue(post("op=email&sessionID=" + sid, new String[]{"format", "PDF", "to", "pdf@report.test", "subject", "pdf", "message", "the report"})
				.indexOf("Send successfully") > 0);
		assertTrue(post("op=email&sessionID=" + sid, new String[]{"format", "Excel", "to", "xls@report.test", "subject", "xls"})
				.indexOf("Send successfully") > 0);
		// a format with no exporter fails and sends nothing
		assertTrue(post("op=email&sessionID=" + sid, new String[]{"format", "HTML", "to", "html@report.test", "subject", "html"})
				.indexOf("Cannot recognize") > 0);
		assertEquals("true", post("op=dialog_submitEmailDialog&sessionID=" + sid,
				new String[]{"format", "CSV", "to", "csv@report.test", "cc", "cc@report.test", "subject", "csv"}));
		String test = new JSONObject(setting).put("toAddress", "admin@report.test").toString();
		assertEquals("success", post("op=fr_server_testmail", new String[]{"emailToAttr", test}));
		assertTrue(mail.waitForIncomingEmail(5000, 5));

		assertEquals("%PDF", new String(attachment("pdf@report.test", ".pdf"), 0, 4, "ISO-8859-1"));
		byte[] xls = attachment("xls@report.test", ".xls");
		assertEquals(0xD0, xls[0] & 0xFF);
		assertEquals(0xCF, xls[1] & 0xFF);
		String csv = new String(attachment("csv@report.test", ".csv"), "UTF-8");
		assertTrue(csv, csv.indexOf("bob") >= 0 && csv.indexOf("cid") > csv.indexOf("bob"));
		assertEquals("cc@report.test", mail.getReceivedMessagesForDomain("csv@report.test")[0].getHeader("Cc", ","));
		MimeMessage testMail = mail.getReceivedMessagesForDomain("admin@report.test")[0];
		assertEquals("server@report.test", testMail.getFrom()[0].toString());
	}

	private static byte[] attachment(String to, String extension) throws Exception {
		MimeMessage[] messages = mail.getReceivedMessagesForDomain(to);
		assertTrue(to, messages.length > 0);
		Multipart parts = (Multipart) messages[0].getContent();
		for (int i = 0; i < parts.getCount(); i++) {
			Part part = parts.getBodyPart(i);
			if (part.getFileName() != null) {
				assertTrue(MimeUtility.decodeText(part.getFileName()).endsWith(extension));
				InputStream in = part.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				for (int b; (b = in.read()) >= 0;) {
					out.write(b);
				}
				return out.toByteArray();
			}
		}
		throw new AssertionError("no attachment to " + to);
	}

	@Test
	public void emailAndPageSetupDialogs() throws Exception {
		// each dialog is a form page of its own (an embedded template); its button posts the widgets' values
		String setting = "{\"serverName\":\"127.0.0.1:" + mail.getSmtp().getPort() + "\",\"userName\":\"\",\"passWord\":\"\",\"fromAddress\":\"dialog@report.test\"}";
		assertEquals("success", post("op=fr_server_emailattrset", new String[]{"emailAttrJson", setting}));
		String sid = open("reportlet=person.cpt");
		JSONObject email = widgets(open("op=dialog_writeEmailDialog&sessionID=" + sid));
		assertEquals(sid, email.getJSONObject("parentSessionID").getString("value"));
		assertEquals("dialog@report.test", email.getJSONObject("fromAddress").getString("value"));
		String formats = email.getJSONObject("format").getString("widgetUrl");
		assertEquals("PDF Excel Word SVG CSV Text", names(get(formats.substring(formats.indexOf('?') + 1))));
		assertEquals("true", post("op=dialog_submitEmailDialog&sessionID=" + email.getJSONObject("parentSessionID").getString("value"),
				new String[]{"format", "Text", "to", "text@report.test", "subject", "dialog"}).trim());
		assertTrue(new String(attachment("text@report.test", ".txt"), "UTF-8").indexOf("cid") >= 0);

		JSONObject page = widgets(open("op=dialog_readPageSetupTpl&sessionID=" + sid + "&reportIndex=0"));
		JSONObject values = new JSONObject();
		String[] names = JSONObject.getNames(page);
		for (int i = 0; i < names.length; i++) {
			values.put(names[i], page.getJSONObject(names[i]).opt("value"));
		}
		assertEquals("A4", values.getString("paperSize"));
		assertTrue(values.getBoolean("portrait"));
		assertTrue(get("op=flash_getpageinfo&sessionID=" + sid).trim().endsWith(":595,841"));
		values.put("portrait", "false");
		post("op=dialog_changePageSetup&sessionID=" + values.getString("sessionID") + "&reportIndex=" + values.getString("reportIndex"),
				new String[]{"__parameters__", values.toString()});
		assertTrue(get("op=flash_getpageinfo&sessionID=" + sid).trim().endsWith(":841,595"));
	}

	/** The widgets of the first sheet of a form page, by name (their configurations). */
	private static JSONObject widgets(String sid) throws Exception {
		Matcher m = Pattern.compile("widget=\"([^\"]*)\"").matcher(get("op=form_content&reportIndex=0&sessionID=" + sid));
		JSONObject widgets = new JSONObject();
		while (m.find()) {
			if (m.group(1).indexOf("function(") >= 0) {
				// the button: its listeners are script
				continue;
			}
			JSONObject conf = new JSONObject(m.group(1).replaceAll("&quot;", "\"").replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&amp;", "&"));
			if (conf.has("widgetName")) {
				widgets.put(conf.getString("widgetName"), conf);
			}
		}
		return widgets;
	}
}
