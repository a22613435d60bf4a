package com.fr.report.script.core.parser;

/**
 * Raised when a formula cannot be parsed or evaluated.
 */
public class UtilEvalError extends Exception {
	private static final long serialVersionUID = -3470913364728290853L;

	public UtilEvalError(String message) {
		super(message);
	}

	public UtilEvalError(String message, Throwable cause) {
		super(message, cause);
	}
}
