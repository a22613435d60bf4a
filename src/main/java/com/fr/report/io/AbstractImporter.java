package com.fr.report.io;

import com.fr.report.RWorkBook;
import com.fr.report.WorkBook;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Adds File overloads that open the file and pass the stream to the stream-based methods.
 */
public abstract class AbstractImporter implements Importer {

	/**
	 * Generate a <CODE>WorkBook</CODE> instance from the given
	 * <CODE>Template File</CODE>.
	 *
	 * @param file the given <CODE>File</CODE>
	 * @return a <CODE>WorkBook</CODE> instance
	 * @exception Exception the exception thrown if any
	 */
	public WorkBook generateTemplate(File file) throws Exception {
		// A missing file throws FileNotFoundException here. The stream is closed only after the
		// workbook has been built from it.
		InputStream in = new FileInputStream(file);
		WorkBook rwh = generateTemplate(in);
		in.close();
		return rwh;
	}
	/**
	 * Generate a <CODE>RWorkBook</CODE> instance from the given
	 * <CODE>ResultFile</CODE>.
	 *
	 * @param file the given <CODE>ResultFile</CODE>
	 * @return a <CODE>RWorkBook</CODE> instance
	 * @exception Exception the exception thrown if any
	 */
	public RWorkBook generateResult(File file) throws Exception {
		// Same pattern as generateTemplate: the stream is closed only after the result workbook
		// has been built from it.
		InputStream in = new FileInputStream(file);
		RWorkBook rwh = generateResult(in);
		in.close();
		return rwh;		
	}
}
