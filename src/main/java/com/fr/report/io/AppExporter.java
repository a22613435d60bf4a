package com.fr.report.io;

import com.fr.report.PageSet;
import com.fr.report.ResultWorkBook;

import java.io.OutputStream;

/**
 * Exports executed reports: a whole result book, or the pages of a page set.
 */
public interface AppExporter extends Exporter {

	void export(OutputStream out, ResultWorkBook book) throws Exception;

	void export(OutputStream out, PageSet pageSet) throws Exception;
}
