/*
 * Declares the database schema for the platform module: initTableObjectList registers ten table
 * objects, and each one names its table and builds its columns in initColumns. Most columns go
 * through addColumn, but FR_SHEDULE_OUTPUT and FR_SCHEDULE_TASK append Column objects to
 * columnsList directly, and FR_SCHEDULE_TASK sets its id column's primary key, non-null and
 * self-increase flags explicitly. Every table returns null from foreignReference, so ids that
 * point at other rows, such as itriggerId or emailId, are plain integer columns. The entry tables
 * use the same column names as the ObjectMapper definitions in the entry classes.
 */
package com.fr.web.platform.tables;

import java.sql.Types;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.AbstractModuleTables;
import com.fr.data.core.db.tableObject.AbstractTableObject;
import com.fr.data.core.db.tableObject.Column;
import com.fr.data.core.db.tableObject.ColumnSize;

public class PlatTables extends AbstractModuleTables {

    /**
     * Adds one object per table: four entry tables, then the task, output and email tables, then
     * the three trigger tables, in that order in the list.
     */
    protected void initTableObjectList() {
        tableObjectList.add(new FR_FOLDERENTRY(this));
        tableObjectList.add(new FR_FILEENTRY(this));
        tableObjectList.add(new FR_REPORTLETENTRY(this));
        tableObjectList.add(new FR_URLENTRY(this));
        tableObjectList.add(new FR_SCHEDULE_TASK(this));
        tableObjectList.add(new FR_SHEDULE_OUTPUT(this));
        tableObjectList.add(new FR_SCHEDULE_EMAIL(this));
        tableObjectList.add(new FR_ONCE_ITRIGGER(this));
        tableObjectList.add(new FR_SIMPLE_ITRIGGER(this));
        tableObjectList.add(new FR_CALENDAR_ITRIGGER(this));
    }

    /**
     * The calendar trigger repeats the simple trigger's first six columns and then adds
     * time-of-day and calendar selection columns instead of an interval.
     */
    private static class FR_CALENDAR_ITRIGGER extends AbstractTableObject {

        private final PlatTables platTables;

        private FR_CALENDAR_ITRIGGER(PlatTables platTables) {
            this.platTables = platTables;
        }

        public String foreignReference() {
            // No foreign reference is declared here; each of the other tables returns null as
            // well.
            return null;
        }

        public Table getTable() {
            return new Table("fr_calendar_itrigger");
        }

        public void initColumns() {
            // The same six-argument addColumn form for id appears in every table except
            // fr_schedule_task.
            addColumn("id", Types.INTEGER, new ColumnSize(20), false, true, false, true);
            addColumn("timezone_id", Types.VARCHAR, new ColumnSize(255));
            addColumn("start_type", Types.INTEGER, new ColumnSize(5));
            // TIMESTAMP columns use the no-argument ColumnSize, so no length is given.
            addColumn("startTime", Types.TIMESTAMP, new ColumnSize());
            addColumn("repeat_count", Types.INTEGER, new ColumnSize(5));
            addColumn("endTime", Types.TIMESTAMP, new ColumnSize());
            addColumn("minutes", Types.INTEGER, new ColumnSize(10));
            addColumn("hours", Types.INTEGER, new ColumnSize(10));
            addColumn("day_type", Types.INTEGER, new ColumnSize(10));
            // Week days, month days and months are stored as text of up to 255 characters, not as
            // separate rows.
            addColumn("week_days", Types.VARCHAR, new ColumnSize(255));
            addColumn("month_days", Types.VARCHAR, new ColumnSize(255));
            addColumn("months", Types.VARCHAR, new ColumnSize(255));
        }

    }

    /**
     * Shares id, timezone_id, start_type, startTime, repeat_count and endTime with the calendar
     * trigger and adds the recurrence interval and its unit.
     */
    private static class FR_SIMPLE_ITRIGGER extends AbstractTableObject {

        private final PlatTables platTables;

        private FR_SIMPLE_ITRIGGER(PlatTables platTables) {
            this.platTables = platTables;
        }

        public String foreignReference() {
            return null;
        }

        public Table getTable() {
            return new Table("fr_simple_itrigger");
        }

        public void initColumns() {
            addColumn("id", Types.INTEGER, new ColumnSize(20), false, true, false, true);
            addColumn("timezone_id", Types.VARCHAR, new ColumnSize(255));
            addColumn("start_type", Types.INTEGER, new ColumnSize(5));
            addColumn("startTime", Types.TIMESTAMP, new ColumnSize());
            addColumn("repeat_count", Types.INTEGER, new ColumnSize(5));
            addColumn("endTime", Types.TIMESTAMP, new ColumnSize());
            // Interval and unit are separate integer columns, so the interval's meaning depends on
            // the unit column.
            addColumn("recurrence_interval", Types.INTEGER, new ColumnSize(10));
            addColumn("recurrence_interval_unit", Types.INTEGER, new ColumnSize(10));
        }

    }

