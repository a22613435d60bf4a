/*
 * Static helpers for the data module: building SELECT statements, reading and re-encoding
 * ResultSet values, converting typed values to and from tagged strings, and resolving table data
 * and widgets by name. Table, view, procedure and schema lists are fetched from the current
 * environment and cached per DatabaseConnection in static maps. On a cache miss the lists are
 * loaded and stored, with a null result stored as an empty array. The refresh methods reload or
 * evict entries so that the next lookup sees new metadata. Table data used by formula functions is
 * looked up in the calculator's source first, then in the global datasource manager, and its
 * parameters are filled from calculator variables.
 */
package com.fr.data.core;

import com.fr.base.ArrayUtils;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.DateUtils;
import com.fr.base.file.DatasourceManager;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.handler.SQLTypeHandlerFactory;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.DatabaseConnection;
import com.fr.data.util.function.DataFunction;
import com.fr.report.TableDataSource;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;
import com.fr.report.web.ui.CustomWidgetConfig;
import com.fr.report.web.ui.WidgetConfig;
import com.fr.report.web.ui.WidgetManager;
import com.fr.util.Utils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 *  A data utility used by the Data module.
 */
public class DataUtils {
    
    private DataUtils(){}
    
	/**
	 * Maps each DatabaseConnection to a map from schema name (null allowed) to the TableProcedure
	 * array of its tables and procedures.
	 */
	private static Map databaseSQLTablesMap = new HashMap();
	/**
	 * Maps each DatabaseConnection to its array of schema names.
	 */
	private static Map schemaMap = new HashMap();
	/**
	 * These three maps share one layout, connection to a schema-to-array map, and are chosen by
	 * table type in getTables.
	 */
	private static Map tableMap = new HashMap();
	private static Map viewMap = new HashMap();
	private static Map procedureMap = new HashMap();
	
	/**
	 * The Oracle types class is loaded once reflectively and then reused, so no compile-time
	 * dependency on the driver is needed.
	 */
	static Class oracleTypesClass;
	
	/**
	 * 根据类型名称获取类型值
	 * @param typeName 类型名称
	 * @return 类型值，取不到时返回-10
	 */
    public static int calculateOracleType(String typeName) {
        try {
            // Reads the public static int constant named by the upper-cased type name, so "cursor"
            // looks up the field CURSOR.
            Class clazz = oracleTypesClass != null ? oracleTypesClass : (oracleTypesClass = classForName("oracle.jdbc.OracleTypes"));
            Field field = clazz.getDeclaredField(typeName.toUpperCase());
            return field.getInt(oracleTypesClass != null ? oracleTypesClass : (oracleTypesClass = classForName("oracle.jdbc.OracleTypes")));
        } catch (Exception ex) {
            // A missing field, a null name or an access failure yields -10. A missing driver class
            // is raised by classForName as NoClassDefFoundError, which this catch does not
            // intercept.
            return -10;
        }
    }
    
	/**
	 * 返回函数的名称
	 * @param function 函数
	 * @return 函数名称
	 */
	public static String getFunctionDisplayName(DataFunction function) {
		if (function == null) {
			return "";
		}
		String className = function.getClass().getName();
		// The simple class name is used with its last eight characters ("Function".length())
		// removed, so a class named SumFunction gives the localisation key "DataFunction-Sum".
		int idx = className.lastIndexOf(".");
		if(idx != -1) {
			idx++;
		} else {
			idx = 0;
		}
		StringBuffer keyStr = new StringBuffer("DataFunction");    	
		keyStr.append("-")
		.append(className.substring(idx, className.length() - "Function".length())); 
		return Inter.getLocText(keyStr.toString());
	}
    
	/**
	 * 根据模式名和表名生成SQL语句
	 * @param schema 模式名
	 * @param tableName 表名
	 * @return SQL语句
	 */
    public static String createSelectSQL(String schema, String tableName) {
        return createSelectSQL(new Table(schema, tableName), null, null);
    }
    
    /**
     * 根据表生成SQL语句
     * @param table 表
     * @return SQL语句
     */
    public static String createSelectSQL(Table table){
    	return createSelectSQL(table, null, null);
    }
    
