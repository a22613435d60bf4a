package com.fr.web.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fr.base.FRContext;
import com.fr.base.core.json.JSONObject;
import com.fr.base.dav.Env;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.report.DefaultCellElement;
import com.fr.report.RWorkBook;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.io.ZipTemplateExporter;
import com.fr.report.io.ZipTemplateImporter;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The remote designer's calls to the started report server. Unlicensed, the dispatcher refuses the
 * design ops; the calls go to /gated, which enters at RemoteDesignService.process.
 */
public class RemoteDesignServiceTest {
	private static final String DB = "jdbc:h2:mem:design14_" + System.nanoTime() + ";DB_CLOSE_DELAY=-1";
	private static final String ERROR = RemoteDesignService.RUNTIME_ERROR_PREFIX;
	private static WebAppServer server;
	private static Env oldEnv;
	private static Connection keep;

	@BeforeClass
	public static void start() throws Exception {
		oldEnv = FRContext.getCurrentEnv();
		keep = DriverManager.getConnection(DB, "sa", "");
		keep.createStatement().execute("create table emp(name varchar(10), dept varchar(10))");
		keep.createStatement().execute("insert into emp values ('ann','a'),('bob','a'),('cid','b')");
		server = new WebAppServer(WebAppServer.webapp(new String[]{"datasource.xml",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?><DatasourceManager><ConnectionMap>" + connection("ddb", DB)
						+ "</ConnectionMap></DatasourceManager>"}), "/", new HttpServlet() {
			protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
				try {
					RemoteDesignService.getInstance().process(req, res);
				} catch (Exception e) {
					throw new IOException(e);
				}
			}
		});
		server.text("op=test"); // starts the report servlet (the env)
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		keep.createStatement().execute("drop all objects");
		keep.close();
		FRContext.setCurrentEnv(oldEnv);
		WebAppServer.delete(server.webapp);
	}

	private static String connection(String name, String url) {
		return "<Connection" + (name == null ? "" : " name=\"" + name + "\"") + " class=\"com.fr.data.impl.JDBCDatabaseConnection\">"
				+ "<JDBCDatabaseAttr driver=\"org.h2.Driver\" url=\"" + url + "\" user=\"sa\" password=\""
				+ ReportXMLUtils.passwordString("") + "\"/></Connection>";
	}

	private static byte[] design(String query, byte[] body) throws Exception {
		return server.call("/gated", "op=design_" + query, body);
	}

	private static String text(String query) throws Exception {
		return new String(design(query, null), "UTF-8").trim();
	}

	private static String text(String query, String body) throws Exception {
		return new String(design(query, body.getBytes("UTF-8")), "UTF-8").trim();
	}

	private static String json(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** The rows of an embedded table data written as XML. */
	private static String rows(String xml) throws Exception {
		String data = xml.replaceAll("(?s).*<RowData>(.*)</RowData>.*", "$1");
		return new String(java.util.Base64.getDecoder().decode(data), "UTF-8");
	}

	/** A book listing the names of EMP of the department given by the parameter dept (default "a"). */
	private static byte[] zip(String title) throws Exception {
		WorkBook book = new WorkBook();
		DBTableData td = new DBTableData(new NameDatabaseConnection("ddb"), "select name from emp where dept = '${dept}' order by name");
		td.setParameters(new Parameter[]{new Parameter("dept", "a")});
		book.putTableData("ds", td);
		WorkSheet sheet = new WorkSheet();
		sheet.addCellElement(new DefaultCellElement(0, 0, title));
		DSColumn names = new DSColumn();
		names.setDSName("ds");
		names.setColumnName("NAME");
		sheet.addCellElement(new DefaultCellElement(0, 1, names));
		book.addReport(sheet);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ZipTemplateExporter().export(out, book);
		return out.toByteArray();
	}

	@Test
	public void testSignInFilesAndLocks() throws Exception {
		// unlicensed, the server itself does not serve the designer
		assertEquals("Unresolvable Operation:design_sign_in", server.text("op=design_sign_in&user=ann&password=x").trim());
		assertEquals("true", text("test_server_connection&user=ann&password=x"));
		assertEquals(ERROR + RemoteDesignService.INVALID_USER, text("list_file&id=nobody&file_path=reportlets&current_uid=nobody"));
		String ann = new JSONObject(text("sign_in&user=ann&password=x")).getString("id");
		String bob = new JSONObject(text("sign_in&user=bob&password=y")).getString("id");
		assertFalse(ann.equals(bob));

		// folders and templates, as zip
		assertEquals("true", text("create_folder&id=" + ann + "&folder_path=reportlets/d"));
		assertEquals("true", text("file_exists&id=" + ann + "&file_path=reportlets/d"));
		assertEquals("false", text("report_exist&id=" + ann + "&report_path=d/t.cpt"));
		assertEquals("", new String(design("save_report&id=" + ann + "&report_path=d/t.cpt", zip("first")), "UTF-8").trim());
		assertEquals("true", text("report_exist&id=" + ann + "&report_path=d/t.cpt"));
		WorkBook read = new ZipTemplateImporter().generateTemplate(new ByteArrayInputStream(design("open_report&id=" + ann + "&report_path=d/t.cpt", null)));
		assertEquals("first", read.getTemplateReport(0).getCellValue(0, 0));
		byte[] raw = design("file_inputstream&id=" + ann + "&file_path=reportlets/d/t.cpt", null);
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(new File(server.webapp, "WEB-INF/reportlets/d/t.cpt").toPath()), raw));
		assertTrue(text("file_inputstream&id=" + ann + "&file_path=reportlets/d/none.cpt").startsWith(ERROR));
		assertTrue(text("file_exists&id=" + ann + "&file_path=reportlets/../../x").startsWith(ERROR));

		// locks: ann locks the template, bob can neither lock nor save it until ann releases it
		assertEquals("success.", new JSONObject(text("get_lock&id=" + ann + "&pathes=" + json("[\"reportlets/d/t.cpt\"]"))).getString("res"));
		String listed = text("list_file&id=" + bob + "&file_path=reportlets/d&current_uid=" + bob);
		assertTrue(listed, listed.contains("envPath=\"reportlets/d/t.cpt\"") && listed.contains("lock=\"ann\""));
		assertTrue(new JSONObject(text("get_lock&id=" + bob + "&pathes=" + json("[\"reportlets/d\"]"))).has("exp"));
		assertEquals(RemoteDesignService.FILE_LOCKED, new String(design("save_report&id=" + bob + "&report_path=d/t.cpt", zip("second")), "UTF-8").trim());
		assertTrue(new JSONObject(text("release_lock&id=" + bob + "&pathes=" + json("[\"reportlets/d/t.cpt\"]"))).has("exp"));
		assertEquals("success.", new JSONObject(text("release_lock&id=" + ann + "&pathes=" + json("[\"reportlets/d/t.cpt\"]"))).getString("res"));
		assertEquals("", new String(design("save_report&id=" + bob + "&report_path=d/t.cpt", zip("second")), "UTF-8").trim());
		read = new ZipTemplateImporter().generateTemplate(new ByteArrayInputStream(design("open_report&id=" + ann + "&report_path=d/t.cpt", null)));
		assertEquals("second", read.getTemplateReport(0).getCellValue(0, 0));
		assertEquals("true", text("create_file&id=" + ann + "&file_path=reportlets/d/empty.txt"));
		assertTrue(new File(server.webapp, "WEB-INF/reportlets/d/empty.txt").isFile());

		// resources, as XML: a saved datasource is written and used at once
		String ds = text("open_resource&id=" + ann + "&resource=datasource.xml");
		assertTrue(ds, ds.contains("name=\"ddb\""));
		String none = text("open_resource&id=" + ann + "&resource=none.xml");
		assertEquals(RemoteDesignService.NO_SUCH_RESOURCE, none);
		text("save_resource&id=" + ann + "&resource=datasource.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><DatasourceManager><ConnectionMap>"
				+ connection("ddb", DB) + connection("ddb2", DB) + "</ConnectionMap></DatasourceManager>");
		assertTrue(WebAppServer.read(new File(server.webapp, "WEB-INF/resources/datasource.xml")).contains("name=\"ddb2\""));
		assertTrue(FRContext.getDatasourceManager().getConnection("ddb2") != null);

		text("sign_out&id=" + ann);
		assertEquals(ERROR + RemoteDesignService.INVALID_USER, text("file_exists&id=" + ann + "&file_path=reportlets/d"));
		text("sign_out&id=" + bob);
	}

	@Test
	public void testDatabaseAndExecution() throws Exception {
		String id = new JSONObject(text("sign_in&user=cid&password=z")).getString("id");
		try {
			assertEquals("true", text("test_con&id=" + id, connection(null, DB)));
			assertEquals("false", text("test_con&id=" + id, connection(null, "jdbc:h2:mem:nosuch;IFEXISTS=TRUE")));
			assertTrue(text("get_schema&id=" + id, connection(null, DB)).contains("<Schema>PUBLIC</Schema>"));
			String tables = text("get_tables&id=" + id + "&__dbschema__=PUBLIC", connection(null, DB));
			assertTrue(tables, tables.contains("name=\"EMP\""));
			tables = text("get_tvp&id=" + id + "&__type__=TABLE&__dbschema__=PUBLIC", connection(null, DB));
			assertTrue(tables, tables.contains("name=\"EMP\""));

			String td = "<TableData class=\"com.fr.data.impl.DBTableData\">"
					+ "<Parameters><Parameter><Attributes name=\"dept\"/><O t=\"S\">b</O></Parameter></Parameters><Attributes maxMemRowCount=\"-1\"/>"
					+ "<Connection class=\"com.fr.data.impl.NameDatabaseConnection\"><DatabaseName>ddb</DatabaseName></Connection>"
					+ "<Query>SELECT NAME FROM EMP WHERE DEPT = '${dept}' ORDER BY NAME</Query></TableData>";
			String pars = text("td_pars&id=" + id, td);
			assertTrue(pars, pars.contains("name=\"dept\""));
			assertEquals("ann\nbob", rows(text("preview_td&id=" + id + "&pars=" + json("{\"dept\":\"a\"}"), td)));
			assertEquals("ann", rows(text("preview_td&id=" + id + "&rowcount=1&pars=" + json("{\"dept\":\"a\"}"), td)));

			String reportPars = new String(design("report_pars&id=" + id, zip("t")), "UTF-8");
			assertTrue(reportPars, reportPars.contains("name=\"dept\""));
			RWorkBook result = new ZipTemplateImporter().generateResult(new ByteArrayInputStream(
					design("execute_report&id=" + id + "&pars=" + json("{\"dept\":\"b\"}"), zip("t"))));
			assertEquals("cid", result.getResultReport(0).getCellValue(0, 1));
			assertEquals(null, result.getResultReport(0).getCellValue(0, 2));
		} finally {
			text("sign_out&id=" + id);
		}
	}
}
