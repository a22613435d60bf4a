/*
 * Declares how an input stream is turned into either an editable template workbook or a computed
 * result workbook.
 */
package com.fr.report.io;

import com.fr.report.RWorkBook;
import com.fr.report.WorkBook;

import java.io.InputStream;

/*
 * 导入器，把输入流导入成report
 */
public interface Importer {
    public WorkBook generateTemplate(InputStream ins) throws Exception;
    public RWorkBook generateResult(InputStream ins) throws Exception;

}
