package com.fr.data;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.xml.XMLObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DatabaseConnection;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.script.Calculator;
import com.fr.report.write.config.DMLConfig;

import java.util.logging.Level;

/**
 * 把报表数据提交到一个命名数据连接: 连接名 + DMLConfig.
 */
public class DBManipulation implements XMLable {
	private String dbName;
	private DMLConfig dmlConfig;

	public DBManipulation() {
	}

	public String getDBName() {
		return dbName;
	}

	public void setDBName(String dbName) {
		this.dbName = dbName;
	}

	public DMLConfig getDmlConfig() {
		return dmlConfig;
	}

	public void setDmlConfig(DMLConfig dmlConfig) {
		this.dmlConfig = dmlConfig;
	}

	/**
	 * 在一个事务里提交: 出错时回滚并抛出.
	 */
	public void commit2db(Calculator calculator) throws Exception {
		if (dmlConfig == null) {
			return;
		}
		Connection conn = FRContext.getDatasourceManager().getConnection(dbName);
		if (!(conn instanceof DatabaseConnection)) {
			throw new Exception("No such database connection with name \"" + dbName + "\".");
		}
		java.sql.Connection con = ((DatabaseConnection) conn).createConnection();
		if (con == null) {
			throw new Exception("Cannot connect to database \"" + dbName + "\".");
		}
		boolean autoCommit = con.getAutoCommit();
		try {
			con.setAutoCommit(false);
			dmlConfig.execute(con, calculator);
			con.commit();
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			DBUtils.rollback(con);
			throw e;
		} finally {
			try {
				con.setAutoCommit(autoCommit);
			} catch (Exception e) {
				// the connection goes back closed anyway
			}
			DBUtils.closeConnection(con);
		}
	}

	/**
	 * 读取列的值: ColumnRow, 参数或对象.
	 * @param reader 位于列的节点
	 */
	public static Object readColumnValue(XMLableReader reader) {
		XMLObject xmlObject = new XMLObject(null) {
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode()) {
					Object value = readValueNode(reader);
					if (value != null) {
						obj = value;
					}
				}
			}
		};
		reader.readXMLObject(xmlObject);
		return xmlObject.getObject();
	}

	/**
	 * 一个值节点的值, 不认识的节点返回null
	 */
	private static Object readValueNode(XMLableReader reader) {
		String tagName = reader.getTagName();
		if ("ColumnRow".equals(tagName)) {
			int column = 0, row = 0;
			String attr;
			if ((attr = reader.getAttr("column")) != null) {
				column = Integer.parseInt(attr);
			}
			if ((attr = reader.getAttr("row")) != null) {
				row = Integer.parseInt(attr);
			}
			return ColumnRow.valueOf(column, row);
		} else if ("Parameter".equals(tagName)) {
			return ReportXMLUtils.readParameter(reader);
		} else if ("O".equals(tagName) || "Object".equals(tagName)) {
			return ReportXMLUtils.readObject(reader);
		}
		return null;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			String name;
			if ((name = reader.getAttr("dsName")) != null) {
				this.dbName = name;
			}
		} else if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("Attributes".equals(tagName)) {
				String name;
				if ((name = reader.getAttr("dsName")) != null) {
					this.dbName = name;
				}
			} else if (DMLConfig.XML_TAG.equals(tagName)) {
				String className = reader.getAttr("class");
				if (className == null) {
					className = "com.fr.report.write.config.IntelliDMLConfig";
				}
				try {
					DMLConfig config = (DMLConfig) FRCoreContext.classForName(className).newInstance();
					reader.readXMLObject(config);
					this.dmlConfig = config;
				} catch (Exception e) {
					FRContext.getLogger().log(Level.WARNING, "Load class with name: " + className, e);
				}
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("Attributes").attr("dsName", dbName).end();
		if (dmlConfig != null) {
			writer.startTAG(DMLConfig.XML_TAG).attr("class", dmlConfig.getClass().getName());
			dmlConfig.writeXML(writer);
			writer.end();
		}
	}

	public boolean equals(Object obj) {
		return obj instanceof DBManipulation
				&& ComparatorUtils.equals(((DBManipulation) obj).dbName, dbName)
				&& ComparatorUtils.equals(((DBManipulation) obj).dmlConfig, dmlConfig);
	}

	public Object clone() throws CloneNotSupportedException {
		DBManipulation cloned = (DBManipulation) super.clone();
		if (dmlConfig != null) {
			cloned.dmlConfig = (DMLConfig) dmlConfig.clone();
		}
		return cloned;
	}

	public String toString() {
		return "[" + dbName + "]" + (dmlConfig == null ? "" : dmlConfig.toString());
	}
}
