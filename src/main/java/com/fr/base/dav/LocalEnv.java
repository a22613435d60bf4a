/*
 * Implements Env on the local file system under a root directory, which checkValid requires to be
 * an existing folder named WEB-INF. Templates live under reportlets, resources under resources and
 * results under resultlets, each reached through resolveFile, which rejects names that would land
 * outside their folder; the generic file methods join the given path straight onto the root.
 * Database methods open a connection from the given DatabaseConnection, query it through a Dialect
 * or JDBC metadata and close it. Column names are cached per TableData in tableDataMap, so
 * setTableColumnNames must run before getTableColumnNames returns anything but null. The root path
 * is saved and restored as a DIR element.
 */
package com.fr.base.dav;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.XMLFileManager;
import com.fr.base.XMLTools;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.impl.DatabaseConnection;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.report.ResultWorkBook;
import com.fr.report.TemplateWorkBook;
import com.fr.report.io.TemplateExporter;
import com.fr.report.io.TemplateImporter;
import com.fr.report.parameter.Parameter;
import com.fr.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class LocalEnv implements Env {
	/**
	 * Root directory; null until it is set by the path constructor or readXML, and every path join
	 * below assumes it is set.
	 */
	private String path;
	/**
	 * Keyed by TableData, so lookups depend on its equals and hashCode; each value is a sorted
	 * list of column names.
	 */
	private Map tableDataMap = new HashMap();
	
	public LocalEnv() {
		super();
	}
	
	public LocalEnv(String path) {
		this();
		this.path = path;
	}

	public String getPath() {
		return this.path;
	}
	
	/**
	 * For example "/app/WEB-INF" passes, while "/app/web" fails with the localized message even if
	 * the directory exists.
	 */
	public void checkValid() throws EnvException {
		File file = new File(path);
		if(!file.isDirectory()) {
			throw new EnvException(path + " is not a valid directory.");
		}
		if(!ComparatorUtils.equals(file.getName(), "WEB-INF")) {
			throw new EnvException(Inter.getLocText("Env-Des1"));
		}
	}
	
	/**
	 * Example: with root /app/WEB-INF, folder reportlets and name "../../x.cpt", the canonical
	 * path /app/x.cpt does not start with /app/WEB-INF/reportlets/, so FileNotFoundException is
	 * thrown.
	 */
	private File resolveFile(String folder, String name) throws IOException {
		File base = new File(BaseCoreUtils.pathJoin(new String[]{this.path, folder}));
		File file = new File(BaseCoreUtils.pathJoin(new String[]{this.path, folder, name}));
		String basePath = base.getCanonicalPath();
		// Appending the separator stops a sibling such as reportlets2 from matching the prefix of
		// reportlets.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!file.getCanonicalPath().startsWith(prefix)) {
			throw new FileNotFoundException(name);
		}
		return file;
	}
	
	public InputStream readResource(String resoucePath) throws Exception {
		// The caller owns the returned stream and must close it.
		return new FileInputStream(resolveFile("resources", resoucePath));
	}
	
	public boolean writeResource(XMLFileManager xmlFileManager) throws Exception {
		File file = resolveFile("resources", xmlFileManager.fileName());
		Utils.mkfile(file);
		OutputStream os = new FileOutputStream(file);
		XMLTools.writeOutputStreamXML(xmlFileManager, os);
		os.close();
		return true;
	}
	
	public boolean isTemplateExist(String reportletName) throws Exception {
		// A null name or a name outside reportlets reports false rather than throwing.
		if(reportletName == null) {
			return false;
		}
		File file;
		try {
			file = resolveFile("reportlets", reportletName);
		} catch (FileNotFoundException e) {
			return false;
		}
		return file.exists();
	}
	
	public TemplateWorkBook readTemplate(String reportletName) throws Exception {
		TemplateWorkBook templateWorkBook = null;
		// A name outside reportlets throws FileNotFoundException from resolveFile; a missing file
		// throws one with the localized message.
		File file = resolveFile("reportlets", reportletName);
		if(file.exists()) {
			templateWorkBook = new TemplateImporter().generateTemplate(file);
		} else {
			throw new FileNotFoundException(Inter.getLocText("Cannot_Found_Template_File") + ":" + reportletName);
		}
		return templateWorkBook;
	}

	public boolean writeTemplate(TemplateWorkBook templateWorkBook, String reportletName) throws Exception {
		File file = resolveFile("reportlets", reportletName);
		if(!file.exists()) {
			Utils.mkfile(file);
		}
		// FileOutputStream truncates an existing file, so an existing template is fully replaced.
		OutputStream os = new FileOutputStream(file);
		TemplateExporter instance = new TemplateExporter();
		instance.export(os, templateWorkBook);
		os.flush();
		os.close();
		return true;
	}
	
	public boolean createFolder(String path) {
		// The path is joined straight onto the root without the folder check; a path that already
		// exists counts as success.
		File file = new File(BaseCoreUtils.pathJoin(new String[]{this.path, path}));
		if(file.exists()) {
			return true;
		}
		return Utils.mkdirs(file);
	}
	
	public boolean createFile(String path) throws Exception {
		File file = new File(BaseCoreUtils.pathJoin(new String[]{this.path, path}));
		if(file.exists()) {
			return true;
		}
		return Utils.mkfile(file);
	}

	public boolean fileExists(String path) {
		File file = new File(BaseCoreUtils.pathJoin(new String[]{this.path, path}));
		return file.exists();
	}
	
	public InputStream fileInputStream(String path) throws Exception {
		File file = new File(BaseCoreUtils.pathJoin(new String[]{this.path, path}));
		return new FileInputStream(file);
	}
	
	/**
	 * A file yields a single node carrying the given path; a directory yields one node per child,
	 * each with filePath joined to the child name; a missing or unreadable path makes listFiles
	 * return null and gives an empty array.
	 */
	public FileNode[] listFile(String filePath) {
		List fileList = new ArrayList();
		File file = new File(BaseCoreUtils.pathJoin(new String[]{this.path, filePath}));
		if (file.isFile()) {
			fileList.add(new FileNode(filePath, file.isDirectory()));
		} else {
			File[] files = file.listFiles();
			int len = (files == null ? 0 : files.length);
			for (int i = 0; i < len; i++) {
				File itemFile = files[i];
				fileList.add(new FileNode(BaseCoreUtils.pathJoin(new String[]{filePath, itemFile.getName()}), itemFile.isDirectory()));
			}
		}
		return (FileNode[])fileList.toArray(new FileNode[fileList.size()]);
	}

	/**
	 * A null connection or any exception from the test gives false; the exception is logged at
	 * SEVERE.
	 */
	public boolean testConnection(DatabaseConnection dbcon) {
		if (dbcon == null) {
			return false;
		}  
		try {
			dbcon.testConnection();
			return true;
		} catch (Exception e) {
			FRContext.getLogger().log(Level.SEVERE, e.getMessage(), e);
			return false;
		}
	}
	
	/**
	 * Returns null until setTableColumnNames has run for an equal TableData.
	 */
	public List getTableColumnNames(TableData tableData) throws Exception {
		return (List)tableDataMap.get(tableData);
	}
	
	/**
	 * An empty list is stored even when the preview fails, so afterwards getTableColumnNames
	 * returns an empty list instead of null.
	 */
	public void setTableColumnNames(TableData tableData) throws Exception {		
		List columnNames = new ArrayList();
		TableData embeddedData = null;
		try {
			// The preview runs through FRContext's current environment, which need not be this
			// instance, with no parameters and a row limit of 0; only the column names are read
			// from it.
			embeddedData = FRContext.getCurrentEnv().previewTableData(tableData, Collections.EMPTY_MAP, 0);
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}
		if (embeddedData != null) {
			try {
				int size = embeddedData.getColumnCount();
				// Names collected before a TableDataException stay in the list; the error is only
				// logged.
				for (int i = 0; i < size; i++) {
					columnNames.add(embeddedData.getColumnName(i));
				}
			} catch (TableDataException e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			}
			try {
				embeddedData.release();
			} catch (Exception e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			}
		}
		// The names are sorted into natural order before they are cached.
		Collections.sort(columnNames);
		tableDataMap.put(tableData, columnNames);
	}

	/**
	 * Returns null for a null connection object; the connection is closed in the finally block
	 * even if getSchemas throws.
	 */
	public String[] getTableSchema(DatabaseConnection dbcon) throws Exception {
		if (dbcon == null) {
			return null;
		}
		Connection connection = dbcon.createConnection();
		if (connection == null) {
			throw new Exception("Cannot connect to database!");
		}
		Dialect dialect = DialectFactory.generateDialect(connection); 
		
		try {
			return dialect.getSchemas(connection);
		} finally {
			if(connection != null) {
				DBUtils.closeConnection(connection);
			}
		}
	}
	
	/**
	 * 用指定的模式表名，查询所有表和视图，包括存储过程 
	 * 
	 * @param String schemaPatten 模式表名（可使用“％”来匹配任意字符串）
	 * 
	 */
	public TableProcedure[] getSQLTablesProcedure(DatabaseConnection dbcon, String schemaPatten) throws Exception{
	    // Gathers tables from the dialect, then views and procedures from JDBC metadata into one
	    // list.
	    List tableAndProcedure = new ArrayList();
		String catalog = null ;
		Connection conn = dbcon.createConnection();
		if (conn == null) {
			throw new Exception("Cannot connect to database!"); 
		}
		ResultSet tables = null;
		// The catalog is looked up only when a schema pattern is given; under JDBC a null catalog
		// means the catalog does not narrow the search.
		if(schemaPatten != null){
		    catalog = conn.getCatalog();
		}
		// 获得通过pattern补选的database中的table
		Dialect dialect = DialectFactory.generateDialect(conn);
		// Replaces the empty list created above; this is the same call the TABLE branch of
		// getTableProcedure makes.
		tableAndProcedure = dialect.getTableProcedure(conn, schemaPatten, false);
		// 获取所有View
		DatabaseMetaData dbMetaData= conn.getMetaData();
		String[] tabletypes = new String[] { "VIEW" };
		try {
		    tables = dbMetaData.getTables(catalog, schemaPatten, "%", tabletypes);
		}catch(SQLException e){
		    tables = dbMetaData.getTables(catalog, schemaPatten, "%", tabletypes);
		}

		// 生成View的TableInformation对象
		while(tables.next()){
		    // In JDBC getTables rows, columns 2, 3 and 4 are the schema, the name and the table
		    // type.
		    TableProcedure meta = new TableProcedure(tables.getString(2), tables.getString(3), tables.getString(4));
		    tableAndProcedure.add(meta);
		}
		tables.close();
		// 获取Procedure
		try{
		    ResultSet prorocedures = dbMetaData.getProcedures(catalog, schemaPatten, "%");
		    while (prorocedures.next()) {
		    	String procedureName = prorocedures.getString(3);
		    	// Strips a trailing ";n" suffix, so "proc;1" becomes "proc"; a semicolon at
		    	// position 0 is left in place.
		    	int semicolon = procedureName.lastIndexOf(";");
		    	if (semicolon > 0) {
					procedureName = procedureName.substring(0, semicolon);
				}
		        TableProcedure meta = new TableProcedure(prorocedures.getString(2), procedureName, "PROCEDURE");
		        tableAndProcedure.add(meta);
		    }
		    prorocedures.close();
        } catch (SQLException e) {
            FRContext.getLogger().log(Level.SEVERE, e.getMessage(), e);
		} finally {
		    if(conn != null)
		        conn.close();
		}
	    return (TableProcedure[]) tableAndProcedure.toArray(new TableProcedure[tableAndProcedure.size()]);
	}

	/**
	 * 获得指定数据库的符合pattern的指定schema中存在的table或者procedure或者view
	 * @type 类型:TABLE(表)/ALLTABLE(所有表)/PROCEDURE(存储过程)/VIEW(视图)
	 * @return TableProcedure数据.
	 */
	public TableProcedure[] getTableProcedure(DatabaseConnection dbcon, String type, String schemaPatten) throws Exception {
		TableProcedure[] tableAndProcedure = null;
		String catalog = null;
		Connection conn = dbcon.createConnection();
		if(conn == null){
		    throw new Exception("Cannot connect to database!");
		}
		if (schemaPatten != null) {
			catalog = conn.getCatalog();
		}
		// The type is compared with equals, so a null type throws NullPointerException, and any
		// unlisted value leaves the result null.
		if (type.equals("TABLE")) {
			 List tableList = new ArrayList();
		     // 获得通过pattern补选的database中的table
			 Dialect dialect = DialectFactory.generateDialect(conn);
			 tableList = dialect.getTableProcedure(conn, schemaPatten, false);
			 tableAndProcedure = (TableProcedure[]) tableList.toArray(new TableProcedure[tableList.size()]);
		} else if (type.equals("VIEW")) {
			List tableList = new ArrayList();
		    // 获取所有View
		    DatabaseMetaData dbMetaData= conn.getMetaData();
			ResultSet tables = null;
		    String[] tabletypes = new String[] { "VIEW" };
		    try {
		        tables = dbMetaData.getTables(catalog, schemaPatten, "%", tabletypes);
		    }catch(SQLException e){
		        tables = dbMetaData.getTables(catalog, schemaPatten, "%", tabletypes);
		    }

		    // 生成View的TableInformation对象
		    while(tables.next()){
		        TableProcedure meta = new TableProcedure(tables.getString(2), tables.getString(3), tables.getString(4));
		        tableList.add(meta);
		    }
		    tables.close();
		    tableAndProcedure = (TableProcedure[]) tableList.toArray(new TableProcedure[tableList.size()]);
		} else if (type.equals("PROCEDURE")) {
			List tableList = new ArrayList();
		    // 获取Procedure
			try {
			    DatabaseMetaData dbMetaData= conn.getMetaData();
			    ResultSet prorocedures = dbMetaData.getProcedures(catalog, schemaPatten, "%");
			    while (prorocedures.next()) {
			    	String procedureName = prorocedures.getString(3);
			    	int semicolon = procedureName.lastIndexOf(";");
			    	if (semicolon > 0) {
			    		procedureName = procedureName.substring(0, semicolon);
					}
		        	TableProcedure meta = new TableProcedure(prorocedures.getString(2), procedureName, "PROCEDURE");
		        	tableList.add(meta);
			    }
			    prorocedures.close();
	        } catch (SQLException e) {
	        	FRContext.getLogger().log(Level.SEVERE,e.getMessage(),e);
			}
			tableAndProcedure = (TableProcedure[]) tableList.toArray(new TableProcedure[tableList.size()]);
		} else if (type.equals("ALLTABLE")) {
			 List tableList = new ArrayList();
		     // 获得通过pattern补选的database中的table
			Dialect dialect = DialectFactory.generateDialect(conn);
			// The flag true is the only difference from the TABLE branch.
			tableList = dialect.getTableProcedure(conn, schemaPatten, true);
			tableAndProcedure = (TableProcedure[]) tableList.toArray(new TableProcedure[tableList.size()]);
		}

		if(conn != null){
			conn.close();
		}

		return tableAndProcedure;
	}

	/**
	 * Never returns null; a null tableData or missing parameters give an empty array.
	 */
	public Parameter[] getTableDataParameters(TableData tableData) {
		Parameter[] parameters = null;
		if (tableData != null) {
			parameters = tableData.getParameters();
		}
		return parameters == null ? new Parameter[0] : parameters;
	}
	
	/**
	 * Works on a clone; if cloning fails, the exception is only logged.
	 */
	public TableData previewTableData(TableData tableData, Map parameterMap, int maxShowRow) throws TableDataException {
		TableData clonedData = null;
		try {
			clonedData = (TableData)tableData.clone();
		} catch (CloneNotSupportedException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}
		
		// 用传入的参数值替换clonedData中的参数值
		Parameter[] tableDataParameters = clonedData.getParameters();

        int len = tableDataParameters == null ? 0 : tableDataParameters.length;
        // Only parameters whose names map to a non-null value are overridden; for example the map
        // {"area": "north"} sets the parameter named area and leaves the others unchanged.
        for (int i = 0; i < len; i++) {
			Object value = parameterMap.get(tableDataParameters[i].getName());
			if (value != null) {
				tableDataParameters[i].setValue(value);
			}
		}
        EmbeddedTableData previewData = null;
		try {
			previewData = EmbeddedTableData.embedify(clonedData, maxShowRow);
		} catch (TableDataException e) {
			// The TableDataException is rewrapped; the finally block still releases the clone
			// whether or not the embedding succeeds.
			throw new TableDataException(e.getMessage(), e);
		} finally {
			try {
				clonedData.release();
			} catch (Exception e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			}
		}			
		// Never null: an empty EmbeddedTableData stands in when embedify returns null.
		return previewData != null ? previewData : new EmbeddedTableData();
	}

	/**
	 * Never returns null, even for a null workbook.
	 */
	public Parameter[] getTemplateParameters(TemplateWorkBook templateWorkBook) throws Exception {
		if (templateWorkBook == null) {
			return new Parameter[0];
		}
		Parameter[] parameters = templateWorkBook.getParameters();
		return parameters == null ? new Parameter[0] : parameters;
	}

	/**
	 * Delegates straight to the workbook, with no null check.
	 */
	public ResultWorkBook executeTemplate(TemplateWorkBook templateWorkBook, Map parameterMap) {
		return templateWorkBook.execute(parameterMap);
	}

	/**
	 * A null node is ignored; otherwise the node's path is joined onto the root before the folder
	 * is opened.
	 */
	public void openContainerFolder(FileNode fileNode) {
		if (fileNode == null) {
			return;
		}
		Utils.openWindowsFolder(BaseCoreUtils.pathJoin(new String[]{this.path, fileNode.getEnvPath()}));
	}

	/**
	 * Only a child DIR element sets the root; other tags are ignored.
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
            if ("DIR".equals(reader.getTagName())) {
            	path = reader.getElementValue();
            }
        }
	}

	public void writeXML(XMLPrintWriter writer) {
		 // Writes the DIR element that readXML reads back, so a save and reload keeps the root
		 // path.
		 writer.startTAG("DIR").textNode(this.path).end();
	}

	public boolean writeResult(ResultWorkBook resultWorkBook, String fileName) throws Exception {
		// Results sit under resultlets and pass the same folder check as templates; an existing
		// file is overwritten.
		File file = resolveFile("resultlets", fileName);
		if(!file.exists()){
			Utils.mkfile(file);
		}

		file.getAbsolutePath();
		OutputStream os = new FileOutputStream(file);
		TemplateExporter instance = new TemplateExporter();

		instance.export(os,resultWorkBook);
		os.flush();
		os.close();
		return true;        	
	}

	public ResultWorkBook readResult(String fileName) throws Exception {
		// A null name gives null; a name outside resultlets or a missing file throws
		// FileNotFoundException.
		if(fileName == null){               	
			return null;
		}
		ResultWorkBook resultWorkBook = null;
		File file = resolveFile("resultlets", fileName);
		if(file.exists()) {
			resultWorkBook = new TemplateImporter().generateResult(file);
		} else {
			throw new FileNotFoundException(Inter.getLocText("Cannot_Found_Result_File") + ":" + fileName);
		}
		return resultWorkBook;
	}

}
