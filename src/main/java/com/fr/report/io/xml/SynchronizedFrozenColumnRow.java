package com.fr.report.io.xml;

import com.fr.base.ColumnRow;
import com.fr.report.Report;
import com.fr.report.ReportSettings;
import com.fr.report.WorkBook;

import java.util.Hashtable;
import java.util.Map;

/**
 * The frozen cell of write mode read from an older file, where the web attributes held it, kept
 * for the reading thread until the book is read; then every sheet takes it as its write frozen
 * cell.
 */
public class SynchronizedFrozenColumnRow {

	private static final Map THREAD_MAP = new Hashtable();

	private SynchronizedFrozenColumnRow() {
	}

	public static void putSynchronizedFrozenColumnRow(ColumnRow columnRow) {
		if (columnRow == null) {
			THREAD_MAP.remove(Thread.currentThread());
		} else {
			THREAD_MAP.put(Thread.currentThread(), columnRow);
		}
	}

	/**
	 * Sets the frozen cell kept for the current thread on every sheet of the book that has none
	 * of its own, then forgets it.
	 */
	public static void flushSynchronizedFrozenColumnRow(WorkBook workBook) {
		ColumnRow columnRow = (ColumnRow) THREAD_MAP.remove(Thread.currentThread());
		if (columnRow == null || workBook == null) {
			return;
		}

		for (int i = 0; i < workBook.getReportCount(); i++) {
			Report report = workBook.getReport(i);
			if (report == null) {
				continue;
			}
			ReportSettings settings = report.getReportSettings();
			if (settings == null) {
				settings = new ReportSettings();
				report.setReportSettings(settings);
			}
			if (settings.getWriteFrozenColumnRow() == null) {
				settings.setWriteFrozenColumnRow(columnRow);
			}
		}
	}
}
