/*
 * Represents one scheduled report task and how it is stored in the fr_schedule_task table.
 * OBJECT_MAPPER maps the plain fields directly. It stores the trigger as a single number (a type
 * prefix followed by the trigger's own id), keeps parameters as a JSON array string and links the
 * output by id. createJSONConfig merges the stored fields with the live Quartz state of the job
 * named after the task, in the group given by the display name of the ReportletEntry whose id is
 * groupId. appendToReportletEntry sets that groupId and saves the task.
 */
package com.fr.schedule.task;

import com.fr.base.ReflectionUtils;
import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.report.parameter.Parameter;
import com.fr.schedule.ScheduleContext;
import com.fr.schedule.dao.FieldMapper;
import com.fr.schedule.dao.IdFieldMapper;
import com.fr.schedule.dao.ObjectMapper;
import com.fr.schedule.dao.ValueFieldMapper;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.trigger.ITrigger;
import com.fr.third.org.quartz.Scheduler;
import com.fr.third.org.quartz.SchedulerException;
import com.fr.third.org.quartz.Trigger;
import com.fr.web.platform.TransmitParameters;
import com.fr.web.platform.entry.ReportletEntry;

import java.sql.Types;

/**
 * 调度任务
 */
public class ScheduleTask {
	public static final String TABLE_NAME = "fr_schedule_task";
	
	
	
	/**
	 * -1 marks a task not yet saved.
	 */
	private long id = -1;
	/**
	 * Id of the ReportletEntry this task belongs to; createJSONConfig loads that entry to find the
	 * Quartz job group.
	 */
	private long groupId;
	private String name;
	private String description;
	
	/**
	 * 触发器
	 */
	private ITrigger iTrigger;
	/**
	 * 任务执行参数
	 */
	private TransmitParameters taskParameters;
	/**
	 * 调度输出
	 */
	private ScheduledOutput scheduledOutput; 
	
