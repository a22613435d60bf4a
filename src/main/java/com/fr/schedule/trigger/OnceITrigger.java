package com.fr.schedule.trigger;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.schedule.dao.FieldMapper;
import com.fr.schedule.dao.ObjectMapper;
import com.fr.schedule.dao.ValueFieldMapper;
import com.fr.third.org.quartz.SimpleTrigger;
import com.fr.third.org.quartz.Trigger;

import java.sql.Types;

/**
 * OnceITrigger : 只执行一次的任务触发器
 */
public class OnceITrigger extends StartITrigger {
	public static final String TABLE_NAME = "fr_once_itrigger";

	public final static int IMMEDIATE = 1;//立即执行
	public final static int ON = 2;//在startTime指定的时间执行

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
	 * 由json生成: startType, startTime(startType为2时, MM/dd/yyyy HH:mm:ss), id(可无)
	 */
	public static OnceITrigger analyzeJSON(JSONObject jo) {
		try {
			OnceITrigger ot = new OnceITrigger();
			ot.parseStartJSON(jo);
			return ot;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public JSONObject createJSONConfig() {
		JSONObject jo = new JSONObject();
		try {
			putStartJSON(jo);
			jo.put("recurrenceType", "once");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	public Trigger createTrigger() {
		return new SimpleTrigger(triggerName(), "ReportJobs", startDate());
	}

	public int getITriggerIdPrefix() {
		return 1;
	}

	public boolean equals(Object other) {
		return other instanceof OnceITrigger && startEquals((OnceITrigger)other);
	}
}
