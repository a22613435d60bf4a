package com.fr.web.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fr.base.FRContext;
import com.fr.base.core.ReservedWords;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONObject;
import com.fr.base.dav.Env;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.util.Consts;

import java.io.File;

import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * The console pages (embedded templates) and the server configuration (mail, cache, environment, pool,
 * JDBC settings) from the started report server; each change is saved to its own file under resources/
 * and, read back from there, used.
 */
public class ConsoleServiceTest {
	private static final String DB = "jdbc:h2:mem:console14_" + System.nanoTime() + ";DB_CLOSE_DELAY=-1";
	private static WebAppServer server;
	private static GreenMail mail;
	private static Env oldEnv;

	@BeforeClass
	public static void start() throws Exception {
		oldEnv = FRContext.getCurrentEnv();
		server = new WebAppServer(WebAppServer.webapp(new String[]{"datasource.xml",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?><DatasourceManager><ConnectionMap>"
						+ "<Connection name=\"cdb\" class=\"com.fr.data.impl.JDBCDatabaseConnection\"><JDBCDatabaseAttr driver=\"org.h2.Driver\" url=\""
						+ DB + "\" user=\"sa\" password=\"\"/></Connection></ConnectionMap></DatasourceManager>"}), "/", null);
		mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		mail.start();
		// a class under WEB-INF/classes for the class search
		File consts = new File(server.webapp, "WEB-INF/classes/com/fr/util/Consts.class");
		consts.getParentFile().mkdirs();
		WebAppServer.write(consts, new byte[0]);
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		mail.stop();
		FRContext.setCurrentEnv(oldEnv);
		WebAppServer.delete(server.webapp);
	}

	private static File resource(String name) {
		return new File(server.webapp, "WEB-INF/resources/" + name);
	}

	/** Forgets the managers read so far: the next request reads them again from resources/. */
	private static void reload() {
		FRContext.setCurrentEnv(FRContext.getCurrentEnv());
	}

	@Test
	public void testConsolePages() throws Exception {
		String app = server.pageText("op=appserver");
		assertTrue(app, app.contains(Consts.APP_NAME + Consts.VERSION));
		assertTrue(app, app.matches(".*Max Memory \\d+M.*"));

		// every reserved word in a row of its own
		String keywords = server.pageText("op=keywords");
		for (int i = 0; i < ReservedWords.getReservedWordsCount(); i++) {
			assertTrue(keywords, keywords.contains(ReservedWords.getReservedWords(i).getDescription()));
		}

		// the class is found where the server's classes lie
		String jar = server.pageText("op=appjar&class=com.fr.util.Consts");
		assertTrue(jar, jar.contains("Class com.fr.util.Consts") && jar.contains("WEB-INF/classes/com/fr/util/Consts.class"));

		// the pool page shows what the pool info answer gives
		JSONArray pools = new JSONObject(server.text("op=fr_server_getconpoolinfo")).getJSONArray("poolInfo");
		String poolPage = server.pageText("op=pool_info");
		assertTrue(poolPage, pools.length() > 0 && poolPage.contains(pools.getString(0).split("<")[0]));

		// the console forms: the connection form has an editor per field; the licence pages are plain forms
		String form = server.text("op=console_connection");
		assertTrue(form, form.contains("type: \"form\""));
		String sid = form.replaceAll("(?s).*sessionID: \"([^\"]+)\".*", "$1");
		String content = server.text("op=form_content&reportIndex=0&sessionID=" + sid);
		assertTrue(content, content.contains("&quot;widgetName&quot;:&quot;Driver&quot;") && content.contains("&quot;widgetName&quot;:&quot;URL&quot;"));
		String[] plain = {"console_reg", "console_glic", "console_svn"};
		for (int i = 0; i < plain.length; i++) {
			String page = server.text("op=" + plain[i]);
			sid = page.replaceAll("(?s).*sessionID: \"([^\"]+)\".*", "$1");
			content = server.text("op=form_content&reportIndex=0&sessionID=" + sid);
			assertTrue(plain[i], page.contains("type: \"form\"") && content.contains("formContentDIV") && !content.contains("widgetName"));
		}
	}

	@Test
	public void testConnections() throws Exception {
		server.text("console_connection&action=column_modify", "form_value", "{\"Name\":\"cdb\",\"Driver\":\"org.h2.Driver\",\"URL\":\"" + DB
				+ "\",\"User\":\"SA\",\"Password\":\"\",\"newCharsetName\":\"\",\"originalCharsetName\":\"\"}");
		JSONObject con = new JSONArray(server.text("op=fr_server_getconnectioninfo")).getJSONObject(0);
		assertEquals("cdb", con.getString("name"));
		assertEquals("SA", con.getString("user"));

		// the JDBC settings saved in datasource.xml and used: a wrong password makes the connection fail
		assertEquals("success", server.text("op=fr_server_connectionattrset&changedConName=" + java.net.URLEncoder.encode("[\"cdb\"]", "UTF-8")
				+ "&connectionAttrJson=" + java.net.URLEncoder.encode("{\"cdb\":{\"user\":\"sa\",\"password\":\"wrong\"}}", "UTF-8")).trim());
		assertTrue(WebAppServer.read(resource("datasource.xml")).contains("password=\"" + ReportXMLUtils.passwordString("wrong") + "\""));
		reload();
		JSONObject saved = new JSONArray(server.text("op=fr_server_getconnectioninfo")).getJSONObject(0);
		assertEquals("wrong", saved.getString("password"));
		assertEquals("sa", saved.getString("user"));

		// a deleted connection is gone from the list
		server.text("console_connection&action=column_delete", "form_value", "{\"Name\":\"cdb\"}");
		assertEquals(0, new JSONArray(server.text("op=fr_server_getconnectioninfo")).length());
		reload();
	}

