package com.fr.schedule.dao;

import com.fr.base.core.json.JSONObject;
import com.fr.report.parameter.Parameter;
import com.fr.schedule.ScheduleContext;
import com.fr.schedule.ScheduleFixture;
import com.fr.schedule.output.EmailNotification;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.trigger.CalendarITrigger;
import com.fr.schedule.trigger.SimpleITrigger;
import com.fr.web.platform.TransmitParameters;
import com.fr.web.platform.entry.FileEntry;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.List;

import static org.junit.Assert.*;

/**
 * The schedule object store: a task with its trigger, output and mail saved, read, changed and
 * deleted through JdbcDaoManager, ids coming from the database.
 */
public class JdbcDaoManagerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ScheduleFixture fx;
	private JdbcDaoManager dao;

	@Before
	public void setUp() throws Exception {
		fx = new ScheduleFixture(folder.getRoot());
		dao = ScheduleContext.getJdbcDaoManager();
	}

	@After
	public void tearDown() throws Exception {
		fx.close();
	}

	private int rows(String table) throws Exception {
		return fx.count("select count(*) from " + table);
	}

	private static ScheduleTask task(long groupId, String name) throws Exception {
		CalendarITrigger trigger = CalendarITrigger.analyzeJSON(new JSONObject(
				"{\"startType\":1,\"endTime\":\"\",\"minutes\":5,\"hours\":6,\"dayType\":1,\"months\":\"*\"}"));
		ScheduledOutput output = ScheduledOutput.analyzeJSON(new JSONObject("{\"baseFileName\":\"b\",\"description\":\"d\","
				+ "\"outputFileFormat\":{\"format\":6},\"emailNotification\":{\"toAddress\":\"a@localhost\",\"subject\":\"s\"}}"));
		TransmitParameters parameters = new TransmitParameters(new Parameter[]{new Parameter("area", "west"), new Parameter("n", new Integer(3))});
		return new ScheduleTask(groupId, name, "desc", trigger, parameters, output);
	}

	@Test
	public void taskGraphRoundTrip() throws Exception {
		ScheduleTask first = task(7, "T1");
		assertTrue(dao.save(first));
		assertTrue(dao.saveOrUpdate(task(7, "T2")));
		dao.save(task(8, "T3"));
		assertEquals(1, first.getId());
		assertEquals(3, rows("fr_calendar_itrigger"));
		// the trigger is stored as its type prefix followed by its own id
		assertEquals(1, fx.count("select count(*) from fr_schedule_task where name = 'T1' and itriggerId = 31"));

		ScheduleTask loaded = (ScheduleTask) dao.load(ScheduleTask.class, first.getId());
		assertEquals(first.createJSONConfig().toString(), loaded.createJSONConfig().toString());
		assertEquals(new Integer(3), loaded.getTaskParameters().get(1).getValue());
		assertEquals("a@localhost", loaded.getScheduledOutput().getEmailNotification().getToAddress());
		assertTrue(loaded.getScheduledOutput().getOutputFileFormat().isConvertToPdf());
		assertFalse(loaded.getScheduledOutput().getOutputFileFormat().isConvertToCpt());
		assertNull(dao.load(ScheduleTask.class, 99));

		List ofGroup = dao.listByFieldValue(ScheduleTask.class, "groupId", new Long(7));
		assertEquals(2, ofGroup.size());
		assertEquals("T2", ((ScheduleTask) ofGroup.get(1)).getName());
		assertEquals(3, dao.list(ScheduleTask.class).size());

		// update in place: same id, other trigger type; the task row follows
		SimpleITrigger simple = SimpleITrigger.analyzeJSON(new JSONObject(
				"{\"startType\":1,\"recurrenceInterval\":5,\"recurrenceIntervalUnit\":60000}"));
		loaded.setName("T1b");
		loaded.setITrigger(simple);
		assertTrue(dao.saveOrUpdate(loaded));
		assertEquals(3, rows("fr_schedule_task"));
		ScheduleTask again = (ScheduleTask) dao.load(ScheduleTask.class, first.getId());
		assertEquals("T1b", again.getName());
		assertTrue(again.getITrigger() instanceof SimpleITrigger);
		assertEquals(simple, again.getITrigger());

		// deleting a task deletes what it owns: trigger, output and mail
		dao.delete(again);
		assertEquals(2, rows("fr_schedule_task"));
		assertEquals(0, rows("fr_simple_itrigger"));
		assertEquals(2, rows("fr_schedule_output"));
		assertEquals(2, rows("fr_schedule_email"));
		dao.deleteById(EmailNotification.class, ((ScheduleTask) ofGroup.get(1)).getScheduledOutput().getEmailNotification().getId());
		assertNull(((ScheduleTask) dao.load(ScheduleTask.class, ((ScheduleTask) ofGroup.get(1)).getId()))
				.getScheduledOutput().getEmailNotification());
		dao.delete(ScheduleTask.class);
		assertEquals(0, dao.list(ScheduleTask.class).size());

		// only the mapped classes are stored
		try {
			dao.save("text");
			fail("String is not mapped");
		} catch (RuntimeException expected) {
		}
		FileEntry file = new FileEntry("a.xls", "d", "/tmp/a.xls");
		file.setParentId(4);
		dao.save(file);
		assertEquals("/tmp/a.xls", ((FileEntry) dao.listByFieldValue(FileEntry.class, "parentId", new Long(4)).get(0)).getUri());
	}
}
