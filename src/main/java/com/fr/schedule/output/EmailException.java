package com.fr.schedule.output;

/**
 * 发送调度结果邮件出错
 */
public class EmailException extends Exception {

	public EmailException(String message) {
		super(message);
	}

	public EmailException(String message, Throwable cause) {
		super(message, cause);
	}
}
