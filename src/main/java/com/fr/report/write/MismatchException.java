package com.fr.report.write;

/**
 * 提交条件不满足时抛出, 提交就不做了
 */
public class MismatchException extends Exception {

	public MismatchException() {
		super();
	}
}
