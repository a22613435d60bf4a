package com.fr.data;

/**
 * 读取数据集时的异常
 */
public class TableDataException extends Exception {

	public TableDataException(String message) {
		super(message);
	}

	public TableDataException(String message, Throwable cause) {
		super(message, cause);
	}
}
