package com.fr.base.dav;

import com.fr.base.FRContext;
import com.fr.base.file.CacheManager;
import com.fr.base.file.ConfigManager;
import com.fr.base.file.DatasourceManager;
import com.fr.data.TableData;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.report.DefaultCellElement;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.parameter.Parameter;
import com.fr.web.platform.ModuleManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import static org.junit.Assert.*;

/**
 * LocalEnv over a WEB-INF folder, and the managers FRContext reads from and saves to it.
 */
public class LocalEnvTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Env oldEnv;
	private LocalEnv env;

	@Before
	public void setUp() throws Exception {
		oldEnv = FRContext.getCurrentEnv();
		env = new LocalEnv(folder.newFolder("WEB-INF").getAbsolutePath());
		FRContext.setCurrentEnv(env);
	}

	@After
	public void tearDown() {
		FRContext.setCurrentEnv(oldEnv);
	}

	@Test
	public void foldersFilesAndTemplates() throws Exception {
		env.checkValid();
		try {
			new LocalEnv(folder.getRoot().getAbsolutePath()).checkValid();
			fail("only a WEB-INF folder is an env");
		} catch (EnvException expected) {
		}
		assertTrue(env.createFolder("reportlets/a"));
		assertTrue(env.createFile("reportlets/a/note.txt"));
		assertTrue(env.fileExists("reportlets/a/note.txt"));
		assertFalse(env.fileExists("reportlets/a/none.txt"));

		WorkBook book = new WorkBook();
		WorkSheet sheet = new WorkSheet();
		sheet.addCellElement(new DefaultCellElement(0, 0, "hello"));
		book.addReport("s", sheet);
		assertTrue(env.writeTemplate(book, "a/b/t.cpt"));
		assertTrue(env.isTemplateExist("a/b/t.cpt"));
		assertFalse(env.isTemplateExist("a/none.cpt"));
		assertEquals("hello", env.readTemplate("a/b/t.cpt").getTemplateReport(0).getCellValue(0, 0));
		assertEquals("hello", env.executeTemplate(env.readTemplate("a/b/t.cpt"), new HashMap()).getResultReport(0).getCellValue(0, 0));
		try {
			env.readTemplate("a/none.cpt");
			fail();
		} catch (FileNotFoundException expected) {
		}

		FileNode[] nodes = env.listFile("reportlets/a");
		String[] listed = new String[nodes.length];
		for (int i = 0; i < nodes.length; i++) {
			listed[i] = nodes[i].getEnvPath() + (nodes[i].isDirectory() ? "/" : "");
		}
		Arrays.sort(listed);
		assertEquals("[reportlets/a/b/, reportlets/a/note.txt]", Arrays.asList(listed).toString());
		assertEquals(0, env.listFile("reportlets/none").length);
		assertEquals("t.cpt", env.listFile("reportlets/a/b/t.cpt")[0].getName());

		// results go to resultlets/ and come back
		assertTrue(env.writeResult(book.execute(new HashMap()), "r/out.cpr"));
		assertTrue(new File(env.getPath(), "resultlets/r/out.cpr").isFile());
		assertEquals("hello", env.readResult("r/out.cpr").getResultReport(0).getCellValue(0, 0));

		// names may not leave their folder
		assertFalse(env.isTemplateExist("../resources/config.xml"));
		try {
			env.readResource("../reportlets/a/note.txt");
			fail();
		} catch (FileNotFoundException expected) {
		}
		try {
			env.writeTemplate(book, "../../x.cpt");
			fail();
		} catch (FileNotFoundException expected) {
		}
		assertFalse(new File(folder.getRoot(), "x.cpt").exists());
	}

	@Test
	public void managersSurviveAReload() throws Exception {
		// without the files, the defaults
		assertFalse(FRContext.getConfigManager().isSupportGzip());
		assertNull(FRContext.getDatasourceManager().getConnection("h2"));
		assertNull(FRContext.getFunctionManager().getFunctionClassName("MYSUM"));

		ConfigManager config = FRContext.getConfigManager();
		config.setSupportGzip(true);
		config.setServerLanguage(2);
		assertTrue(env.writeResource(config));
		DatasourceManager ds = FRContext.getDatasourceManager();
		ds.putConnection("h2", new JDBCDatabaseConnection("org.h2.Driver", "jdbc:h2:mem:envtest", "sa", ""));
		ds.setScheduleDatasource("h2");
		assertTrue(env.writeResource(ds));
		CacheManager cache = FRContext.getCacheManager();
		cache.setMaxMemSize(77);
		cache.setAlwaysReloadTpl(true);
		assertTrue(env.writeResource(cache));
		FRContext.getClusterConfigManager().setUseCluster(true);
		assertTrue(env.writeResource(FRContext.getClusterConfigManager()));
		FRContext.getModuleManager().addModule(new ModuleManager.Module("bi", "/bi.js"));
		assertTrue(env.writeResource(FRContext.getModuleManager()));
		FileOutputStream out = new FileOutputStream(new File(env.getPath(), "resources/functions.xml"));
		out.write("<FunctionManager><Function name=\"MySum\" class=\"com.example.MySum\"/></FunctionManager>".getBytes("UTF-8"));
		out.close();

		// a new Env on the same folder reads the managers again from their files
		FRContext.setCurrentEnv(new LocalEnv(env.getPath()));
		assertNotSame(config, FRContext.getConfigManager());
		assertTrue(FRContext.getConfigManager().isSupportGzip());
		assertEquals(Locale.ENGLISH, FRContext.getLocale());
		assertTrue(FRContext.getDatasourceManager().getConnection("h2") instanceof JDBCDatabaseConnection);
		assertEquals("jdbc:h2:mem:envtest", ((JDBCDatabaseConnection) FRContext.getPlatformConnection()).getURL());
		assertEquals(77, FRContext.getCacheManager().getMaxMemSize());
		assertTrue(FRContext.getCacheManager().isAlwaysReloadTpl());
		assertEquals("com.example.MySum", FRContext.getFunctionManager().getFunctionClassName("MYSUM"));
		assertTrue(FRContext.getClusterConfigManager().isUseCluster());
		assertEquals(1, FRContext.getModuleManager().getModuleCount());
		assertEquals("/bi.js", FRContext.getModuleManager().getModule(0).getSrc());
		// and writes them back as read
		assertTrue(env.writeResource(FRContext.getFunctionManager()));
		InputStream in = env.readResource("functions.xml");
		byte[] bytes = new byte[4096];
		int n = in.read(bytes);
		in.close();
		assertTrue(new String(bytes, 0, n, "UTF-8").contains("class=\"com.example.MySum\""));

		// a broken file keeps the defaults
		out = new FileOutputStream(new File(env.getPath(), "resources/config.xml"));
		out.write("<Config><oops".getBytes("UTF-8"));
		out.close();
		FRContext.setCurrentEnv(new LocalEnv(env.getPath()));
		assertFalse(FRContext.getConfigManager().isSupportGzip());
	}

	@Test
	public void databaseWork() throws Exception {
		String url = "jdbc:h2:mem:envdb" + System.nanoTime() + ";DB_CLOSE_DELAY=-1";
		JDBCDatabaseConnection db = new JDBCDatabaseConnection("org.h2.Driver", url, "sa", "");
		java.sql.Connection con = db.createConnection();
		try {
			con.createStatement().execute("create table emp(name varchar(9), dept varchar(9));"
					+ "insert into emp values('ann','a'),('bob','a'),('cid','b')");
			assertTrue(env.testConnection(db));
			assertFalse(env.testConnection(new JDBCDatabaseConnection("org.h2.Driver", "jdbc:h2:mem:nosuch;IFEXISTS=TRUE", "sa", "")));
			assertFalse(env.testConnection(null));
			assertTrue(Arrays.asList(env.getTableSchema(db)).contains("PUBLIC"));

			DBTableData query = new DBTableData(db, "select name from emp where dept = '${dept}' order by name");
			query.setParameters(new Parameter[]{new Parameter("dept", "b")});
			assertEquals("dept", env.getTableDataParameters(query)[0].getName());
			HashMap values = new HashMap();
			values.put("dept", "a");
			TableData preview = env.previewTableData(query, values, 1);
			assertEquals(1, preview.getRowCount());
			assertEquals("ann", preview.getValueAt(0, 0));
			assertEquals(2, env.previewTableData(query, values, -1).getRowCount());
			// the value given is for the preview only
			assertEquals("b", query.getParameters()[0].getValue());
			assertEquals("cid", env.previewTableData(query, new HashMap(), 5).getValueAt(0, 0));
		} finally {
			con.createStatement().execute("drop all objects");
			con.close();
		}
	}

	@Test
	public void noEnvGivesDefaults() throws Exception {
		FRContext.setCurrentEnv(null);
		assertNotNull(FRContext.getConfigManager());
		assertEquals(Locale.getDefault(), FRContext.getLocale());
		assertNull(FRContext.getPlatformConnection());
		assertEquals(12, FRContext.getDefaultValues().getFRFont().getSize());
		assertEquals("yyyy-MM-dd HH:mm:ss", ((java.text.SimpleDateFormat) FRContext.getDefaultValues().getDateTimeFormat()).toPattern());
	}
}
