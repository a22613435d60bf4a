package com.fr.data.pool;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * DBCP连接池的设置
 */
public class DBCPConnectionPoolAttr implements XMLable {
	public static final String XML_TAG = "DBCPAttr";

	private int initialSize = 0;
	private int maxActive = 50;
	private int maxIdle = 10;
	private int minIdle = 0;
	private long maxWait = 10000;
	private boolean testOnBorrow = false;
	private boolean testOnReturn = false;
	private boolean testWhileIdle = false;
	private long minEvictableIdleTimeMillis = 1800000;
	private long timeBetweenEvictionRunsMillis = -1;
	private int numTestsPerEvictionRun = 3;
	private String validationQuery;

	public DBCPConnectionPoolAttr() {
	}

	public int getInitialSize() {
		return initialSize;
	}

	public void setInitialSize(int initialSize) {
		this.initialSize = initialSize;
	}

	public int getMaxActive() {
		return maxActive;
	}

	public void setMaxActive(int maxActive) {
		this.maxActive = maxActive;
	}

	public int getMaxIdle() {
		return maxIdle;
	}

	public void setMaxIdle(int maxIdle) {
		this.maxIdle = maxIdle;
	}

	public int getMinIdle() {
		return minIdle;
	}

	public void setMinIdle(int minIdle) {
		this.minIdle = minIdle;
	}

	public long getMaxWait() {
		return maxWait;
	}

	public void setMaxWait(long maxWait) {
		this.maxWait = maxWait;
	}

	public boolean isTestOnBorrow() {
		return testOnBorrow;
	}

	public void setTestOnBorrow(boolean testOnBorrow) {
		this.testOnBorrow = testOnBorrow;
	}

	public boolean isTestOnReturn() {
		return testOnReturn;
	}

	public void setTestOnReturn(boolean testOnReturn) {
		this.testOnReturn = testOnReturn;
	}

	public boolean isTestWhileIdle() {
		return testWhileIdle;
	}

	public void setTestWhileIdle(boolean testWhileIdle) {
		this.testWhileIdle = testWhileIdle;
	}

	public long getMinEvictableIdleTimeMillis() {
		return minEvictableIdleTimeMillis;
	}

	public void setMinEvictableIdleTimeMillis(long minEvictableIdleTimeMillis) {
		this.minEvictableIdleTimeMillis = minEvictableIdleTimeMillis;
	}

	public long getTimeBetweenEvictionRunsMillis() {
		return timeBetweenEvictionRunsMillis;
	}

	public void setTimeBetweenEvictionRunsMillis(long timeBetweenEvictionRunsMillis) {
		this.timeBetweenEvictionRunsMillis = timeBetweenEvictionRunsMillis;
	}

	public int getNumTestsPerEvictionRun() {
		return numTestsPerEvictionRun;
	}

	public void setNumTestsPerEvictionRun(int numTestsPerEvictionRun) {
		this.numTestsPerEvictionRun = numTestsPerEvictionRun;
	}

	public String getValidationQuery() {
		return validationQuery;
	}

	public void setValidationQuery(String validationQuery) {
		this.validationQuery = validationQuery;
	}

	/**
	 * 所有设置的值连成的字符串, 用作连接池的键
	 */
	public String toValueListString() {
		return new StringBuffer().append(initialSize).append(",").append(maxActive).append(",").append(maxIdle)
				.append(",").append(minIdle).append(",").append(maxWait).append(",").append(testOnBorrow)
				.append(",").append(testOnReturn).append(",").append(testWhileIdle).append(",")
				.append(minEvictableIdleTimeMillis).append(",").append(timeBetweenEvictionRunsMillis).append(",")
				.append(numTestsPerEvictionRun).append(",").append(validationQuery).toString();
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			String v;
			if ((v = reader.getAttr("initialSize")) != null) initialSize = Integer.parseInt(v);
			if ((v = reader.getAttr("maxActive")) != null) maxActive = Integer.parseInt(v);
			if ((v = reader.getAttr("maxIdle")) != null) maxIdle = Integer.parseInt(v);
			if ((v = reader.getAttr("minIdle")) != null) minIdle = Integer.parseInt(v);
			if ((v = reader.getAttr("maxWait")) != null) maxWait = Long.parseLong(v);
			if ((v = reader.getAttr("testOnBorrow")) != null) testOnBorrow = Boolean.valueOf(v).booleanValue();
			if ((v = reader.getAttr("testOnReturn")) != null) testOnReturn = Boolean.valueOf(v).booleanValue();
			if ((v = reader.getAttr("testWhileIdle")) != null) testWhileIdle = Boolean.valueOf(v).booleanValue();
			if ((v = reader.getAttr("minEvictableIdleTimeMillis")) != null) minEvictableIdleTimeMillis = Long.parseLong(v);
			if ((v = reader.getAttr("timeBetweenEvictionRunsMillis")) != null) timeBetweenEvictionRunsMillis = Long.parseLong(v);
			if ((v = reader.getAttr("numTestsPerEvictionRun")) != null) numTestsPerEvictionRun = Integer.parseInt(v);
			validationQuery = reader.getAttr("validationQuery");
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG).attr("initialSize", initialSize).attr("maxActive", maxActive)
				.attr("maxIdle", maxIdle).attr("minIdle", minIdle).attr("maxWait", maxWait)
				.attr("testOnBorrow", testOnBorrow).attr("testOnReturn", testOnReturn)
				.attr("testWhileIdle", testWhileIdle).attr("minEvictableIdleTimeMillis", minEvictableIdleTimeMillis)
				.attr("timeBetweenEvictionRunsMillis", timeBetweenEvictionRunsMillis)
				.attr("numTestsPerEvictionRun", numTestsPerEvictionRun).attr("validationQuery", validationQuery).end();
	}

	public boolean equals(Object obj) {
		return obj instanceof DBCPConnectionPoolAttr
				&& toValueListString().equals(((DBCPConnectionPoolAttr) obj).toValueListString());
	}

	public int hashCode() {
		return toValueListString().hashCode();
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
