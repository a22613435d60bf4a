package com.fr.web.core.service;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * A report server for the tests: a web app in a temporary folder (the project's web.xml, the given
 * resources) run by a Jetty on 127.0.0.1, called over HTTP. Not a test itself.
 */
class WebAppServer {
	final File webapp;
	private final Server server;
	final String base;

	/**
	 * Starts the web app folder at contextPath; gated, if not null, is also mapped at /gated (for the
	 * services whose accept() the licence refuses: the servlet enters at their process()).
	 */
	WebAppServer(File webapp, String contextPath, HttpServlet gated) throws Exception {
		this.webapp = webapp;
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		WebAppContext context = new WebAppContext();
		context.setContextPath(contextPath);
		context.setResourceBase(webapp.getAbsolutePath());
		context.setParentLoaderPriority(true);
		if (gated != null) {
			context.addServlet(new ServletHolder(gated), "/gated");
		}
		server.setHandler(context);
		server.start();
		base = "http://127.0.0.1:" + port() + ("/".equals(contextPath) ? "" : contextPath);
	}

	int port() {
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	void stop() throws Exception {
		server.stop();
	}

	/** A web app folder with WEB-INF/web.xml, reportlets/ and resources/ holding the given name/text pairs. */
	static File webapp(String[] resources) throws Exception {
		File dir = Files.createTempDirectory("console14").toFile();
		File inf = new File(dir, "WEB-INF");
		new File(inf, "reportlets").mkdirs();
		new File(inf, "resources").mkdirs();
		File src = new File(new File("src/main/webapp").isDirectory() ? "src/main/webapp" : "../src/main/webapp", "WEB-INF/web.xml");
		Files.copy(src.toPath(), new File(inf, "web.xml").toPath());
		for (int i = 0; i < resources.length; i += 2) {
			write(new File(inf, "resources/" + resources[i]), resources[i + 1].getBytes("UTF-8"));
		}
		return dir;
	}

	static void write(File f, byte[] bytes) throws Exception {
		OutputStream out = new FileOutputStream(f);
		out.write(bytes);
		out.close();
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	static void delete(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		f.delete();
	}

	/** The answer to path?query; a body, if given, is POSTed. */
	byte[] call(String path, String query, byte[] body) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(base + path + "?" + query).openConnection();
		if (body != null) {
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream out = con.getOutputStream();
			out.write(body);
			out.close();
		}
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

	String text(String query) throws Exception {
		return new String(call("/ReportServer", query, null), "UTF-8");
	}

	/** op with one JSON (or other) parameter, URL-encoded. */
	String text(String op, String name, String value) throws Exception {
		return text("op=" + op + "&" + name + "=" + URLEncoder.encode(value, "UTF-8"));
	}

	/** The cell texts of the first page of the report the page at query opens, tags dropped. */
	String pageText(String query) throws Exception {
		Matcher m = Pattern.compile("sessionID: \"([^\"]+)\"").matcher(text(query));
		if (!m.find()) {
			throw new AssertionError("no report page: " + query);
		}
		String content = text("op=page_content&pn=1&sessionID=" + m.group(1));
		return content.replaceAll("<script[^>]*>.*?</script>", " ").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
	}
}