    /**
     * The one-time trigger keeps only the four leading columns that all three trigger tables
     * share, with no repeat count or end time.
     */
    private static class FR_ONCE_ITRIGGER extends AbstractTableObject {

        private final PlatTables platTables;

        private FR_ONCE_ITRIGGER(PlatTables platTables) {
            this.platTables = platTables;
        }

        public String foreignReference() {
            return null;
        }

        public Table getTable() {
            return new Table("fr_once_itrigger");
        }

        public void initColumns() {
            addColumn("id", Types.INTEGER, new ColumnSize(20), false, true, false, true);
            addColumn("timezone_id", Types.VARCHAR, new ColumnSize(255));
            addColumn("start_type", Types.INTEGER, new ColumnSize(5));
            addColumn("startTime", Types.TIMESTAMP, new ColumnSize());
        }

    }

    /**
     * Holds the mail fields for a scheduled output; every column besides id is VARCHAR(255), so
     * address lists and the body are limited to 255 characters.
     */
    private static class FR_SCHEDULE_EMAIL extends AbstractTableObject {

        private final PlatTables platTables;

        private FR_SCHEDULE_EMAIL(PlatTables platTables) {
            this.platTables = platTables;
        }

        public String foreignReference() {
            return null;
        }

        public Table getTable() {
            return new Table("fr_schedule_email");
        }

        public void initColumns() {
            addColumn("id", Types.INTEGER, new ColumnSize(20), false, true, false, true);
            addColumn("toAddress", Types.VARCHAR, new ColumnSize(255));
            addColumn("ccAddress", Types.VARCHAR, new ColumnSize(255));
            addColumn("bccAddress", Types.VARCHAR, new ColumnSize(255));
            addColumn("subject", Types.VARCHAR, new ColumnSize(255));
            addColumn("bodyContent", Types.VARCHAR, new ColumnSize(255));
        }

    }

    /**
     * The class name is spelled differently from its table, fr_schedule_output.
     */
    private static class FR_SHEDULE_OUTPUT extends AbstractTableObject {

        private final PlatTables platTables;

        private FR_SHEDULE_OUTPUT(PlatTables platTables) {
            this.platTables = platTables;
        }

        public String foreignReference() {
            return null;
        }

        public Table getTable() {
            return new Table("fr_schedule_output");
        }

        public void initColumns() {
            addColumn("id", Types.INTEGER, new ColumnSize(20), false, true, false, true);

            // After id, columns are built as Column objects and added straight to columnsList, so
            // they keep the Column defaults rather than going through addColumn.
            Column col = new Column("base_name", Types.VARCHAR, new ColumnSize(255));
            columnsList.add(col);

            col = new Column("description", Types.VARCHAR, new ColumnSize(255));
            columnsList.add(col);

            // folderEntryId and emailId have size 20, the same as the id columns whose values they
            // hold.
            col = new Column("folderEntryId", Types.INTEGER, new ColumnSize(20));
            columnsList.add(col);

            // Output format is stored as an integer code.
            col = new Column("format", Types.INTEGER, new ColumnSize(10));
            columnsList.add(col);

            col = new Column("emailId", Types.INTEGER, new ColumnSize(20));
            columnsList.add(col);
        }

    }

    /**
     * The task row ties together an iTrigger, a reportlet path, task parameters and a scheduled
     * output by id.
     */
    private static class FR_SCHEDULE_TASK extends AbstractTableObject {

        private final PlatTables platTables;

        private FR_SCHEDULE_TASK(PlatTables platTables) {
            this.platTables = platTables;
        }

        public String foreignReference() {
            return null;
        }

        public Table getTable() {
            return new Table("fr_schedule_task");
        }

