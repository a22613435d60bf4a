package com.fr.web.core.service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 处理不需要报表会话(sessionID)的某些op的请求.
 */
public abstract class NoSessionIDService {
	/**
	 * @param op 请求的op
	 * @return 是否由这个服务处理
	 */
	public abstract boolean accept(String op);

	public abstract void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception;
}
