package com.fr.report.adhoc;

import java.awt.Color;

/**
 * 即席报表的预置样式, 按序号取; 各样式的表头背景色不同, 超出的序号循环使用.
 */
public class ADHOCReportStyleUtils {
	private static final Color[] HEADER_COLORS = new Color[]{
			new Color(153, 204, 255), new Color(204, 255, 204), new Color(255, 204, 153), new Color(221, 221, 221)
	};

	private ADHOCReportStyleUtils() {
	}

	private static Color headerColor(int index) {
		return HEADER_COLORS[Math.abs(index) % HEADER_COLORS.length];
	}

	public static SimpleADHOCStyle getSimpleStyle(int index) {
		return new SimpleADHOCStyle(headerColor(index));
	}

	public static CrossedADHOCStyle getCrossedStyle(int index) {
		return new CrossedADHOCStyle(headerColor(index));
	}
}
