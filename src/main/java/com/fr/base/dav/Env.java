/*
 * Declares what a report environment offers around a root path: checking, reading and writing
 * templates by reportlet name, reading and writing resources, creating, testing and listing files,
 * database metadata (connection tests, schemas, tables, views, procedures), column names and
 * previews of table data, and parameters and execution of templates. Because it extends the XML
 * reader and writer interfaces, an environment can be saved to and restored from XML, and it is
 * Cloneable.
 */
package com.fr.base.dav;

import com.fr.base.XMLFileManager;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLWriter;
import com.fr.data.TableData;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.DatabaseConnection;
import com.fr.report.ResultWorkBook;
import com.fr.report.TemplateWorkBook;
import com.fr.report.parameter.Parameter;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface Env extends XMLReadable, XMLWriter, Cloneable {	
	public String getPath();
	
	public boolean isTemplateExist(String reportletName) throws Exception;
	
	public TemplateWorkBook readTemplate(String reportletName) throws Exception;
	
	public boolean writeTemplate(TemplateWorkBook templateWorkBook, String reportletName) throws Exception;
	
	public InputStream readResource(String resoucePath) throws Exception;
	
	public boolean writeResource(XMLFileManager xmlFileManager) throws Exception;

	public boolean createFolder(String path) throws Exception;
	
	public boolean createFile(String path) throws Exception;

	public boolean fileExists(String path) throws Exception;
	
	public InputStream fileInputStream(String filePath) throws Exception;
	
	public FileNode[] listFile(String filePath) throws Exception;
	
	public boolean testConnection(DatabaseConnection dbcon) throws Exception;
	
	/**
	 * In LocalEnv this only reads the names cached by setTableColumnNames, so that call has to
	 * come first.
	 */
	public List getTableColumnNames(TableData tableData) throws Exception;
	
	public void setTableColumnNames(TableData tableData) throws Exception;
	
	/**
	 * 获得指定数据库支持的schema
	 * return schema字符串数据.
	 */
	public String[] getTableSchema(DatabaseConnection dbcon) throws Exception;
	
	/**
	 * Returns tables, views and procedures in a single array, filtered by a schema pattern.
	 */
	public TableProcedure[] getSQLTablesProcedure(DatabaseConnection dbcon, String schemaPatten) throws Exception;
	
	/**
	 * 获得指定数据库的符合pattern的指定schema中存在的table,view或者procedure
	 * @type 类型:TABLE(表)/ALLTABLE(所有表)/PROCEDURE(存储过程)/VIEW(视图)
	 * @return TableProcedure数据.
	 */
	public TableProcedure[] getTableProcedure(DatabaseConnection dbcon, String type, String scheme) throws Exception;
	
	public Parameter[] getTableDataParameters(TableData tableData) throws Exception;
	
	/**
	 * In LocalEnv the result is an embedded copy of the data holding at most maxShowRow rows,
	 * built after parameterMap values are applied.
	 */
	public TableData previewTableData(TableData tableData, Map parameterMap, int maxShowRow) throws Exception;
	
	public Parameter[] getTemplateParameters(TemplateWorkBook templateWorkBook) throws Exception;
	
	public ResultWorkBook executeTemplate(TemplateWorkBook templateWorkBook, Map parameterMap) throws Exception;
}
