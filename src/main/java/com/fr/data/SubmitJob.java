package com.fr.data;

import com.fr.base.XMLable;
import com.fr.report.script.Calculator;

/**
 * 提交入库后要做的事
 */
public interface SubmitJob extends XMLable {
	/**
	 * 做事, 计算器里有提交记录的字段值
	 */
	public void doJob(Calculator calculator) throws Exception;
}
