package com.fr.data.impl;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.pool.ConnectionPoolManager;
import com.fr.data.pool.DBCPConnectionPoolAttr;
import com.fr.report.io.xml.ReportXMLUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * JDBC数据库连接. 连接取自ConnectionPoolManager的连接池, 借出的连接记在它的日志里, 关闭时去掉.
 */
public class JDBCDatabaseConnection extends DatabaseConnection {
	private String driver;
	private String URL;
	private String user;
	private String password;
	private DBCPConnectionPoolAttr dbcpAttr;

	public JDBCDatabaseConnection() {
		this("", "", "", "");
	}

	public JDBCDatabaseConnection(String driver, String URL, String user, String password) {
		this.driver = driver;
		this.URL = URL;
		this.user = user;
		this.password = password;
	}

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String URL) {
		this.URL = URL;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public DBCPConnectionPoolAttr getDbcpAttr() {
		return dbcpAttr;
	}

	public void setDbcpAttr(DBCPConnectionPoolAttr dbcpAttr) {
		this.dbcpAttr = dbcpAttr;
	}

	public java.sql.Connection createConnection() throws Exception {
		final ConnectionPoolManager manager = ConnectionPoolManager.getConnectionPoolManager();
		final java.sql.Connection conn = manager.getDataSource(driver, URL, user, password, dbcpAttr).getConnection();
		if (conn == null) {
			return null;
		}
		final String log = new StringBuffer().append(URL).append("[").append(user).append("] ")
				.append(new java.util.Date()).append(" #").append(System.identityHashCode(conn)).toString();
		manager.addLog(log);
		// 关闭连接时把它从日志里去掉
		return (java.sql.Connection) Proxy.newProxyInstance(JDBCDatabaseConnection.class.getClassLoader(),
				new Class[]{java.sql.Connection.class}, new InvocationHandler() {
					private boolean closed = false;

					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if ("close".equals(method.getName()) && (args == null || args.length == 0)) {
							synchronized (this) {
								if (!closed) {
									closed = true;
									manager.removeLog(log);
								}
							}
						}
						try {
							return method.invoke(conn, args);
						} catch (InvocationTargetException e) {
							throw e.getTargetException();
						}
					}
				});
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		// 旧格式把属性直接写在连接的节点上
		if (reader.isAttr() && reader.getAttr("driver") != null) {
			readAttributes(reader);
		} else if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("JDBCDatabaseAttr".equals(tagName) || "DatabaseAttr".equals(tagName)) {
				readAttributes(reader);
			} else if (DBCPConnectionPoolAttr.XML_TAG.equals(tagName)) {
				this.dbcpAttr = new DBCPConnectionPoolAttr();
				reader.readXMLObject(this.dbcpAttr);
			}
		}
	}

	private void readAttributes(XMLableReader reader) {
		String value;
		if ((value = reader.getAttr("driver")) != null) {
			this.driver = value;
		}
		if ((value = reader.getAttr("url")) != null) {
			this.URL = value;
		}
		if ((value = reader.getAttr("user")) != null) {
			this.user = value;
		}
		if ((value = reader.getAttr("password")) != null) {
			this.password = ReportXMLUtils.unPasswordString(value);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		writer.startTAG("JDBCDatabaseAttr").attr("driver", driver).attr("url", URL).attr("user", user)
				.attr("password", ReportXMLUtils.passwordString(password)).end();
		if (dbcpAttr != null) {
			dbcpAttr.writeXML(writer);
		}
	}

	public boolean equals(Object obj) {
		return obj instanceof JDBCDatabaseConnection && super.equals(obj)
				&& ComparatorUtils.equals(((JDBCDatabaseConnection) obj).driver, driver)
				&& ComparatorUtils.equals(((JDBCDatabaseConnection) obj).URL, URL)
				&& ComparatorUtils.equals(((JDBCDatabaseConnection) obj).user, user)
				&& ComparatorUtils.equals(((JDBCDatabaseConnection) obj).password, password)
				&& ComparatorUtils.equals(((JDBCDatabaseConnection) obj).dbcpAttr, dbcpAttr);
	}

	public int hashCode() {
		return ((super.hashCode() * 31 + hash(driver)) * 31 + hash(URL)) * 31 + hash(user);
	}

	public Object clone() throws CloneNotSupportedException {
		JDBCDatabaseConnection cloned = (JDBCDatabaseConnection) super.clone();
		if (dbcpAttr != null) {
			cloned.dbcpAttr = (DBCPConnectionPoolAttr) dbcpAttr.clone();
		}
		return cloned;
	}

	public String toString() {
		return "[Driver:" + driver + ", URL:" + URL + ", User:" + user + "]";
	}
}
