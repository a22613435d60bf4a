package com.fr.report.io;

import com.fr.report.RWorkBook;
import com.fr.report.WorkBook;
import com.fr.report.io.core.IOHelper;

import java.io.InputStream;

/**
 * 模板导入器.
 *
 * 
 */
public class TemplateImporter extends AbstractImporter {
	
	/**
	 * 读入WorkBook.<br>
	 * @param is 输入流
	 * @return 读入的模板WorkBook
	 * @throws Exception 从流中读入时抛出
	 */
	public WorkBook generateTemplate(InputStream is) throws Exception {
		// Templates are always read as UTF-8.
		return IOHelper.generateTemplate(is, "UTF-8");
	}

	
	/**
	 * 读入WorkBook<br>
	 * 包括析取结果.
	 * @param is 输入流
	 * @return 读入的结果WorkBook
	 * @throws Exception 从流中读入时抛出
	 */
	public RWorkBook generateResult(InputStream is) throws Exception {
		// Results are read as UTF-8, like templates.
		return IOHelper.generateResult(is, "UTF-8");
	}


	
}
