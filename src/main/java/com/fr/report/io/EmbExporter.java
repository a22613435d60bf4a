/*
 * Contract for exporters that write either a result workbook or a template workbook to an output
 * stream.
 */
package com.fr.report.io;

import com.fr.report.ResultWorkBook;
import com.fr.report.TemplateWorkBook;

/**
 * 将结果工作簿导出到一个输出流的接口。
 */
public interface EmbExporter extends Exporter {
    void export(java.io.OutputStream out, ResultWorkBook rwh) throws Exception ;
	void export(java.io.OutputStream out, TemplateWorkBook wbh) throws Exception ;
}
