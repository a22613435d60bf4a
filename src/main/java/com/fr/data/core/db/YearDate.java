package com.fr.data.core.db;

import java.io.Serializable;

/**
 * 年份值(数据库的YEAR类型), 文本是年份数字, 例如"2008"
 */
public class YearDate implements Serializable {
	private int year;

	public YearDate(int year) {
		this.year = year;
	}

	public int getYear() {
		return year;
	}

	public boolean equals(Object obj) {
		return obj instanceof YearDate && ((YearDate) obj).year == year;
	}

	public int hashCode() {
		return year;
	}

	public String toString() {
		return String.valueOf(year);
	}
}
