package com.fr.web.core;

/**
 * <code>SessionIDInforAttribute</code> SessionIDInfor的属性,可能是与参数无关的Report级的数据
 * 
 */
public class SessionIDInforAttribute {

	// 分层树形图相关的
	public static final String LAY_MAP = "layerMap";

	// pdfprint相关的
	public static final String GENPDFPRINT = "genpdfprint";

	// 右侧需要展示的参数面板
	public static final String PARAMSHEET = "paramsheet";

}
