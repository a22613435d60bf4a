/*
 * Static JDBC helpers that bind values into prepared statements, map JDBC type codes to FR type
 * categories, close or roll back resources while logging failures instead of throwing, run stored
 * procedure calls to reach one chosen result set, read column information for a query or call,
 * check whether a table exists, and rebuild the connections registered in the datasource manager.
 * Column lookup flows from checkInColumnInformation through isProcedure, then either
 * remoteProcedureCall or a wrapped query, and ends in checkInColumnInformationByMetaData.
 * checkInColumnNames keeps only the names from that lookup. Callers of remoteProcedureCall own the
 * returned statement and result set and must close both.
 */
package com.fr.data.core.db;

import com.fr.base.FRContext;
import com.fr.base.core.DateUtils;
import com.fr.base.core.list.IntList;
import com.fr.data.core.DataUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.OracleDialect;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.handler.SQLTypeHandlerFactory;
import com.fr.data.impl.DatabaseConnection;
import com.fr.report.script.Primitive;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;

public class DBUtils {

	/**
	 * Private so the class is never instantiated; every member is static.
	 */
	private DBUtils(){			
		
	}

	/**
	 * Logs each binding, then sends null-like values to setNull with the column's own type. Values
	 * in columns the dialect marks as year data are converted with DateUtils.date2Year first.
	 * Everything else goes to the handler that SQLTypeHandlerFactory picks for columnType.
	 */
	public static void applyColumnTypeValue(Dialect dialect, Connection con, Table table, String columnName, 
			PreparedStatement ps, int columnIndex, int columnType,
			Object columnValue) throws SQLException {
		
		FRContext.getLogger().log(Level.INFO, new StringBuffer().append("columnIndex:").append(columnIndex)
				.append("[").append(columnType).append("]")
				.append("<--->")
				.append("columnValue:").append(columnValue)
				.append("[").append(columnValue == null ? "NULL" : columnValue.getClass().getName()).append("]").toString());
		
		// Returning here keeps both Java null and script NULL away from the type handlers.
		if (isNULL(columnValue)) {
			ps.setNull(columnIndex, columnType);
			return;
		}

		if (dialect.isYearData(con, columnType, table, columnName)) {
			columnValue = DateUtils.date2Year(columnValue);
		}
		
		SQLTypeHandlerFactory.buildSQLTypeHanderFactory()
			.getTypeHandler(new Integer(columnType))
			.setValue(ps, columnIndex, columnValue, columnType, dialect);
	}

	/**
	 * 是否是null值
	 * @param o 参数
	 * @return 是null返回true,反之false
	 */
	public static boolean isNULL(Object o) {
		// Treats the script-level NULL marker the same as a Java null.
		return o == null || Primitive.NULL.equals(o);
	}

	/**
	 * Checks the category arrays in a fixed order: string, number, null, stream, boolean. The
	 * first array holding the code wins, so a code listed twice gets the earlier category. Codes
	 * found in no array fall back to FR_NULL.
	 */
	public static int getColumnFRType(int columnType) {
		int i;
		for(i = 0; i < DBConstants.STRING_ARRAY.length; i++){
			if (DBConstants.STRING_ARRAY[i] == columnType){
				return DBConstants.FR_STRING;
			}
		}
		for(i = 0; i < DBConstants.NUMBER_ARRAY.length; i++){
			if (DBConstants.NUMBER_ARRAY[i] == columnType){
				return DBConstants.FR_NUMBER;
			}
		}
		for(i = 0; i < DBConstants.NULL_ARRAY.length; i++){
			if (DBConstants.NULL_ARRAY[i] == columnType){
				return DBConstants.FR_NULL;
			}
		}
		for(i = 0; i < DBConstants.STREAM_ARRAY.length; i++){
			if (DBConstants.STREAM_ARRAY[i] == columnType){
				return DBConstants.FR_STREAM;
			}
		}
		for(i = 0; i < DBConstants.BOOLEAN_ARRAY.length; i++){
			if (DBConstants.BOOLEAN_ARRAY[i] == columnType){
				return DBConstants.FR_BOOLEAN;
			}
		}
		return DBConstants.FR_NULL;
	}
	
