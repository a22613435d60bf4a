package com.fr.schedule.trigger;

import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.DateUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.schedule.dao.FieldMapper;
import com.fr.schedule.dao.ObjectMapper;
import com.fr.schedule.dao.ValueFieldMapper;
import com.fr.third.org.quartz.SimpleTrigger;
import com.fr.third.org.quartz.Trigger;

import java.sql.Types;
import java.text.ParseException;
import java.util.Date;

/**
 * SimpleITrigger : 按固定间隔重复执行的任务触发器.
 * 间隔为recurrenceInterval个recurrenceIntervalUnit, 单位即以毫秒计的长度(SECOND, MINUTE, HOUR, DAY, WEEK).
 */
public class SimpleITrigger extends StartITrigger {
	public static final String TABLE_NAME = "fr_simple_itrigger";

	public final static int IMMEDIATE = 1;//立即执行
	public final static int ON = 2;//从startTime指定的时间开始

	public static final long SECOND = 1000L;
	public static final long MINUTE = 60 * SECOND;
	public static final long HOUR = 60 * MINUTE;
	public static final long DAY = 24 * HOUR;
	public static final long WEEK = 7 * DAY;

	/**
	 * 开始后再重复的次数, -1为不限(直到endTime)
	 */
	private long repeatCount = SimpleTrigger.REPEAT_INDEFINITELY;
	private Date endTime = null;
	private long recurrenceInterval = 1;
	private long recurrenceIntervalUnit = DAY;

	public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper(
			TABLE_NAME,
			new FieldMapper[]{
					new FieldMapper("id", Types.INTEGER, "id"),
					new FieldMapper("timeZoneID", Types.VARCHAR, "timezone_id"),
					new FieldMapper("startType", Types.INTEGER, "start_type"),
					new ValueFieldMapper("startTime", Types.TIMESTAMP, "startTime") {
						public Object value2Field(Object resultSetValue) {
							return toDate(resultSetValue);
						}
					},
					new FieldMapper("repeatCount", Types.INTEGER, "repeat_count"),
					new ValueFieldMapper("endTime", Types.TIMESTAMP, "endTime") {
						public Object value2Field(Object resultSetValue) {
							return toDate(resultSetValue);
						}
					},
					new FieldMapper("recurrenceInterval", Types.INTEGER, "recurrence_interval"),
					new FieldMapper("recurrenceIntervalUnit", Types.INTEGER, "recurrence_interval_unit")
	});

	public SimpleITrigger() {
	}

	/**
	 * 由json生成: startType, startTime(startType为2时), endTime(可为空), repeatCount,
	 * recurrenceInterval, recurrenceIntervalUnit, id(可无)
	 */
	public static SimpleITrigger analyzeJSON(JSONObject jo) {
		try {
			SimpleITrigger st = new SimpleITrigger();
			st.parseStartJSON(jo);
			String dateStr = jo.optString("endTime");
			if (StringUtils.isNotBlank(dateStr)) {
				try {
					st.setEndTime(DateUtils.DATETIMEFORMAT2.parse(dateStr));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			if (jo.has("repeatCount")) {
				st.setRepeatCount(jo.getLong("repeatCount"));
			}
			st.setRecurrenceInterval(jo.getLong("recurrenceInterval"));
			st.setRecurrenceIntervalUnit(jo.getLong("recurrenceIntervalUnit"));
			return st;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public JSONObject createJSONConfig() {
		JSONObject jo = new JSONObject();
		try {
			putStartJSON(jo);
			jo.put("recurrenceType", "simple");
			if (getEndTime() != null) {
				jo.put("endTime", DateUtils.DATETIMEFORMAT2.format(getEndTime()));
			}
			jo.put("repeatCount", getRepeatCount());
			jo.put("recurrenceInterval", getRecurrenceInterval());
			jo.put("recurrenceIntervalUnit", getRecurrenceIntervalUnit());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	public Trigger createTrigger() {
		Date start = startDate();
		long interval = this.getRecurrenceInterval() * this.getRecurrenceIntervalUnit();
		if (interval <= 0) {
			throw new IllegalStateException("The repeat interval must be positive.");
		}
		return new SimpleTrigger(triggerName(), "ReportJobs", start, getEndTime(), (int)getRepeatCount(), interval);
	}

	public int getITriggerIdPrefix() {
		return 2;
	}

	public void setRepeatCount(long repeatCount) {
		this.repeatCount = repeatCount;
	}

	public long getRepeatCount() {
		return repeatCount;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setRecurrenceInterval(long recurrenceInterval) {
		this.recurrenceInterval = recurrenceInterval;
	}

	public long getRecurrenceInterval() {
		return recurrenceInterval;
	}

	public void setRecurrenceIntervalUnit(long recurrenceIntervalUnit) {
		this.recurrenceIntervalUnit = recurrenceIntervalUnit;
	}

	public long getRecurrenceIntervalUnit() {
		return recurrenceIntervalUnit;
	}

	public boolean equals(Object other) {
		if (!(other instanceof SimpleITrigger)) {
			return false;
		}
		SimpleITrigger st = (SimpleITrigger)other;
		return startEquals(st)
				&& this.getRepeatCount() == st.getRepeatCount()
				&& ComparatorUtils.equals(this.getEndTime(), st.getEndTime())
				&& this.getRecurrenceInterval() == st.getRecurrenceInterval()
				&& this.getRecurrenceIntervalUnit() == st.getRecurrenceIntervalUnit();
	}
}
