/*
 * Defines the database tables of a Quartz-style job store and creates or drops them over a JDBC
 * connection. On a Sybase connection, generatorModuleTables ignores the column definitions and
 * instead runs the statements of a bundled SQL script as one batch, unless QRTZ_JOB_DETAILS
 * already exists. On any other database the inherited creation walks tableObjectList, after which
 * QRTZ_LOCKS is seeded with lock rows. Each nested class describes one table through its columns,
 * an optional foreign reference and its name, and removeModuleTables rebuilds droptableList before
 * handing off to the inherited drop.
 */
package com.fr.web.platform.tables;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.SybaseDialect;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.AbstractModuleTables;
import com.fr.data.core.db.tableObject.AbstractTableObject;
import com.fr.data.core.db.tableObject.ColumnSize;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Quartz所用数据表的定义
 */
public class QuartzTables extends AbstractModuleTables {

	/**
	 * main函数,读取Sybase建表脚本.
	 * @param args 参数.
	 * 
	 */
	public static void main(String[] args) {
		// The list of statements built from the bundled script is discarded here, so this entry
		// point only exercises reading and splitting the resource.
		new QuartzTables().loadSybaseCreateTableSql();
	}

	/**
	 * 构造建表语句
	 * @param connection 连接
	 */
	public void generatorModuleTables(Connection connection) {
		// On Sybase the table definitions held by the nested classes are never used; the tables
		// come entirely from the script.
		if (DialectFactory.generateDialect(connection) instanceof SybaseDialect) {
			// QRTZ_JOB_DETAILS alone serves as the marker that the script has already run, so if
			// only some tables exist nothing is created.
			if (new QRTZ_JOB_DETAILS(this).checkExist(connection)) {
				return;
			}
			Statement stmt = null;
			try {
				List list = loadSybaseCreateTableSql();
				stmt = connection.createStatement();
				for (int i = 0; i < list.size(); i++) {
					String sql = list.get(i).toString();
					// Every statement is queued and logged first, and all of them go to the
					// database together in the single executeBatch below.
					stmt.addBatch(sql);
					FRContext
							.getLogger()
							.log(
									Level.INFO,
									new StringBuffer().append("Execute SQL: ")
											.append(sql).toString());
				}

				stmt.executeBatch();
			} catch (SQLException e) {
				// A failed batch is logged at SEVERE and not rethrown, so the caller returns
				// normally either way.
				FRContext.getLogger().log(Level.SEVERE, e.getMessage(), e);
			} finally {
				// Runs whether or not the batch succeeded, so the statement is closed on both
				// paths.
				DBUtils.closeStatement(stmt);
				stmt = null;
			}
		} else {
			super.generatorModuleTables(connection);
			// Must follow the inherited creation, because the seeding query and inserts need
			// QRTZ_LOCKS to exist already.
			initQRTZ_LOCKSData(connection);
		}
	}

	/**
	 * Each table that another table names in its foreignReference is added before that table, for
	 * example QRTZ_JOB_DETAILS before QRTZ_JOB_LISTENERS and QRTZ_TRIGGERS, and QRTZ_TRIGGERS
	 * before its listener and trigger-detail tables.
	 */
	protected void initTableObjectList() {
		tableObjectList.add(new QRTZ_JOB_DETAILS(this));
		tableObjectList.add(new QRTZ_JOB_LISTENERS(this));
		tableObjectList.add(new QRTZ_TRIGGERS(this));
		tableObjectList.add(new QRTZ_SIMPLE_TRIGGERS(this));
		tableObjectList.add(new QRTZ_CRON_TRIGGERS(this));
		tableObjectList.add(new QRTZ_BLOB_TRIGGERS(this));
		tableObjectList.add(new QRTZ_TRIGGER_LISTENERS(this));
		tableObjectList.add(new QRTZ_CALENDARS(this));
		tableObjectList.add(new QRTZ_PAUSED_TRIGGER_GRPS(this));
		tableObjectList.add(new QRTZ_FIRED_TRIGGERS(this));
		tableObjectList.add(new QRTZ_SCHEDULER_STATE(this));
		tableObjectList.add(new QRTZ_LOCKS(this));
	}

