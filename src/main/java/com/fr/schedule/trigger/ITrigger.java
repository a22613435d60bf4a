package com.fr.schedule.trigger;

import com.fr.base.XMLable;
import com.fr.base.core.json.JSONObject;
import com.fr.third.org.quartz.Trigger;

import java.util.Date;

/**
 * 调度任务的触发器. 实现类有私有的long id字段, 存入数据库时由ObjectMapper读写.
 */
public interface ITrigger extends XMLable {
	/**
	 * 生成Quartz的触发器, 名为"trigger_" + id + "_" + 前缀, 组为"ReportJobs"
	 */
	public Trigger createTrigger();

	/**
	 * 存入任务表时id前的类型数字: 1 OnceITrigger, 2 SimpleITrigger, 3 CalendarITrigger
	 */
	public int getITriggerIdPrefix();

	public JSONObject createJSONConfig();

	/**
	 * 开始时间, 立即开始时为null
	 */
	public Date getStartTime();
}
