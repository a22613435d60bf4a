package com.fr.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fr.base.FRContext;
import com.fr.base.core.json.JSONObject;
import com.fr.base.dav.Env;
import com.fr.chart.ChartCollection;
import com.fr.chart.ChartFactory;
import com.fr.chart.ChartPainter;
import com.fr.data.impl.TableChartData;
import com.fr.report.ReportPage;
import com.fr.web.core.service.ChartHtmlService;
import com.fr.web.core.service.EmbResourceService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.zip.GZIPInputStream;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The report server as it is deployed: the web app of src/main/webapp (web.xml, the demo reportlets and
 * datasource) in a Jetty on 127.0.0.1, called over HTTP.
 */
public class ReportServletTest {
	private static Server server;
	private static String base;
	private static Env oldEnv;

	@BeforeClass
	public static void start() throws Exception {
		oldEnv = FRContext.getCurrentEnv();
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		WebAppContext context = new WebAppContext();
		context.setContextPath("/");
		context.setResourceBase(new File(webappDir()).getAbsolutePath());
		context.setParentLoaderPriority(true);
		server.setHandler(context);
		server.start();
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/ReportServer";
	}

	private static String webappDir() {
		// the tests run in report/ under Maven and in the project's root otherwise
		return new File("src/main/webapp").isDirectory() ? "src/main/webapp" : "../src/main/webapp";
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		FRContext.setCurrentEnv(oldEnv);
	}

	private static byte[] get(String query) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(base + "?" + query).openConnection();
		assertEquals(query, 200, con.getResponseCode());
		InputStream in = con.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private static String text(String query) throws Exception {
		return new String(get(query), "UTF-8");
	}

	private static BufferedImage image(String query) throws Exception {
		return ImageIO.read(new ByteArrayInputStream(get(query)));
	}

