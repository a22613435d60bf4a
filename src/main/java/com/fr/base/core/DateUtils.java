package com.fr.base.core;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import com.fr.data.core.db.YearDate;
import com.fr.util.Utils;

/**
 * Date formats and conversions of values to dates.
 */
public class DateUtils {

	/**
	 * yyyy-MM-dd, the date as shown.
	 */
	public static final DateFormat DATEFORMAT1 = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * MM/dd/yyyy, the date as sent to and read from the browser.
	 */
	public static final DateFormat DATEFORMAT2 = new SimpleDateFormat("MM/dd/yyyy");
	/**
	 * MM/dd/yyyy HH:mm:ss, date and time as sent to and read from the browser.
	 */
	public static final DateFormat DATETIMEFORMAT2 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

	// the text forms string2Date reads, longest first
	private static final String[] PATTERNS = new String[]{
			"yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
			"yyyy/MM/dd HH:mm:ss.SSS", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd",
			"MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy HH:mm", "MM/dd/yyyy",
			"yyyy.MM.dd HH:mm:ss", "yyyy.MM.dd",
			"yyyy\u5e74MM\u6708dd\u65e5 HH:mm:ss", "yyyy\u5e74MM\u6708dd\u65e5",
			"yyyyMMddHHmmss", "yyyyMMdd",
			"HH:mm:ss", "HH:mm"
	};

	private DateUtils() {
	}

	/**
	 * A Date as it is; a Number as milliseconds; anything else read as text by string2Date.
	 * A value that gives no date: null when returnNull, else IllegalArgumentException.
	 */
	public static Date object2Date(Object obj, boolean returnNull) {
		if (obj instanceof Date) {
			return (Date) obj;
		}
		if (obj instanceof Calendar) {
			return ((Calendar) obj).getTime();
		}
		if (obj instanceof Number) {
			return new Date(((Number) obj).longValue());
		}
		if (obj == null) {
			if (returnNull) {
				return null;
			}
			throw new IllegalArgumentException("Cannot convert null to a date.");
		}
		return string2Date(obj.toString(), returnNull);
	}

	/**
	 * Reads a date in one of the usual forms (yyyy-MM-dd [HH:mm:ss[.SSS]], yyyy/MM/dd, MM/dd/yyyy,
	 * yyyyMMdd, HH:mm:ss, the text of Date.toString(), ...). Text in no such form: null when
	 * returnNull, else IllegalArgumentException.
	 */
	public static Date string2Date(String str, boolean returnNull) {
		if (str != null) {
			String text = str.trim();
			if (text.length() > 0) {
				for (int i = 0; i < PATTERNS.length; i++) {
					Date date = parse(text, new SimpleDateFormat(PATTERNS[i]));
					if (date != null) {
						return date;
					}
				}
				Date date = parse(text, new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US));
				if (date != null) {
					return date;
				}
			}
		}

		if (returnNull) {
			return null;
		}
		throw new IllegalArgumentException("Cannot convert \"" + str + "\" to a date.");
	}

	private static Date parse(String text, SimpleDateFormat format) {
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date date = format.parse(text, pos);
		if (date == null || pos.getIndex() != text.length()) {
			return null;
		}
		return date;
	}

	/**
	 * date1 - date2 counted in whole units: "d" days, "h" hours, "m" minutes, "s" seconds,
	 * anything else milliseconds.
	 */
	public static long subtractDate(Date date1, Date date2, String unit) {
		long diff = date1.getTime() - date2.getTime();
		if ("d".equalsIgnoreCase(unit)) {
			return diff / (24L * 60 * 60 * 1000);
		} else if ("h".equalsIgnoreCase(unit)) {
			return diff / (60L * 60 * 1000);
		} else if ("m".equals(unit)) {
			return diff / (60L * 1000);
		} else if ("s".equalsIgnoreCase(unit)) {
			return diff / 1000L;
		}
		return diff;
	}

	/**
	 * The date as yyyyMMddHHmmssSSS, e.g. for unique file names.
	 */
	public static String getDate2AllIncludeSSS(Date date) {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(date);
	}

	/**
	 * The value as a year (for year columns of a database): a date or date text gives its year,
	 * a number its whole part; any other value comes back as it is.
	 */
	public static Object date2Year(Object value) {
		if (value == null || value instanceof YearDate) {
			return value;
		}
		if (value instanceof Number) {
			return new YearDate(((Number) value).intValue());
		}

		Date date = null;
		if (value instanceof Date) {
			date = (Date) value;
		} else {
			Number number = Utils.string2Number(value.toString());
			if (number != null) {
				return new YearDate(number.intValue());
			}
			date = string2Date(value.toString(), true);
		}
		if (date == null) {
			return value;
		}

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return new YearDate(cal.get(Calendar.YEAR));
	}
}
