package com.fr.schedule.exception;

/**
 * 尚未设置定时调度的数据源
 */
public class NoSourceException extends Exception {

	public NoSourceException(String message) {
		super(message);
	}
}
