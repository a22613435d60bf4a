package com.fr.schedule.trigger;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.DateUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.schedule.dao.FieldMapper;
import com.fr.schedule.dao.ObjectMapper;
import com.fr.schedule.dao.ValueFieldMapper;
import com.fr.third.org.quartz.SimpleTrigger;
import com.fr.third.org.quartz.Trigger;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

import oracle.sql.TIMESTAMP;

/**
 * OnceITrigger : 只执行一次的任务触发器
 */
public class OnceITrigger implements ITrigger {
	public static final String TABLE_NAME = "fr_once_itrigger";

	public final static int IMMEDIATE = 1;//立即执行
	public final static int ON = 2;//在startTime指定的时间执行

	private long id = -1;
	private String timeZoneID = TimeZone.getDefault().getID();
	private long startType = IMMEDIATE;
	private Date startTime = null;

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
					}
	});

	public OnceITrigger() {
	}

	/**
	 * 数据库读出的时间(java.sql.Timestamp或Oracle的TIMESTAMP)转为Date
	 */
	static Object toDate(Object resultSetValue) {
		if (resultSetValue instanceof Timestamp) {
			return new Date(((Timestamp)resultSetValue).getTime());
		} else if (resultSetValue instanceof TIMESTAMP) {
			try {
				return new Date(((TIMESTAMP)resultSetValue).timestampValue().getTime());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return resultSetValue;
	}

	/**
	 * 由json生成: startType, startTime(startType为2时, MM/dd/yyyy HH:mm:ss), id(可无)
	 */
	public static OnceITrigger analyzeJSON(JSONObject jo) {
		try {
			OnceITrigger ot = new OnceITrigger();
			long startType = jo.getLong("startType");
			ot.setStartType(startType);
			if (startType == ON) {
				try {
					ot.setStartTime(DateUtils.DATETIMEFORMAT2.parse(jo.getString("startTime")));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			if (jo.has("id")) {
				ot.setId(jo.getLong("id"));
			}
			return ot;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public JSONObject createJSONConfig() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("id", this.getId());
			jo.put("timeZoneID", getTimeZoneID());
			jo.put("startType", getStartType());
			if (getStartType() == ON && getStartTime() != null) {
				jo.put("startTime", DateUtils.DATETIMEFORMAT2.format(getStartTime()));
			}
			jo.put("recurrenceType", "once");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	public Trigger createTrigger() {
		Date start;
		if (this.getStartType() == IMMEDIATE) {
			start = new Date();
		} else if (this.getStartType() == ON && this.getStartTime() != null) {
			start = this.getStartTime();
		} else {
			throw new IllegalStateException("The statemenet is illegal.");
		}
		return new SimpleTrigger(new StringBuffer().append("trigger_").append(getId()).append("_").append(getITriggerIdPrefix()).toString(), "ReportJobs", start);
	}

	public int getITriggerIdPrefix() {
		return 1;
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

	public boolean equals(Object other) {
		if (!(other instanceof OnceITrigger)) {
			return false;
		}
		OnceITrigger ot = (OnceITrigger)other;
		return this.getId() == ot.getId()
				&& this.getStartType() == ot.getStartType()
				&& ComparatorUtils.equals(this.getStartTime(), ot.getStartTime());
	}

	public Object clone() throws CloneNotSupportedException {
		return (OnceITrigger)super.clone();
	}
}
