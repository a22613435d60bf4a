package com.fr.report.io;

import com.fr.report.ResultWorkBook;

import java.io.OutputStream;

/**
 * 缺省的<code>EmbExporter</code>接口实现。
 */
public abstract class AbstractEmbExporter implements EmbExporter {
	/**
	 * Export the <code>ResultWorkBook</code> to a given
	 * <code>OutputStream</code>.
	 *
	 * @param out the given OutputStream
	 * @param wbh the ResultWorkBook to be exported
	 */
	public void export(OutputStream out, ResultWorkBook wbh) throws Exception{
		// Always throws; subclasses that export result workbooks must override this.
		throw new UnsupportedOperationException();
	}
}
