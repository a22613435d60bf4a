/*
 * Contract for saving a result workbook to a path, with an extra map argument.
 */
package com.fr.report.io;

import com.fr.report.ResultWorkBook;

import java.util.Map;

/**
 * 结果保存器.
 */
public interface ResultSaver {
	public void save(ResultWorkBook wb, String path,Map map) throws Exception;
}
