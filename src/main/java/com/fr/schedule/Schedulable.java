package com.fr.schedule;

import com.fr.schedule.task.ScheduleTask;
import com.fr.third.org.quartz.Scheduler;
import com.fr.third.org.quartz.SchedulerException;

/**
 * 可以按调度任务加入调度器的对象
 */
public interface Schedulable {
	/**
	 * 把任务作为一个Job加入调度器
	 */
	public void schedule(Scheduler scheduler, ScheduleTask task) throws SchedulerException;

	/**
	 * 执行任务的Job类
	 */
	public Class getReportJobClass();
}