	public void removeModuleTables(Connection connection) {
		// Clearing first keeps repeated calls from piling up duplicate entries in the shared list.
		droptableList.clear();

		// The order is the reverse of the reference chain: tables whose foreignReference names
		// QRTZ_JOB_DETAILS or QRTZ_TRIGGERS come before those two.
		droptableList.add(new QRTZ_JOB_LISTENERS(this));

		droptableList.add(new QRTZ_SIMPLE_TRIGGERS(this));
		droptableList.add(new QRTZ_CRON_TRIGGERS(this));
		droptableList.add(new QRTZ_BLOB_TRIGGERS(this));
		droptableList.add(new QRTZ_TRIGGER_LISTENERS(this));
		droptableList.add(new QRTZ_CALENDARS(this));
		droptableList.add(new QRTZ_PAUSED_TRIGGER_GRPS(this));
		droptableList.add(new QRTZ_FIRED_TRIGGERS(this));
		droptableList.add(new QRTZ_SCHEDULER_STATE(this));
		droptableList.add(new QRTZ_LOCKS(this));
		// QRTZ_TRIGGERS is listed after every table referencing it, yet before QRTZ_JOB_DETAILS,
		// which it references itself.
		droptableList.add(new QRTZ_TRIGGERS(this));
		droptableList.add(new QRTZ_JOB_DETAILS(this));

		super.removeModuleTables(connection);
	}

	// 按"go"切分脚本，去掉注释与IF语句后保留非空的建表语句
	private List loadSybaseCreateTableSql() {
		List list = new ArrayList();
		String createSql = BaseUtils
				.readResourceAsString("com/fr/web/platform/tables/tables_sybase.sql");
		// split takes a regular expression, so the text is cut at every occurrence of the
		// lowercase letters go, not only at separator lines.
		String createSqls[] = createSql.split("go");
		String sql = null;
		for (int i = 0; i < createSqls.length; i++) {
			sql = createSqls[i];
			// Since the dot does not match a line break, this removes everything from each opening
			// comment marker to the end of that line, so a chunk made only of one-line comments
			// becomes empty.
			sql = sql.replaceAll("/\\*.*", "").trim();
			// Works the same way for the uppercase word IF, removing it and the rest of its line;
			// chunks left empty after trimming are skipped below.
			sql = sql.replaceAll("IF.*", "").trim();
			if (!sql.equals("")) {
				list.add(sql);
			}
		}

		return list;
	}

