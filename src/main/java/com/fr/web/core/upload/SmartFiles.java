package com.fr.web.core.upload;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次上传的所有文件, 按表单里的顺序.
 */
public class SmartFiles {
	private List fileList = new ArrayList();

	SmartFiles() {
	}

	void addFile(SmartFile file) {
		this.fileList.add(file);
	}

	/**
	 * @return 文件个数
	 */
	public int getSize() {
		return this.fileList.size();
	}

	public SmartFile getFile(int index) {
		return (SmartFile) this.fileList.get(index);
	}
}
