package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONObject;
import com.fr.schedule.ScheduleFixture;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFWorkbook;
import com.fr.third.org.quartz.Trigger;
import com.icegreen.greenmail.util.GreenMail;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;

/**
 * The fr_schedule_* operations as the server runs them: ScheduleService.process (its licence
 * check only skips starting Quartz, which the fixture starts instead) over the H2 schedule
 * database, with GreenMail as the mail host.
 */
public class ScheduleServiceTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ScheduleFixture fx;

	@Before
	public void setUp() throws Exception {
		fx = new ScheduleFixture(folder.getRoot());
	}

	@After
	public void tearDown() throws Exception {
		fx.close();
	}

	/** Runs op with the given name/value pairs; returns what was written, as UTF-8 text or bytes. */
	private static ByteArrayOutputStream call(String op, String[] params) throws Exception {
		final Map map = new HashMap();
		for (int i = 0; i < params.length; i += 2) {
			map.put(params[i], params[i + 1]);
		}
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final ServletOutputStream sos = new ServletOutputStream() {
			public void write(int b) {
				bytes.write(b);
			}

			public boolean isReady() {
				return true;
			}

			public void setWriteListener(WriteListener l) {
			}
		};
		final Map headers = new HashMap();
		HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(ScheduleServiceTest.class.getClassLoader(),
				new Class[]{HttpServletRequest.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						if ("getParameter".equals(m.getName())) {
							return map.get(args[0]);
						} else if ("getParameterNames".equals(m.getName())) {
							return Collections.enumeration(map.keySet());
						}
						return null;
					}
				});
		HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(ScheduleServiceTest.class.getClassLoader(),
				new Class[]{HttpServletResponse.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						if ("getOutputStream".equals(m.getName())) {
							return sos;
						} else if ("setHeader".equals(m.getName())) {
							headers.put(args[0], args[1]);
						}
						return null;
					}
				});
		ScheduleService.getInstance().process(req, res, op);
		return bytes;
	}

	private static String text(String op, String[] params) throws Exception {
		return call(op, params).toString("UTF-8");
	}

	private static String taskJSON(long reportId, String name, String trigger, long folderId) {
		return "{\"name\":\"" + name + "\",\"description\":\"daily\",\"groupId\":" + reportId
				+ ",\"iTrigger\":" + trigger
				+ ",\"taskParameters\":[{\"name\":\"area\",\"type\":\"String\",\"value\":\"west\"}]"
				+ ",\"scheduledOutput\":{\"baseFileName\":\"sales\",\"description\":\"out\",\"folderEntryId\":" + folderId + ",\"outputFileFormat\":{\"format\":15}"
				+ ",\"emailNotification\":{\"toAddress\":\"boss@localhost\",\"ccAddress\":\"cc@localhost\",\"subject\":\"Sales\",\"bodyContent\":\"Attached\"}}}";
	}

	@Test
	public void entriesTasksAndFiredView() throws Exception {
		fx.startScheduler();
		GreenMail mail = fx.startMail();

		JSONArray reportlets = new JSONArray(text("fr_schedule_getreport", new String[0]));
		assertEquals("demo", reportlets.getJSONObject(0).getString("path"));
		assertEquals("demo/sales.cpt", reportlets.getJSONObject(1).getString("path"));
		assertEquals(reportlets.getJSONObject(0).getLong("id"), reportlets.getJSONObject(1).getLong("parentId"));
		// a parameter without a default answers ""
		assertEquals("[{\"name\":\"area\",\"type\":\"String\",\"value\":\"east\"},{\"name\":\"year\",\"type\":\"String\",\"value\":\"\"}]",
				text("fr_schedule_genparameter", new String[]{"reportPath", "demo/sales.cpt"}));

		long folderId = ScheduleFixture.entryId(new JSONObject(text("fr_schedule_addfolder",
				new String[]{"folderJason", "{\"text\":\"Sales\",\"description\":\"d\",\"parentId\":0}"})));
		long reportId = ScheduleFixture.entryId(new JSONObject(text("fr_schedule_addreport", new String[]{"reportJason",
				"{\"text\":\"Daily\",\"description\":\"r\",\"parentId\":" + folderId + ",\"path\":\"demo/sales.cpt\",\"isView\":true}"})));
		text("fr_schedule_addurl", new String[]{"urlJason",
				"{\"text\":\"Home\",\"description\":\"u\",\"parentId\":" + folderId + ",\"url\":\"http://localhost/\"}"});
		JSONArray folders = new JSONArray(text("fr_schedule_getfolder", new String[0]));
		assertEquals(1, folders.length());
		assertEquals("Sales", folders.getJSONObject(0).getString("text"));
		JSONArray content = new JSONArray(text("fr_schedule_getfiles", new String[]{"folderID", "" + folderId}));
		assertEquals(2, content.length());
		assertEquals("demo/sales.cpt", content.getJSONObject(0).getString("path"));
		assertEquals("http://localhost/", content.getJSONObject(1).getString("url"));

		// a task starting now: Quartz fires ViewReportletJob, which saves the files and mails them
		text("fr_schedule_aoutask", new String[]{"taskJason", taskJSON(reportId, "T1", "{\"recurrenceType\":\"once\",\"startType\":1}", folderId)});
		// to and cc: one message each (counted as they come: the job may be done before a wait starts)
		for (long end = System.currentTimeMillis() + 30000; mail.getReceivedMessages().length < 2 && System.currentTimeMillis() < end;) {
			Thread.sleep(50);
		}
		MimeMessage[] got = mail.getReceivedMessages();
		assertEquals(2, got.length);
		assertEquals("Sales", got[0].getSubject());
		assertEquals("boss@localhost", got[0].getRecipients(Message.RecipientType.TO)[0].toString());
		assertEquals("cc@localhost", got[0].getRecipients(Message.RecipientType.CC)[0].toString());
		Multipart parts = (Multipart) got[0].getContent();
		assertEquals("Attached", parts.getBodyPart(0).getContent());
		// xls, pdf, doc: the template copy (.cpt) stays on disk only
		assertEquals(4, parts.getCount());
		for (int i = 1; i < 4; i++) {
			assertFalse(parts.getBodyPart(i).getFileName().endsWith(".cpt"));
		}

		// one folder for the run, named by its day
		File[] days = new File(folder.getRoot(), "schedule/T1").listFiles();
		assertEquals(1, days.length);
		String day = days[0].getName();
		assertTrue(day, day.matches("\\d{4}-\\d{2}-\\d{2}"));
		File dir = days[0];
		assertTrue(new File(dir, "info.xml").isFile());
		assertEquals(5, dir.list().length);
		// the saved files are listed in the output's folder entry
		assertEquals(6, new JSONArray(text("fr_schedule_getfiles", new String[]{"folderID", "" + folderId})).length());
		// and the saved Excel file is served by fr_schedule_file
		byte[] xls = call("fr_schedule_file", new String[]{"format", "excel", "taskName", "T1", "date", day, "area", "west"}).toByteArray();
		HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(xls));
		assertEquals("west", book.getSheetAt(0).getRow(0).getCell((short) 1).getRichStringCellValue().getString());
		// only files inside the run's folder are served
		assertEquals(0, call("fr_schedule_file", new String[]{"format", "excel", "taskName", "T1", "date", day,
				"fileName", "../../../reportlets/demo/sales.cpt"}).size());

		// edit: the once trigger becomes a future simple trigger; the old trigger row goes
		JSONObject task = new JSONArray(text("fr_schedule_gettask", new String[]{"reportId", "" + reportId})).getJSONObject(0);
		long taskId = task.getLong("id");
		task.put("iTrigger", new JSONObject("{\"recurrenceType\":\"simple\",\"startType\":2,\"startTime\":\"01/01/2030 10:00:00\","
				+ "\"recurrenceInterval\":2,\"recurrenceIntervalUnit\":86400000}"));
		text("fr_schedule_aoutask", new String[]{"taskJason", task.toString()});
		task = new JSONArray(text("fr_schedule_gettask", new String[]{"reportId", "" + reportId})).getJSONObject(0);
		assertEquals(-2, task.getInt("state"));
		assertEquals("simple", task.getJSONObject("iTrigger").getString("recurrenceType"));
		assertEquals(0, fx.count("select count(*) from fr_once_itrigger"));
		assertEquals(1, fx.count("select count(*) from QRTZ_SIMPLE_TRIGGERS where REPEAT_INTERVAL = 172800000"));
		// pause and resume
		assertEquals("" + Trigger.STATE_PAUSED, text("fr_schedule_statejob", new String[]{"taskId", "" + taskId}));
		assertEquals("" + Trigger.STATE_NORMAL, text("fr_schedule_statejob", new String[]{"taskId", "" + taskId}));

		// a calendar task; its name must be unique on the report
		String daily = "{\"recurrenceType\":\"calendar\",\"startType\":1,\"endTime\":\"\",\"minutes\":30,\"hours\":3,\"dayType\":1,\"months\":\"*\"}";
		text("fr_schedule_aoutask", new String[]{"taskJason", taskJSON(reportId, "T2", daily, folderId)});
		assertEquals(1, fx.count("select count(*) from QRTZ_CRON_TRIGGERS where CRON_EXPRESSION like '0 30 3 %'"));
		try {
			text("fr_schedule_aoutask", new String[]{"taskJason", taskJSON(reportId, "T2", daily, folderId)});
			fail("a second task named T2");
		} catch (Exception expected) {
		}
		JSONArray tasks = new JSONArray(text("fr_schedule_gettask", new String[]{"reportId", "" + reportId}));
		assertEquals(2, tasks.length());
		text("fr_schedule_deltasks", new String[]{"taskIds", "" + tasks.getJSONObject(1).getLong("id")});
		assertEquals(0, fx.count("select count(*) from QRTZ_CRON_TRIGGERS"));
		assertEquals(0, fx.count("select count(*) from fr_calendar_itrigger"));

		// deleting the folder takes its report, task, output, mail, link and files, and the Quartz job
		text("fr_schedule_delfolder", new String[]{"folderId", "" + folderId});
		assertEquals("[]", text("fr_schedule_getfolder", new String[0]));
		String[] tables = {"fr_reportletentry", "fr_urlentry", "fr_fileentry", "fr_schedule_task", "fr_simple_itrigger",
				"fr_schedule_output", "fr_schedule_email", "QRTZ_JOB_DETAILS", "QRTZ_TRIGGERS"};
		for (int i = 0; i < tables.length; i++) {
			assertEquals(tables[i], 0, fx.count("select count(*) from " + tables[i]));
		}
	}

	@Test
	public void withoutSchedulerAndClearing() throws Exception {
		// unlicensed, Quartz is not started: tasks are stored and listed without a state
		assertEquals("[{\"text\":\"sch\",\"value\":\"sch\"}]", text("fr_schedule_getdatanames", new String[0]));
		assertEquals("sch", text("fr_schedule_getdataname", new String[0]));
		long reportId = ScheduleFixture.entryId(new JSONObject(text("fr_schedule_addreport", new String[]{"reportJason",
				"{\"text\":\"Daily\",\"description\":\"r\",\"parentId\":0,\"path\":\"demo/sales.cpt\",\"isView\":true}"})));
		text("fr_schedule_aoutask", new String[]{"taskJason", taskJSON(reportId, "T1", "{\"recurrenceType\":\"once\",\"startType\":1}", -1)});
		JSONArray tasks = new JSONArray(text("fr_schedule_gettask", new String[]{"reportId", "" + reportId}));
		assertEquals("T1", tasks.getJSONObject(0).getString("name"));
		assertFalse(tasks.getJSONObject(0).has("state"));
		assertEquals("Sales", tasks.getJSONObject(0).getJSONObject("scheduledOutput").getJSONObject("emailNotification").getString("subject"));
		assertEquals(0, fx.count("select count(*) from QRTZ_JOB_DETAILS"));
		assertEquals("", new JSONObject(text("fr_schedule_getemailattr", new String[0])).getString("serverName"));

		// stop and clear: the tables go and the schedule data source is unset
		text("fr_schedule_stopcleardata", new String[0]);
		assertEquals(0, fx.count("select count(*) from information_schema.tables where table_schema = 'PUBLIC'"));
		assertNull(FRContext.getDatasourceManager().getScheduleDatasource());
		assertEquals("", text("fr_schedule_getdataname", new String[0]));
	}
}
