package com.fr.report.io;

import com.fr.report.PageSet;

import java.io.OutputStream;

/**
 * Base of the application exporters; exporting a page set is refused unless the exporter
 * supports it.
 */
public abstract class AbstractAppExporter implements AppExporter {

	public void export(OutputStream out, PageSet pageSet) throws Exception {
		throw new UnsupportedOperationException();
	}
}
