/*
 * Keeps one shared registry of DBCP BasicDataSource pools keyed by their connection settings.
 * getDataSource builds and configures a pool on the first request for a set of settings, then
 * returns the cached one. It may open a connection to find a validation query. The same instance
 * also holds a list of SQL strings that callers add and remove, and it reports idle and active
 * counts per pool as localized HTML-style lines.
 */
package com.fr.data.pool;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.StringUtils;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;

public class ConnectionPoolManager {
	/**
	 * Created on the first call to getConnectionPoolManager and reused by every later call.
	 */
	private static ConnectionPoolManager m_connectionPoolManager;

	/**
	 * Maps the key built in getDataSource to its pool; entries are never removed here.
	 */
	private Map m_poolTable = null; // 连接池实例集合

	private List logList;

	private ConnectionPoolManager() {
		m_poolTable = new HashMap();
		logList = new ArrayList();
	}

	/**
	 * Callers reach the shared registry only through here, because the constructor is private.
	 */
	public static ConnectionPoolManager getConnectionPoolManager() {
		if (m_connectionPoolManager == null) {
			m_connectionPoolManager = new ConnectionPoolManager();
		}
		return m_connectionPoolManager;
	}
	
	public void addLog(String sql){
		logList.add(sql);
	}
	
	public void removeLog(String sql){
		// List.remove drops only the first equal entry, so a string added twice needs two calls.
		logList.remove(sql);
	}
	
	public String[] getLogs(){
		return (String[]) logList.toArray(new String[logList.size()]);
	}

	/**
	 * Returns a single placeholder line when there are no pools.
	 */
	public String[] getPoolManagerInfo() {
		if (m_poolTable == null || m_poolTable.size() == 0) {
			return new String[] { "No PoolObject" };
		} else {
			String[] infos = new String[m_poolTable.size()];
			Iterator it = m_poolTable.entrySet().iterator();

			int i = 0;
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				String key = (String) entry.getKey();
				StringBuffer buffer = new StringBuffer();
				// The part of the key before the first "&" is driver plus url, so this shows the
				// link without the user name or password.
				buffer.append(Inter.getLocText("Link")+":").append(key.substring(0,key.indexOf("&"))).append("<br>");
				if(!(entry.getValue() instanceof BasicDataSource)){
					// A value that is not a BasicDataSource replaces the whole result with one
					// error line.
					return new String[] { "Error: Not hoped value." };
				} else {
					BasicDataSource value = (BasicDataSource)entry.getValue();
					buffer.append(Inter.getLocText("ConnectionPool")+Inter.getLocText("Saved_Connection_Count")+":").append(value.getNumIdle()).append("<br>");
					buffer.append(Inter.getLocText("Actived")+Inter.getLocText("Link")+":").append(value.getNumActive()).append("<br>");
				}
				infos[i] = buffer.toString();
				i++;
			}

			return infos;
		}
	}

	public synchronized DataSource getDataSource(String driver, String url, String username, String password, DBCPConnectionPoolAttr attr) {
		
		// The key joins every setting that shapes the pool. Example: driver "d", url "u", user
		// "a", password "p", attr null gives "du&apnull", so a null attr and a non-null attr map
		// to different pools.
		String poolName = driver + url + "&" + username +password+(attr == null?null:attr.toValueListString());
		DataSource ds = (DataSource)m_poolTable.get(poolName);
		if(ds != null){
			return ds;
		}
		
		ds = new BasicDataSource();
    	
	    ((BasicDataSource)ds).setDriverClassName(driver);
	    ((BasicDataSource)ds).setUrl(url);
	    ((BasicDataSource)ds).setUsername(username);
	    ((BasicDataSource)ds).setPassword(password);

    	// A null attr falls back to default settings, but the key above still holds "null".
    	if(attr==null) attr = new DBCPConnectionPoolAttr();
	    ((BasicDataSource)ds).setInitialSize(attr.getInitialSize());
	    ((BasicDataSource)ds).setMaxActive(attr.getMaxActive());
	    ((BasicDataSource)ds).setMaxIdle(attr.getMaxIdle());
	    ((BasicDataSource)ds).setMinIdle(attr.getMinIdle());
	    ((BasicDataSource)ds).setMaxWait(attr.getMaxWait());
	    
	    ((BasicDataSource)ds).setTestOnBorrow(attr.isTestOnBorrow());
		((BasicDataSource)ds).setTestOnReturn(attr.isTestOnReturn());
		((BasicDataSource)ds).setTestWhileIdle(attr.isTestWhileIdle());
		((BasicDataSource)ds).setMinEvictableIdleTimeMillis(attr.getMinEvictableIdleTimeMillis());
		((BasicDataSource)ds).setTimeBetweenEvictionRunsMillis(attr.getTimeBetweenEvictionRunsMillis());
		((BasicDataSource)ds).setNumTestsPerEvictionRun(attr.getNumTestsPerEvictionRun());
		
		// A validation query is needed only when some test flag is on; if none can be found, none
		// is set, and the tests run without one.
		if(attr.isTestOnBorrow() || attr.isTestOnReturn() || attr.isTestWhileIdle()){
			String validationQuery = attr.getValidationQuery();
			// Finding the default opens a real connection through the new pool, before the pool is
			// cached.
			if(StringUtils.isBlank(validationQuery)) validationQuery = getDefaultValidationQuery(ds);
			if(StringUtils.isNotBlank(validationQuery)){
				((BasicDataSource)ds).setValidationQuery(validationQuery);
		    	FRContext.getLogger().log(Level.INFO, "ValidationQuery is "+validationQuery);
			}
		}
		
	    m_poolTable.put(poolName,ds);
	    return ds;
	}

	/**
	 * Builds a query that touches the first table the driver lists; "where 1 = 2" matches no rows.
	 * It returns null when the database reports no TABLE type, has no named table, or throws
	 * SQLException.
	 */
	private String getDefaultValidationQuery(DataSource ds){
		Connection conn = null;
		try{
			conn = ds.getConnection();
			DatabaseMetaData meta = conn.getMetaData();
			ResultSet rs = meta.getTableTypes();
			while(rs.next()){
				if("TABLE".equals(rs.getString("TABLE_TYPE"))){
					ResultSet tst = meta.getTables(null, null, "%", new String[]{ "TABLE" });
					while(tst.next()){
						String tableName = tst.getString("TABLE_NAME");
						if(StringUtils.isNotBlank(tableName)){
							return "select count(*) from "+tableName+" where 1 = 2;";
						}
					}
					break;
				}
			}
		} catch(SQLException sex){
		} finally {
			// Closing here returns the probing connection on every path, including an early return
			// and a failure.
			try{
				if(conn != null){
					conn.close();
					conn = null;
				}
			} catch(SQLException sex){
			}
		}
		return null;
	}
}
