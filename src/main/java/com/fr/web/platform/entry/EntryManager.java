package com.fr.web.platform.entry;

import com.fr.base.FRContext;
import com.fr.base.ReflectionUtils;
import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.dav.FileNode;
import com.fr.report.TemplateWorkBook;
import com.fr.report.parameter.Parameter;
import com.fr.schedule.ScheduleContext;
import com.fr.schedule.dao.JdbcDaoManager;
import com.fr.schedule.entry.IdGenerator;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.trigger.CalendarITrigger;
import com.fr.schedule.trigger.ITrigger;
import com.fr.schedule.trigger.OnceITrigger;
import com.fr.schedule.trigger.SimpleITrigger;
import com.fr.third.org.quartz.Scheduler;
import com.fr.third.org.quartz.SchedulerException;
import com.fr.third.org.quartz.Trigger;
import com.fr.web.platform.TransmitParameters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 平台条目与调度任务的操作: 文件夹, 模板, 链接, 文件和任务存在ScheduleContext的JdbcDaoManager中,
 * 任务同时加入ScheduleContext的调度器.
 * 请求中的id都是条目自身的数字id(不带类型前缀), 根文件夹为0.
 */
public class EntryManager {

	public EntryManager() {
	}

	private static JdbcDaoManager dao() {
		return ScheduleContext.getJdbcDaoManager();
	}

	/**
	 * 所有文件夹
	 */
	public static JSONArray getFolderEntrys() throws JSONException {
		return toJSONArray(dao().list(FolderEntry.class), new JSONArray());
	}

	/**
	 * 文件夹中的条目: 子文件夹, 模板, 链接与文件
	 * @param folderId 文件夹id, 空为根
	 */
	public static JSONArray getContentEntrys(String folderId) throws JSONException {
		Long parentId = new Long(parseId(folderId));
		JSONArray ja = new JSONArray();
		toJSONArray(dao().listByFieldValue(FolderEntry.class, "parentId", parentId), ja);
		toJSONArray(dao().listByFieldValue(ReportletEntry.class, "parentId", parentId), ja);
		toJSONArray(dao().listByFieldValue(URLEntry.class, "parentId", parentId), ja);
		toJSONArray(dao().listByFieldValue(FileEntry.class, "parentId", parentId), ja);
		return ja;
	}

	/**
	 * 新建或修改(json中有id时)文件夹: {id?, text, description, parentId}
	 * @return 保存后的文件夹
	 */
	public static JSONObject addFolder(String json) throws JSONException {
		FolderEntry folder = new FolderEntry();
		folder.parseJSON(new JSONObject(json));
		dao().saveOrUpdate(folder);
		return folder.createJSONConfig();
	}

	/**
	 * 删除文件夹和其中的一切: 子文件夹, 模板(连同它的任务), 链接与文件
	 * @param folderId 文件夹id; 为0时清空根文件夹
	 */
	public static void deleleFolderByParentId(String folderId) throws Exception {
		deleteFolder(parseId(folderId));
	}

	private static void deleteFolder(long folderId) throws Exception {
		Long parentId = new Long(folderId);
		List list = dao().listByFieldValue(FolderEntry.class, "parentId", parentId);
		for (int i = 0; i < list.size(); i++) {
			FolderEntry sub = (FolderEntry)list.get(i);
			if (sub.getId() != folderId) {
				deleteFolder(sub.getId());
			}
		}
		list = dao().listByFieldValue(ReportletEntry.class, "parentId", parentId);
		for (int i = 0; i < list.size(); i++) {
			deleteReport((ReportletEntry)list.get(i));
		}
		list = dao().listByFieldValue(URLEntry.class, "parentId", parentId);
		for (int i = 0; i < list.size(); i++) {
			dao().delete(list.get(i));
		}
		list = dao().listByFieldValue(FileEntry.class, "parentId", parentId);
		for (int i = 0; i < list.size(); i++) {
			dao().delete(list.get(i));
		}
		if (folderId > 0) {
			dao().deleteById(FolderEntry.class, folderId);
		}
	}

