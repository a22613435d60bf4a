/*
 * Holds only public static final String constants naming schedule operations, plus one plain data
 * name; every value except SCHEDULEDATANAME starts with the fr_schedule_ prefix, so a request
 * handler can compare an incoming value directly against these fields.
 */
package com.fr.schedule;

/**
 * 主要定义OP常量而已
 * 
 */
public abstract class ActionOP {
	
	public static final String GET_FOLDER = "fr_schedule_getfolder";

	public static final String ADD_FOLDER = "fr_schedule_addfolder";

	public static final String EDIT_FOLDER = "fr_schedule_editfolder";

	public static final String DEL_FOLDER = "fr_schedule_delfolder";
	
	public static final String GET_REPORT = "fr_schedule_getreport";

	public static final String ADD_REPORT = "fr_schedule_addreport";

	public static final String DEL_REPORTS = "fr_schedule_delreports";

	public static final String GET_TASK = "fr_schedule_gettask";

	public static final String AOU_TASK = "fr_schedule_aoutask";

	public static final String DEL_TASKS = "fr_schedule_deltasks";

	public static final String GEN_PARAMETER = "fr_schedule_genparameter";

	public static final String STATE_JOB = "fr_schedule_statejob";

	/**
	 * The constant name and its string differ: DOWN_FILE carries "fr_schedule_file", not a value
	 * containing "down".
	 */
	public static final String DOWN_FILE = "fr_schedule_file";

	public static final String GETEMAILATTR = "fr_schedule_getemailattr";
	
	public static final String STOPCLEARDATA = "fr_schedule_stopcleardata";
	
	/**
	 * 表单提交使用
	 */
	public static final String SETSCHEDULEDATANAME = "fr_schedule_setdataname";
	
	/**
	 * Unlike its neighbours, this value has no fr_schedule_ prefix, so it cannot be matched by
	 * that prefix.
	 */
	public static final String SCHEDULEDATANAME = "scheduledataname";
	
	/**
	 * 将表单数据一次性全部提交使用
	 */
	public static final String GETDATASOURCENAME = "fr_schedule_getdataname";
	
	/**
	 * Plural counterpart of GETDATASOURCENAME, kept as a separate operation string.
	 */
	public static final String GETDATASOURCENAMES = "fr_schedule_getdatanames";
	/**
	 * 处理链接中的数据源名称
	 */
	public static final String DEALSCHEDULELINK = "fr_schedule_linkname";
	
	/**
	 * 用于下载定时调度的文件
	 */
	public static final String GETFILES = "fr_schedule_getfiles";
	
	/**
	 * 针对url网址方式
	 */
	public static final String ADDURL = "fr_schedule_addurl";
}
