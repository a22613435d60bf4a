package com.fr.report.core;

/**
 * Thrown when the data of a written (form) report cannot be submitted.
 */
public class FormException extends Exception {
	public FormException() {
		super();
	}

	public FormException(String message) {
		super(message);
	}

	public FormException(String message, Throwable cause) {
		super(message, cause);
	}

	public FormException(Throwable cause) {
		super(cause);
	}
}
