/*
 * Submits a form report's data to a database through a DBManipulation, once the inherited
 * condition check passes. execute runs the condition check, returns quietly on a mismatch, rejects
 * reports that are not FormReport, then builds a Calculator over the report, table data and
 * parameter map and hands it to commit2db. readXML and writeXML store the condition and the
 * manipulation together, and readOldXML turns an older layout (dsName and tableName attributes
 * plus Column children) into an IntelliDMLConfig.
 */
package com.fr.report.write;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.data.DBManipulation;
import com.fr.data.core.db.dml.Table;
import com.fr.report.Report;
import com.fr.report.TableDataSource;
import com.fr.report.core.FormException;
import com.fr.report.core.FormReport;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.report.write.config.ColumnConfig;
import com.fr.report.write.config.DMLConfig;
import com.fr.report.write.config.IntelliDMLConfig;

import java.util.Map;

/**
 * The Built-In SQL Submiter submits Formreport using SQL statements.
 */
public class BuiltInSQLSubmiter extends AbstractSubmiter {
	/** DBManipulation. */
	private DBManipulation dbManipulation;

	/**
	 * DBManipulation
	 * @return DBManipulation
	 */
	public DBManipulation getDBManipulation() {
		return dbManipulation;
	}

	/**
	 * DBManipulation
	 * @param dbManipulation DBManipulation
	 */
	public void setDBManipulation(DBManipulation dbManipulation) {
		this.dbManipulation = dbManipulation;
	}

	/**
	 * Return 数据库connection's name.
	 * @return 数据库connection's name
	 */
	public String getDBName() {
		return this.dbManipulation == null ? null : this.dbManipulation.getDBName();
	}

	/**
	 * Set 数据库connection's name.
	 * @param dbName DB name
	 */
	public void setDBName(String dbName) {
		// Creates the DBManipulation on demand, so setDBName and setDmlConfig can be called in
		// either order and each keeps what the other set.
		if (this.dbManipulation == null) {
			this.dbManipulation = new DBManipulation();
		}
		this.dbManipulation.setDBName(dbName);
	}

	/**
	 * Return DBDataSource DMLConfig.
	 * @return DBDataSource DMLConfig
	 */
	public DMLConfig getDmlConfig() {
		return this.dbManipulation == null ? null : this.dbManipulation.getDmlConfig();
	}

	/**
	 * Set DBDataSource DMLConfig.
	 * @param dmlConfig DMLConfig
	 */
	public void setDmlConfig(DMLConfig dmlConfig) {
		if (this.dbManipulation == null) {
			this.dbManipulation = new DBManipulation();
		}
		this.dbManipulation.setDmlConfig(dmlConfig);
	}

	/**
	 * Run.
	 *
	 * @param report Report
	 * @param tds The table data source
	 * @param map The map
	 *
	 * @throws Exception 运行异常
	 */
	public void execute(Report report, TableDataSource tds, Map map) throws Exception {
		try {
			// A non-blank condition that does not evaluate to Boolean.TRUE raises
			// MismatchException, which ends execute with nothing submitted; any other exception
			// propagates.
			super.execute(report, tds, map);
		} catch (MismatchException me) {
			// the submiter's condition is non-compliance
			return;
		}

		if (!(report instanceof FormReport)) {
			throw new FormException("Application can only submit the data of form report.");
		}

		Calculator c = Calculator.createCalculator();
		c.setCurrentReport(report);
		c.setCurrentTableDataSource(tds);
		// Pushing the map as a namespace lets formulas in the DML config resolve submitted
		// parameters by name.
		c.pushNameSpace(ParameterMapNameSpace.create(map));
		// Requires dbManipulation to be set beforehand through a setter or readXML; execute never
		// creates it.
		this.dbManipulation.commit2db(c);
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);		
		
		// The attribute event starts the element, so a fresh DBManipulation replaces any earlier
		// one and the later child events read into that same instance.
		if (reader.isAttr()) {
			this.dbManipulation = new DBManipulation();
		}
		this.dbManipulation.readXML(reader);		
	}
	
	// Reads the old XML format.
	public void readOldXML(XMLableReader reader) {
		reader.readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader reader) {
				if (reader.isAttr()) {
					String dbName;
					if ((dbName = reader.getAttr("dsName")) != null) {
						setDBName(dbName);
					}
					
					// Each attribute event installs a new empty IntelliDMLConfig, so Column
					// children read afterwards attach to it.
					IntelliDMLConfig dmlConfig = new IntelliDMLConfig();
					setDmlConfig(dmlConfig);
					
					String tableName;
					if ((tableName = reader.getAttr("tableName")) != null) {
						dmlConfig.setTable(new Table(tableName));
					}
				}
				
				if (reader.isChildNode() && "Column".equals(reader.getTagName())) {
					String columnName = null;
					boolean isKey = false;
					
					String name;
					if ((name = reader.getAttr("name")) != null) {
						columnName = name;
					}
					
					String key;
					if ((key = reader.getAttr("isKey")) != null) {
						// Boolean.valueOf yields true only for "true" in any case; any other text,
						// such as "yes", gives false.
						isKey = Boolean.valueOf(key).booleanValue();
					}
					
					// If no attribute event created a config, the first Column creates one so that
					// its column is still kept.
					DMLConfig dmlConfig = getDmlConfig();
					if (dmlConfig == null) {
						dmlConfig = new IntelliDMLConfig();
						setDmlConfig(dmlConfig);
					}
					
					dmlConfig.addColumnConfig(
							new ColumnConfig(columnName, DBManipulation.readColumnValue(reader), isKey, false)
					);
				}
			}
		});
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		
		if (this.dbManipulation != null) {
			this.dbManipulation.writeXML(writer);
		}
	}

	/**
	 * Return the string.
	 *
	 * @return The string
	 */
	public String toString() {
		// Returns an empty string when no manipulation is configured.
		return this.dbManipulation == null ? "" : this.dbManipulation.toString();
	}

	/**
	 * Clone.
	 *
	 * @throws CloneNotSupportedException Clone异常
	 * @return 副本
	 */
	public Object clone() throws CloneNotSupportedException 	{
		BuiltInSQLSubmiter submiter = (BuiltInSQLSubmiter)super.clone();
		
		// Clones the manipulation too, so editing the copy's DML settings leaves the original
		// unchanged.
		if (this.dbManipulation != null)
			submiter.dbManipulation = (DBManipulation)this.dbManipulation.clone();
		
		return submiter;
	}
}
