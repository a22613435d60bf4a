package com.fr.report.core.barcode;

/**
 * Thrown when a barcode cannot be made of the given text with the given attributes.
 */
public class BarcodeException extends Exception {
	public BarcodeException(String message) {
		super(message);
	}

	public BarcodeException(String message, Throwable cause) {
		super(message, cause);
	}
}
