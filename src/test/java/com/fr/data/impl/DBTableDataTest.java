package com.fr.data.impl;

import com.fr.report.script.Primitive;
import com.fr.data.core.db.DBUtils;
import com.fr.data.pool.ConnectionPoolManager;
import com.fr.report.parameter.Parameter;
import com.fr.report.DefaultCellElement;
import com.fr.report.ResultReport;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.core.DSColumn;
import org.h2.tools.SimpleResultSet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;

/**
 * Queries through DBTableData on H2: parameters, memory and disk caches, the shared cache,
 * stored procedures, the layer adapters and the connection pool.
 */
public class DBTableDataTest {
	private JDBCDatabaseConnection db;

	@Before
	public void setUp() throws Exception {
		db = new JDBCDatabaseConnection("org.h2.Driver", "jdbc:h2:mem:dbtd" + System.nanoTime() + ";DB_CLOSE_DELAY=-1", "sa", "");
		java.sql.Connection con = db.createConnection();
		Statement st = con.createStatement();
		st.execute("create table emp(id int primary key, name varchar(20), dept varchar(10), salary decimal(10,2))");
		st.execute("insert into emp values (1,'ann','a',100),(2,'bob','a',200),(3,'cid','b',300),(4,'dan','b',null),(5,'eve','c',500)");
		st.execute("create alias NUMS for 'com.fr.data.impl.DBTableDataTest.nums'");
		st.close();
		con.close();
	}

	@After
	public void tearDown() throws Exception {
		java.sql.Connection con = db.createConnection();
		con.createStatement().execute("drop all objects");
		con.close();
	}

	/** H2 Java procedure: rows 1..n with their squares. */
	public static ResultSet nums(java.sql.Connection con, int n) {
		SimpleResultSet rs = new SimpleResultSet();
		rs.addColumn("N", Types.INTEGER, 10, 0);
		rs.addColumn("SQ", Types.INTEGER, 10, 0);
		for (int i = 1; i <= n; i++) {
			rs.addRow(new Object[]{new Integer(i), new Integer(i * i)});
		}
		return rs;
	}

	private static String column(com.fr.data.TableData td, int col) throws Exception {
		StringBuffer sb = new StringBuffer();
		for (int r = 0; td.hasRow(r); r++) {
			sb.append(r == 0 ? "" : ",").append(td.getValueAt(r, col));
		}
		return sb.toString();
	}