	/**
	 * 当前环境下envPath中的模板(.cpt)与文件夹, 平铺为一个列表:
	 * {id, parentId(第一层为0), text, path(相对reportlets的路径), isParent}
	 * @param envPath 环境中的路径, 如"reportlets"
	 * @param idGenerator 给出节点id
	 */
	public static JSONArray getReportletsOfCurrentEnv(String envPath, IdGenerator idGenerator) throws Exception {
		JSONArray ja = new JSONArray();
		addReportletNodes(envPath, "", 0, idGenerator, ja);
		return ja;
	}

	private static void addReportletNodes(String envPath, String reportletPath, long parentId,
			IdGenerator idGenerator, JSONArray ja) throws Exception {
		FileNode[] nodes = FRContext.getCurrentEnv().listFile(envPath);
		if (nodes == null) {
			return;
		}
		nodes = (FileNode[])nodes.clone();
		// 文件夹在前, 再按名字排
		Arrays.sort(nodes, new Comparator() {
			public int compare(Object o1, Object o2) {
				FileNode n1 = (FileNode)o1;
				FileNode n2 = (FileNode)o2;
				if (n1.isDirectory() != n2.isDirectory()) {
					return n1.isDirectory() ? -1 : 1;
				}
				return String.valueOf(n1.getName()).compareTo(String.valueOf(n2.getName()));
			}
		});
		for (int i = 0; i < nodes.length; i++) {
			String name = nodes[i].getName();
			if (name == null || name.startsWith(".")) {
				continue;
			}
			boolean isDir = nodes[i].isDirectory();
			if (!isDir && !name.toLowerCase().endsWith(".cpt")) {
				continue;
			}
			long id = idGenerator.nextId();
			String path = reportletPath.length() == 0 ? name : reportletPath + "/" + name;
			JSONObject jo = new JSONObject();
			jo.put("id", id);
			jo.put("parentId", parentId);
			jo.put("text", name);
			jo.put("path", path);
			jo.put("isParent", isDir);
			ja.put(jo);
			if (isDir) {
				addReportletNodes(nodes[i].getEnvPath(), path, id, idGenerator, ja);
			}
		}
	}

	/**
	 * 新建或修改(json中有id时)模板条目: {id?, text, description, parentId, path, isView, transmitParameters?}.
	 * 修改时它的任务按新的名字与执行方式重新加入调度器.
	 * @return 保存后的模板条目
	 */
	public static JSONObject addReport(String json) throws Exception {
		ReportletEntry entry = new ReportletEntry();
		entry.parseJSON(new JSONObject(json));
		ReportletEntry old = null;
		if (entry.getId() >= 0) {
			old = (ReportletEntry)dao().load(ReportletEntry.class, entry.getId());
		}
		dao().saveOrUpdate(entry);

		Scheduler scheduler = ScheduleContext.getScheduler();
		if (old != null && scheduler != null) {
			List tasks = dao().listByFieldValue(ScheduleTask.class, "groupId", new Long(entry.getId()));
			for (int i = 0; i < tasks.size(); i++) {
				ScheduleTask task = (ScheduleTask)tasks.get(i);
				scheduler.deleteJob(task.getName(), old.getDisplayName());
				if (task.getITrigger() != null) {
					entry.schedule(scheduler, task);
				}
			}
		}
		return entry.createJSONConfig();
	}

	/**
	 * 删除模板条目和它的任务
	 * @param reportIds 以逗号分隔的id
	 */
	public static void delReports(String reportIds) throws Exception {
		long[] ids = parseIds(reportIds);
		for (int i = 0; i < ids.length; i++) {
			ReportletEntry entry = (ReportletEntry)dao().load(ReportletEntry.class, ids[i]);
			if (entry != null) {
				deleteReport(entry);
			}
		}
	}

	private static void deleteReport(ReportletEntry entry) throws Exception {
		List tasks = dao().listByFieldValue(ScheduleTask.class, "groupId", new Long(entry.getId()));
		for (int i = 0; i < tasks.size(); i++) {
			deleteTask((ScheduleTask)tasks.get(i), entry);
		}
		dao().deleteById(ReportletEntry.class, entry.getId());
	}

	/**
	 * 新建或修改(json中有id时)链接条目: {id?, text, description, parentId, url}
	 * @return 保存后的链接条目
	 */
	public static JSONObject addURLEntry(String json) throws JSONException {
		URLEntry entry = new URLEntry();
		entry.parseJSON(new JSONObject(json));
		dao().saveOrUpdate(entry);
		return entry.createJSONConfig();
	}

