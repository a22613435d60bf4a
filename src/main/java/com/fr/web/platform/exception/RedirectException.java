package com.fr.web.platform.exception;

/**
 * 已经重定向了浏览器, 这个请求不必再处理.
 */
public class RedirectException extends Exception {
	public RedirectException() {
		super("Redirected");
	}
}