	@Test
	public void queryWithParameters() throws Exception {
		DBTableData td = new DBTableData(db, "select name, salary from emp where dept = '${dept}' and id >= [?low|2?] order by id");
		td.setParameters(new Parameter[]{new Parameter("dept", "b"), new Parameter("low", "")});
		assertEquals(2, td.getColumnCount());
		assertEquals("NAME", td.getColumnName(0));
		assertEquals(2, td.getRowCount());
		assertEquals("cid,dan", column(td, 0));
		assertEquals(300, ((Number) td.getValueAt(0, 1)).intValue());
		// SQL NULL comes back as Primitive.NULL
		assertSame(Primitive.NULL, td.getValueAt(1, 1));
		assertNull(td.getValueAt(7, 0));

		// the query is resolved again only after release
		td.setParameters(new Parameter[]{new Parameter("dept", "a"), new Parameter("low", "2")});
		assertEquals("cid,dan", column(td, 0));
		td.release();
		assertEquals("bob", column(td, 0));
		td.release();

		// a bad query fails with a TableDataException naming the SQL
		DBTableData bad = new DBTableData(db, "select nope from emp");
		try {
			bad.getRowCount();
			fail();
		} catch (com.fr.data.TableDataException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("select nope from emp") >= 0);
		}
		bad.release();
	}

	@Test
	public void reportReadsQueryWithItsParameters() throws Exception {
		WorkBook book = new WorkBook();
		DBTableData td = new DBTableData(db, "select name from emp where dept = '${dept}' order by id");
		td.setParameters(new Parameter[]{new Parameter("dept", "a")});
		book.putTableData("ds1", td);
		WorkSheet sheet = new WorkSheet();
		DSColumn column = new DSColumn();
		column.setDSName("ds1");
		column.setColumnName("NAME");
		sheet.addCellElement(new DefaultCellElement(0, 0, column));
		book.addReport(sheet);
		Map parameters = new HashMap();
		parameters.put("dept", "b");
		ResultReport result = book.execute(parameters).getResultReport(0);
		assertEquals("cid", result.getCellElement(0, 0).getValue());
		assertEquals("dan", result.getCellElement(0, 1).getValue());
		assertNull(result.getCellElement(0, 2));
		// the next run queries again with its own value
		parameters.put("dept", "a");
		result = book.execute(parameters).getResultReport(0);
		assertEquals("bob", result.getCellElement(0, 1).getValue());
	}

	@Test
	public void memoryAndDiskCaches() throws Exception {
		String sql = "select id, name from emp order by id";
		TableDataAdapter mem = DBTableData.createCacheableAdapter(db, sql, 0, -1);
		TableDataAdapter disk = DBTableData.createCacheableAdapter(db, sql, 0, 3);
		assertTrue(mem instanceof MemCachedAdapter);
		assertTrue(disk instanceof DiskCacheAdapter);
		for (int i = 0; i < 2; i++) {
			TableDataAdapter a = new TableDataAdapter[]{mem, disk}[i];
			assertEquals(5, a.getRowCount());
			assertEquals("eve", a.getValueAt(4, 1));
			// random access backwards
			assertEquals("bob", a.getValueAt(1, 1));
			assertEquals(3, ((Number) a.getValueAt(2, 0)).intValue());
			a.tryDestroy();
		}

		DBTableData td = new DBTableData(db, sql);
		td.setMaxMemRowCount(2);
		assertEquals("ann,bob,cid,dan,eve", column(td, 1));
		td.release();
	}

	@Test
	public void sharedCacheKeepsRowsForClones() throws Exception {
		DBTableData server = new DBTableData(db, "select name from emp order by id");
		server.setShare(true);
		DBTableData shared1 = (DBTableData) server.clone();
		DBTableData shared2 = (DBTableData) server.clone();
		server.setShare(false);
		DBTableData own = (DBTableData) server.clone();
		assertTrue(shared1.isShareTableData());
		try {
			assertEquals(5, shared1.getRowCount());
			java.sql.Connection con = db.createConnection();
			con.createStatement().execute("insert into emp values (6,'fay','c',600)");
			con.close();
			// the second clone reads the cached adapter, the unshared one the database
			assertEquals(5, shared2.getRowCount());
			assertEquals(6, own.getRowCount());
		} finally {
			shared1.release();
			shared2.release();
			own.release();
		}
	}

	@Test
	public void storedProcedures() throws Exception {
		DBTableData td = new DBTableData(db, "{call NUMS(4)}");
		assertEquals(4, td.getRowCount());
		assertEquals("1,4,9,16", column(td, 1));
		td.release();
		java.sql.Connection con = db.createConnection();
		try {
			assertTrue(DBUtils.isProcedure("{call NUMS(2)}"));
			assertFalse(DBUtils.isProcedure("select 1"));
			assertEquals(Arrays.asList(new String[]{"N", "SQ"}), Arrays.asList(DBUtils.checkInColumnNames(con, "{call NUMS(2)}", 1)));
		} finally {
			con.close();
		}
	}

	/**
	 * A procedure with three result sets (as MariaDB gives): index n picks the n-th, 0 and 1 the
	 * first, an index past the end the last.
	 */
	@Test
	public void procedureResultIndex() throws Exception {
		final java.sql.Connection con = db.createConnection();
		try {
			java.sql.Connection multi = (java.sql.Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class[]{java.sql.Connection.class}, new InvocationHandler() {
						public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
							if ("prepareCall".equals(m.getName())) {
								return threeResults(con);
							}
							try {
								return m.invoke(con, args);
							} catch (InvocationTargetException e) {
								throw e.getTargetException();
							}
						}
					});
			int[] index = {0, 1, 2, 3, 9};
			int[] expected = {1, 1, 2, 3, 3};
			for (int i = 0; i < index.length; i++) {
				Object[] res = DBUtils.remoteProcedureCall(multi, "{call THREE()}", index[i]);
				ResultSet rs = (ResultSet) res[1];
				assertTrue(rs.next());
				assertEquals("index " + index[i], expected[i], rs.getInt(1));
			}
		} finally {
			con.close();
		}
	}

	private static CallableStatement threeResults(final java.sql.Connection con) throws Exception {
		final ResultSet[] sets = new ResultSet[3];
		for (int i = 0; i < 3; i++) {
			sets[i] = con.createStatement().executeQuery("select " + (i + 1));
		}
		return (CallableStatement) Proxy.newProxyInstance(DBTableDataTest.class.getClassLoader(),
				new Class[]{CallableStatement.class}, new InvocationHandler() {
					int current = 0;

					public Object invoke(Object proxy, Method m, Object[] args) {
						String name = m.getName();
						if ("executeQuery".equals(name) || "getResultSet".equals(name)) {
							return sets[current];
						} else if ("getMoreResults".equals(name)) {
							return Boolean.valueOf(++current < sets.length);
						}
						return null;
					}
				});
	}

	@Test
	public void layerAdaptersStreamWithCountAndLimit() throws Exception {
		String sql = "select id, name from emp order by id";
		LayerAdapter layer = new LayerAdapter(db, sql);
		assertEquals(5, layer.getRowCount());
		assertEquals("ann", layer.getValueAt(0, 1));
		assertEquals("cid", layer.getValueAt(2, 1));
		assertEquals("eve", layer.getValueAt(4, 1));
		assertNull(layer.getValueAt(5, 1));
		layer.tryDestroy();

		LayerPageQueryAdapter page = new LayerPageQueryAdapter(db, sql, null, new Parameter[0], 2);
		assertEquals(5, page.getRowCount());
		StringBuffer sb = new StringBuffer();
		for (int r = 0; r < 5; r++) {
			sb.append(page.getValueAt(r, 1)).append(' ');
		}
		// back to an earlier page
		sb.append(page.getValueAt(1, 1));
		assertEquals("ann bob cid dan eve bob", sb.toString());
		page.tryDestroy();

		// a user page query with the page identifiers
		LayerPageQueryAdapter user = new LayerPageQueryAdapter(db, sql,
				"select id, name from emp where id > ${fr_startrow} order by id limit ${fr_pagesize}", new Parameter[0], 2);
		assertEquals("dan", user.getValueAt(3, 1));
		assertEquals("eve", user.getValueAt(4, 1));
		user.tryDestroy();

		UnCacheAdapter uncache = new UnCacheAdapter(db, sql);
		assertEquals("ann", uncache.getValueAt(0, 1));
		assertEquals("bob", uncache.getValueAt(1, 1));
		assertEquals("ann", uncache.getValueAt(0, 1));
		assertEquals("eve", uncache.getValueAt(4, 1));
		assertEquals(5, uncache.getRowCount());
		uncache.tryDestroy();

		GroupCachedAdapter group = new GroupCachedAdapter(db, "select dept, name from emp order by dept, id", "dept");
		assertEquals("bob", group.getValueAt(1, 1));
		assertEquals("ann", group.getValueAt(0, 1));
		assertEquals("eve", group.getValueAt(4, 1));
		assertEquals(5, group.getRowCount());
		group.tryDestroy();
	}

	@Test
	public void unCacheAdapterKeepsRowBeforeAJump() throws Exception {
		UnCacheAdapter uncache = new UnCacheAdapter(db, "select id, name from emp order by id");
		assertEquals("ann", uncache.getValueAt(0, 1));
		assertEquals("dan", uncache.getValueAt(3, 1));
		assertEquals("cid", uncache.getValueAt(2, 1));
		uncache.tryDestroy();
	}

	@Test
	public void poolShowsOpenConnections() throws Exception {
		ConnectionPoolManager manager = ConnectionPoolManager.getConnectionPoolManager();
		java.sql.Connection con = db.createConnection();
		String url = db.getURL();
		String open = null;
		String[] logs = manager.getLogs();
		for (int i = 0; i < logs.length; i++) {
			if (logs[i].startsWith(url)) {
				open = logs[i];
			}
		}
		assertNotNull(Arrays.asList(logs).toString(), open);
		String info = Arrays.asList(manager.getPoolManagerInfo()).toString();
		assertTrue(info, info.indexOf(url) >= 0);
		con.close();
		con.close();
		assertFalse(Arrays.asList(manager.getLogs()).contains(open));
	}
}
