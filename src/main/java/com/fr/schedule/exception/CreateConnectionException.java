package com.fr.schedule.exception;

/**
 * 不能建立定时调度数据库的连接
 */
public class CreateConnectionException extends Exception {

	public CreateConnectionException(String message) {
		super(message);
	}
}
