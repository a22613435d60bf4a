/*
 * Writes a template, or a computed result in template form, as the single entry of a ZIP archive.
 * Both export methods open a ZIP on the caller's stream and start the fixed-name entry through
 * toZip. They then hand the ZIP stream to TemplateExporter, which writes the entry's contents.
 */
package com.fr.report.io;

import com.fr.report.ResultWorkBook;
import com.fr.report.TemplateWorkBook;

import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 用于生成含有模板的压缩文档的导出
 * 
 */
public class ZipTemplateExporter extends AbstractEmbExporter {
	/**
	 * The importer accepts an archive only when its first entry has exactly this name.
	 */
	public static final String ZIP_ENTRY_NAME = "finereport_cpt";

    /**
     * 导出结果集
     * @param stream 输出到的文件流
     * @param wb 要导出的结果集
     */
    public void export(OutputStream stream, ResultWorkBook wb) throws Exception {
        TemplateExporter exporter = new TemplateExporter();

        exporter.export(toZip(stream), wb);
    }
    
    /**
     * 导出模板
     * @param stream 输出到的文件流
     * @param wb 要导出的模板
     */
    public void export(OutputStream stream, TemplateWorkBook wb) throws Exception {
    	TemplateExporter exporter = new TemplateExporter();

        exporter.export(toZip(stream), wb);
    }
    
    private ZipOutputStream toZip(OutputStream stream) throws Exception {
        ZipOutputStream zipStream = new ZipOutputStream(stream);
        zipStream.putNextEntry(new ZipEntry(ZIP_ENTRY_NAME));

        return zipStream;
    }
}
