package com.fr.schedule.trigger;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.DateUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

import oracle.sql.TIMESTAMP;

/**
 * OnceITrigger与SimpleITrigger共有的部分: id, 时区, 开始方式(1立即, 2从startTime起)与开始时间.
 */
abstract class StartITrigger implements ITrigger {
	private static final int START_NOW = 1;
	private static final int START_AT = 2;

	private long id = -1;
	private String timeZoneID = TimeZone.getDefault().getID();
	private long startType = START_NOW;
	private Date startTime = null;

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
	 * 读json中的startType, startTime(startType为2时, MM/dd/yyyy HH:mm:ss), id(可无)
	 */
	void parseStartJSON(JSONObject jo) throws JSONException {
		setStartType(jo.getLong("startType"));
		if (getStartType() == START_AT) {
			try {
				setStartTime(DateUtils.DATETIMEFORMAT2.parse(jo.getString("startTime")));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if (jo.has("id")) {
			setId(jo.getLong("id"));
		}
	}

	void putStartJSON(JSONObject jo) throws JSONException {
		jo.put("id", this.getId());
		jo.put("timeZoneID", getTimeZoneID());
		jo.put("startType", getStartType());
		if (getStartType() == START_AT && getStartTime() != null) {
			jo.put("startTime", DateUtils.DATETIMEFORMAT2.format(getStartTime()));
		}
	}

	/**
	 * Quartz触发器的开始时间: 立即开始为现在
	 */
	Date startDate() {
		if (this.getStartType() == START_NOW) {
			return new Date();
		} else if (this.getStartType() == START_AT && this.getStartTime() != null) {
			return this.getStartTime();
		}
		throw new IllegalStateException("The statemenet is illegal.");
	}

	String triggerName() {
		return new StringBuffer().append("trigger_").append(getId()).append("_").append(getITriggerIdPrefix()).toString();
	}

	boolean startEquals(StartITrigger other) {
		return this.getId() == other.getId()
				&& this.getStartType() == other.getStartType()
				&& ComparatorUtils.equals(this.getStartTime(), other.getStartTime());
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

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
