package com.fr.report.js;

import com.fr.base.XMLable;
import com.fr.report.parameter.Parameter;
import com.fr.web.Repository;

/**
 * 客户端脚本: 超链、Ajax、提交入库等, 生成网页中运行的JavaScript.
 */
public interface JavaScript extends XMLable {
	/**
	 * 生成网页中运行的脚本.
	 */
	public String createJS(Repository repository);

	/**
	 * 脚本的参数, 可能是公式, 执行报表时计算.
	 */
	public Parameter[] getParameters();
}
