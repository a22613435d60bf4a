package com.fr.schedule.util;

import java.util.Random;

/**
 * 定时调度的常量
 */
public class ScheduleConstants {
	/**
	 * 生成不重名的输出文件时用的随机数
	 */
	public static final Random RANDOM = new Random();

	/**
	 * 每次执行的输出放在以执行日期命名的文件夹中
	 */
	public static final String DATE_DIR_FORMAT = "yyyy-MM-dd";

	private ScheduleConstants() {
	}
}