    /**
     * 根据表名和列名生成SQL语句
     * @param table 表名
     * @param columnNames 列名
     * @param dialect 方言，即不同数据库SQL的语法差异
     * @return SQL语句
     */
	public static String createSelectSQL(Table table, String[] columnNames, Dialect dialect){
        Select select = new Select(table);
        // A null array adds no column names, so only the table is given to the Select.
        int colnum = columnNames == null ? 0 : columnNames.length;
        for (int i = 0; i < colnum; i++) {
            select.addColumnName(columnNames[i]);
        }
        
        return select.toNormalSQLString(dialect);
    }

    /**
     * 获取结果集对象
     * @param rs 结果集
     * @param sqlType SQL类型
     * @param index 索引
     * @param fromEnc 源的编码
     * @param encoding 返回编码
     * @param dialect 方言，即不同数据库SQL的语法差异
     * @return 结果集对象
     * @throws SQLException
     */
	public static Object getResultSetObject(ResultSet rs, int sqlType, int index, String fromEnc, String encoding, Dialect dialect) throws SQLException{
    	Object ret = getResultSetObject(rs, sqlType, index, dialect);
    	// Only String results are re-encoded: the string's bytes in fromEnc are decoded as
    	// encoding, or with the platform default charset when encoding is empty.
    	if(fromEnc != null && fromEnc.length() > 0 && (ret instanceof String)) {
    		try {
    			if(encoding != null && encoding.length() > 0)
    				ret = new String(((String)ret).getBytes(fromEnc), encoding);
    			else
    				ret = new String(((String)ret).getBytes(fromEnc));
    		} catch (UnsupportedEncodingException e) {
    			// An unknown charset name is logged, and the value is returned without conversion.
    			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
    		}
    	}
    	
    	// A SQL NULL is returned as Primitive.NULL, never as Java null.
    	return ret==null ? Primitive.NULL : ret;
    }

