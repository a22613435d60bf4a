package com.fr.report.core;

/**
 * An image uploaded into a cell of a written report; its bytes are stored as they came.
 */
public class UploadedImage implements java.io.Serializable {
	private byte[] bytes;

	public UploadedImage(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}
}
