package com.fr.schedule.job;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.data.core.db.dml.Table;
import com.fr.report.DefaultCellElement;
import com.fr.report.ReportWriteAttr;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.Formula;
import com.fr.report.write.BuiltInSQLSubmiter;
import com.fr.report.write.config.ColumnConfig;
import com.fr.report.write.config.IntelliDMLConfig;
import com.fr.schedule.ScheduleFixture;
import com.fr.schedule.ViewScheduleSavedInfo;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFRow;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFWorkbook;
import com.fr.third.org.quartz.Job;
import com.fr.third.org.quartz.JobDetail;
import com.fr.third.org.quartz.JobExecutionContext;
import com.fr.third.org.quartz.SimpleTrigger;
import com.fr.third.org.quartz.spi.TriggerFiredBundle;
import com.fr.web.platform.entry.EntryManager;
import com.icegreen.greenmail.util.GreenMail;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;
import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;

/**
 * The jobs Quartz runs at fire time, given the context Quartz hands them (scheduled fire time
 * and the task and reportlet ids) for a task stored through EntryManager.
 */
public class ReportletJobsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ScheduleFixture fx;
	private Date fireTime;

	@Before
	public void setUp() throws Exception {
		fx = new ScheduleFixture(folder.getRoot());
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2020, Calendar.FEBRUARY, 29, 3, 30);
		fireTime = c.getTime();
	}

	@After
	public void tearDown() throws Exception {
		fx.close();
	}

	/** Stores a report entry and a task on it as the schedule manager does; returns {task id, report id}. */
	private long[] storeTask(String path, boolean view, String parameters, String output) throws Exception {
		long reportId = ScheduleFixture.entryId(EntryManager.addReport("{\"text\":\"R\",\"description\":\"\",\"parentId\":0,\"path\":\""
				+ path + "\",\"isView\":" + view + "}"));
		EntryManager.addOrUpdateTask("{\"name\":\"T1\",\"groupId\":" + reportId
				+ ",\"iTrigger\":{\"recurrenceType\":\"once\",\"startType\":1},\"taskParameters\":" + parameters
				+ (output == null ? "" : ",\"scheduledOutput\":" + output) + "}");
		long taskId = EntryManager.getTasks("" + reportId).getJSONObject(0).getLong("id");
		return new long[]{taskId, reportId};
	}

	private void fire(Job job, long[] ids) throws Exception {
		JobDetail detail = new JobDetail("T1", "R", job.getClass());
		detail.getJobDataMap().put("__task__", ids[0]);
		detail.getJobDataMap().put("__reportlet__", ids[1]);
		SimpleTrigger trigger = new SimpleTrigger("t", "ReportJobs", fireTime);
		job.execute(new JobExecutionContext(null, new TriggerFiredBundle(detail, trigger, null, false,
				new Date(), fireTime, null, null), job));
	}

	private static final String PARAMETERS = "[{\"name\":\"area\",\"type\":\"Formula\",\"value\":\"=['east', 'west']\"},"
			+ "{\"name\":\"year\",\"type\":\"Formula\",\"value\":\"=YEAR($date)\"}]";

	@Test
	public void viewJobSavesEveryCombinationAndMailsIt() throws Exception {
		GreenMail mail = fx.startMail();
		long[] ids = storeTask("demo/sales.cpt", true, PARAMETERS, "{\"baseFileName\":\"sales\",\"description\":\"\","
				+ "\"outputFileFormat\":{\"format\":3},\"emailNotification\":{\"toAddress\":\"boss@localhost\","
				+ "\"bccAddress\":\"audit@localhost\",\"subject\":\"Sales\",\"bodyContent\":\"Attached\"}}");
		fire(new ViewReportletJob(), ids);

		// the folder is named from the task and the scheduled fire time
		File dir = new File(folder.getRoot(), "schedule/T1/2020-02-29");
		String[] names = dir.list();
		// by name without the time and random number, which need not order a combination's .cpt before its .xls
		Arrays.sort(names, (a, b) -> a.replaceAll("_\\d{17}_\\d+", "").compareTo(b.replaceAll("_\\d{17}_\\d+", "")));
		assertEquals(5, names.length);
		assertTrue(names[0], names[0].startsWith("info.xml"));
		assertTrue(names[1], names[1].matches("sales_\\[area_0\\]_\\d{17}_\\d+\\.cpt"));
		assertTrue(names[4], names[4].matches("sales_\\[area_1\\]_\\d{17}_\\d+\\.xls"));

		// info.xml finds each combination's file by its parameter value
		ViewScheduleSavedInfo info = (ViewScheduleSavedInfo) BaseXMLUtils.readXMLFile(
				new FileInputStream(new File(dir, "info.xml")), new ViewScheduleSavedInfo());
		Map west = new HashMap();
		west.put("area", "west");
		assertEquals(names[4], info.getExcelName(west));
		west.put("area", "east");
		assertEquals(names[2], info.getExcelName(west));
		HSSFRow row = new HSSFWorkbook(new FileInputStream(new File(dir, names[4]))).getSheetAt(0).getRow(0);
		assertEquals("west", row.getCell((short) 1).getRichStringCellValue().getString());
		// $date is the scheduled fire time
		assertEquals(2020, (int) row.getCell((short) 2).getNumericCellValue());

		// one mail with the two Excel files (no .cpt), to the recipient and the blind copy
		MimeMessage[] got = mail.getReceivedMessages();
		assertEquals(2, got.length);
		assertNull(got[0].getRecipients(Message.RecipientType.BCC));
		assertEquals("boss@localhost", got[0].getRecipients(Message.RecipientType.TO)[0].toString());
		Multipart parts = (Multipart) got[0].getContent();
		assertEquals(3, parts.getCount());
		assertEquals(names[2], parts.getBodyPart(1).getFileName());
		assertEquals(names[4], parts.getBodyPart(2).getFileName());
	}

	@Test
	public void viewJobWithoutRecipientStillSaves() throws Exception {
		GreenMail mail = fx.startMail();
		long[] ids = storeTask("demo/sales.cpt", true, "[]", "{\"baseFileName\":\"sales\",\"description\":\"\","
				+ "\"outputFileFormat\":{\"format\":4},\"emailNotification\":{\"subject\":\"Sales\"}}");
		fire(new ViewReportletJob(), ids);
		String[] names = new File(folder.getRoot(), "schedule/T1/2020-02-29").list();
		Arrays.sort(names);
		// no parameters: one combination, no suffix
		assertEquals(2, names.length);
		assertTrue(names[1], names[1].matches("sales_\\d{17}_\\d+\\.pdf"));
		assertEquals(0, mail.getReceivedMessages().length);
	}

	@Test
	public void writeJobSubmitsEveryCombination() throws Exception {
		fx.execute("create table visit(name varchar(20), yr int)");
		WorkBook book = new WorkBook();
		WorkSheet sheet = new WorkSheet();
		sheet.addCellElement(new DefaultCellElement(0, 0, new Formula("=$area")));
		sheet.addCellElement(new DefaultCellElement(1, 0, new Formula("=$year")));
		IntelliDMLConfig config = new IntelliDMLConfig();
		config.setTable(new Table("VISIT"));
		config.addColumnConfig(new ColumnConfig("NAME", ColumnRow.valueOf("A1"), false, false));
		config.addColumnConfig(new ColumnConfig("YR", ColumnRow.valueOf("B1"), false, false));
		BuiltInSQLSubmiter submiter = new BuiltInSQLSubmiter();
		submiter.setDBName("sch");
		submiter.setDmlConfig(config);
		ReportWriteAttr write = new ReportWriteAttr();
		write.addSubmiter(submiter);
		sheet.setReportWriteAttr(write);
		book.addReport(sheet);
		assertTrue(FRContext.getCurrentEnv().writeTemplate(book, "demo/write.cpt"));

		fire(new WriteReportletJob(), storeTask("demo/write.cpt", false, PARAMETERS, null));
		Connection con = fx.db.createConnection();
		ResultSet rs = con.createStatement().executeQuery("select name, yr from visit order by name");
		StringBuffer sb = new StringBuffer();
		while (rs.next()) {
			sb.append(rs.getString(1)).append(' ').append(rs.getInt(2)).append(';');
		}
		con.close();
		assertEquals("east 2020;west 2020;", sb.toString());
		// nothing is saved by a write task
		assertFalse(new File(folder.getRoot(), "schedule").exists());
	}
}
