package com.fr.web.core.upload;

/**
 * 上传的一个文件.
 */
public class SmartFile {
	private String fieldName;
	private String fileName;
	private String contentType;
	private byte[] bytes;

	SmartFile(String fieldName, String fileName, String contentType, byte[] bytes) {
		this.fieldName = fieldName;
		this.fileName = fileName;
		this.contentType = contentType == null ? "application/octet-stream" : contentType;
		this.bytes = bytes;
	}

	/**
	 * @return 表单里文件域的名字
	 */
	public String getFieldName() {
		return this.fieldName;
	}

	/**
	 * @return 文件名(不含浏览器给出的目录)
	 */
	public String getFileName() {
		return this.fileName;
	}

	public String getContentType() {
		return this.contentType;
	}

	public int getSize() {
		return this.bytes.length;
	}

	public byte[] getBytes() {
		return this.bytes;
	}
}
