package com.fr.web;

/**
 * 网页请求里给服务器自己用的参数名, 不作为报表参数.
 */
public class ParameterConsts {
	public static final String REPORTLET = "reportlet";
	public static final String RESULTLET = "resultlet";
	public static final String OP = "op";
	public static final String FORMAT = "format";
	public static final String SESSION_ID = "sessionID";
	public static final String PN = "pn";
	public static final String PARAMETERS = "__parameters__";

	public static final String[] ALL = new String[] {
		REPORTLET, RESULTLET, OP, FORMAT, SESSION_ID, PN, PARAMETERS
	};

	private ParameterConsts() {
	}
}
