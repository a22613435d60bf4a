package com.fr.web;

/**
 * 生成报表出错.
 */
public class ReportletException extends Exception {
	public ReportletException() {
		super();
	}

	public ReportletException(String message) {
		super(message);
	}

	public ReportletException(String message, Throwable cause) {
		super(message, cause);
	}

	public ReportletException(Throwable cause) {
		super(cause);
	}
}
