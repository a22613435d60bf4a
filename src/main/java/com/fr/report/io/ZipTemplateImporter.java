/*
 * Reads back archives made by the ZIP template exporter. The first entry must carry the agreed
 * name, and its contents are parsed as UTF-8 into a template or a result workbook. Any other first
 * entry, or an empty archive, yields null rather than an exception, and later entries are never
 * examined.
 */
package com.fr.report.io;

import com.fr.report.RWorkBook;
import com.fr.report.WorkBook;
import com.fr.report.io.core.IOHelper;

import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 用于解压含有模板的压缩文档
 * 
 */
public class ZipTemplateImporter extends AbstractImporter {
	
    /**
     * 内存模板
     * @param stream 输入流
     * @return 内存模板
     */
    public WorkBook generateTemplate(InputStream stream) throws Exception {
    	ZipInputStream zipStream = new ZipInputStream(stream);
        ZipEntry entry = zipStream.getNextEntry();
        if (entry != null && ZipTemplateExporter.ZIP_ENTRY_NAME.equals(entry.getName())) {
            return IOHelper.generateTemplate(zipStream, "UTF-8");
        }
        
        return null;
    }
   
    /**
     * 内存结果集（运行时结果集)
     * @param stream 输入流
     * @return 内存结果集
     */
    public RWorkBook generateResult(InputStream stream) throws Exception {
    	ZipInputStream zipStream = new ZipInputStream(stream);
        ZipEntry entry = zipStream.getNextEntry();
        // The check is the same as for templates; only the parser called differs.
        if (entry != null && ZipTemplateExporter.ZIP_ENTRY_NAME.equals(entry.getName())) {
            return IOHelper.generateResult(zipStream, "UTF-8");
        }
        
        return null;
    }
}
