package com.fr.data.core.define;

import com.fr.base.XMLable;
import com.fr.report.parameter.Parameter;

import java.io.InputStream;

/**
 * 数据源: 给出一个输入流(例如XML数据集的文件)
 */
public interface DataSource extends XMLable {
	/**
	 * 按参数打开数据源的输入流, 由调用者关闭
	 */
	public InputStream getSourceStream(Parameter[] parameters) throws Exception;
}
