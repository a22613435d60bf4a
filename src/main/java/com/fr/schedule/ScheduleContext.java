/*
 * Keeps process-wide static handles for the schedule module: the entry manager and the JDBC DAO
 * manager are created on their first get, while the scheduler is only stored, so getScheduler
 * returns null until setScheduler has run.
 */
package com.fr.schedule;

import com.fr.schedule.dao.JdbcDaoManager;
import com.fr.third.org.quartz.Scheduler;
import com.fr.web.platform.entry.EntryManager;

/**
 * 全局的一些东西
 */
public abstract class ScheduleContext {
	private static EntryManager entryManager;
	
	private static JdbcDaoManager jdbcDaoManager;
	
	private static Scheduler scheduler;
	
	/**
	 * 帐户数据管理基类
	 * @return	帐户数据管理基类
	 */
	public static EntryManager getEntryManager() {
		if (entryManager == null) {
			entryManager = new EntryManager();
		}
		
		return entryManager;
	}
	
	/**
	 * Jdbc操作工具
	 * @return	Jdbc操作工具
	 */
	public static JdbcDaoManager getJdbcDaoManager() {
		if (jdbcDaoManager == null) {
			jdbcDaoManager = new JdbcDaoManager();
		}
		
		return jdbcDaoManager;
	}
	
	/**
	 * 刷新定时调度数据库连接
	 * 
	 */
	public static void refreshDatabaseConnection() {
		// Replaces the cached manager rather than changing it, so the next getJdbcDaoManager call
		// returns an instance whose constructor looks up the schedule datasource again.
		jdbcDaoManager = new JdbcDaoManager();
	}
	
	/**
	 * 设置默认调度器
	 * @param	调度器
	 */
	public static void setScheduler(Scheduler _scheduler) {
		scheduler = _scheduler;
	}
	
	/**
	 * 调取调度器
	 * @return	调度器
	 */
	public static Scheduler getScheduler() {
		return scheduler;
	}
}