	private static String upload(String name, String type, byte[] bytes) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(base + "?op=attach_upload").openConnection();
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		OutputStream out = con.getOutputStream();
		out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
				+ "\"\r\nContent-Type: " + type + "\r\n\r\n").getBytes("UTF-8"));
		out.write(bytes);
		out.write("\r\n--XyZ--\r\n".getBytes("UTF-8"));
		out.close();
		InputStream in = con.getInputStream();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;) {
			answer.write(b);
		}
		in.close();
		return new String(answer.toByteArray(), "UTF-8");
	}

	private static String open(String query) throws Exception {
		Matcher m = Pattern.compile("sessionID: \"([^\"]+)\"").matcher(text(query));
		assertTrue(query, m.find());
		return m.group(1);
	}

	private static String pageInfo(String content) {
		Matcher m = Pattern.compile("currentPageIndex=(\\d+);FR._p.reportTotalPage=(\\d+)").matcher(content);
		return m.find() ? m.group(1) + "/" + m.group(2) : null;
	}

	@Test
	public void testDiagnosticsAndDispatch() throws Exception {
		assertTrue(text("op=test").startsWith("ReportServer installed successfully!"));
		// no HTTP session yet; a report page opens one
		assertEquals("null", text("op=get_jsession_id"));
		HttpURLConnection page = (HttpURLConnection) new URL(base + "?reportlet=sales.cpt").openConnection();
		String cookie = page.getHeaderField("Set-Cookie").split(";")[0];
		page.getInputStream().close();
		HttpURLConnection id = (HttpURLConnection) new URL(base + "?op=get_jsession_id").openConnection();
		id.setRequestProperty("Cookie", cookie);
		Scanner answer = new Scanner(id.getInputStream(), "UTF-8").useDelimiter("\\A");
		String sessionId = answer.next();
		answer.close();
		assertTrue(cookie, sessionId.length() > 0 && cookie.substring(cookie.indexOf('=') + 1).startsWith(sessionId));
		assertEquals("Unresolvable Operation:nosuchop", text("op=nosuchop").trim());
		// a session op without sessionID is not served
		assertEquals("Unresolvable Operation:page_content", text("op=page_content").trim());

		// gzip when the server supports it and the browser asks for it
		FRContext.getConfigManager().setSupportGzip(true);
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(base + "?op=test").openConnection();
			con.setRequestProperty("Accept-Encoding", "gzip");
			con.setRequestProperty("User-Agent", "Mozilla/5.0 Chrome/120.0");
			assertEquals("gzip", con.getHeaderField("Content-Encoding"));
			InputStream in = new GZIPInputStream(con.getInputStream());
			byte[] head = new byte[36];
			int n = 0;
			for (int r; n < head.length && (r = in.read(head, n, head.length - n)) > 0;) {
				n += r;
			}
			in.close();
			assertEquals("ReportServer installed successfully!", new String(head, 0, n, "UTF-8"));
		} finally {
			FRContext.getConfigManager().setSupportGzip(false);
		}
	}

	@Test
	public void testPagesAndParameters() throws Exception {
		String sid = open("reportlet=sales.cpt&region=West");
		// no pn: the first page; pages count from 1, past the end gives the last
		String first = text("op=page_content&sessionID=" + sid);
		assertEquals("1/2", pageInfo(first));
		assertTrue(first.contains("Sales of West"));
		assertTrue(first.contains(">West<"));
		assertEquals("2/2", pageInfo(text("op=page_content&sessionID=" + sid + "&pn=2")));
		assertEquals("2/2", pageInfo(text("op=page_content&sessionID=" + sid + "&pn=9")));

		text("op=dialog_parameters&sessionID=" + sid + "&region=North");
		String north = text("op=page_content&sessionID=" + sid + "&pn=1");
		assertTrue(north.contains("Sales of North"));
		assertTrue(!north.contains(">West<"));

		String view = text("op=view_content&sessionID=" + open("reportlet=sales.cpt&op=view") + "&reportIndex=0");
		assertTrue(view.contains("lgps[0].currentPageIndex=1;"));
		assertTrue(view.contains("Sales of East"));
		assertEquals("1/2", pageInfo(text("op=printpreview_content&sessionID=" + sid)));
		assertTrue(text("op=printpreview&sessionID=" + sid).contains("type: \"preview\""));

		// a full server turns a new browser address away
		int concurrency = FRContext.getConfigManager().getConcurrency();
		FRContext.getConfigManager().setConcurrency(1);
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(base + "?reportlet=sales.cpt").openConnection();
			con.setRequestProperty("X-Forwarded-For", "10.9.9.9");
			Scanner in = new Scanner(con.getInputStream(), "UTF-8").useDelimiter("\\A");
			String page = in.next();
			in.close();
			assertTrue(page.contains("127.0.0.1"));
			assertFalse(page.contains("sessionID"));
		} finally {
			FRContext.getConfigManager().setConcurrency(concurrency);
		}
	}

	@Test
	public void testExports() throws Exception {
		String csv = text("reportlet=sales.cpt&format=csv&region=South");
		String[] lines = csv.split("\r?\n");
		assertEquals("Region,Product,Month,Amount", lines[1]);
		// title, header, 60 rows
		assertEquals(62, lines.length);
		assertTrue(lines[2].startsWith("South,"));
		assertTrue(new String(get("reportlet=sales.cpt&format=pdf"), "ISO-8859-1").startsWith("%PDF"));
		assertTrue(text("reportlet=sales.cpt&format=word").startsWith("{\\rtf"));
		byte[] xls = get("reportlet=sales.cpt&format=excel");
		assertEquals((byte) 0xD0, xls[0]);
		assertEquals((byte) 0xCF, xls[1]);
		String sid = open("reportlet=sales.cpt&region=West");
		String txt = text("op=export&sessionID=" + sid + "&format=text");
		assertTrue(txt.contains("Sales of West"));
		assertTrue(text("op=export&sessionID=" + sid + "&format=svg").contains("<svg"));
		// a computed result from WEB-INF/resultlets
		String result = text("resultlet=sales_north.cpt&format=csv");
		assertTrue(result.startsWith("Sales of North"));
		assertTrue(result.contains("North,Apples,1,243"));
	}

	@Test
	public void testPrinting() throws Exception {
		String sid = open("reportlet=sales.cpt");
		assertEquals("2;0:595,841", text("op=flash_getpageinfo&sessionID=" + sid).trim());
		// no pn: the first page, as a compressed SWF
		byte[] swf = get("op=flash_print&sessionID=" + sid);
		assertEquals("CWS", new String(swf, 0, 3, "ISO-8859-1"));
		assertTrue(swf.length > 1000);
		BufferedImage page = image("op=png_print&sessionID=" + sid + "&pn=1");
		assertEquals(793, page.getWidth());
		assertEquals(1122, page.getHeight());
		// the applet print gets the print pages serialized
		ObjectInputStream pages = new ObjectInputStream(new ByteArrayInputStream(get("op=fr_applet_print&sessionID=" + sid)));
		ReportPage[] printPages = (ReportPage[]) pages.readObject();
		assertEquals(2, printPages.length);
		assertEquals(2, printPages[1].getCurrentPageNumber());
		pages.close();
		// no printer here: the server print answers false
		assertEquals("false", text("op=dialog_submitPrintServerDialog&sessionID=" + sid + "&range=all").trim());
		assertTrue(text("op=dialog_readPrintServerDialog&sessionID=" + sid + "&pn=1").contains("dialog_submitPrintServerDialog"));
		String landscape = "{\"portrait\":false,\"predefined\":true,\"paperSize\":\"A4\",\"margin_top\":0.5,"
				+ "\"margin_left\":0.5,\"margin_bottom\":0.5,\"margin_right\":0.5}";
		text("op=dialog_changePageSetup&sessionID=" + sid + "&reportIndex=0&__parameters__=" + URLEncoder.encode(landscape, "UTF-8"));
		assertTrue(text("op=flash_getpageinfo&sessionID=" + sid).trim().endsWith(";0:841,595"));
	}

	@Test
	public void testResourcesAndCharts() throws Exception {
		String js = text("op=emb&resource=" + EmbResourceService.DEFAULT_JS_NAME);
		assertTrue(js.contains("jQuery"));
		assertTrue(js.contains("FR.SessionMgr = {"));
		// the bundle is rendered with the servlet's URL
		assertTrue(js.contains("FR.servletURL = \"/ReportServer\""));
		assertTrue(text("op=emb&resource=toolbar.css").contains(".x-emb-first{background:url(/ReportServer?op=attach_image&id=toolbar-image.png)"));
		assertTrue(image("op=attach_image&id=toolbar-image.png").getHeight() > 16);
		// a text resource is served rendered as a template
		String dialog = text("op=resource&resource=/com/fr/web/core/dialog/printServer.html");
		assertTrue(dialog.contains("dialog_submitPrintServerDialog"));
		assertFalse(dialog.contains("${"));
		assertEquals("", text("op=resource&resource=/com/fr/../fr/web/core/page.html"));

		String sid = open("reportlet=chart.cpt&op=view");
		Matcher m = Pattern.compile("src=\"/ReportServer\\?(op=attach_image&id=[^\"]+)\" width=\"480\" height=\"304\"")
				.matcher(text("op=view_content&sessionID=" + sid + "&reportIndex=0"));
		assertTrue(m.find());
		BufferedImage chart = image(m.group(1));
		assertEquals(480, chart.getWidth());
	}

	@Test
	public void testAttachments() throws Exception {
		JSONObject file = new JSONObject(upload("note.txt", "text/plain", "hello attachment".getBytes("UTF-8")));
		assertEquals("other", file.getString("attach_type"));
		assertEquals("note.txt", file.getString("filename"));
		String id = file.getString("attach_id");
		assertEquals("hello attachment", text("op=attach_download&id=" + id));
		text("op=attach_release&id=" + id);
		assertEquals("", text("op=attach_download&id=" + id));

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
		JSONObject image = new JSONObject(upload("dot.png", "image/png", png.toByteArray()));
		assertEquals("image", image.getString("attach_type"));
		assertEquals(7, image("op=attach_image&id=" + image.getString("attach_id")).getWidth());
	}

	@Test
	public void testChartSwitchAndChartPage() throws Exception {
		// a chart cell of several charts registers its painter (behind the advanced chart licence);
		// chartselected switches the chart it shows
		ChartCollection charts = new ChartCollection();
		charts.addChart(ChartFactory.createBar2DChart(false, false, false));
		charts.addChart(ChartFactory.createPieChart(0));
		ChartPainter painter = charts.createChartPainter(new TableChartData(new Object[]{"East", "West"},
				new Object[]{"Amount"}, new Object[][]{{new Integer(3), new Integer(5)}}));
		Map paint = new HashMap();
		paint.put("chartPaint", painter);
		ChartHtmlService.addMap2List(paint, "test-chart-paint");
		text("op=chartselected&chartPaintID=test-chart-paint&value=1");
		assertEquals(1, painter.getSelectedIndex());

		// a chart drawn in the page (behind the dynamic chart licence): its frame holds the hot-link map
		Map frame = new HashMap();
		frame.put("chartAttr", "{}");
		frame.put("width", "200");
		frame.put("height", "100");
		frame.put("id", "test-chart");
		frame.put("img", "<img usemap=\"#m\"><map name=\"m\"><area id=\"0\"></map>");
		ChartHtmlService.addMap2List(frame, "test-chart");
		String html = text("op=charthtml&chartID=test-chart");
		assertTrue(html.contains("width:200px;height:100px"));
		assertTrue(html.contains("<map name=\"m\"><area id=\"0\"></map>"));
	}
}
