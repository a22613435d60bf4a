package com.fr.report.adhoc;

import com.fr.base.background.ColorBackground;

import java.awt.Color;

/**
 * 简单(分组)即席报表的样式
 */
public class SimpleADHOCStyle extends AbstractADHOCStyle {

	public SimpleADHOCStyle() {
		initStyles();
	}

	/**
	 * @param headerColor 表头的背景色
	 */
	public SimpleADHOCStyle(Color headerColor) {
		initStyles();
		reportHeaderStyle = reportHeaderStyle.deriveBackground(ColorBackground.getInstance(headerColor));
	}
}
