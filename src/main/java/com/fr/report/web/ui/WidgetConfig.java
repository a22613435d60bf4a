package com.fr.report.web.ui;

import com.fr.base.XMLable;

/**
 * 服务器上预定义的控件, 单元格用名字引用它(NameWidget).
 */
public abstract class WidgetConfig implements XMLable {
	/**
	 * 由预定义生成一个控件.
	 */
	public abstract Widget toWidget();

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
