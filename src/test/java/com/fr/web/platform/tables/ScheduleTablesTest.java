package com.fr.web.platform.tables;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import static org.junit.Assert.*;

/**
 * The schedule tables: Quartz 1.6's and the platform's, created and dropped on H2, and the
 * Sybase script QuartzTables.main reads.
 */
public class ScheduleTablesTest {
	private Connection con;

	@Before
	public void setUp() throws Exception {
		con = DriverManager.getConnection("jdbc:h2:mem:tables" + System.nanoTime() + ";DB_CLOSE_DELAY=-1", "sa", "");
	}

	@After
	public void tearDown() throws Exception {
		con.createStatement().execute("drop all objects");
		con.close();
	}

	private int count(String sql) throws Exception {
		ResultSet rs = con.createStatement().executeQuery(sql);
		rs.next();
		return rs.getInt(1);
	}

	private int tables(String like) throws Exception {
		return count("select count(*) from information_schema.tables where table_schema = 'PUBLIC' and upper(table_name) like '" + like + "'");
	}

	@Test
	public void createAndDrop() throws Exception {
		QuartzTables quartz = new QuartzTables();
		PlatTables plat = new PlatTables();
		quartz.generatorModuleTables(con);
		plat.generatorModuleTables(con);
		assertEquals(12, tables("QRTZ_%"));
		assertEquals(10, tables("FR_%"));
		// the five lock rows Quartz's JDBC store selects FOR UPDATE, once only
		quartz.generatorModuleTables(con);
		assertEquals(5, count("select count(*) from QRTZ_LOCKS"));
		assertEquals(1, count("select count(*) from QRTZ_LOCKS where LOCK_NAME = 'TRIGGER_ACCESS'"));

		// a job row as Quartz 1.6 writes it: the flags are booleans
		PreparedStatement ps = con.prepareStatement("INSERT INTO QRTZ_JOB_DETAILS (JOB_NAME, JOB_GROUP, DESCRIPTION, JOB_CLASS_NAME,"
				+ " IS_DURABLE, IS_VOLATILE, IS_STATEFUL, REQUESTS_RECOVERY, JOB_DATA) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)");
		ps.setString(1, "T1");
		ps.setString(2, "R");
		ps.setString(3, null);
		ps.setString(4, "com.fr.schedule.job.ViewReportletJob");
		ps.setBoolean(5, false);
		ps.setBoolean(6, false);
		ps.setBoolean(7, false);
		ps.setBoolean(8, true);
		ps.setBytes(9, new byte[]{1, 2});
		assertEquals(1, ps.executeUpdate());
		ps.close();
		// triggers hang on their job
		try {
			con.createStatement().execute("INSERT INTO QRTZ_TRIGGERS (TRIGGER_NAME, TRIGGER_GROUP, JOB_NAME, JOB_GROUP, IS_VOLATILE,"
					+ " TRIGGER_STATE, TRIGGER_TYPE, START_TIME) VALUES('t', 'g', 'none', 'none', false, 'WAITING', 'SIMPLE', 0)");
			fail("a trigger without its job");
		} catch (java.sql.SQLException expected) {
		}
		// the platform tables give ids themselves
		con.createStatement().execute("INSERT INTO fr_folderentry (name) VALUES ('a')");
		con.createStatement().execute("INSERT INTO fr_folderentry (name) VALUES ('b')");
		assertEquals(2, count("select max(id) from fr_folderentry"));

		quartz.removeModuleTables(con);
		assertEquals(0, tables("QRTZ_%"));
		assertEquals(10, tables("FR_%"));
		plat.removeModuleTables(con);
		assertEquals(0, tables("%"));
	}

	@Test
	public void sybaseScript() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			QuartzTables.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("", printed.toString());

		// the statements main loads (split on "go", comments dropped) are the whole schema
		Method load = QuartzTables.class.getDeclaredMethod("loadSybaseCreateTableSql");
		load.setAccessible(true);
		List sql = (List) load.invoke(new QuartzTables());
		assertEquals(17, sql.size());
		for (int i = 0; i < sql.size(); i++) {
			String statement = sql.get(i).toString();
			assertFalse(statement, statement.contains("--") || statement.trim().toLowerCase().endsWith("go"));
			con.createStatement().execute(statement.replaceAll("\\bIMAGE\\b", "BLOB"));
		}
		assertEquals(12, tables("QRTZ_%"));
		assertEquals(5, count("select count(*) from QRTZ_LOCKS"));
		assertEquals(1, count("select count(*) from information_schema.columns where table_name = 'QRTZ_FIRED_TRIGGERS'"
				+ " and column_name = 'PRIORITY'"));
	}
}