        public void initColumns() {
            // Instead of addColumn, the id column sets primary key, non-null and self-increase one
            // by one.
            Column col = new Column("id", Types.INTEGER, new ColumnSize(20));
            col.setPrimaryKey(true);
            col.setAllowNull(false);
            col.setSelfIncrease(true);
            columnsList.add(col);

            col = new Column("groupId", Types.INTEGER, new ColumnSize(20));
            columnsList.add(col);

            col = new Column("name", Types.VARCHAR, new ColumnSize(255));
            columnsList.add(col);

            col = new Column("description", Types.VARCHAR, new ColumnSize(255));
            columnsList.add(col);

            col = new Column("itriggerId", Types.INTEGER, new ColumnSize(20));
            columnsList.add(col);

            // Task parameters are stored as text of up to 255 characters.
            col = new Column("task_parameters", Types.VARCHAR, new ColumnSize(255));
            columnsList.add(col);

            col = new Column("reportletPath", Types.VARCHAR, new ColumnSize(255));
            columnsList.add(col);

            // The column name is used as spelled; it holds the id of a row in fr_schedule_output.
            col = new Column("scheduledOupputId", Types.INTEGER, new ColumnSize(20));
            columnsList.add(col);
        }
    }

    /**
     * Its columns match ReportletEntry.OBJECT_MAPPER: parent, name, reportletPath, isView,
     * description and transmitParameters.
     */
    private static class FR_REPORTLETENTRY extends AbstractTableObject {
        private final PlatTables platTables;

        private FR_REPORTLETENTRY(PlatTables platTables) {
            this.platTables = platTables;
        }

        public String foreignReference() {
            return null;
        }

        public Table getTable() {
            return new Table("fr_reportletentry");
        }

        public void initColumns() {
            addColumn("id", Types.INTEGER, new ColumnSize(20), false, true, false, true);
            addColumn("parent", Types.INTEGER, new ColumnSize(20));
            addColumn("name", Types.VARCHAR, new ColumnSize(255));
            addColumn("reportletPath", Types.VARCHAR, new ColumnSize(255));
            // Holds the 0 or 1 written by ReportletEntry's isView mapper.
            addColumn("isView", Types.INTEGER, new ColumnSize(5));
            addColumn("description", Types.VARCHAR, new ColumnSize(255));
            // Holds the JSON array text from ReportletEntry's mapper, so the serialized parameters
            // must fit in 255 characters.
            addColumn("transmitParameters", Types.VARCHAR, new ColumnSize(255));
        }

    }

    /**
     * Its columns match URLEntry.OBJECT_MAPPER; the url is limited to 255 characters.
     */
    private static class FR_URLENTRY extends AbstractTableObject {
        private final PlatTables platTables;

        private FR_URLENTRY(PlatTables platTables) {
            this.platTables = platTables;
        }

        public String foreignReference() {
            return null;
        }

        public Table getTable() {
            return new Table("fr_urlentry");
        }

        public void initColumns() {
            addColumn("id", Types.INTEGER, new ColumnSize(20), false, true, false, true);
            addColumn("parent", Types.INTEGER, new ColumnSize(20));
            addColumn("name", Types.VARCHAR, new ColumnSize(255));
            addColumn("description", Types.VARCHAR, new ColumnSize(255));
            addColumn("url", Types.VARCHAR, new ColumnSize(255));
        }

    }

    /**
     * The file entry table has the same five columns as the folder entry table; only the table
     * name differs.
     */
    private static class FR_FILEENTRY extends AbstractTableObject {

        private final PlatTables platTables;

        private FR_FILEENTRY(PlatTables platTables) {
            this.platTables = platTables;
        }

        public String foreignReference() {
            return null;
        }

        public Table getTable() {
            return new Table("fr_fileentry");
        }

        public void initColumns() {
            addColumn("id", Types.INTEGER, new ColumnSize(20), false, true, false, true);
            addColumn("parent", Types.INTEGER, new ColumnSize(20));
            addColumn("name", Types.VARCHAR, new ColumnSize(255));
            addColumn("description", Types.VARCHAR, new ColumnSize(255));
            // The location is stored in a "uri" column, unlike the "url" column of fr_urlentry.
            addColumn("uri", Types.VARCHAR, new ColumnSize(255));
        }

    }

    /**
     * Folder entries keep a parent column like the other entry tables, so nesting is stored as a
     * parent id.
     */
    private static class FR_FOLDERENTRY extends AbstractTableObject {

        private final PlatTables platTables;

        private FR_FOLDERENTRY(PlatTables platTables) {
            this.platTables = platTables;
        }

        public String foreignReference() {
            return null;
        }

        public Table getTable() {
            return new Table("fr_folderentry");
        }

        public void initColumns() {
            addColumn("id", Types.INTEGER, new ColumnSize(20), false, true, false, true);
            addColumn("parent", Types.INTEGER, new ColumnSize(20));
            addColumn("name", Types.VARCHAR, new ColumnSize(255));
            addColumn("description", Types.VARCHAR, new ColumnSize(255));
            addColumn("uri", Types.VARCHAR, new ColumnSize(255));
        }

    }
}