	/**
	 * The three close helpers ignore null and log a SQLException at WARNING without rethrowing it,
	 * so they can run in finally blocks without hiding an earlier exception.
	 */
	public static void closeConnection(Connection con) {
		try {
			if (con != null) {
				con.close();
				con = null;
			}
		} catch (SQLException ex) {
			FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
		}
	}

	public static void closeStatement(Statement st) {
		try {
			if (st != null) {
				st.close();
				st = null;
			}
		} catch (SQLException ex) {
			FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
		}
	}

	public static void closeResultSet(ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
				rs = null;
			}
		} catch (SQLException ex) {
			FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
		}
	}
	
	/**
	 * Rolls back only when auto-commit is off, because an auto-commit connection has no open
	 * transaction to undo. A null connection is ignored, and failures are logged.
	 */
	public static void rollback(Connection con){
		if(con == null){
			return;
		}
		try{
			if(!con.getAutoCommit()){
				con.rollback();
				FRContext.getLogger().log(Level.INFO, "Rollback Successfully");
			} else {
				FRContext.getLogger().log(Level.INFO, "Failed to rollback because of the connection is autoCommit");
			}
		} catch (SQLException ex){
			FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
		}		
	}
	
	
	/**
	 * Standalone check that calls a procedure with two cursor OUT parameters and prints each row
	 * of the first cursor as an HTML table row.
	 */
	public static void main(String[] args) {
		
		java.sql.Connection c = null;
		
		java.sql.ResultSet rs = null;
        java.sql.Statement s = null;
		String url = "jdbc:oracle:thin:@203.0.113.10:1521:orcl10g";
		String driver = "oracle.jdbc.driver.OracleDriver";
    	try {
    		Class.forName(driver);
        	c = DriverManager.getConnection(url,"scott","tiger");
        	    	
        	CallableStatement cs = c.prepareCall("{call SCOTT.GETENAMEANDJOBS(?,?)}");        
        	
        	// JDBC requires OUT parameters to be registered before execute, or the cursors cannot
        	// be read afterwards.
        	cs.registerOutParameter(1, OracleTypes.CURSOR);        		
        	cs.registerOutParameter(2, OracleTypes.CURSOR);      
        	cs.execute();
        	rs = (ResultSet)cs.getObject(1);
        	while (rs.next()) {
        	    System.out.println("<tr><td>" + rs.getString(1) + "</td><td>" + 
        	                      rs.getString(2) + "</td></tr>");
        	   
        	}  
    	} catch(SQLException e) {
    		e.printStackTrace();
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    	finally {
    		try {
                if (rs != null) {
                        rs.close();
                        if (s != null) s.close();
                        if (c != null) c.close();
                }
              } catch(SQLException e1){
    	          
    	   	     }
    	}
		
	}
	
	/**
	 * 执行存储过程，返回执行用的语句和指定位置的结果集
	 * 
	 * @param connection 数据库连接
	 * @param	sql 存储过程调用语句
	 * @param index 要取的结果集的位置
	 * @return [0]为Statement，[1]为ResultSet
	 */
	public static Object[] remoteProcedureCall(java.sql.Connection connection, String sql, int index) throws SQLException {
	    // Turns the 1-based position into a 0-based one and clamps it, so 3 becomes 2 while 0 and
	    // 1 both become 0.
	    index = Math.max(0, index - 1);

		java.sql.Statement statement = null;
		java.sql.ResultSet rs = null;
		
		Object[] result = new Object[2];
		
		Dialect dialect = DialectFactory.generateDialect(connection);
		// Oracle returns result sets through cursor OUT parameters, so that path registers them
		// itself. Other databases return result sets directly from the call.
		if(dialect instanceof OracleDialect){
			CallableStatement cs = null;
			IntList list = new IntList();
			// Every ? is registered as a cursor OUT parameter. For "{call P(?,?)}" the split gives
			// three pieces, so num is 2 and parameters 1 and 2 both become candidates.
			int num = sql.split("\\?").length - 1;
			if (num > 0) {
				statement = connection.prepareCall(sql);
				cs = (CallableStatement) statement;
				
				for(int i = 1; i <= num; i++){
					cs.registerOutParameter(i, OracleTypes.CURSOR);
					list.add(i);
				}
			} else if(sql.indexOf("$[") != -1){
				// 把$[类型]$替换成?，并记录每个输出参数的类型
				Map inputMap = new HashMap();
				int start = 0;
				int begin = 0;
				int last = 0;
				int incr = 1;
				StringBuffer sb = new StringBuffer();
				// Copies the text between markers and turns each marker into a ?. Its type is
				// recorded under its 1-based position incr. For "{call P($[@T]$,$[U]$)}" the
				// result is "{call P(?,?)}": position 1 joins list because of the @, and any
				// position whose type maps to CURSOR joins as well.
				while (start < sql.length()) {
                    begin = sql.indexOf("$[", start);
                    if (begin >= 0) {
                        sb.append(sql.substring(start, begin));
                        last = sql.indexOf("]$", begin+2);
                        // An opening $[ with no closing ]$ after it ends the scan here.
                        if (last > begin)
                        {
                    		String typeName = sql.substring(begin + 2, last);
                    		if (typeName != null && typeName.length() > 0) {
                    			if(typeName.startsWith("@")){
                    				list.add(incr);
                    				typeName = typeName.substring(1);
                    			}
                    			int oracleType = DataUtils.calculateOracleType(typeName.toString());
                    			if(oracleType ==  OracleTypes.CURSOR){
                    				list.add(incr);
                    			}
                    			inputMap.put(new Integer(incr), new Integer(oracleType));
                    			start = last + 2;
                                sb.append("?");
                    			incr++;
                    		} else {
                    			// An empty $[]$ is dropped without adding a placeholder or
                    			// advancing incr.
                    			start = last + 2;
                    		}
                        } else {
                            break;
                        }
                    } else {
                        sb.append(sql.substring(start));

                        break;
                    }
                }
				statement = connection.prepareCall(sb.toString());
				cs = (CallableStatement) statement;
				for(Object in : inputMap.keySet()){
					cs.registerOutParameter(((Integer)in).intValue(), ((Integer)inputMap.get(in)).intValue());
					
				}
			}
			
			cs.execute();
			
			// list holds the candidate positions in order, and index picks one of them. With list
			// [1,3], index 1 selects parameter 3. An index past the end of list falls back to
			// parameter 1.
			int curIndex = 1;
			if(list.size() > index){
				curIndex = list.get(index);
			}
			
			// An Oracle statement hands over the cursor directly. Otherwise getObject is used, and
			// a value that is not a ResultSet is run as a query text on a new statement. That new
			// statement then replaces the one returned in slot 0.
			if (cs instanceof OracleCallableStatement) {
                rs = ((OracleCallableStatement) cs).getCursor(curIndex);
			} else {
				Object obj = cs.getObject(curIndex);
				if(obj instanceof ResultSet){
					rs = (ResultSet)obj;
				}else {
				       String curSql = obj.toString();
				       statement = connection.createStatement();
				       rs = statement.executeQuery(curSql);						
				}		
			}
		}else{
			// Forward-only, read-only, so the results can only be walked in order.
			statement = connection.prepareCall(sql,
					ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

			CallableStatement cs = (CallableStatement) statement;
			rs = cs.executeQuery();
			// The first result is already read, so one step fewer than the 0-based index is left.
			// getMoreResults closes the current result, so it is called only to move on.
			index--;
			// Example: an argument of 4 becomes 3 at the top and 2 before this loop. The loop then
			// steps twice and ends on the third result set.
			while(index >= 0 && cs.getMoreResults()){
				rs = cs.getResultSet();
				index--;
			}
		}
		
		// Both objects stay open for the caller, who must close the result set and the statement.
		result[0] = statement;
		result[1] = rs;
		return	result;
	}
	
	/**
	 * A SQLException is logged and turned into an empty array, so failure looks the same as a
	 * result with no columns.
	 */
	public static String[] checkInColumnNames(java.sql.Connection connection, String sql, int num){
		
		ColumnInformation[] cis;
		try {
			cis = checkInColumnInformation(connection, sql, num);
			String[] columnNames = new String[ cis.length ];
			for(int i = 0; i < cis.length; i++){
				columnNames[i] = cis[i].getColumnName();
			}
			return columnNames;
		} catch (SQLException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			return new String[0];
		}
	}
	
	/**
	 * @param connection 数据库连接
	 * @param sql 查询语句或存储过程调用语句
	 * @param num:要解析结果集的位置
	 * @return ColumnInformation[]对应结果集的结构数据
	 * @throws SQLException
	 */
	public static ColumnInformation[] checkInColumnInformation(java.sql.Connection connection, String sql, int num) throws SQLException{
		// Rejected up front, before any statement is created.
		if(connection == null){
			throw new SQLException("Cannot connect to database!");
		}
		java.sql.Statement st = null;
		java.sql.ResultSet resultset = null;
		try{
			// num picks which result set of the call is described and is passed on as a 1-based
			// position.
			if(isProcedure(sql)){
				Object[] result = remoteProcedureCall(connection, sql, num);
				st = (java.sql.Statement)result[0];
				resultset = (java.sql.ResultSet)result[1];
			} else {
				st = connection.createStatement();
				try{	
					// The always-false filter lets the database report column metadata without
					// returning rows. If the database rejects the wrapped form, the statement is
					// closed and the raw SQL runs instead.
					resultset = st.executeQuery(new StringBuffer()
							.append("select * from (").append(sql).append(") t where 4 = 5").toString());
				} catch(Exception e){
					st.close();

					st = connection.createStatement();
					resultset = st.executeQuery(sql);						
				}
			}
		} catch(SQLException ex){
			// Closes whatever was opened before the failure, then rethrows it.
			if (resultset != null) {
				resultset.close();
			}
			if(st != null){
				st.close();
			}
			throw ex;
		}
		// Metadata must be read while the result set is still open, so both closes come after it.
		ColumnInformation[] cis = checkInColumnInformationByMetaData(resultset.getMetaData());
		resultset.close();
		st.close();
		return cis;
	}
	
	/**
	 * Builds one ColumnInformation per column from its label, JDBC type code and database type
	 * name. JDBC columns are 1-based, hence j + 1.
	 */
	public static ColumnInformation[] checkInColumnInformationByMetaData(java.sql.ResultSetMetaData metaData) throws SQLException{
		int columnCnt = metaData.getColumnCount();
		ColumnInformation[] cis = new ColumnInformation[columnCnt];
		for (int j = 0; j < columnCnt; j++) {
			cis[j] = new ColumnInformation(metaData.getColumnLabel(j + 1),
						metaData.getColumnType(j + 1), metaData
								.getColumnTypeName(j + 1));
			metaData.getScale( j + 1);
		}
		return cis;
	}
	
	/**
	 * 是不是call
	 */
	public static boolean isProcedure(String sql) {
		if(sql == null){
			return false;
		}
		// After trimming, the text must start with { followed, after optional spaces, by CALL in
		// any case. "  { call p(?) }" counts as a call, while "call p" and "{? = call f}" do not.
		if(sql.trim().startsWith("{")){
			if(sql.trim().substring(1).trim().toUpperCase().startsWith("CALL")){
				return true;
			}		
		}
		return false;
	}
	
	/**
	 * 数据连接中是否存在指定名称的表(忽略大小写)
	 * 
	 * @param connection 数据连接
	 * @param tableName 表名
	 * @return 存在返回true,反之false
	 */
	public static boolean isExsitedTable(DatabaseConnection connection, String tableName){
		try {
			// Lists the connection's tables through the current environment and compares names
			// case-insensitively. Any exception yields false, so an error looks like a missing
			// table.
			TableProcedure[] tables = FRContext.getCurrentEnv().getSQLTablesProcedure(connection, null);
			for(TableProcedure table : tables){
				if (tableName.equalsIgnoreCase(table.getName())) {
					return true;
				}	
			}

			return false;
		} catch(Exception e){
            e.printStackTrace();
			FRContext.getLogger().info(e.getMessage());
			return false;
		}
	}
	
	/**
	 * Replaces each JDBC and JNDI connection with a fresh object that carries the same settings,
	 * stored under the same name. Connections of other types are left as they are.
	 */
	public static void refreshDatabase(){
		com.fr.base.file.DatasourceManager datasourceManager =
				com.fr.base.FRContext.getDatasourceManager();
		
		Iterator connectionNameIt = datasourceManager.getConnectionNameIterator();
		while(connectionNameIt.hasNext()){
			String connectionName = (String)connectionNameIt.next();
			
			com.fr.data.impl.Connection connection = datasourceManager.getConnection(connectionName);
			if(connection instanceof com.fr.data.impl.DatabaseConnection){
				// Copies driver, URL, user and password into the new JDBC connection.
				if( connection instanceof com.fr.data.impl.JDBCDatabaseConnection) {
					com.fr.data.impl.JDBCDatabaseConnection  jdbcDatabaseConnection = new com.fr.data.impl.JDBCDatabaseConnection();
					String driver = ((com.fr.data.impl.JDBCDatabaseConnection)connection).getDriver();
					String URL = ((com.fr.data.impl.JDBCDatabaseConnection)connection).getURL();
					String user = ((com.fr.data.impl.JDBCDatabaseConnection)connection).getUser();
					String password = ((com.fr.data.impl.JDBCDatabaseConnection)connection).getPassword();
					jdbcDatabaseConnection.setDriver(driver);
					jdbcDatabaseConnection.setURL(URL);
					jdbcDatabaseConnection.setUser(user);
					jdbcDatabaseConnection.setPassword(password);
					datasourceManager.putConnection(connectionName, jdbcDatabaseConnection);
				}else{
				    // Copies the context table, JNDI name and both charset names into the new JNDI
				    // connection.
				    if(connection instanceof com.fr.data.impl.JNDIDatabaseConnection) {
				        com.fr.data.impl.JNDIDatabaseConnection jndiDatabaseConnection = new com.fr.data.impl.JNDIDatabaseConnection();
				        Hashtable contextHashtable = ((com.fr.data.impl.JNDIDatabaseConnection)connection).getContextHashtable();
						String jndiName = ((com.fr.data.impl.JNDIDatabaseConnection)connection).getJNDIName();
						String newCharsetName = ((com.fr.data.impl.JNDIDatabaseConnection)connection).getNewCharsetName();
						String originalCharsetName = ((com.fr.data.impl.JNDIDatabaseConnection)connection).getOriginalCharsetName();
						jndiDatabaseConnection.setContextHashtable(contextHashtable);
						jndiDatabaseConnection.setJNDIName(jndiName);
						jndiDatabaseConnection.setNewCharsetName(newCharsetName);
						jndiDatabaseConnection.setOriginalCharsetName(originalCharsetName);
						datasourceManager.putConnection(connectionName, jndiDatabaseConnection);
				    }
				}
			}
		}
	}
}
