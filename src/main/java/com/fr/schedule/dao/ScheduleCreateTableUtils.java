/*
 * Builds one CreateTable description per scheduling table, each bound to the Dialect the caller
 * passes in, and returns it without running it here. The static methods share no state, so they
 * can be called in any order. In every table, id is the only column declared with the
 * seven-argument addColumn form, passing three Boolean.TRUE flags and a null. Every other column
 * passes only a name, a java.sql.Types code and a size. The columns parent, groupId, itriggerId,
 * scheduledOupputId, folderEntryId and emailId are all INTEGER of size 20, the same type and size
 * as id. The class is abstract and has no instance members, so it is used only through its static
 * methods.
 */
package com.fr.schedule.dao;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.CreateTable;
import com.fr.data.core.db.dml.Table;

import java.sql.Types;

/**
 * 创建定时调度相关数据表的工具类
 */
public abstract class ScheduleCreateTableUtils {
	
    /**
     * 
     * 方法返回：创建的表格
     * @param dialet Dialect 数据库类型
     * @return 表格
     */    
    public static CreateTable createFolderEntryTable(Dialect dialet){
        // The table fr_folderentry gets id, parent, name, description and uri, with each of the
        // three text columns 255 wide.
        Table folderEntry = new Table("fr_folderentry");
        CreateTable folderEntryCt = new CreateTable(folderEntry, dialet);
        folderEntryCt.addColumn("id", Types.INTEGER,
                20,Boolean.TRUE, null,Boolean.TRUE,Boolean.TRUE);
        folderEntryCt.addColumn("parent", Types.INTEGER,20);
        folderEntryCt.addColumn("name", Types.VARCHAR,255);
        folderEntryCt.addColumn("description", Types.VARCHAR,255);
        folderEntryCt.addColumn("uri", Types.VARCHAR,255);
        return folderEntryCt;
    }
    
    /**
     * Same five columns as fr_folderentry, but parent is added after description instead of
     * straight after id.
     */
    public static CreateTable createFileEntryTable(Dialect dialect){
        Table fileEntry = new Table("fr_fileentry");
        CreateTable fileEntryCt = new CreateTable(fileEntry, dialect);
        fileEntryCt.addColumn("id", Types.INTEGER,
                20,Boolean.TRUE, null,Boolean.TRUE,Boolean.TRUE);
        fileEntryCt.addColumn("name", Types.VARCHAR,255);
        fileEntryCt.addColumn("description", Types.VARCHAR,255);
        fileEntryCt.addColumn("parent", Types.INTEGER,20);
        fileEntryCt.addColumn("uri", Types.VARCHAR,255);
        return fileEntryCt;
     }
    
    /**
     * Extends the file-entry column set with reportletPath, a VARCHAR of 255 added between parent
     * and uri, and isView, an INTEGER of size 5.
     */
    public static CreateTable createReportletEntryTable(Dialect dialect){
        Table reportletEntry = new Table("fr_reportletentry");
        CreateTable reportletEntryCt = new CreateTable(reportletEntry, dialect);
        reportletEntryCt.addColumn("id", Types.INTEGER,
                20,Boolean.TRUE, null,Boolean.TRUE,Boolean.TRUE);
        reportletEntryCt.addColumn("name", Types.VARCHAR,255);
        reportletEntryCt.addColumn("description", Types.VARCHAR,255);
        reportletEntryCt.addColumn("parent", Types.INTEGER,20);
        reportletEntryCt.addColumn("reportletPath", Types.VARCHAR,255);
        reportletEntryCt.addColumn("isView", Types.INTEGER,5);
        reportletEntryCt.addColumn("uri", Types.VARCHAR,255);
        return reportletEntryCt;
     }
    
    /**
     * The column task_parameters is the widest text column built in this class, at 2000; every
     * other VARCHAR here is 255.
     */
    public static CreateTable createScheduleTaskTable(Dialect dialect) {
        Table scheduledTask = new Table("fr_schedule_task");
        CreateTable scheduledTaskCt = new CreateTable(scheduledTask, dialect);
        scheduledTaskCt.addColumn("id", Types.INTEGER,
                20,Boolean.TRUE, null,Boolean.TRUE,Boolean.TRUE);
        scheduledTaskCt.addColumn("groupId", Types.INTEGER,20);
        scheduledTaskCt.addColumn("name", Types.VARCHAR,255);
        scheduledTaskCt.addColumn("description", Types.VARCHAR,255);
        scheduledTaskCt.addColumn("itriggerId", Types.INTEGER,20);
        // Parameters for a task must fit within this 2000-wide column, so a wider value needs this
        // size raised in step with whatever writes it.
        scheduledTaskCt.addColumn("task_parameters", Types.VARCHAR,2000);
        scheduledTaskCt.addColumn("reportletPath", Types.VARCHAR,255);
        scheduledTaskCt.addColumn("scheduledOupputId", Types.INTEGER,20);
        
        return scheduledTaskCt;
    }

