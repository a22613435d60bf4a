package com.fr.web.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 处理对一个报表会话(sessionID)的某些op的请求.
 */
public interface Service {
	/**
	 * @param op 请求的op
	 * @return 是否由这个服务处理
	 */
	public boolean accept(String op);

	public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception;
}
