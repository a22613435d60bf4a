/*
 * Represents a platform entry that points to a reportlet path, and carries it between an object,
 * the fr_reportletentry table, JSON and a Quartz scheduler. OBJECT_MAPPER pairs each property with
 * a column, storing the boolean view flag as 0 or 1 and the transmitted parameters as JSON array
 * text. createJSONConfig and parseJSON use the keys "isView", "path" and "transmitParameters" on
 * top of what BaseEntry handles. schedule builds a job whose class follows the view flag and
 * stores the task and entry ids in the job's data map.
 */
package com.fr.web.platform.entry;

import java.sql.Types;

import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.schedule.Schedulable;
import com.fr.schedule.dao.FieldMapper;
import com.fr.schedule.dao.ObjectMapper;
import com.fr.schedule.dao.ValueFieldMapper;
import com.fr.schedule.task.ScheduleTask;
import com.fr.third.org.quartz.JobDetail;
import com.fr.third.org.quartz.Scheduler;
import com.fr.third.org.quartz.SchedulerException;
import com.fr.web.platform.TransmitParameters;

public class ReportletEntry extends BaseEntry 
    implements Schedulable{

    /**
     * Returned by getTypePrefix; URLEntry uses "3", so the prefix tells the two entry kinds apart.
     */
    public static final String TYPE_PREFIX = "2";
    
    //schedule task related
    public static final String TABLE_NAME = "fr_reportletentry";
    public static final String TRANSMITPARAMETERS = "transmitParameters";
    public static final String ISVIEW = "isView";
    public static final String REPORTLETPATH = "reportletPath";

    public static final int TRANSMITPARAMETERSTYPE = Types.VARCHAR;
    public static final int ISVIEWTYPE = Types.INTEGER;
    public static final int REPORTLETPATHTYPE = Types.VARCHAR;
    
    /**
     * Each mapper takes the property name, the SQL type and the column name; the column names
     * match the columns that PlatTables declares for fr_reportletentry.
     */
    public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper(TABLE_NAME, new FieldMapper[]{
        new FieldMapper("id", Types.INTEGER, "id"),
        new FieldMapper("parentId", Types.INTEGER, "parent"),
        new FieldMapper("displayName", Types.VARCHAR, "name"),
        new FieldMapper("description", Types.VARCHAR, "description"),
        new FieldMapper("reportletPath", Types.VARCHAR, REPORTLETPATH),
        new ValueFieldMapper("isView", Types.INTEGER, ISVIEW){

            // Anything other than Boolean.FALSE, null included, is stored as 1, so only an
            // explicit false writes 0.
            public Object field2Value(Object value) {
                if (Boolean.FALSE.equals(value)){
                    return new Integer(0);
                } else {
                    return new Integer(1);
                }
            }
            
            public Object value2Field(Object value) {
                // A null column reads as true, which matches the field's default of true.
                if (value == null){
                    return Boolean.TRUE;
                }
                // The cast needs a Number: 0 gives false and any other value, such as 2, gives
                // true.
                if (((Number)value).intValue() == 0){
                    return Boolean.FALSE;
                } else {
                    return Boolean.TRUE;
                }
            }
        },
        new ValueFieldMapper("transmitParameters", Types.VARCHAR, TRANSMITPARAMETERS){
            
            public Object value2Field(Object value) {
                String json = (String)value;
                
                // Blank text means no parameters, because field2Value writes "" for a null field.
                if (StringUtils.isBlank(json)){
                    return null;
                }
                TransmitParameters transmitParameters = null;
                try{
                    transmitParameters = TransmitParameters.parseJSON(new JSONArray(json));
                } catch(JSONException e){
                    // A parse error is only printed, so malformed column text also reads back as
                    // null.
                    e.printStackTrace();
                }
                return transmitParameters;
            }

            public Object field2Value(Object field) {
                // A null field is written as "", which value2Field turns back into null.
                if (field == null) {
                    return "";
                }
                TransmitParameters transmitParameters = (TransmitParameters)field;
                String json = "";
                try{
                    json = transmitParameters.createJSON().toString();
                } catch(JSONException e){
                    e.printStackTrace();
                }
                
                return json;
            }
        }
    });
    
    /**
     * A new entry starts in view mode, with no path and no parameters.
     */
    private boolean isView = true;
    private String reportletPath = null;
    private TransmitParameters transmitParameters = null;
    
    public ReportletEntry(){
        // Starts with an empty path rather than null.
        this("");
    }

    public ReportletEntry(String reportletPath){
        this.setReportletPath(reportletPath);
    }

    public ReportletEntry(String displayName, String description, String reportletPath){
        super(displayName, description);
        // Sets the field directly instead of calling setReportletPath.
        this.reportletPath = reportletPath;
    }

	public JSONObject createJSONConfig()throws JSONException
    {
        JSONObject jo = super.createJSONConfig();
        jo.put("isView", this.isView());
        jo.put("path", this.getReportletPath());
        // Parameters are written only when present and non-empty, so parseJSON has to accept a
        // config without this key.
        if (transmitParameters != null && transmitParameters.size() > 0){
            jo.put("transmitParameters", transmitParameters.createJSON());
        }  
        return jo;
    }
	
	/**
	 * Static caches shared by every instance, filled lazily by getReportJobClass.
	 */
	static Class viewReportletJobClass;
    static Class writeReportletJobClass;
    private static Class classForName(String cls) {
        try {
            return Class.forName(cls);
        }  catch(ClassNotFoundException e) {
            // Wraps the checked exception in an Error, so callers need no catch clause for a
            // missing job class.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public void schedule(Scheduler scheduler, ScheduleTask task) throws SchedulerException {
    	// The job is named after the task and grouped under this entry's display name.
    	JobDetail job = new JobDetail(task.getName(), this.getDisplayName(), getReportJobClass());
        job.setDescription(task.getDescription());
        // The task id and this entry's id are stored under these keys in the job data map.
        job.getJobDataMap().put(
            "__task__", task.getId());
        job.getJobDataMap().put(
            "__reportlet__", this.getId());
        // The trigger comes from the task's ITrigger; the job and its trigger are registered in
        // one call.
        scheduler.scheduleJob(job, task.getITrigger().createTrigger());
    }

    // The job class is loaded by name on first use and then cached.
    public Class getReportJobClass() {
    	// The flag is read on every call, so calling setView after scheduling changes the class
    	// that later calls return.
    	if (this.isView) {
    		if (viewReportletJobClass == null) {
    			viewReportletJobClass = classForName("com.fr.schedule.job.ViewReportletJob");
    		}
    		return viewReportletJobClass;
    	} else {
    		if (writeReportletJobClass== null) {
    			writeReportletJobClass= classForName("com.fr.schedule.job.WriteReportletJob");
    		}
    		return writeReportletJobClass;
    	}
    }

    public void setView(boolean isView){
        this.isView = isView;
    }

    public boolean isView(){
        return this.isView;
    }

    public void setReportletPath(String reportletPath){
        this.reportletPath = reportletPath;
    }

    public String getReportletPath(){
        return this.reportletPath;
    }

    /**
     * Equality adds the path and the view flag to BaseEntry's check; transmitParameters is not
     * compared.
     */
    public boolean equals(Object o) {

        if (!(o instanceof ReportletEntry)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        ReportletEntry reportletEntry = (ReportletEntry) o;

        return ComparatorUtils.equals(reportletEntry.getReportletPath(), this.getReportletPath())
            && reportletEntry.isView == this.isView;
    }

    public Object clone()
        throws CloneNotSupportedException {
        return (ReportletEntry) super.clone();
    }
    public String getTypePrefix() {
        return TYPE_PREFIX;
    }

    public TransmitParameters getTransmitParameters() {
        return transmitParameters;
    }

    public void setTransmitParameters(TransmitParameters transmitParameters) {
        this.transmitParameters = transmitParameters;
    }

    /**
     * parse json object
     *
     * @param jo
     *            json object
     *
     * @throws JSONException
     *             json error
     */
    public void parseJSON(JSONObject jo)
        throws JSONException {
        // "path" and "isView" are read with getString and getBoolean, with no fallback value.
        super.parseJSON(jo);
        this.setReportletPath(jo.getString("path"));
        this.setView(jo.getBoolean("isView"));
        JSONArray jsonTransmitParameters = null;
        try{
            jsonTransmitParameters = jo.getJSONArray("transmitParameters");
        } catch (Exception e) {
        }
        if (jsonTransmitParameters != null){
            this.setTransmitParameters(TransmitParameters.parseJSON(jsonTransmitParameters));
        }
    }
}
