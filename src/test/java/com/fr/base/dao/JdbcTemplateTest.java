package com.fr.base.dao;

import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.JDBCDatabaseConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import static org.junit.Assert.*;

/**
 * JdbcTemplate's plain SQL, statement callbacks and failures on H2 (Insert/Update/Delete and the
 * new key are in com.fr.data.core.db.OwnTablesTest).
 */
public class JdbcTemplateTest {
	private JDBCDatabaseConnection db;
	private Connection keep;

	@Before
	public void setUp() throws Exception {
		db = new JDBCDatabaseConnection("org.h2.Driver", "jdbc:h2:mem:jt" + System.nanoTime() + ";DB_CLOSE_DELAY=-1", "sa", "");
		keep = db.createConnection();
	}

	@After
	public void tearDown() throws Exception {
		keep.createStatement().execute("drop all objects");
		keep.close();
	}

	@Test
	public void sqlCallbacksAndFailures() throws Exception {
		JdbcTemplate template = new JdbcTemplate(db);
		template.execute("create table t(id int auto_increment primary key, name varchar(10))");
		template.execute("insert into t(name) values('a')");
		final Statement[] used = new Statement[1];
		Object count = template.execute(new StatementCallback() {
			public Object doInStatement(Statement stmt) throws SQLException {
				used[0] = stmt;
				return new Integer(stmt.executeUpdate("insert into t(name) values('b'), ('c')"));
			}
		});
		assertEquals(new Integer(2), count);
		// the statement and its connection are released afterwards
		assertTrue(used[0].isClosed());
		ResultSetExtractor names = new ResultSetExtractor() {
			public Object extractData(ResultSet rs) throws SQLException {
				StringBuffer sb = new StringBuffer();
				while (rs.next()) {
					sb.append(rs.getString(1));
				}
				return sb.toString();
			}
		};
		assertEquals("abc", template.query("select name from t order by id", names));

		// failing SQL and a failing extractor reach the caller
		assertFails(template, "insert into nosuch values(1)", null);
		assertFails(template, "select nosuch from t", names);
		assertFails(template, "select name from t", new ResultSetExtractor() {
			public Object extractData(ResultSet rs) throws SQLException {
				throw new SQLException("broken");
			}
		});
		Insert tooLong = new Insert(new Table("t"));
		tooLong.addColumn("name", Types.VARCHAR, "much too long a name");
		assertNull(template.execute(tooLong, true));
		assertFalse(template.execute(tooLong));
		// the failed inserts left nothing behind; the new key is that of the row inserted
		Insert ok = new Insert(new Table("t"));
		ok.addColumn("name", Types.VARCHAR, "d");
		Object key = template.execute(ok, true);
		assertEquals(String.valueOf(key), template.query("select id from t where name = 'd'", names));
		assertEquals("abcd", template.query("select name from t order by id", names));
	}

	private static void assertFails(JdbcTemplate template, String sql, ResultSetExtractor extractor) throws Exception {
		try {
			if (extractor == null) {
				template.execute(sql);
			} else {
				template.query(sql, extractor);
			}
			fail(sql);
		} catch (SQLException expected) {
		}
	}
}
