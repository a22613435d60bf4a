/*
 * Holds a calendar-based task trigger stored in the fr_calendar_itrigger table and turns it into a
 * Quartz CronTrigger. analyzeJSON builds one from client JSON, and createJSONConfig writes the
 * same fields back. createTrigger assembles a six-field cron string from minutes, hours, dayType,
 * the matching day list and months, and evaluates it in timeZoneID. getITriggerIdPrefix returns 3,
 * which ScheduleTask places in front of the id when it stores which trigger a task uses.
 */
package com.fr.schedule.trigger;

import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.DateUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.schedule.dao.FieldMapper;
import com.fr.schedule.dao.ObjectMapper;
import com.fr.schedule.dao.ValueFieldMapper;
import com.fr.third.org.quartz.CronTrigger;
import com.fr.third.org.quartz.Trigger;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

import oracle.sql.TIMESTAMP;

/**
 * 	CalendarITrigger : 按日历规则(cron表达式)执行的任务触发器
 */
public class CalendarITrigger implements ITrigger {
	public static final String TABLE_NAME = "fr_calendar_itrigger";

	public final static int IMMEDIATE = 1;//立即执行
	/**
	 * With ON, createTrigger requires startTime to be set.
	 */
	public final static int ON = 2;//从startTime指定的时间开始
	
	//以下为day_type的取值
	public static final int EVERY_DAY = 1;//每天
	/**
	 * With WEEK_DAYS the weekDays string fills the cron day-of-week field; with MONTH_DAYS
	 * monthDays fills day-of-month.
	 */
	public static final int WEEK_DAYS = 2;//每周
	public static final int MONTH_DAYS = 3;//每月
	public static final String ALL = "*";//所有即都选择

	private long id = -1;
	/**
	 * Compared in equals but not mapped by OBJECT_MAPPER.
	 */
	private long version;//数据库相关
	
	/**
	 * Defaults to the JVM zone. analyzeJSON does not read this value back, so a parsed trigger
	 * keeps the default zone.
	 */
	private String timeZoneID = TimeZone.getDefault().getID();
	
	private long startType = IMMEDIATE;
	private Date startTime = null;
	private Date endTime = null;
	
	private long minutes = 0;
	private long hours = 0;
	/**
	 * 1 is EVERY_DAY.
	 */
	private long dayType = 1;
	private String weekDays = ALL;
	private String monthDays = ALL;
	private String months = ALL;
	
	public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper(
			TABLE_NAME,
			new FieldMapper[]{
					new FieldMapper("id", Types.INTEGER, "id"),
					new FieldMapper("timeZoneID", Types.VARCHAR, "timezone_id"),
					new FieldMapper("startType", Types.INTEGER, "start_type"),
					new ValueFieldMapper("startTime", Types.TIMESTAMP, "startTime") {
				
				 public Object  field2Value(Object thisValue) {
					 return thisValue;
				 }
				 
				 // Turns a JDBC Timestamp or an Oracle TIMESTAMP column value into a
				 // java.util.Date; other values pass through unchanged. If the Oracle conversion
				 // fails it is logged and the raw value is returned.
				 public Object value2Field(Object  resultSetValue) {
					 
					 if (resultSetValue instanceof Timestamp) {
						 return new Date(((Timestamp)resultSetValue).getTime());
					 } else if (resultSetValue instanceof TIMESTAMP) {
							try {
								return new Date(((TIMESTAMP)resultSetValue).timestampValue().getTime());
							} catch (SQLException e) {
								e.printStackTrace();
								return resultSetValue;
							}
					 }
					 return resultSetValue;
				 }
			},
			new ValueFieldMapper("endTime", Types.TIMESTAMP, "endTime") {
				
				 public Object  field2Value(Object thisValue) {
					 return thisValue;
				 }
				 
				 // Same conversion as for startTime.
				 public Object value2Field(Object  resultSetValue) {
					 
					 if (resultSetValue instanceof Timestamp) {
						 return new Date(((Timestamp)resultSetValue).getTime());
					 } else if (resultSetValue instanceof TIMESTAMP) {
						try {
							return new Date(((TIMESTAMP)resultSetValue).timestampValue().getTime());
						} catch (SQLException e) {
							e.printStackTrace();
							return resultSetValue;
						}
					}
					 return resultSetValue;
				 }
			},
			new FieldMapper("minutes", Types.INTEGER, "minutes"),
			new FieldMapper("hours", Types.INTEGER, "hours"),
			new FieldMapper("dayType", Types.INTEGER, "day_type"),
			new FieldMapper("weekDays", Types.VARCHAR, "week_days"),
			new FieldMapper("monthDays", Types.VARCHAR, "month_days"),
			new FieldMapper("months", Types.VARCHAR, "months"),
	});
	
