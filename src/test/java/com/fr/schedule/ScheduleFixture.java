package com.fr.schedule;

import com.fr.base.FRContext;
import com.fr.base.core.json.JSONObject;
import com.fr.base.dav.LocalEnv;
import com.fr.base.file.DatasourceManager;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.report.web.EmailManager;
import com.fr.schedule.output.EmailNotification;
import com.fr.third.org.quartz.Scheduler;
import com.fr.third.org.quartz.impl.StdSchedulerFactory;
import com.fr.web.platform.tables.PlatTables;
import com.fr.web.platform.tables.QuartzTables;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Properties;

/**
 * A schedule database (H2 in memory, with the Quartz and platform tables), an env holding
 * reportlets/demo/sales.cpt, and on demand a JDBC-backed Quartz scheduler and a GreenMail SMTP
 * server that the server's EmailManager sends to.
 */
public class ScheduleFixture {
	public final File root;
	public final JDBCDatabaseConnection db;
	public final String url;
	private Scheduler scheduler;
	private GreenMail mail;

	public ScheduleFixture(File root) throws Exception {
		this.root = root;
		FRContext.setCurrentEnv(new LocalEnv(root.getAbsolutePath()));
		File demo = new File(root, "reportlets/demo");
		demo.mkdirs();
		InputStream in = ScheduleFixture.class.getResourceAsStream("/com/fr/schedule/sales.cpt");
		OutputStream out = new FileOutputStream(new File(demo, "sales.cpt"));
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		out.close();

		url = "jdbc:h2:mem:sch" + System.nanoTime() + ";DB_CLOSE_DELAY=-1";
		db = new JDBCDatabaseConnection("org.h2.Driver", url, "sa", "");
		DatasourceManager dm = new DatasourceManager();
		dm.putConnection("sch", db);
		dm.setScheduleDatasource("sch");
		FRContext.setDatasourceManager(dm);
		Connection con = db.createConnection();
		new QuartzTables().generatorModuleTables(con);
		new PlatTables().generatorModuleTables(con);
		con.close();
		ScheduleContext.refreshDatabaseConnection();
	}

	/** Quartz as ScheduleService configures it, on the schedule database; set in ScheduleContext. */
	public Scheduler startScheduler() throws Exception {
		Connection con = db.createConnection();
		String delegate = DialectFactory.generateDialect(con).quartzDelegateClass();
		con.close();
		Properties p = new Properties();
		p.put("com.fr.third.org.quartz.scheduler.instanceName", "test" + System.nanoTime());
		p.put("com.fr.third.org.quartz.jobStore.class", "com.fr.third.org.quartz.impl.jdbcjobstore.JobStoreTX");
		p.put("com.fr.third.org.quartz.jobStore.dataSource", "myDS");
		p.put("com.fr.third.org.quartz.jobStore.tablePrefix", "QRTZ_");
		p.put("com.fr.third.org.quartz.jobStore.driverDelegateClass", delegate);
		p.put("com.fr.third.org.quartz.threadPool.class", "com.fr.third.org.quartz.simpl.SimpleThreadPool");
		p.put("com.fr.third.org.quartz.threadPool.threadCount", "2");
		p.put("com.fr.third.org.quartz.dataSource.myDS.maxConnections", "5");
		p.put("com.fr.third.org.quartz.dataSource.myDS.URL", url);
		p.put("com.fr.third.org.quartz.dataSource.myDS.driver", "org.h2.Driver");
		p.put("com.fr.third.org.quartz.dataSource.myDS.user", "sa");
		p.put("com.fr.third.org.quartz.dataSource.myDS.password", "");
		scheduler = new StdSchedulerFactory(p).getScheduler();
		ScheduleContext.setScheduler(scheduler);
		scheduler.start();
		return scheduler;
	}

	/** GreenMail on 127.0.0.1 (free port) as the server's mail host. */
	public GreenMail startMail() {
		mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		mail.start();
		EmailManager em = EmailNotification.getEmailManager();
		em.setMailHost("127.0.0.1:" + mail.getSmtp().getPort());
		em.setFromEmailAddress("report@localhost");
		return mail;
	}

	public int count(String sql) throws Exception {
		Connection con = db.createConnection();
		try {
			ResultSet rs = con.createStatement().executeQuery(sql);
			rs.next();
			return rs.getInt(1);
		} finally {
			con.close();
		}
	}

	public void execute(String sql) throws Exception {
		Connection con = db.createConnection();
		try {
			con.createStatement().execute(sql);
		} finally {
			con.close();
		}
	}

	/** id of a saved entry as EntryManager answers it: type prefix + id */
	public static long entryId(JSONObject entry) throws Exception {
		return Long.parseLong(entry.getString("id").substring(1));
	}

	public void close() throws Exception {
		if (scheduler != null) {
			scheduler.shutdown(true);
		}
		if (mail != null) {
			mail.stop();
		}
		ScheduleContext.setScheduler(null);
		execute("drop all objects");
		FRContext.setCurrentEnv(null);
		FRContext.setDatasourceManager(new DatasourceManager());
		ScheduleContext.refreshDatabaseConnection();
	}
}
