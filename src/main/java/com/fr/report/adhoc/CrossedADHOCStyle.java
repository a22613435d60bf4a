package com.fr.report.adhoc;

import com.fr.base.background.ColorBackground;

import java.awt.Color;

/**
 * 交叉即席报表的样式
 */
public class CrossedADHOCStyle extends AbstractADHOCStyle {

	public CrossedADHOCStyle() {
		initStyles();
	}

	/**
	 * @param headerColor 表头的背景色
	 */
	public CrossedADHOCStyle(Color headerColor) {
		initStyles();
		reportHeaderStyle = reportHeaderStyle.deriveBackground(ColorBackground.getInstance(headerColor));
	}
}