	public CalendarITrigger() {
		super();
	}

	/**
	 * 创建定时调度实例
	 * @param jo	json对象，包含任务开始时间，结束时间，执行方式等信息
	 * @return
	 */
	public static CalendarITrigger analyzeJSON(JSONObject jo) {
		// Any JSONException from a missing or mistyped key is logged and null is returned instead
		// of a partial trigger.
		try {
			CalendarITrigger ct = new CalendarITrigger();
			long startType = jo.getLong("startType");
			ct.setStartType(startType);
			// startTime is read only for start type 2 (ON); an unparsable date is logged and
			// leaves startTime null.
			if (startType == 2) {
				String dateStr = jo.getString("startTime");
				try {
					ct.setStartTime(DateUtils.DATETIMEFORMAT2.parse(dateStr));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			String dateStr = jo.getString("endTime");
			if (StringUtils.isNotBlank(dateStr)) {
				try {
					ct.setEndTime(DateUtils.DATETIMEFORMAT2.parse(dateStr));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			long dateType = jo.getLong("dayType");
			ct.setDayType(dateType);
			ct.setMinutes(jo.getLong("minutes"));
			ct.setHours(jo.getLong("hours"));
			ct.setMonths(jo.getString("months"));
			// Only the day list matching dayType is read, so the other one keeps its "*" default.
			if (dateType == 2) {
				ct.setWeekDays(jo.getString("weekDays"));
			} else if (dateType == 3) {
				ct.setMonthDays(jo.getString("monthDays"));
			} 
			// Without an id the trigger keeps -1, the unsaved marker.
			if (jo.has("id")) {
				ct.setId(jo.getLong("id"));
			}
			return ct;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public JSONObject createJSONConfig(){
		JSONObject jo = new JSONObject();
		try {
			jo.put("id", this.getId());
			jo.put("timeZoneID", getTimeZoneID());
			jo.put("startType", getStartType());
			// startTime is written only for start type ON, matching what analyzeJSON reads.
			if (2L == getStartType()) {
				Date d = getStartTime();
				jo.put("startTime", DateUtils.DATETIMEFORMAT2.format(d));
			}
			jo.put("recurrenceType", "calendar");
			if (getEndTime() != null) {
				Date d = getEndTime();
				jo.put("endTime", DateUtils.DATETIMEFORMAT2.format(d));
			}
			jo.put("minutes", this.getMinutes());
			jo.put("hours", this.getHours());
			long dayType = this.getDayType();
			jo.put("dayType", dayType);
			if (dayType == 2) {
				jo.put("weekDays", getWeekDays());
			} else if (dayType == 3) {
				jo.put("monthDays", getMonthDays());
			}
			jo.put("months", getMonths());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	public Trigger createTrigger(){
		// The trigger name is built from the id and prefix, so id 42 gives "trigger_42_3" in group
		// "ReportJobs".
		CronTrigger cti = new CronTrigger(new StringBuffer().append("trigger_").append(getId()).append("_").append(getITriggerIdPrefix()).toString(), "ReportJobs");
		if (this.getStartType() == IMMEDIATE) {
			//nothing.
		} else if (this.getStartType() == ON 
				&& this.getStartTime() != null) {
			cti.setStartTime(getStartTime());
		} else {
			// Thrown for an unknown start type, or for ON without a start time.
			throw new IllegalStateException("The statemenet is illegal.");
		}
		if (this.getEndTime() != null) {
			cti.setEndTime(getEndTime());
		}
		// Cron fields are seconds, minutes, hours, day-of-month, month, day-of-week. Exactly one
		// day field is "?". For example, minutes 30, hours 8, dayType 2, weekDays "MON,FRI" and
		// months "*" give "0 30 8 ? * MON,FRI", and dayType 1 with the same time gives "0 30 8 * *
		// ?". A dayType outside 1 to 3 appends no day or month fields.
		StringBuffer cteSB = new StringBuffer();
		cteSB.append('0').append(' ');//seconds
		cteSB.append(this.getMinutes()).append(' ');//minutes
		cteSB.append(this.getHours()).append(' ');//hours
		if (this.getDayType() == 1) {//daily.
			cteSB.append('*').append(' ');//day-of-Month
			cteSB.append(this.getMonths()).append(' ');//Month
			cteSB.append('?');//Day-of-Week 
		} else if (this.getDayType() == 2) {//Weekly.
			cteSB.append('?').append(' ');//day-of-Month
			cteSB.append(this.getMonths()).append(' ');//Month
			cteSB.append(this.getWeekDays());//Day-of-Week 
		} else if (this.getDayType() == 3) {//Monthly.
			cteSB.append(this.getMonthDays()).append(' ');//day-of-Month
			cteSB.append(this.getMonths()).append(' ');//Month
			cteSB.append('?');//Day-of-Week 
		}
		try {
			cti.setCronExpression(cteSB.toString());
		} catch (ParseException e) {
			// A rejected expression is only logged, and the trigger is still returned without it.
			e.printStackTrace();
		}
		cti.setTimeZone(TimeZone.getTimeZone(timeZoneID));
		return cti;
	}

	/**
	 * ScheduleTask puts this digit in front of the id it stores, and its id2Field maps a leading 3
	 * back to this class.
	 */
	public int getITriggerIdPrefix() {
		return 3;
	}

	public void readXML(XMLableReader reader) {
	}

	public void writeXML(XMLPrintWriter writer) {
	}

	public void setId(long id) {
		this.id = id;
	}
	
	public long getId() {
		return id;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	public long getVersion() {
		return version;
	}

	public void setTimeZoneID(String timeZoneID) {
		this.timeZoneID = timeZoneID;
	}

	public String getTimeZoneID() {
		return timeZoneID;
	}

	public void setStartType(long startType) {
		this.startType = startType;
	}

	public long getStartType() {
		return startType;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setMinutes(long minutes) {
		this.minutes = minutes;
	}

	public long getMinutes() {
		return minutes;
	}

	public void setHours(long hours) {
		this.hours = hours;
	}

	public long getHours() {
		return hours;
	}

	public void setDayType(long dayType) {
		this.dayType = dayType;
	}

	public long getDayType() {
		return dayType;
	}

	public void setWeekDays(String weekDays) {
		this.weekDays = weekDays;
	}

	public String getWeekDays() {
		return weekDays;
	}

	public void setMonthDays(String monthDays) {
		this.monthDays = monthDays;
	}

	public String getMonthDays() {
		return monthDays;
	}

	public void setMonths(String months) {
		this.months = months;
	}

	public String getMonths() {
		return months;
	}

	/**
	 * Compares every persisted field and version, but not timeZoneID.
	 */
	public boolean equals(Object other) {
		if (!(other instanceof CalendarITrigger)) {
			return false;
		}
		CalendarITrigger st = (CalendarITrigger)other;
		return this.getId() == st.getId()
				&& this.getVersion() == st.getVersion()
				&& this.getStartType() == st.getStartType()
				&& ComparatorUtils.equals(this.getStartTime(), st.getStartTime())
				&& ComparatorUtils.equals(this.getEndTime(), st.getEndTime())
				&& this.getMinutes() == st.getMinutes()
				&& this.getHours() == st.getHours()
				&& this.getDayType() == st.getDayType()
				&& ComparatorUtils.equals(this.getWeekDays(), st.getWeekDays())
				&& ComparatorUtils.equals(this.getMonthDays(), st.getMonthDays())
				&& ComparatorUtils.equals(this.getMonths(), st.getMonths());
	}
	
	/**
	 * Delegates to Object.clone, a shallow copy, so the startTime and endTime Date objects are
	 * shared with the copy.
	 */
	public Object clone() throws CloneNotSupportedException {
		return (CalendarITrigger) super.clone();
	}
}