	// QRTZ_LOCKS中已有数据时不再插入锁记录
	private void initQRTZ_LOCKSData(Connection connection) {
		Statement stm = null;
		ResultSet rs = null;
		try {
			stm = connection.createStatement();

			// Any row at all counts as already seeded; returning from inside the try still runs
			// the finally block, which closes the result set and statement.
			rs = stm.executeQuery("SELECT * FROM QRTZ_LOCKS");

			if (rs.next()) {
				return;
			}

		} catch (SQLException e) {
			// When the query fails, for instance because the table cannot be read, control
			// continues past the finally block to the inserts below.
			try {
				rs.close();
				stm.close();
			} catch (Exception ex) {
				FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
			}
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stm != null) {
					stm.close();
				}
			} catch (Exception ex) {
				FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
			}

		}

		try {
			stm = connection.createStatement();
			// Five lock names go in as one batch; each insert supplies a single value because
			// QRTZ_LOCKS defines only the LOCK_NAME column.
			stm.addBatch("INSERT INTO QRTZ_LOCKS values('TRIGGER_ACCESS')");
			stm.addBatch("INSERT INTO QRTZ_LOCKS values('JOB_ACCESS')");
			stm.addBatch("INSERT INTO QRTZ_LOCKS values('CALENDAR_ACCESS')");
			stm.addBatch("INSERT INTO QRTZ_LOCKS values('STATE_ACCESS')");
			stm.addBatch("INSERT INTO QRTZ_LOCKS values('MISFIRE_ACCESS')");

			stm.executeBatch();
			stm.close();
		} catch (SQLException e) {
			try {
				// A failed insert batch closes the statement here, and only a failure of that
				// close is logged.
				stm.close();
			} catch (SQLException sqle) {
				FRContext.getLogger().log(Level.WARNING, sqle.getMessage(), sqle);
			}
		}
	}

	/**
	 * Holds calendars keyed by CALENDAR_NAME, with the calendar itself in a BLOB column sized
	 * 2000; it references no other table.
	 */
	private static class QRTZ_CALENDARS extends AbstractTableObject {
		private final QuartzTables owner;

		private QRTZ_CALENDARS(QuartzTables owner) {
			super();
			this.owner = owner;
		}

		public void initColumns() {
			addColumn("CALENDAR_NAME", Types.VARCHAR,
					new ColumnSize(200), false, true);
			addColumn("CALENDAR", Types.BLOB, new ColumnSize(2000), false);
		}

		public String foreignReference() {
			return null;
		}

		public Table getTable() {
			return new Table("QRTZ_CALENDARS");
		}
	}

	/**
	 * Holds a single VARCHAR(200) column, TRIGGER_GROUP, declared in the same five-argument form
	 * as the other tables' key columns.
	 */
	private static class QRTZ_PAUSED_TRIGGER_GRPS extends AbstractTableObject {
		private final QuartzTables owner;

		private QRTZ_PAUSED_TRIGGER_GRPS(QuartzTables owner) {
			super();
			this.owner = owner;
		}

		public void initColumns() {
			addColumn("TRIGGER_GROUP", Types.VARCHAR,
					new ColumnSize(200), false, true);
		}

		public String foreignReference() {
			return null;
		}

		public Table getTable() {
			return new Table("QRTZ_PAUSED_TRIGGER_GRPS");
		}
	}

	private static class QRTZ_TRIGGER_LISTENERS extends AbstractTableObject {
		private final QuartzTables owner;

		private QRTZ_TRIGGER_LISTENERS(QuartzTables owner) {
			super();
			this.owner = owner;
		}

		/**
		 * The six-argument form is used on exactly the two columns listed in foreignReference, in
		 * the same order as that reference.
		 */
		public void initColumns() {
			addColumn("TRIGGER_NAME", Types.VARCHAR,
					new ColumnSize(200), false, true, true, false);
			addColumn("TRIGGER_GROUP", Types.VARCHAR,
					new ColumnSize(200), false, true, true, false);
			addColumn("TRIGGER_LISTENER", Types.VARCHAR,
					new ColumnSize(200), false, true);
		}

		/**
		 * The reference string has the form TABLE(column,column), naming the target table and its
		 * matching columns.
		 */
		public String foreignReference() {
			return "QRTZ_TRIGGERS(TRIGGER_NAME,TRIGGER_GROUP)";
		}

		public Table getTable() {
			return new Table("QRTZ_TRIGGER_LISTENERS");
		}
	}

	private static class QRTZ_SIMPLE_TRIGGERS extends AbstractTableObject {
		private final QuartzTables owner;

		private QRTZ_SIMPLE_TRIGGERS(QuartzTables owner) {
			super();
			this.owner = owner;
		}

		/**
		 * The two trigger columns repeat the linking pattern of the listener table; the three
		 * BIGINT counters are non-null, with sizes 7, 12 and 10.
		 */
		public void initColumns() {
			addColumn("TRIGGER_NAME", Types.VARCHAR,
					new ColumnSize(200), false, true, true, false);
			addColumn("TRIGGER_GROUP", Types.VARCHAR,
					new ColumnSize(200), false, true, true, false);
			addColumn("REPEAT_COUNT", Types.BIGINT,
					new ColumnSize(7), false);
			addColumn("REPEAT_INTERVAL", Types.BIGINT,
					new ColumnSize(12), false);
			addColumn("TIMES_TRIGGERED", Types.BIGINT,
					new ColumnSize(10), false);
		}

		public String foreignReference() {
			return "QRTZ_TRIGGERS(TRIGGER_NAME,TRIGGER_GROUP)";
		}

		public Table getTable() {
			return new Table("QRTZ_SIMPLE_TRIGGERS");
		}
	}

	private static class QRTZ_JOB_DETAILS extends AbstractTableObject {
		private final QuartzTables owner;

		private QRTZ_JOB_DETAILS(QuartzTables owner) {
			super();
			this.owner = owner;
		}

		/**
		 * The five-argument form with a final true marks JOB_NAME and JOB_GROUP, the pair that
		 * QRTZ_JOB_LISTENERS and QRTZ_TRIGGERS reference; DESCRIPTION and JOB_DATA omit the null
		 * flag.
		 */
		public void initColumns() {
			addColumn("JOB_NAME", Types.VARCHAR,
					new ColumnSize(200), false, true);
			addColumn("JOB_GROUP", Types.VARCHAR,
					new ColumnSize(200), false, true);
			addColumn("DESCRIPTION", Types.VARCHAR,
					new ColumnSize(250));
			addColumn("JOB_CLASS_NAME", Types.VARCHAR,
					new ColumnSize(250), false);
			addColumn("IS_DURABLE", Types.BIT,
					new ColumnSize(1), false);
			addColumn("IS_VOLATILE", Types.BIT,
					new ColumnSize(1), false);
			addColumn("IS_STATEFUL", Types.BIT,
					new ColumnSize(1), false);
			addColumn("REQUESTS_RECOVERY", Types.BIT,
					new ColumnSize(1), false);

			addColumn("JOB_DATA", Types.BLOB, new ColumnSize(2000));
		}

		public String foreignReference() {
			return null;
		}

		public Table getTable() {
			return new Table("QRTZ_JOB_DETAILS");
		}
	}

	private static class QRTZ_JOB_LISTENERS extends AbstractTableObject {
		private final QuartzTables owner;

		private QRTZ_JOB_LISTENERS(QuartzTables owner) {
			super();
			this.owner = owner;
		}

		/**
		 * The linking columns point back to QRTZ_JOB_DETAILS, and JOB_LISTENER also carries the
		 * five-argument key flag, so all three columns have it.
		 */
		public void initColumns() {
			addColumn("JOB_NAME", Types.VARCHAR,
					new ColumnSize(200), false, true, true, false);
			addColumn("JOB_GROUP", Types.VARCHAR,
					new ColumnSize(200), false, true, true, false);
			addColumn("JOB_LISTENER", Types.VARCHAR,
					new ColumnSize(200), false, true);
		}

		public String foreignReference() {
			return "QRTZ_JOB_DETAILS(JOB_NAME,JOB_GROUP)";
		}

		public Table getTable() {
			return new Table("QRTZ_JOB_LISTENERS");
		}
	}

	private static class QRTZ_TRIGGERS extends AbstractTableObject {
		private final QuartzTables owner;

		private QRTZ_TRIGGERS(QuartzTables owner) {
			super();
			this.owner = owner;
		}

		/**
		 * TRIGGER_NAME and TRIGGER_GROUP carry the five-argument key flag and are the pair the
		 * other trigger tables reference; JOB_NAME and JOB_GROUP use the six-argument linking form
		 * with the fifth flag false, so they link to a job without joining this table's key.
		 */
		public void initColumns() {
			addColumn("TRIGGER_NAME", Types.VARCHAR,
					new ColumnSize(200), false, true);
			addColumn("TRIGGER_GROUP", Types.VARCHAR,
					new ColumnSize(200), false, true);
			addColumn("JOB_NAME", Types.VARCHAR,
					new ColumnSize(200), false, false, true, false);
			addColumn("JOB_GROUP", Types.VARCHAR,
					new ColumnSize(200), false, false, true, false);
			addColumn("IS_VOLATILE", Types.BIT,
					new ColumnSize(1), false);
			addColumn("DESCRIPTION", Types.VARCHAR,
					new ColumnSize(250));
			addColumn("NEXT_FIRE_TIME", Types.BIGINT,
					new ColumnSize(13));
			addColumn("PREV_FIRE_TIME", Types.BIGINT,
					new ColumnSize(13));
			addColumn("PRIORITY", Types.INTEGER,
					new ColumnSize(13));
			addColumn("TRIGGER_STATE", Types.VARCHAR,
					new ColumnSize(16), false);
			addColumn("TRIGGER_TYPE", Types.VARCHAR,
					new ColumnSize(8), false);
			addColumn("START_TIME", Types.BIGINT,
					new ColumnSize(13), false);
			addColumn("END_TIME", Types.BIGINT,
					new ColumnSize(13));
			addColumn("CALENDAR_NAME", Types.VARCHAR,
					new ColumnSize(200));
			addColumn("MISFIRE_INSTR", Types.SMALLINT,
					new ColumnSize(2));
			addColumn("JOB_DATA", Types.BLOB, new ColumnSize(2000));

		}

		public String foreignReference() {
			return "QRTZ_JOB_DETAILS(JOB_NAME,JOB_GROUP)";
		}

		public Table getTable() {
			return new Table("QRTZ_TRIGGERS");
		}
	}

	private static class QRTZ_CRON_TRIGGERS extends AbstractTableObject {
		private final QuartzTables owner;

		private QRTZ_CRON_TRIGGERS(QuartzTables owner) {
			super();
			this.owner = owner;
		}

		/**
		 * Stores the cron expression in up to 120 characters and an optional time-zone id in up to
		 * 80, linked by trigger name and group.
		 */
		public void initColumns() {
			addColumn("TRIGGER_NAME", Types.VARCHAR,
					new ColumnSize(200), false, true, true, false);
			addColumn("TRIGGER_GROUP", Types.VARCHAR,
					new ColumnSize(200), false, true, true, false);
			addColumn("CRON_EXPRESSION", Types.VARCHAR,
					new ColumnSize(120), false);
			addColumn("TIME_ZONE_ID", Types.VARCHAR,
					new ColumnSize(80));
		}

		public String foreignReference() {
			return "QRTZ_TRIGGERS(TRIGGER_NAME,TRIGGER_GROUP)";
		}

		public Table getTable() {
			return new Table("QRTZ_CRON_TRIGGERS");
		}
	}

	private static class QRTZ_BLOB_TRIGGERS extends AbstractTableObject {
		private final QuartzTables owner;

		private QRTZ_BLOB_TRIGGERS(QuartzTables owner) {
			super();
			this.owner = owner;
		}

		/**
		 * Keeps trigger data in BLOB_DATA sized 2000, which, unlike the other columns here, omits
		 * the null flag.
		 */
		public void initColumns() {
			addColumn("TRIGGER_NAME", Types.VARCHAR,
					new ColumnSize(200), false, true, true, false);
			addColumn("TRIGGER_GROUP", Types.VARCHAR,
					new ColumnSize(200), false, true, true, false);
			addColumn("BLOB_DATA", Types.BLOB, new ColumnSize(2000));
		}

		public String foreignReference() {
			return "QRTZ_TRIGGERS(TRIGGER_NAME,TRIGGER_GROUP)";
		}

		public Table getTable() {
			return new Table("QRTZ_BLOB_TRIGGERS");
		}
	}

	/**
	 * foreignReference returns null, so no link to QRTZ_TRIGGERS is declared even though the table
	 * stores trigger and job names; only ENTRY_ID carries the key flag.
	 */
	private static class QRTZ_FIRED_TRIGGERS extends AbstractTableObject {
		private final QuartzTables owner;

		private QRTZ_FIRED_TRIGGERS(QuartzTables owner) {
			super();
			this.owner = owner;
		}

		public void initColumns() {
			addColumn("ENTRY_ID", Types.VARCHAR,
					new ColumnSize(95), false, true);
			addColumn("TRIGGER_NAME", Types.VARCHAR,
					new ColumnSize(200), false);
			addColumn("TRIGGER_GROUP", Types.VARCHAR,
					new ColumnSize(200), false);
			addColumn("IS_VOLATILE", Types.BIT,
					new ColumnSize(1), false);
			addColumn("INSTANCE_NAME", Types.VARCHAR,
					new ColumnSize(200), false);
			addColumn("FIRED_TIME", Types.BIGINT,
					new ColumnSize(13), false);
			addColumn("PRIORITY", Types.INTEGER,
					new ColumnSize(13), false);
			addColumn("STATE", Types.VARCHAR,
					new ColumnSize(16), false);
			addColumn("JOB_NAME", Types.VARCHAR,
					new ColumnSize(200));
			addColumn("JOB_GROUP", Types.VARCHAR,
					new ColumnSize(200));
			addColumn("IS_STATEFUL", Types.BIT,
					new ColumnSize(1));
			addColumn("REQUESTS_RECOVERY", Types.BIT,
					new ColumnSize(1));
		}

		public String foreignReference() {
			return null;
		}

		public Table getTable() {
			return new Table("QRTZ_FIRED_TRIGGERS");
		}
	}

	private static class QRTZ_SCHEDULER_STATE extends AbstractTableObject {
		private final QuartzTables owner;

		private QRTZ_SCHEDULER_STATE(QuartzTables owner) {
			super();
			this.owner = owner;
		}

		/**
		 * One row per INSTANCE_NAME, with check-in time and interval as non-null BIGINT columns of
		 * size 13, matching the other time columns in these tables.
		 */
		public void initColumns() {
			addColumn("INSTANCE_NAME", Types.VARCHAR,
					new ColumnSize(200), false, true);
			addColumn("LAST_CHECKIN_TIME", Types.BIGINT,
					new ColumnSize(13), false);
			addColumn("CHECKIN_INTERVAL", Types.BIGINT,
					new ColumnSize(13), false);
		}

		public String foreignReference() {
			return null;
		}

		public Table getTable() {
			return new Table("QRTZ_SCHEDULER_STATE");
		}
	}

	private static class QRTZ_LOCKS extends AbstractTableObject {
		private final QuartzTables owner;

		private QRTZ_LOCKS(QuartzTables owner) {
			super();
			this.owner = owner;
		}

		/**
		 * LOCK_NAME is capped at 40 characters, which bounds the names inserted by
		 * initQRTZ_LOCKSData.
		 */
		public void initColumns() {
			addColumn("LOCK_NAME", Types.VARCHAR,
					new ColumnSize(40), false, true);
		}

		public String foreignReference() {
			return null;
		}

		public Table getTable() {
			return new Table("QRTZ_LOCKS");
		}
	}
}
