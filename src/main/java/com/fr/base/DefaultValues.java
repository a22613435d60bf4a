package com.fr.base;

import java.awt.Font;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Defaults that do not depend on an Env: the cell font and the date-time format.
 */
public class DefaultValues {
	private FRFont frFont = FRFont.getInstance("SimSun", Font.PLAIN, 12);
	private String dateTimePattern = "yyyy-MM-dd HH:mm:ss";

	public FRFont getFRFont() {
		return frFont;
	}

	/**
	 * @return a new format on each call, since a DateFormat is not safe across threads.
	 */
	public DateFormat getDateTimeFormat() {
		return new SimpleDateFormat(dateTimePattern);
	}
}