	/**
	 * 模板条目的所有任务
	 * @param reportId 模板条目id
	 */
	public static JSONArray getTasks(String reportId) throws JSONException {
		List tasks = dao().listByFieldValue(ScheduleTask.class, "groupId", new Long(parseId(reportId)));
		JSONArray ja = new JSONArray();
		for (int i = 0; i < tasks.size(); i++) {
			ja.put(((ScheduleTask)tasks.get(i)).createJSONConfig());
		}
		return ja;
	}

	/**
	 * 新建或修改(json中有id时)任务, 并(重新)加入调度器:
	 * {id?, name, description, groupId, iTrigger{recurrenceType: once|simple|calendar, ...},
	 * taskParameters[...]?, scheduledOutput{...}?}
	 */
	public static void addOrUpdateTask(String json) throws Exception {
		JSONObject jo = new JSONObject(json);
		ScheduleTask task = null;
		if (jo.has("id") && StringUtils.isNotBlank(jo.getString("id"))) {
			task = (ScheduleTask)dao().load(ScheduleTask.class, jo.getLong("id"));
		}
		String oldName = null;
		long oldGroupId = -1;
		ITrigger oldTrigger = null;
		if (task == null) {
			task = new ScheduleTask();
		} else {
			oldName = task.getName();
			oldGroupId = task.getGroupId();
			oldTrigger = task.getITrigger();
		}

		task.setName(jo.getString("name"));
		task.setDescription(jo.optString("description", null));
		if (jo.has("groupId")) {
			task.setGroupId(jo.getLong("groupId"));
		}
		ReportletEntry entry = (ReportletEntry)dao().load(ReportletEntry.class, task.getGroupId());
		if (entry == null) {
			throw new JSONException("No report entry " + task.getGroupId() + " for the task.");
		}
		// Quartz中任务以(任务名, 模板条目名)区分, 同一模板下的任务不能重名
		List tasks = dao().listByFieldValue(ScheduleTask.class, "groupId", new Long(task.getGroupId()));
		for (int i = 0; i < tasks.size(); i++) {
			ScheduleTask other = (ScheduleTask)tasks.get(i);
			if (other.getId() != task.getId() && ComparatorUtils.equals(other.getName(), task.getName())) {
				throw new JSONException("The task name " + task.getName() + " already exists.");
			}
		}

		ITrigger trigger = analyzeTrigger(jo.getJSONObject("iTrigger"));
		if (trigger == null) {
			throw new JSONException("Illegal trigger of the task " + task.getName() + ".");
		}
		if (oldTrigger != null && (oldTrigger.getClass() != trigger.getClass() || idOf(oldTrigger) != idOf(trigger))) {
			dao().delete(oldTrigger);
		}
		task.setITrigger(trigger);

		if (jo.has("taskParameters")) {
			task.setTaskParameters(TransmitParameters.parseJSON(jo.getJSONArray("taskParameters")));
		} else {
			task.setTaskParameters(new TransmitParameters());
		}
		if (jo.has("scheduledOutput")) {
			task.setScheduledOutput(ScheduledOutput.analyzeJSON(jo.getJSONObject("scheduledOutput")));
		}

		// 先保存, 触发器有了id才能生成Quartz触发器的名字
		dao().saveOrUpdate(task);

		Scheduler scheduler = ScheduleContext.getScheduler();
		if (scheduler == null) {
			return;
		}
		if (oldName != null) {
			ReportletEntry oldEntry = oldGroupId == entry.getId() ? entry
					: (ReportletEntry)dao().load(ReportletEntry.class, oldGroupId);
			if (oldEntry != null) {
				scheduler.deleteJob(oldName, oldEntry.getDisplayName());
			}
		}
		entry.schedule(scheduler, task);
	}

	private static ITrigger analyzeTrigger(JSONObject jo) throws JSONException {
		String type = jo.getString("recurrenceType");
		if ("once".equalsIgnoreCase(type)) {
			return OnceITrigger.analyzeJSON(jo);
		} else if ("simple".equalsIgnoreCase(type)) {
			return SimpleITrigger.analyzeJSON(jo);
		} else if ("calendar".equalsIgnoreCase(type)) {
			return CalendarITrigger.analyzeJSON(jo);
		}
		return null;
	}