    /**
     * The output table holds a base name and description as text, with format stored as an INTEGER
     * of size 10 rather than as text.
     */
    public static CreateTable createScheduledOutputTable(Dialect dialect) {
        Table scheduledOutput = new Table("fr_schedule_output");
        CreateTable scheduledOutputCt = new CreateTable(scheduledOutput, dialect);
        scheduledOutputCt.addColumn("id", Types.INTEGER,
        		20,Boolean.TRUE, null,Boolean.TRUE,Boolean.TRUE);
        scheduledOutputCt.addColumn("base_name", Types.VARCHAR,255);
        scheduledOutputCt.addColumn("description", Types.VARCHAR,255);
        scheduledOutputCt.addColumn("folderEntryId", Types.INTEGER,20);
        scheduledOutputCt.addColumn("format", Types.INTEGER,10);
        scheduledOutputCt.addColumn("emailId", Types.INTEGER,20);
        return scheduledOutputCt;
    }

    /**
     * Every column after id in fr_schedule_email is a VARCHAR of 255, so the address lists, the
     * subject and bodyContent share the same width limit.
     */
    public static CreateTable createEmailNotificationTable(Dialect dialect) {
        Table emailNotification = new Table("fr_schedule_email");
        CreateTable emailNotificationCt = new CreateTable(emailNotification, dialect);
        emailNotificationCt.addColumn("id", Types.INTEGER,
        		20,Boolean.TRUE, null,Boolean.TRUE,Boolean.TRUE);
        emailNotificationCt.addColumn("toAddress", Types.VARCHAR,255);
        emailNotificationCt.addColumn("ccAddress", Types.VARCHAR,255);
        emailNotificationCt.addColumn("bccAddress", Types.VARCHAR,255);
        emailNotificationCt.addColumn("subject", Types.VARCHAR,255);
        emailNotificationCt.addColumn("bodyContent", Types.VARCHAR,255);
        
        return emailNotificationCt;
    }

    /**
     * The one-shot trigger table holds a time zone id as text, a start type as INTEGER of size 5
     * and startTime as a TIMESTAMP given size 0.
     */
    public static CreateTable createOnceITriggerTable(Dialect dialect) {
        Table onceITrigger = new Table("fr_once_itrigger");
        CreateTable onceITriggerCt = new CreateTable(onceITrigger, dialect);
        onceITriggerCt.addColumn("id", Types.INTEGER,
        		20,Boolean.TRUE, null,Boolean.TRUE,Boolean.TRUE);
        onceITriggerCt.addColumn("timezone_id", Types.VARCHAR,255);
        onceITriggerCt.addColumn("start_type", Types.INTEGER,5);
        onceITriggerCt.addColumn("startTime", Types.TIMESTAMP, 0);
        
        return onceITriggerCt;
    }
    
    /**
     * The simple trigger repeats the one-shot trigger's first three columns but gives startTime
     * size 5, while endTime gets size 0; it then adds a repeat count of size 5 and an interval
     * with its unit, both of size 10.
     */
    public static CreateTable createSimpleITriggerTable(Dialect dialect) {
        Table simpeITrigger = new Table("fr_simple_itrigger");
        CreateTable simpleITriggerCt = new CreateTable(simpeITrigger, dialect);
        simpleITriggerCt.addColumn("id", Types.INTEGER,
        		20,Boolean.TRUE, null,Boolean.TRUE,Boolean.TRUE);
        simpleITriggerCt.addColumn("timezone_id", Types.VARCHAR,255);
        simpleITriggerCt.addColumn("start_type", Types.INTEGER,5);
        simpleITriggerCt.addColumn("startTime", Types.TIMESTAMP, 5);
        simpleITriggerCt.addColumn("repeat_count", Types.INTEGER, 5);
        simpleITriggerCt.addColumn("endTime", Types.TIMESTAMP, 0);
        simpleITriggerCt.addColumn("recurrence_interval", Types.INTEGER, 10);
        simpleITriggerCt.addColumn("recurrence_interval_unit", Types.INTEGER, 10);
        
        return simpleITriggerCt;
    }
    
    /**
     * The calendar trigger repeats the one-shot trigger's columns and adds endTime, then INTEGER
     * columns of size 10 for minutes, hours and day_type.
     */
    public static CreateTable createCalendarITriggerTable(Dialect dialect) {
        Table calendarITrigger = new Table("fr_calendar_itrigger");
        CreateTable calendarITriggerCt = new CreateTable(calendarITrigger, dialect);
        calendarITriggerCt.addColumn("id", Types.INTEGER,
        		20,Boolean.TRUE, null,Boolean.TRUE,Boolean.TRUE);
        calendarITriggerCt.addColumn("timezone_id", Types.VARCHAR,255);
        calendarITriggerCt.addColumn("start_type", Types.INTEGER,5);
        calendarITriggerCt.addColumn("startTime", Types.TIMESTAMP, 0);        
        calendarITriggerCt.addColumn("endTime", Types.TIMESTAMP, 0);
        
        calendarITriggerCt.addColumn("minutes", Types.INTEGER, 10);
        calendarITriggerCt.addColumn("hours", Types.INTEGER, 10);
        calendarITriggerCt.addColumn("day_type", Types.INTEGER, 10);
        // The columns week_days, month_days and months are each stored as a single VARCHAR of 255
        // rather than as numbers.
        calendarITriggerCt.addColumn("week_days", Types.VARCHAR, 255);
        calendarITriggerCt.addColumn("month_days", Types.VARCHAR, 255);
        calendarITriggerCt.addColumn("months", Types.VARCHAR, 255);
        
        return calendarITriggerCt;
    }

}
