package com.fr.web.core.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fr.base.FRContext;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONObject;
import com.fr.base.dav.Env;
import com.fr.report.io.xml.ReportXMLUtils;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Ad hoc data sets and reports from the started report server. Unlicensed, the dispatcher refuses the
 * adhoc ops; they go to /gated, which enters at ADHOCReportService.process. The report built from the
 * JSON configuration is viewed through the server as any reportlet.
 */
public class ADHOCReportServiceTest {
	private static final String DB = "jdbc:h2:mem:adhoc14_" + System.nanoTime() + ";DB_CLOSE_DELAY=-1";
	private static WebAppServer server;
	private static Env oldEnv;
	private static Connection keep;

	@BeforeClass
	public static void start() throws Exception {
		oldEnv = FRContext.getCurrentEnv();
		keep = DriverManager.getConnection(DB, "sa", "");
		keep.createStatement().execute("create table emp(name varchar(10), dept varchar(10), salary int)");
		keep.createStatement().execute("insert into emp values ('ann','a',100),('bob','a',200),('cid','b',300)");
		server = new WebAppServer(WebAppServer.webapp(new String[]{"datasource.xml",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?><DatasourceManager><ConnectionMap>"
						+ "<Connection name=\"hdb\" class=\"com.fr.data.impl.JDBCDatabaseConnection\"><JDBCDatabaseAttr driver=\"org.h2.Driver\" url=\""
						+ DB + "\" user=\"sa\" password=\"" + ReportXMLUtils.passwordString("") + "\"/></Connection></ConnectionMap></DatasourceManager>"}),
				"/", new HttpServlet() {
					protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
						try {
							ADHOCReportService.getInstance().process(req, res, req.getParameter("op"));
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

	private static String adhoc(String op, String args) throws Exception {
		return new String(server.call("/gated", "op=adhoc_" + op + args, null), "UTF-8").trim();
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	@Test
	public void testDataSets() throws Exception {
		assertEquals("Unresolvable Operation:adhoc_getdatanames", server.text("op=adhoc_getdatanames").trim());
		assertTrue(adhoc("dataset", "").contains("adhoc_getdatanames"));
		assertTrue(adhoc("design", "").contains("com.fr.web.ADHOCReportlet"));
		assertEquals("hdb", new JSONArray(adhoc("getdatasourcenames", "")).getJSONObject(0).getString("value"));
		assertTrue(adhoc("gettablenames", "&datalink=hdb").contains("\"EMP\""));

		// a data set over SQL, saved in datasource.xml
		assertEquals("success", adhoc("adddata", "&namedata=" + enc("{\"text\":\"staff\",\"type\":1,\"dbConnectionName\":\"hdb\","
				+ "\"query\":\"select name, dept, salary from emp order by name\",\"description\":\"the staff\"}")));
		File ds = new File(server.webapp, "WEB-INF/resources/datasource.xml");
		assertTrue(WebAppServer.read(ds).contains("staff"));
		assertEquals("[\"staff\"]", adhoc("getdatanames", ""));
		JSONObject data = new JSONObject(adhoc("getdata", "&dataname=staff"));
		assertEquals("staff", data.getString("text"));
		assertEquals("hdb", data.getString("dbConnectionName"));
		assertEquals("[\"NAME\",\"DEPT\",\"SALARY\"]", adhoc("design_viewlist", "&viewname=staff"));
		assertEquals("DEPT", new JSONArray(adhoc("getdatafields", "&viewname=staff")).getJSONObject(1).getString("value"));
		JSONObject detail = new JSONObject(adhoc("getdetail", "&dataname=staff"));
		assertEquals("the staff", detail.getString("description"));
		assertEquals("[\"NAME\",\"ann\",\"bob\",\"cid\"]", detail.getJSONArray("tabledata").getJSONArray(0).toString());

		// renamed, then removed
		assertEquals("people", new JSONObject(adhoc("editdata", "&oldname=staff&newname=people")).getString("text"));
		assertEquals("[\"people\"]", adhoc("getdatanames", ""));
		assertTrue(WebAppServer.read(ds).contains("people"));
		adhoc("removedata", "&dataname=people");
		assertEquals("[]", adhoc("getdatanames", ""));
		assertEquals("false", adhoc("getdata", "&dataname=people"));
		assertEquals("false", adhoc("adddata", "&namedata=" + enc("{\"text\":\"\",\"type\":1}")));
	}

	@Test
	public void removedDataSetLeavesTheFile() throws Exception {
		assertEquals("success", adhoc("adddata", "&namedata=" + enc("{\"text\":\"dropped_set\",\"type\":1,\"dbConnectionName\":\"hdb\","
				+ "\"query\":\"select name from emp\"}")));
		File ds = new File(server.webapp, "WEB-INF/resources/datasource.xml");
		assertTrue(WebAppServer.read(ds).contains("dropped_set"));
		adhoc("removedata", "&dataname=dropped_set");
		// a restart reads the file again, so the removal must be written there too
		assertFalse(WebAppServer.read(ds).contains("dropped_set"));
	}

	@Test
	public void testViewReports() throws Exception {
		adhoc("adddata", "&namedata=" + enc("{\"text\":\"pay\",\"type\":1,\"dbConnectionName\":\"hdb\","
				+ "\"query\":\"select name, dept, salary from emp order by name\"}"));
		try {
			String simple = server.pageText("reportlet=com.fr.web.ADHOCReportlet&adhocconfig=" + enc("{\"reporttype\":0,\"viewname\":\"pay\","
					+ "\"title\":\"Pay\",\"simplestyle\":0,\"displaycolumns\":[{\"columnname\":\"NAME\"}],"
					+ "\"groupcolumns\":[{\"columnname\":\"DEPT\",\"sort\":0}],\"summaryColumn\":[{\"columnname\":\"SALARY\",\"funname\":\"sum\"}]}"));
			assertTrue(simple, simple.contains("Pay DEPT NAME SALARY a ann 100 bob 200 Summary 300 b cid 300 Summary 300 Summary 600"));

			String crossed = server.pageText("reportlet=com.fr.web.ADHOCReportlet&adhocconfig=" + enc("{\"reporttype\":1,\"viewname\":\"pay\","
					+ "\"crossedstyle\":0,\"rows\":[{\"columnname\":\"DEPT\",\"sort\":0}],\"columns\":[{\"columnname\":\"NAME\",\"sort\":0}],"
					+ "\"summaryColumn\":[{\"columnname\":\"SALARY\",\"funname\":\"sum\"}]}"));
			assertTrue(crossed, crossed.contains("ann bob cid") && crossed.contains("a 100 200"));
		} finally {
			adhoc("removedata", "&dataname=pay");
		}
	}
}
