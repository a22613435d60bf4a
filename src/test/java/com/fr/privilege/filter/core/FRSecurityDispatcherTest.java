package com.fr.privilege.filter.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fr.base.FRContext;
import com.fr.base.dav.Env;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONObject;
import com.fr.privilege.providers.HttpAuthenticationProvider;
import com.fr.web.platform.PlatformPermissionAndAuthorityControl;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Login and access control of the report server: a web app with privilege.xml in WEB-INF/resources, in a Jetty on
 * 127.0.0.1, with users from an H2 table, an HTTP authentication servlet and an in-memory LDAP server.
 */
public class FRSecurityDispatcherTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static Server server;
	private static String base;
	private static File resources;
	private static Env oldEnv;
	private static String httpAuthURL;
	private static InMemoryDirectoryServer ldap;
	private static Connection h2;

	private static final String CPT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><WorkBook><Version>6.5</Version>"
			+ "<XMLVersion>20091216</XMLVersion><Report class=\"com.fr.report.WorkSheet\" name=\"S\"><CellElementList>"
			+ "<C c=\"0\" r=\"0\"><O t=\"S\">Hello</O></C></CellElementList></Report></WorkBook>";

	@BeforeClass
	public static void start() throws Exception {
		oldEnv = FRContext.getCurrentEnv();
		File web = folder.newFolder("web");
		File webInf = new File(web, "WEB-INF");
		resources = new File(webInf, "resources");
		write(new File(webInf, "web.xml"), new String(read(new java.io.FileInputStream(webappFile("WEB-INF/web.xml"))), "UTF-8"));
		write(new File(webInf, "reportlets/a.cpt"), CPT);
		write(new File(webInf, "reportlets/b/c.cpt"), CPT);
		write(new File(webInf, "reportlets/login.cpt"), CPT);

		String db = "jdbc:h2:mem:privilege" + System.nanoTime() + ";DB_CLOSE_DELAY=-1";
		h2 = DriverManager.getConnection(db, "sa", "");
		Statement st = h2.createStatement();
		st.execute("CREATE TABLE USERS(NAME VARCHAR(20), PASS VARCHAR(20))");
		st.execute("INSERT INTO USERS VALUES('alice', 'secret'), ('bob', 'pw')");
		st.execute("CREATE TABLE ROLES(NAME VARCHAR(20), ROLE VARCHAR(20))");
		st.execute("INSERT INTO ROLES VALUES('alice', 'sales'), ('bob', 'hr')");
		st.close();
		write(new File(resources, "datasource.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><DatasourceManager><ConnectionMap>"
				+ "<Connection name=\"priv\" class=\"com.fr.data.impl.JDBCDatabaseConnection\"><JDBCDatabaseAttr driver=\"org.h2.Driver\" url=\""
				+ db + "\" user=\"sa\" password=\"\"/></Connection></ConnectionMap><TableDataMap>"
				+ tableData("users", "SELECT NAME, PASS FROM USERS") + tableData("roles", "SELECT NAME, ROLE FROM ROLES")
				+ "</TableDataMap></DatasourceManager>");

		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		config.addAdditionalBindCredentials("cn=admin,dc=example,dc=com", "adminpw");
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
		ldap = new InMemoryDirectoryServer(config);
		ldap.add("dn: dc=example,dc=com", "objectClass: top", "objectClass: domain", "dc: example");
		ldap.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
		ldap.add("dn: uid=carol,ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: carol", "cn: Carol",
				"sn: C", "userPassword: ldappw");
		ldap.add("dn: cn=sales,dc=example,dc=com", "objectClass: groupOfNames", "cn: sales",
				"member: uid=carol,ou=people,dc=example,dc=com");
		ldap.startListening();

		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		WebAppContext context = new WebAppContext();
		context.setContextPath("/");
		context.setResourceBase(web.getAbsolutePath());
		context.setParentLoaderPriority(true);
		context.addServlet(new ServletHolder(new AuthServlet()), "/auth");
		server.setHandler(context);
		server.start();
		String root = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		base = root + "/ReportServer";
		httpAuthURL = root + "/auth";
	}

	/**
	 * HTTP authentication: answers a user's roles, or false.
	 */
	private static class AuthServlet extends HttpServlet {
		protected void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {
			String user = req.getParameter("fr_username");
			String password = req.getParameter("fr_password");
			String answer = "false";
			if ("alice".equals(user) && "secret".equals(password)) {
				answer = "sales,hr";
			} else if ("root".equals(user) && "rootpw".equals(password)) {
				answer = "admin";
			}
			res.getOutputStream().write(answer.getBytes("GBK"));
		}
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		ldap.shutDown(true);
		h2.createStatement().execute("SHUTDOWN");
		FRContext.setCurrentEnv(oldEnv);
	}

	@Before
	public void noPrivilege() throws Exception {
		new File(resources, "privilege.xml").delete();
		new File(resources, "platform.xml").delete();
		reload();
	}

	/**
	 * Reads the settings again from WEB-INF/resources, as a restarted server would.
	 */
	private static void reload() {
		FRContext.setCurrentEnv(FRContext.getCurrentEnv());
	}

	private static String webappFile(String path) {
		return (new File("src/main/webapp").isDirectory() ? "src/main/webapp/" : "../src/main/webapp/") + path;
	}

	private static String tableData(String name, String sql) {
		return "<TableData name=\"" + name + "\" class=\"com.fr.data.impl.DBTableData\"><Attributes maxMemRowCount=\"-1\"/>"
				+ "<Connection class=\"com.fr.data.impl.NameDatabaseConnection\"><DatabaseName>priv</DatabaseName></Connection>"
				+ "<Query>" + sql + "</Query></TableData>";
	}

	private static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private static String readResource(String name) throws IOException {
		File file = new File(resources, name);
		return file.exists() ? new String(read(new java.io.FileInputStream(file)), "UTF-8") : "";
	}

	/**
	 * A browser: keeps the session cookie, does not follow redirects.
	 */
	private static class Browser {
		String cookie;
		int status;
		String location;

		String get(String query) throws Exception {
			return call(query, null);
		}

		String post(String query, String... form) throws Exception {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < form.length; i += 2) {
				sb.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
			}
			return call(query, sb.toString());
		}

		private String call(String query, String form) throws Exception {
			HttpURLConnection con = (HttpURLConnection) new URL(base + "?" + query).openConnection();
			con.setInstanceFollowRedirects(false);
			if (cookie != null) {
				con.setRequestProperty("Cookie", cookie);
			}
			if (form != null) {
				con.setDoOutput(true);
				con.setRequestMethod("POST");
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = con.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			status = con.getResponseCode();
			location = con.getHeaderField("Location");
			List cookies = con.getHeaderFields().get("Set-Cookie");
			if (cookies != null) {
				cookie = ((String) cookies.get(0)).split(";")[0];
			}
			InputStream in = status >= 400 ? con.getErrorStream() : con.getInputStream();
			return in == null ? "" : new String(read(in), "UTF-8");
		}

		void assertRedirect(String query, String to) throws Exception {
			get(query);
			assertEquals(query, 302, status);
			assertTrue(location, location.contains(to));
		}

		void assertReport(String query) throws Exception {
			String page = get(query);
			assertEquals(query, 200, status);
			assertTrue(page, page.contains("sessionID"));
			assertFalse(page, page.contains("fr-nopri"));
		}

		void assertNoPri(String query) throws Exception {
			String page = get(query);
			assertEquals(query, 200, status);
			assertTrue(page, page.contains("fr-nopri"));
			assertFalse(page, page.contains("sessionID"));
		}

		void save(String op, String parameters) throws Exception {
			assertEquals(op, "success", post("op=" + op, "__parameters__", parameters));
			// what takes effect is what was saved
			reload();
		}
	}

	/**
	 * The job end to end: users from a table of a database, set and saved through the privilege ops, then login,
	 * template authority, logout.
	 */
	@Test
	public void testTableDataLogin() throws Exception {
		Browser admin = new Browser();
		admin.assertReport("reportlet=a.cpt");
		admin.save("fr_privilege_type_tabledata_save", "{up_tabledata:'users',up_user:'NAME',up_password:'PASS',"
				+ "ur_tabledata:'roles',ur_user:'NAME',ur_role:'ROLE'}");
		// the role tree lists the reportlets; the roles of the provider come from the role table
		String tree = admin.get("op=fr_privilege_roles_tree");
		assertTrue(tree, tree.contains("/a.cpt") && tree.contains("/b/") && tree.contains("/b/c.cpt"));
		JSONArray roles = new JSONArray(admin.get("op=fr_privilege_roles_refresh"));
		assertEquals("sales", roles.getJSONObject(0).getString("text"));
		assertEquals(2, roles.length());
		admin.save("fr_privilege_roles_save", "[{text:'sales',value:[{path:'/a.cpt',view:1,write:0,design:0,form:0},"
				+ "{path:'/b/',view:0,write:1,design:0,form:0}]},{text:'hr',value:[]}]");
		assertTrue(readResource("privilege.xml"), readResource("privilege.xml").contains("users"));
		JSONArray sales = new JSONObject(admin.get("op=fr_privilege_get_roles")).getJSONArray("sales");
		// the role's nodes: just those it has an authority on
		assertEquals(sales.toString(), 2, sales.length());
		for (int i = 0; i < 2; i++) {
			JSONObject node = sales.getJSONObject(i);
			assertEquals(node.toString(), "/a.cpt".equals(node.getString("path")) ? 1 : 0, node.getInt("view"));
			assertEquals(node.toString(), "/b/".equals(node.getString("path")) ? 1 : 0, node.getInt("write"));
		}

		Browser user = new Browser();
		user.assertRedirect("reportlet=a.cpt", "op=auth_loginui");
		String login = user.get("op=auth_loginui");
		assertTrue(login, login.contains("name=\"fr_username\"") && login.contains("op=auth_login\""));
		// answered once: the dispatcher stops after the login service
		assertEquals(login, login.indexOf("<form"), login.lastIndexOf("<form"));
		// a wrong password goes back to the login page with the error
		user.post("op=auth_login", "fr_username", "alice", "fr_password", "wrong");
		assertEquals(302, user.status);
		assertTrue(user.location, user.location.contains("op=auth_loginui"));
		assertTrue(user.get("op=auth_loginui").contains("Invalid user name or password"));
		user.assertRedirect("reportlet=a.cpt", "op=auth_loginui");
		// the right one goes back to the template asked for
		user.post("op=auth_login", "fr_username", "alice", "fr_password", "secret");
		assertEquals(302, user.status);
		assertTrue(user.location, user.location.contains("reportlet=a.cpt"));
		user.assertReport("reportlet=a.cpt");
		user.assertNoPri("reportlet=b/c.cpt");
		user.assertReport("reportlet=b/c.cpt&op=write");
		// a path is checked as the file it names, and none outside the reportlets
		user.assertNoPri("reportlet=b/../a.cpt&op=write");
		user.assertNoPri("reportlet=b/./../b/../a.cpt&op=write");
		user.assertNoPri("reportlet=../reportlets/b/c.cpt&op=write");
		// the platform shows who is logged in
		assertEquals("alice", new JSONObject(user.get("op=fr_getuserinfo")).getString("username"));
		user.assertRedirect("op=auth_logout", "op=auth_loginui");
		user.assertRedirect("reportlet=a.cpt", "op=auth_loginui");

		Browser bob = new Browser();
		assertEquals("true", bob.post("op=auth_login", "fr_username", "bob", "fr_password", "pw"));
		bob.assertNoPri("reportlet=a.cpt");

		// permission control: every logged in user may open every template
		admin.save("fr_privilege_permission_control_save", "");
		bob.assertReport("reportlet=a.cpt");
		new Browser().assertRedirect("reportlet=a.cpt", "op=auth_loginui");
		// no control: templates are open to everybody
		admin.save("fr_privilege_no_control_save", "");
		bob.assertReport("reportlet=a.cpt");
		new Browser().assertReport("reportlet=b/c.cpt");
	}

	/**
	 * Users from an HTTP authentication servlet and from LDAP, and none; the login UIs null, custom template, custom
	 * URL.
	 */
	@Test
	public void testProvidersAndLoginUIs() throws Exception {
		Browser admin = new Browser();
		admin.save("fr_privilege_type_http_save", "{url:'" + httpAuthURL + "',loginui:'null'}");
		admin.save("fr_privilege_roles_save", "[{text:'sales',value:[{path:'/a.cpt',view:1,write:0,design:0,form:0}]}]");
		assertTrue(readResource("privilege.xml"), readResource("privilege.xml").contains(httpAuthURL));
		// the setting page shows the saved URL in its editor
		String page = admin.get("op=fr_privilege_type_http");
		Matcher m = Pattern.compile("sessionID: \"([^\"]+)\"").matcher(page);
		assertTrue(page, m.find());
		String form = admin.get("op=form_content&reportIndex=0&sessionID=" + m.group(1));
		assertTrue(form, form.contains(httpAuthURL));

		// null UI: no login page, auth_login answers
		Browser user = new Browser();
		user.assertRedirect("reportlet=a.cpt", "op=auth_login");
		assertEquals("The username can not be empty.", user.get("op=auth_login"));
		assertEquals(401, user.status);
		assertEquals("Invalid username or password.", user.post("op=auth_login", "fr_username", "alice", "fr_password", "x"));
		user.assertRedirect("reportlet=a.cpt", "op=auth_login");
		user.post("op=auth_login", "fr_username", "alice", "fr_password", "secret");
		assertEquals(302, user.status);
		user.assertReport("reportlet=a.cpt");
		user.assertNoPri("reportlet=b/c.cpt");

		// an authentication server that does not answer lets nobody in
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		socket.close();
		admin.save("fr_privilege_type_http_save", "{url:'http://127.0.0.1:" + socket.getLocalPort() + "/auth',loginui:'null'}");
		Browser eve = new Browser();
		eve.post("op=auth_login", "fr_username", "alice", "fr_password", "secret");
		assertEquals(401, eve.status);
		eve.assertRedirect("reportlet=a.cpt", "op=auth_login");

		// LDAP with a custom login template, which itself needs no login
		String ldapURL = "ldap://127.0.0.1:" + ldap.getListenPort();
		admin.save("fr_privilege_type_ldap_save", "{url:'" + ldapURL + "',searchBase:'dc=example,dc=com',"
				+ "sysUser:'cn=admin,dc=example,dc=com',sysPassword:'adminpw',loginui:'custom',loginpath:'login.cpt'}");
		Browser carol = new Browser();
		carol.assertRedirect("reportlet=a.cpt", "reportlet=login.cpt&op=form");
		carol.assertReport("reportlet=login.cpt&op=form");
		carol.post("op=auth_login", "fr_username", "carol", "fr_password", "bad");
		assertTrue(carol.location, carol.location.contains("reportlet=login.cpt"));
		carol.post("op=auth_login", "fr_username", "carol", "fr_password", "ldappw");
		assertTrue(carol.location, carol.location.contains("reportlet=a.cpt"));
		carol.assertReport("reportlet=a.cpt");

		// a custom URL
		admin.save("fr_privilege_type_http_save", "{url:'" + httpAuthURL + "',loginpath:'http://127.0.0.1/sso'}");
		new Browser().assertRedirect("reportlet=a.cpt", "http://127.0.0.1/sso");

		// none: privileges off, nothing asks for a login
		admin.save("fr_privilege_type_null_save", "");
		new Browser().assertReport("reportlet=b/c.cpt");
		assertFalse(new JSONObject(admin.get("op=fr_getuserinfo")).getBoolean("authSet"));
	}

	/**
	 * Platform control: who may use the fr_ ops, saved in platform.xml.
	 */
	@Test
	public void testPlatformControl() throws Exception {
		Browser admin = new Browser();
		admin.save("fr_privilege_type_http_save", "{url:'" + httpAuthURL + "'}");
		// logged in users only
		admin.post("op=auth_login", "fr_username", "root", "fr_password", "rootpw");
		admin.save("fr_platform_manage_permission_control_save", "");
		new Browser().assertRedirect("op=fr_platform", "op=auth_loginplatformui");
		String platform = admin.get("op=fr_platform");
		assertTrue(platform, platform.contains("op=fr_platform_manage"));

		// users with the role admin only
		admin.save("fr_platform_manage_all_control_save", "[{text:'admin'}]");
		assertTrue(FRContext.getPlatformManager().getPlatformControl() instanceof PlatformPermissionAndAuthorityControl);
		assertEquals("{\"admin\":\"admin\"}", admin.get("op=fr_platform_manage_list_all"));
		Browser alice = new Browser();
		alice.post("op=auth_login", "fr_username", "alice", "fr_password", "secret");
		alice.assertNoPri("op=fr_platform");
		alice.assertNoPri("op=fr_privilege_type_null_save");
		assertTrue(FRContext.getPrivilegeManager().getAuthenticationProvider() instanceof HttpAuthenticationProvider);

		// a module of module.xml opens in the platform's frame
		write(new File(resources, "module.xml"), "<ModuleManager><Module name=\"m\" src=\"${servletURL}?reportlet=a.cpt\"/></ModuleManager>");
		reload();
		String module = admin.get("op=fr_module&index=0");
		new File(resources, "module.xml").delete();
		assertTrue(module, module.contains("src=\"/ReportServer?reportlet=a.cpt\""));

		admin.save("fr_platform_manage_no_control_save", "");
		Browser anyone = new Browser();
		assertTrue(anyone.get("op=fr_platform").contains("op=fr_platform_manage"));
	}
}