	@Test
	public void testMailCacheAndEnvironment() throws Exception {
		// mail: a test mail goes out through the given host; the settings are saved in config.xml
		String host = "127.0.0.1:" + mail.getSmtp().getPort();
		assertEquals("success", server.text("fr_server_testmail", "emailToAttr", "{\"serverName\":\"" + host
				+ "\",\"userName\":\"\",\"passWord\":\"\",\"fromAddress\":\"console@report.test\",\"toAddress\":\"admin@report.test\"}").trim());
		MimeMessage[] got = mail.getReceivedMessages();
		assertEquals(1, got.length);
		assertEquals("admin@report.test", got[0].getAllRecipients()[0].toString());
		assertTrue(server.text("fr_server_testmail", "emailToAttr", "{\"serverName\":\"127.0.0.1:1\",\"userName\":\"\",\"passWord\":\"\","
				+ "\"fromAddress\":\"a@report.test\",\"toAddress\":\"b@report.test\"}").trim().length() > 0);
		assertEquals(1, mail.getReceivedMessages().length);

		assertEquals("success", server.text("fr_server_emailattrset", "emailAttrJson", "{\"serverName\":\"" + host
				+ "\",\"userName\":\"\",\"passWord\":\"\",\"fromAddress\":\"server@report.test\"}").trim());
		assertTrue(WebAppServer.read(resource("config.xml")).contains(host));
		reload();
		JSONObject info = new JSONObject(server.text("op=fr_server_getmailinfo"));
		assertEquals(host, info.getString("serverName"));
		assertEquals("server@report.test", info.getString("fromAddress"));

		// cache: saved in cache.xml (not config.xml) and read back from there
		assertEquals("success", server.text("fr_server_cacheattrset", "cacheAttrJson", "{\"maxElementsInMemory\":55,"
				+ "\"memoryStoreEvictionPolicy\":\"LFU\",\"timeToIdleSeconds\":3,\"timeToLiveSeconds\":60,\"alwaysReloadTpl\":false}").trim());
		assertTrue(WebAppServer.read(resource("cache.xml")).contains("maxElementsInMemory=\"55\""));
		assertFalse(WebAppServer.read(resource("config.xml")).contains("maxElementsInMemory"));
		reload();
		JSONObject cache = new JSONObject(server.text("op=fr_server_getcacheinfo"));
		assertEquals(55, cache.getInt("maxElementsInMemory"));
		assertEquals("LFU", cache.getString("memoryStoreEvictionPolicy"));
		assertEquals(60, cache.getInt("timeToLiveSeconds"));
		assertFalse(cache.getBoolean("alwaysReloadTpl"));
		assertFalse(FRContext.getCacheManager().isAlwaysReloadTpl());

		// environment: saved in config.xml, read back, and used (gzip, then the servlet mapping)
		JSONObject env = new JSONObject(server.text("op=fr_server_getconfiginfo"));
		assertEquals("ReportServer", env.getString("serverletMapping"));
		JSONObject set = new JSONObject();
		set.put("scheduleDatasource", "cdb").put("serverCharSet", "GBK").put("serverLanguage", 2).put("serverletMapping", "ReportServer")
				.put("isSupportGzip", true).put("isPopupFlashPrintSetting", false).put("isPopupPdfPrintSetting", true)
				.put("serverLogLevel", "INFO").put("concurrency", 7).put("concurrencyOnce", 3).put("serverActivePrinterList", "p1,p2,");
		assertEquals("success", server.text("fr_server_configattrset", "configAttrJson", set.toString()).trim());
		assertTrue(WebAppServer.read(resource("config.xml")).contains("concurrency=\"7\""));
		reload();
		env = new JSONObject(server.text("op=fr_server_getconfiginfo"));
		assertEquals("GBK", env.getString("serverCharSet"));
		assertEquals(7, env.getInt("concurrency"));
		assertEquals("INFO", env.getString("serverLogLevel"));
		assertEquals("cdb", env.getString("scheduleDatasource"));
		assertEquals("[\"p1\",\"p2\"]", env.getJSONArray("serverActivePrinterList").toString());
		assertTrue(FRContext.getConfigManager().isSupportGzip());
		reload();
	}
}
