package com.fr.web.cache;

import com.fr.web.EmbeddedTplReportlet;
import com.fr.web.Reportlet;
import com.fr.web.core.ShowWorkBookPolicy;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成服务器自带的(类路径里的)模板的Reportlet.
 */
public class WebletFactory {
	private WebletFactory() {
	}

	public static Reportlet createEmbeddedReportlet(String tplPath, ShowWorkBookPolicy policy) {
		return new EmbeddedTplReportlet(tplPath, policy);
	}

	/**
	 * @param parameterMap 页面要用的参数, 会并入报表会话的参数
	 */
	public static Reportlet createEmbeddedReportlet(String tplPath, ShowWorkBookPolicy policy, Map parameterMap) {
		return new EmbeddedTplReportlet(tplPath, policy, parameterMap == null ? new HashMap() : parameterMap);
	}
}