	public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper(
			TABLE_NAME,
			new FieldMapper[]{
					new FieldMapper("id", Types.INTEGER, "id"),
					new FieldMapper("groupId", Types.INTEGER, "groupId"),
					new FieldMapper("name", Types.VARCHAR, "name"),
					new FieldMapper("description", Types.VARCHAR, "description"),
					new IdFieldMapper(ScheduleTask.iTriggerClass == null ? (ScheduleTask.iTriggerClass = classForName("com.fr.schedule.trigger.ITrigger")) : ScheduleTask.iTriggerClass, "iTrigger", Types.INTEGER, "itriggerId"){
						// 存储的id由触发器类型前缀与触发器自身id拼接而成
						public Object id2Field(long id) {
							// The first digit selects the trigger class and the remaining digits
							// are that trigger's id: a stored 342 starts with "3", so
							// CalendarITrigger 42 is loaded. Any other first digit yields null.
							String idStr = String.valueOf(id);
							if (idStr.startsWith("1")) {//OnceITrigger
								id = Long.parseLong(idStr.substring(1));
								return ScheduleContext.getJdbcDaoManager()
								.load(onceITriggerClass == null ? (onceITriggerClass = classForName("com.fr.schedule.trigger.OnceITrigger")) : onceITriggerClass, id);
							} else if (idStr.startsWith("2")) {//SimpleITrigger
								id = Long.parseLong(idStr.substring(1));
								return ScheduleContext.getJdbcDaoManager()
								.load(simpleITriggerClass == null ? (simpleITriggerClass = classForName("com.fr.schedule.trigger.SimpleITrigger")) : simpleITriggerClass, id);
							} else if (idStr.startsWith("3")) {//CalendarITrigger
								id = Long.parseLong(idStr.substring(1));
								return ScheduleContext.getJdbcDaoManager()
								.load(calendarITriggerClass == null ? (calendarITriggerClass = classForName("com.fr.schedule.trigger.CalendarITrigger")) : calendarITriggerClass, id);
							}
							return null;
						}
						
						// Inverse of id2Field. The trigger is saved first so that it has an id,
						// then its private id is read by reflection and placed after its prefix:
						// prefix 3 and id 42 give 342. A null trigger is stored as -1.
						public long field2Id(Object value){
							if (value == null) {
								return -1;
							}
							ScheduleContext.getJdbcDaoManager().saveOrUpdate(value);
							long id = ((Number)ReflectionUtils.getPrivateFieldValue(value, "id")).longValue();
							return Long.parseLong(new StringBuffer().append(((ITrigger)value).getITriggerIdPrefix()).append(String.valueOf(id)).toString());
						}
					},
					new ValueFieldMapper("taskParameters", Types.VARCHAR, "task_parameters") {
						// A blank column gives null parameters; unparsable JSON is logged and also
						// gives null.
						public Object value2Field(Object value){
							String str = (String)value;
							if (StringUtils.isBlank(str)) {
								return null;
							}
							
							TransmitParameters tps = null;
							try {
								tps = TransmitParameters.parseJSON(new JSONArray(str));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							return tps;
						}
						
						// Null parameters are stored as an empty string, which value2Field reads
						// back as null; a serialization failure also writes an empty string.
						public Object field2Value(Object field) {
							if (field == null) {
								return "";
							}
							
							TransmitParameters tps = (TransmitParameters)field;
							String str = "";
							try {
								str = tps.createJSON().toString(); 
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							return str;
						}
					},
					new IdFieldMapper(ScheduleTask.scheduledOutputClass == null ? (ScheduleTask.scheduledOutputClass = classForName("com.fr.schedule.output.ScheduledOutput")) : ScheduleTask.scheduledOutputClass, "scheduledOutput", Types.INTEGER, "scheduledOupputId")
			});
	
	/**
	 * Lazily cached classes, filled on first use through classForName. They have no initializer,
	 * so values cached while OBJECT_MAPPER is built (it comes first in textual order) are kept.
	 * The qualified ScheduleTask. prefix is what lets that earlier initializer refer to them.
	 */
	static Class reportletEntryClass;
	static Class scheduledOutputClass;
	static Class iTriggerClass;
	static Class onceITriggerClass;
	static Class simpleITriggerClass;
	static Class calendarITriggerClass;
	
	public ScheduleTask() {
	}

	/**
	 * 构造函数
	 * @param name 任务名称
	 */
	public ScheduleTask(String name) {
		this.name = name;
	}

	/**
	 * 构造函数
	 * @param name 任务名
	 * @param description 任务描述
	 */
	public ScheduleTask(String name,String description) {
		this.name = name;
		this.description = description;
	}

	public ScheduleTask(long groupId, String name, String description,
			ITrigger iTrigger, TransmitParameters taskParameters,
			ScheduledOutput scheduledOutput) {
		super();
		this.groupId = groupId;
		this.name = name;
		this.description = description;
		this.iTrigger = iTrigger;
		this.taskParameters = taskParameters;
		this.scheduledOutput = scheduledOutput;
	}
	
	/**
	 * Builds the JSON view sent to clients. state is -2 when the trigger's start time is still in
	 * the future; otherwise it is the Quartz state of the job's first trigger. state is left out
	 * when there is no scheduler, no entry or no trigger.
	 */
	public JSONObject createJSONConfig() throws JSONException {
		JSONObject jo = new JSONObject();
		// A task without a trigger skips the start-time check.
		if (getITrigger() != null && getITrigger().getStartTime() != null
				&& getITrigger().getStartTime().getTime() > System.currentTimeMillis()) {
			// 尚未到开始时间
			jo.put("state", -2);
		} else {
			try {
				Scheduler scheduler = ScheduleContext.getScheduler();
				// The entry is loaded by groupId because its display name is the Quartz group the
				// job was registered under.
				ReportletEntry re = (ReportletEntry)ScheduleContext.getJdbcDaoManager().load(reportletEntryClass == null ? (reportletEntryClass = classForName("com.fr.web.platform.entry.ReportletEntry")) : reportletEntryClass, getGroupId());
				// Quartz not started (unlicensed server) or entry gone: no state.
				Trigger[] triggers = scheduler == null || re == null ? new Trigger[0] : scheduler.getTriggersOfJob(getName(), re.getDisplayName());

				if (triggers.length > 0) {
					Trigger trigger = triggers[0];//第一个JobDetail不应该同时会有两个trigger.
					jo.put("state", scheduler.getTriggerState(trigger.getName(), trigger.getGroup()));
				}
			} catch (SchedulerException e) {
				// A scheduler failure is only logged; the remaining fields are still written
				// without a state.
				e.printStackTrace();
			}
		}
		jo.put("id", this.getId());
		jo.put("groupId", this.getGroupId());
		jo.put("name", getName());
		jo.put("description", getDescription());
		if (getITrigger() != null) {
			jo.put("iTrigger", this.getITrigger().createJSONConfig());
		}
		// Like the trigger and output, parameters are written only when present.
		if (getTaskParameters() != null) {
			jo.put("taskParameters", this.getTaskParameters().createJSON());
		}
		if (getScheduledOutput() != null) {
			jo.put("scheduledOutput", this.getScheduledOutput().createJSONConfig());
		}
		return jo;
	}
	/**
	 * 将当前调度任务插入给定调度分组。
	 * @param entry 调度分组
	 * @return　保存结果
	 */
	public boolean appendToReportletEntry(ReportletEntry entry) {
		// The group must be set before saving so that the stored row points at the given entry.
		this.setGroupId(entry.getId());
		return ScheduleContext.getJdbcDaoManager().saveOrUpdate(this);
	}
	
	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}
	
	/**
	 * 设置对应的分组,其实也就是 分类
	 * @param groupId
	 */
	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	/**
	 * 返回对应的分组,其实也就是 分类
	 * @return
	 */
	public long getGroupId() {
		return groupId;
	}

	/**
	 * 返回任务名
	 * @return
	 */
	public String getName() {
		return name;
	}

	/**
	 * 设置任务名
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * 设置任务描述
	 * @param description 任务描述
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * 返回任务描述
	 * @return
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * 设置任务执行时间
	 * @param iTrigger　任务执行时间
	 */
	public void setITrigger(ITrigger iTrigger) {
		this.iTrigger = iTrigger;
	}

	/**
	 * 返回任务执行时间
	 * @return
	 */
	public ITrigger getITrigger() {
		return iTrigger;
	}
	
	/**
	 * 设置参数
	 * @param taskParameters 参数
	 */
	public void setTaskParameters(TransmitParameters taskParameters) {
		this.taskParameters = taskParameters;
	}

	/**
	 * 返回参数
	 * @return
	 */
	public TransmitParameters getTaskParameters() {
		// May return null; getParametersToArray turns that into an empty array.
		return this.taskParameters;
	}
	
	/**
	 * 设置调度结果输出
	 * @param scheduledOutput.
	 */
	public void setScheduledOutput(ScheduledOutput scheduledOutput) {
		//把旧的output的记录删掉.
		if (this.id != 0 && this.scheduledOutput != null
				&& (scheduledOutput == null || scheduledOutput.getId() != this.scheduledOutput.getId())) {
			ScheduleContext.getJdbcDaoManager().deleteById(scheduledOutputClass == null ? (scheduledOutputClass = classForName("com.fr.schedule.output.ScheduledOutput")) : scheduledOutputClass, this.scheduledOutput.getId());
		}
		// Assigned only after the delete, which still needs the old output's id.
		this.scheduledOutput = scheduledOutput;
	}

	/**
	 * 返回调度结果输出
	 * @return
	 */
	public ScheduledOutput getScheduledOutput() {
		return this.scheduledOutput;
	}
	
	public Parameter[] getParametersToArray(){
		return getTaskParameters() == null ? (new Parameter[0]) : getTaskParameters().toArray();
	}

	/**
	 * Compares every persisted field, including trigger and output by their own equals.
	 */
	public boolean equals(Object other) {
		if (!(other instanceof ScheduleTask)) {
			return false;
		}
		ScheduleTask st = (ScheduleTask)other;
		return 	this.id == st.id
				&& this.groupId == st.groupId
				&& ComparatorUtils.equals(this.name, st.name)
				&& ComparatorUtils.equals(this.description, st.description)
				&& ComparatorUtils.equals(this.iTrigger, st.iTrigger)
				&& ComparatorUtils.equals(st.getTaskParameters(), this.getTaskParameters())
				&& ComparatorUtils.equals(this.scheduledOutput, st.scheduledOutput);
	}
	
	/**
	 * A missing class becomes a NoClassDefFoundError, an Error rather than a checked exception, so
	 * it can be thrown from the static mapper initializer and the lazy lookups.
	 */
	static Class classForName(String name){
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