    /**
     * 根据小部件名获取克隆的小部件
     * @param widgetManager 小部件管理器
     * @param widgetName 小部件名
     * @return 克隆的小部件
     * @throws Exception 如不存在，则抛出异常
     */
    public static WidgetConfig getClonedWidgetConfig(WidgetManager widgetManager, String widgetName) throws Exception{
        WidgetConfig widget = widgetManager.getWidgetConfig(widgetName);
        // The shared CustomWidgetConfig instance is updated with the requested name before
        // cloning, so the clone carries that widget type.
        if(widget instanceof CustomWidgetConfig) {
            ((CustomWidgetConfig)widget).setWidgetType(widgetName);
        }
        if (widget != null) {
        	// Callers get a copy and can change it without affecting the manager's instance; an
        	// unknown name throws instead.
        	return (WidgetConfig) widget.clone();
        } else if (widget == null) {
            throw new Exception(new StringBuffer().append("No such widget with name \"")
                                .append(widgetName).append("\".").toString());
        }
        else {
            return widget;
        }
    }
    
    
    /**
     * 返回克隆的表数据
     * @param dm 数据源管理器
     * @param table 表名
     * @return 克隆的表数据
     * @throws Exception 如不存在则抛出异常
     */
    public static TableData getClonedTableData(DatasourceManager dm, String table) throws Exception{
        TableData td = dm.getTableData(table);
        // A table data registered under this exact name is returned as held by the manager,
        // without cloning.
        if (td != null)
            return td;

        // 名称形如"连接名:表名"时，到对应的数据库连接中查找该表
        String conName = null, tableName = null;
        int i = -1;
        if (table != null)
        	i = table.indexOf(":");
        // The name is split at the first colon, so "db1:orders" gives connection "db1" and table
        // "orders"; names without a colon skip the database search.
        if (i != -1) {
            conName = table.substring(0, i);
            tableName = table.substring(i + 1);
        }
        if (conName != null && tableName != null) {
            Iterator it = dm.getConnectionNameIterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                Connection con = dm.getConnection(key);
                if (con instanceof DatabaseConnection) {
                    DatabaseConnection dbcon = (DatabaseConnection) con;
                    
                    if (key.equals(conName)) {
                        // Uses the cached table list for the null schema, loading it on the first
                        // call for this connection.
                        TableProcedure tps[] = getDatabaseSQLTables(dbcon, null);
                        for (int j = 0; j < tps.length; j++) {
                            if (ComparatorUtils.equals(tableName, tps[j].getName())) {
                                // The first table whose name matches exactly becomes a new
                                // DBTableData selecting from its schema and name.
                                return new DBTableData(dbcon, createSelectSQL(tps[j].getSchema(), tps[j].getName()));
                            }
                        }
                    }
                }
            }
        }
        if (td != null) {
	    	return td;
		} else {
	        // Reached only when neither the registered name nor a connection:table match produced
	        // a result.
	        throw new Exception(new StringBuffer().append("No such tabledata with name \"")
	                            .append(table).append("\".").toString());	
		}
    }

    /**
     * 获取结果集对象
     * @param rs 结果集
     * @param type 类型
     * @param column 列
     * @param dialect 翻译方言
     * @return 结果集对象
     * @throws SQLException 当发生数据库操作异常时抛出
     */
    public static Object getResultSetObject(ResultSet rs, int type, int column, Dialect dialect) throws SQLException{
    	SQLTypeHandlerFactory hhf = SQLTypeHandlerFactory.buildSQLTypeHanderFactory();
		// The concrete read is delegated to the handler registered for this SQL type code, which
		// receives the dialect for database-specific reads.
		return hhf.getTypeHandler(new Integer(type)).getValue(rs, column, type, dialect);
    }
    
    /**
     * 检查类型并根据需要拼字符串
     * @param value 对象
     * @return 处理后的字符串
     */
    public static String writeDictObject(Object value){
    	// Produces the tagged form that readDictObject reverses: null gives "null:null", Integer 5
    	// gives "5:I", BigDecimal 1.5 gives "1.5:BD", and strings are kept as they are.
    	if(value == null) return "null:null";
    	if(value instanceof String) return (String)value;
    	if(value instanceof Number){
    		if(value instanceof Integer) return value+":I";
    		else if(value instanceof Long) return value+":L";
    		else if(value instanceof Float) return value+":F";
    		else if(value instanceof Double) return value+":D";
    		else if(value instanceof BigInteger) return value+":BI";
    		else if(value instanceof BigDecimal) return value+":BD";
    	}else if(value instanceof Boolean) return value+":B";
    	else if(value instanceof java.util.Date) return DateUtils.DATEFORMAT2.format((java.util.Date)value)+":DT";
    	// Number subclasses not listed above, and all other types, fall back to toString with no
    	// tag and therefore read back as strings.
    	return value.toString();
    	
    }
    
    /**
     * 检查字符串并根据需要返回类型
     * @param text 字符串
     * @return 类型
     */
    public static Object readDictObject(String text){
    	Object value = text;
    	// Only text containing a colon is decoded; any other text, and null, is returned
    	// unchanged.
    	if(text != null && text.matches(".*:.*")){
    		if(text.equals("null:null")) value = null;
    		else{
    			try {
	    			if(text.endsWith(":I")) value = Integer.valueOf(text.substring(0, text.length() - 2));
	    			else if(text.endsWith(":L")) value = Long.valueOf(text.substring(0, text.length() - 2));
	    			else if(text.endsWith(":F")) value = Float.valueOf(text.substring(0, text.length() - 2));
	    			else if(text.endsWith(":D")) value = Double.valueOf(text.substring(0, text.length() - 2));
	    			else if(text.endsWith(":BI")) value = new BigInteger(text.substring(0, text.length() - 3));
	    			else if(text.endsWith(":BD")) value = new BigDecimal(text.substring(0, text.length() - 3));
    			}catch(NumberFormatException e) {
    				// A numeric tag on non-numeric text, such as "abc:I", keeps the original text.
    				value = text;
    			}
    			// Boolean and date tags are checked after the numeric ones, and ":BI" and ":BD" do
    			// not end with ":B". A string that ends in ":B" becomes a Boolean, for example
    			// "yes:B" gives Boolean.FALSE.
    			if(text.endsWith(":B")) value = Boolean.valueOf(text.substring(0, text.length() - 2));
    			else if(text.endsWith(":DT")) value = DateUtils.object2Date(text.substring(0, text.length() - 3), true);
    		}
    	}
    	return value;
    }
    
    /**
     * 返回表数据在行和列所指的位置上的对象值
     * @param data 表数据
     * @param row 行
     * @param column 列
     * @return 对象值
     */
    public static Object getTableDataValue(TableData data, int row, int column) {
        // Column -1 is a virtual row-number column; smaller indexes give null.
        if (column < -1) {
			return null;
		}
            try {
                // Row numbers are returned 1-based, so row 0 in column -1 yields Integer 1.
                return column == -1 ? new Integer(row + 1) : data.getValueAt(row, column);
            } catch (TableDataException e) {
            	// A read failure is logged, and null is returned.
            	FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }

        return null;
    }

    /**
     * 根据列名，是否已经有这个名称，需要形成与之不同的名称
     * @param columns 同名的列
     * @param colName 列名
     * @return 列名后增加"_"和递增数
     */
    public static String getOnlyColumnName(List columns, String colName){
    	// Spaces become underscores, and on a clash numeric suffixes starting at 2 are tried:
    	// "order id" with "order_id" already present gives "order_id_2".
    	String onlyColumn = Utils.replaceAllString(colName, " ", "_");
		if (columns.contains(onlyColumn)) {
			for(int i = 2; i < 1200; i++) {
				String columnName = new StringBuffer().append(onlyColumn).append("_").append(i).toString();
				if (!columns.contains(columnName)) {
					return columnName;
				}
			}
		}
    	
    	// When suffixes 2 through 1199 are all taken, the underscored name is returned even though
    	// it is already in the list.
    	return onlyColumn;
    }

	
	/**
	 * 取得指定模式下的table和procedure
	 */
	public static TableProcedure[] getDatabaseSQLTables(DatabaseConnection con, String schema) throws Exception {
		// Two-level cache lookup: connection first, then schema; only a miss at either level calls
		// the environment.
		Map schemaMap = (Map) databaseSQLTablesMap.get(con);
		TableProcedure[] tps = null;
		if (schemaMap == null) {
			schemaMap = new HashMap();
			tps = FRContext.getCurrentEnv().getSQLTablesProcedure(con, schema);
			// A null result is cached as an empty array, so later calls do not reload it; an
			// exception from the environment leaves the cache untouched.
			if (tps == null) {
				tps = new TableProcedure[0];
			}
			schemaMap.put(schema, tps);
			databaseSQLTablesMap.put(con, schemaMap);
		} else {
			tps = (TableProcedure[])schemaMap.get(schema);
			if (tps == null) {
				tps = FRContext.getCurrentEnv().getSQLTablesProcedure(con, schema);
				if (tps == null) {
					tps = new TableProcedure[0];
				}
				schemaMap.put(schema, tps);
				databaseSQLTablesMap.put(con, schemaMap);
			}
		}
		return tps;
	}	
	
	
	/**
	 * 重新读取指定模式下的table和procedure并替换该连接的缓存
	 */
	public static void refreshTables(DatabaseConnection con, String schema) throws Exception {
		// Replaces the connection's entire schema map with one holding only this schema, so lists
		// cached for other schemas of the connection are reloaded on their next request.
		Map schemaMap = new HashMap();
		TableProcedure[] tps = FRContext.getCurrentEnv().getSQLTablesProcedure(con, schema);
		if (tps == null) {
			tps = new TableProcedure[0];
		}
		schemaMap.put(schema, tps);
		databaseSQLTablesMap.put(con, schemaMap);
	}	

	public static String[] getDatabaseSchema(DatabaseConnection con) {
		// On a load failure the error is logged, nothing is cached and null is returned, so the
		// next call retries.
		String[] sch = (String[])schemaMap.get(con);
		if (sch == null) {
			try {
				sch = FRContext.getCurrentEnv().getTableSchema(con);
				if (sch == null) {
					sch = new String[0];
				}
				schemaMap.put(con, sch);
			} catch (Exception e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			}
		}
		return sch;
	}
	
	/**
	 * 重新读取连接的模式并更新缓存
	 */
	public static void refreshSchema(DatabaseConnection con) {
		try {
			// Loads first and overwrites only on success, so a failed refresh keeps the previously
			// cached schemas.
			String[] sch = FRContext.getCurrentEnv().getTableSchema(con);
			if (sch == null) {
				sch = new String[0];
			}
			schemaMap.put(con, sch);
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}
	}	
		
	/**
	 * 取得指定连接，指定模式，指定表类型的表结构信息。
	 * @param con 指定的连接
	 * @param tableType 指定的的表类型。
	 * @param schema 指定的模式。
	 * @param allTables 是否全部的表。
	 */
	public static TableProcedure[] getTables(DatabaseConnection con, String tableType, String schema, boolean allTables) throws Exception {
		Map tm;
		
		// The table type selects the cache map; types other than TABLE, VIEW and PROCEDURE return
		// null without any lookup.
		if (tableType.equals("TABLE")) {
			tm = tableMap;
		} else if (tableType.equals("VIEW")) {
			tm = viewMap;
		} else if (tableType.equals("PROCEDURE")) {
			tm = procedureMap;
		} else {
			return null;
		}
		
		// "ALLTABLE" is only the type passed to the environment. The cache is still keyed by
		// schema in tableMap, so whichever TABLE variant is loaded first for a connection and
		// schema is what later calls receive.
		if (allTables && tableType.equals("TABLE")) {
			tableType = "ALLTABLE";
		}
		
		Map schemaMap = (Map)tm.get(con);
		
		TableProcedure[] tps = null;
		if (schemaMap == null) {
			schemaMap = new HashMap();
			tps = FRContext.getCurrentEnv().getTableProcedure(con, tableType, schema);
			if (tps == null) {
				tps = new TableProcedure[0];
			}
			schemaMap.put(schema, tps);
			tm.put(con, schemaMap);
		} else {
			tps = (TableProcedure[])schemaMap.get(schema);
			if (tps == null) {
				tps = FRContext.getCurrentEnv().getTableProcedure(con, tableType, schema);
				if (tps == null) {
					tps = new TableProcedure[0];
				}
				schemaMap.put(schema, tps);
				tm.put(con, schemaMap);
			}
		}
		return tps;
	}
	
	/**
	 * 清除指定连接、表类型和模式的缓存
	 */
	public static void refreshTables(DatabaseConnection con, String tableType, String schema) {
		Map tm;
		
		if (tableType.equals("TABLE")) {
			tm = tableMap;
		} else if (tableType.equals("VIEW")) {
			tm = viewMap;
		} else if (tableType.equals("PROCEDURE")) {
			tm = procedureMap;
		} else {
			return;
		}
		
		Map schemaMap = (Map)tm.get(con);
		
		if (schemaMap == null) {
			return;
		}
		// Only this schema's entry is evicted, so the next getTables call for it reloads from the
		// environment.
		schemaMap.remove(schema);
	}
	
	public static TableData getTableData4Function(Calculator c, String name) {	
		// Without a current table data source there is nothing to resolve against, and null is
		// returned.
		TableDataSource ds = c.getCurrentTableDataSource();
		if(ds == null){
			return null;
		}
		TableData data = null;
		data = ds.getTableData(name);
        if(data != null){
        	// Data already held by the source still has its parameters refreshed from the
        	// calculator on every call.
        	setTableDataParameterValue(c,data.getParameters());
        }
        if (data == null) {
        	DatasourceManager dm = FRContext.getDatasourceManager();
            try {
				// Falls back to the global datasource manager, including the connection:table
				// form; a failure is logged and gives null.
				data = getClonedTableData(dm, name);
			} catch (Exception e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
				return null;
			}
			// The resolved data is stored in the calculator's source under the same name, so later
			// calls find it in the first lookup.
			ds.putTableData(name, data);
            setTableDataParameterValue(c,data.getParameters());
        }
        return data;
    }

	private static void setTableDataParameterValue(Calculator c,Parameter[] paramaters) {
		if(ArrayUtils.isEmpty(paramaters)){
        	return;
        }
        if(!ArrayUtils.isEmpty(paramaters)){
        	for(int i=0;i<paramaters.length;i++){
        		Parameter p = paramaters[i];
        		String pname = p.getName();
        		// Each parameter takes the calculator variable of the same name; when the variable
        		// resolves to null the parameter keeps its current value.
        		Object ret = c.resolveVariable(pname);
        		if(ret != null){
        			p.setValue(ret);
        		}
        	}
        }
	}
	
	
    static Class classForName(String string) {
        try {
            // The checked ClassNotFoundException is converted to NoClassDefFoundError, an Error
            // that catch (Exception) blocks in callers do not handle.
            return Class.forName(string);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }	
}