	private static long idOf(Object o) {
		Number id = (Number)ReflectionUtils.getPrivateFieldValue(o, "id");
		return id == null ? -1 : id.longValue();
	}

	/**
	 * 删除任务, 连同它的触发器, 输出与邮件通知, 并从调度器中移除
	 * @param taskIds 以逗号分隔的id
	 */
	public static void delTasks(String taskIds) throws Exception {
		long[] ids = parseIds(taskIds);
		for (int i = 0; i < ids.length; i++) {
			ScheduleTask task = (ScheduleTask)dao().load(ScheduleTask.class, ids[i]);
			if (task != null) {
				deleteTask(task, (ReportletEntry)dao().load(ReportletEntry.class, task.getGroupId()));
			}
		}
	}

	private static void deleteTask(ScheduleTask task, ReportletEntry entry) throws SchedulerException {
		Scheduler scheduler = ScheduleContext.getScheduler();
		if (scheduler != null && entry != null) {
			scheduler.deleteJob(task.getName(), entry.getDisplayName());
		}
		dao().delete(task);
	}

	/**
	 * 模板的参数, 格式同TransmitParameters.createJSON; 没有默认值的参数值为""
	 * @param path 相对reportlets的模板路径
	 */
	public static JSONArray getParameters(String path) throws Exception {
		TemplateWorkBook wb = FRContext.getCurrentEnv().readTemplate(path);
		Parameter[] parameters = FRContext.getCurrentEnv().getTemplateParameters(wb);
		TransmitParameters tps = new TransmitParameters();
		for (int i = 0; parameters != null && i < parameters.length; i++) {
			Object value = parameters[i].getValue();
			tps.add(new Parameter(parameters[i].getName(), value == null ? "" : value));
		}
		return tps.createJSON();
	}

	/**
	 * 暂停或恢复任务: 暂停中的恢复, 其它的暂停
	 * @param taskId 任务id
	 * @return 操作后的触发器状态(Trigger.STATE_*), 任务不在调度器中时为Trigger.STATE_NONE
	 */
	public static int stateJob(long taskId) throws Exception {
		Scheduler scheduler = ScheduleContext.getScheduler();
		ScheduleTask task = (ScheduleTask)dao().load(ScheduleTask.class, taskId);
		if (scheduler == null || task == null) {
			return Trigger.STATE_NONE;
		}
		ReportletEntry entry = (ReportletEntry)dao().load(ReportletEntry.class, task.getGroupId());
		if (entry == null) {
			return Trigger.STATE_NONE;
		}
		String group = entry.getDisplayName();
		Trigger[] triggers = scheduler.getTriggersOfJob(task.getName(), group);
		if (triggers == null || triggers.length == 0) {
			return Trigger.STATE_NONE;
		}
		Trigger trigger = triggers[0];
		if (scheduler.getTriggerState(trigger.getName(), trigger.getGroup()) == Trigger.STATE_PAUSED) {
			scheduler.resumeJob(task.getName(), group);
		} else {
			scheduler.pauseJob(task.getName(), group);
		}
		return scheduler.getTriggerState(trigger.getName(), trigger.getGroup());
	}

	private static JSONArray toJSONArray(List entries, JSONArray ja) throws JSONException {
		for (int i = 0; i < entries.size(); i++) {
			ja.put(((Entry)entries.get(i)).createJSONConfig());
		}
		return ja;
	}

	/**
	 * 空为0(根)
	 */
	private static long parseId(String id) {
		if (StringUtils.isBlank(id)) {
			return 0;
		}
		return Long.parseLong(id.trim());
	}

	private static long[] parseIds(String ids) {
		if (StringUtils.isBlank(ids)) {
			return new long[0];
		}
		String[] strs = ids.split(",");
		List list = new ArrayList();
		for (int i = 0; i < strs.length; i++) {
			if (StringUtils.isNotBlank(strs[i])) {
				list.add(new Long(strs[i].trim()));
			}
		}
		long[] result = new long[list.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ((Long)list.get(i)).longValue();
		}
		return result;
	}
}
