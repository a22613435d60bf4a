package com.fr.web.core.service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 处理对一个报表会话(sessionID)的某个op的请求; 处理时不再需要op.
 */
public abstract class NoOPService {
	/**
	 * @param op 请求的op
	 * @return 是否由这个服务处理
	 */
	public abstract boolean accept(String op);

	public abstract void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception;
}
