package com.fr.data.core.db;

import com.fr.base.dao.JdbcTemplate;
import com.fr.base.dao.ResultSetExtractor;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.H2Dialect;
import com.fr.data.core.db.dml.CreateTable;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Update;
import com.fr.data.core.db.dml.Where;
import com.fr.data.core.db.tableObject.Column;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.schedule.dao.JdbcDaoManager;
import com.fr.web.platform.entry.FolderEntry;
import com.fr.web.platform.tables.PlatTables;
import com.fr.web.platform.tables.QuartzTables;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

import static org.junit.Assert.*;

/**
 * DDL and DML for the product's own tables, and JdbcTemplate on top, on H2.
 */
public class OwnTablesTest {
	private JDBCDatabaseConnection db;
	private java.sql.Connection con;

	@Before
	public void setUp() throws Exception {
		db = new JDBCDatabaseConnection("org.h2.Driver", "jdbc:h2:mem:own" + System.nanoTime() + ";DB_CLOSE_DELAY=-1", "sa", "");
		con = db.createConnection();
	}

	@After
	public void tearDown() throws Exception {
		con.createStatement().execute("drop all objects");
		con.close();
	}

	private int count(String sql) throws SQLException {
		ResultSet rs = con.createStatement().executeQuery(sql);
		rs.next();
		return rs.getInt(1);
	}

	private int tableCount() throws SQLException {
		return count("select count(*) from information_schema.tables where table_schema = 'PUBLIC'");
	}

	@Test
	public void moduleTablesAndObjectMapping() throws Exception {
		PlatTables plat = new PlatTables();
		plat.generatorModuleTables(con);
		QuartzTables quartz = new QuartzTables();
		quartz.generatorModuleTables(con);
		assertEquals(0, count("select count(*) from fr_folderentry"));
		assertEquals(22, tableCount());
		// a second run keeps the existing tables and their rows
		con.createStatement().execute("insert into fr_folderentry(name) values ('kept')");
		plat.generatorModuleTables(con);
		assertEquals(1, count("select count(*) from fr_folderentry"));

		// the platform's DAO writes through the unquoted ObjectMapper SQL
		JdbcDaoManager dao = new JdbcDaoManager(db);
		FolderEntry folder = new FolderEntry("reports", "all of them");
		assertTrue(dao.save(folder));
		assertEquals(2, folder.getId());
		FolderEntry loaded = (FolderEntry) dao.load(FolderEntry.class, folder.getId());
		assertEquals("all of them", loaded.getDescription());
		assertEquals(2, dao.list(FolderEntry.class).size());

		quartz.removeModuleTables(con);
		plat.removeModuleTables(con);
		assertEquals(0, tableCount());
	}

	@Test
	public void createInsertUpdateDelete() throws Exception {
		Dialect dialect = DialectFactory.generateDialect(con);
		assertTrue(dialect instanceof H2Dialect);
		CreateTable parent = new CreateTable(new Table("dept"), dialect);
		Column id = new Column("id", Types.INTEGER, new ColumnSize(20), null, false, true, false, true);
		parent.addColumn(id);
		parent.addColumn("name", Types.VARCHAR, 10);
		parent.execute(con);
		CreateTable child = new CreateTable(new Table("member"), dialect);
		child.addColumn(new Column("id", Types.INTEGER, new ColumnSize(20), null, false, true, false, true));
		child.addColumn(new Column("dept_id", Types.INTEGER, new ColumnSize(20), null, true, false, true, false));
		child.addColumn("startTime", Types.TIMESTAMP, 0);
		child.addColumn("score", Types.DOUBLE, 0, Boolean.FALSE, "1.5", Boolean.FALSE);
		child.setForeignReference("dept(id)");
		child.setCheckFilter("(score >= 0)");
		child.execute(con);

		JdbcTemplate template = new JdbcTemplate(db);
		Insert insert = new Insert(new Table("dept"));
		insert.addColumn("name", Types.VARCHAR, "sales");
		assertEquals(1, ((Number) template.execute(insert, true)).intValue());
		insert = new Insert(new Table("dept"));
		insert.addColumn("name", Types.VARCHAR, "hr");
		assertEquals(2, ((Number) template.execute(insert, true)).intValue());

		Insert member = new Insert(new Table("member"), dialect);
		member.addColumn("dept_id", Types.INTEGER, new Integer(2));
		member.addColumn("startTime", Types.TIMESTAMP, new java.util.Date(0));
		assertTrue(template.execute(member));
		// the column default and the mixed-case name are read back unquoted
		assertEquals("1.5 1", template.query("select score, startTime from member", new ResultSetExtractor() {
			public Object extractData(ResultSet rs) throws SQLException {
				rs.next();
				return rs.getDouble(1) + " " + (rs.getTimestamp(2) != null ? 1 : 0);
			}
		}));
		// the foreign key and the check hold
		Insert orphan = new Insert(new Table("member"), dialect);
		orphan.addColumn("dept_id", Types.INTEGER, new Integer(9));
		assertFalse(template.execute(orphan));
		Insert negative = new Insert(new Table("member"), dialect);
		negative.addColumn("dept_id", Types.INTEGER, new Integer(1));
		negative.addColumn("score", Types.DOUBLE, new Double(-1));
		assertFalse(template.execute(negative));

		Where where = new Where();
		where.addColumn("name", Types.VARCHAR, 0, "sales");
		Update update = new Update(new Table("dept"), where, dialect);
		update.addColumn("name", Types.VARCHAR, "sales2");
		assertTrue(template.execute(update));
		Where byName = new Where();
		byName.addColumn("name", "hr");
		assertFalse(template.execute(new Delete(new Table("dept"), byName, dialect)));
		con.createStatement().execute("delete from member");
		assertTrue(template.execute(new Delete(new Table("dept"), byName, dialect)));
		List names = (List) template.query("select name from dept", new ResultSetExtractor() {
			public Object extractData(ResultSet rs) throws SQLException {
				List list = new java.util.ArrayList();
				while (rs.next()) {
					list.add(rs.getString(1));
				}
				return list;
			}
		});
		assertEquals("[sales2]", names.toString());
	}
}
