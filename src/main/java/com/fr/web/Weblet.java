package com.fr.web;

/**
 * 网页上显示的报表来源: Reportlet给出模板, Resultlet给出已计算好的结果.
 */
public abstract class Weblet {
	public Weblet() {
	}
}
