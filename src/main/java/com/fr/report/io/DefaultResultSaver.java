/*
 * Saves a result workbook as an XML file through the current environment, via one shared instance.
 * save appends ".xml" to the filename and writes only when the environment is a LocalEnv; in any
 * other environment it throws UnsupportedOperationException.
 */
package com.fr.report.io;

import com.fr.base.FRContext;
import com.fr.base.dav.Env;
import com.fr.base.dav.LocalEnv;
import com.fr.report.ResultWorkBook;

import java.util.Map;

/**
 * <code>ResultSaver</code>接口的缺省实现。
 * <p>
 * 在local的情形下将<code>ResultWorkBook</code>作为一个xml文件存储。在远程的情形下，抛出<code>UnsupportedOperationException</code>。
 * </p>
 */
public class DefaultResultSaver implements ResultSaver {
	
	private static DefaultResultSaver SC = new DefaultResultSaver();
	
    /**
     * 返回Saver的实例
     * @return Saver的实例
     */
    public static DefaultResultSaver getInstance() {
        return SC;
    }
    
	private DefaultResultSaver() {
	}

	/**
	 * 将结果工作簿存为filename加上.xml的文件
	 */
	public void save(ResultWorkBook wb, String filename,
                     Map parameters) throws Exception {
		Env env = FRContext.getCurrentEnv();
		if (env instanceof LocalEnv) {
			((LocalEnv)env).writeResult(wb, filename + ".xml");
		} else {
			throw new UnsupportedOperationException();
		}
	}
}
