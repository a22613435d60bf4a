package com.fr.report.write.config;

import com.fr.base.ColumnRow;
import com.fr.base.ColumnRowRelated;
import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.Mapper;
import com.fr.base.core.antlr.ANTLRException;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.DBFeedback;
import com.fr.data.NameSubmitJob;
import com.fr.data.SubmitJob;
import com.fr.data.core.DataUtils;
import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Where;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.FormReport;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.parser.UtilEvalError;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * The DMLConfig config configures the table whose data submit to database and the
 * form cells whose values submit.
 *
 */
public abstract class DMLConfig implements XMLable, ColumnRowRelated {
	public static final String XML_TAG = "DMLConfig";

	/** Table to submit. */
	protected Table table = null;
	/** Column configs. */
	private List columnConfigList = new ArrayList();
	/** The jobs need to do after submit. */
	protected List submitJobList = new ArrayList();

	/** Cached DB column metadata information. */
	private transient ColumnInformation[]     columnInformations    = null;

	/**
	 * Used only by toString to list the column names and the column values.
	 */
	private static Mapper toName = new Mapper() {
		public Object map(int i, Object o, List list) {
			return ((ColumnConfig)o).getColumnName();
		}
	};

	private static Mapper toValue = new Mapper() {
		public Object map(int i, Object o, List list) {
			return ((ColumnConfig)o).getColumnValue();
		}
	};

	/**
	 * Returns the Table to submit data to database.
	 * @return the Table to submit data to database
	 */
	public Table getTable() {
		return this.table;
	}

	/**
	 * Sets the Table to submit data to database.
	 * @param table The Table to submit data to database
	 */
	public void setTable(Table table) {
		this.table = table;
	}

	/**
	 * Adds column config in the DBDataSourceSubmiter.
	 * @param columnConfig The column config in the DBDataSourceSubmiter
	 */
	public void addColumnConfig(ColumnConfig columnConfig) {
		this.columnConfigList.add(columnConfig);
	}

	/**
	 * Returns the number of the column config in the DBDataSourceSubmiter.
	 * @return the number of the column config in the DBDataSourceSubmiter
	 */
	public int getColumnConfigCount() {
		return this.columnConfigList.size();
	}

	/**
	 * Returns the index th column config in the DBDataSourceSubmiter.
	 *
	 * @param index Column config's index
	 *
	 * @return the index th column config in the DBDataSourceSubmiter
	 */
	public ColumnConfig getColumnConfig(int index) {
		return (ColumnConfig)this.columnConfigList.get(index);
	}

	/**
	 * Clear column configs.
	 */
	public void clearColumnConfigs() {
		this.columnConfigList.clear();
	}

	/**
	 * Add submit job.
	 *
	 * @param job The extraction job
	 */
	public void addSubmitJob(NameSubmitJob job) {
		this.submitJobList.add(job);
	}

	/**
	 * Return the count of submit job.
	 *
	 * @return Count
	 */
	public int getSubmitJobCount() {
		return this.submitJobList.size();
	}

	/**
	 * Return the index th submit job.
	 *
	 * @param index Submit job's index
	 *
	 * @return The job
	 */
	public NameSubmitJob getSubmitJob(int index) {
		return (NameSubmitJob)this.submitJobList.get(index);
	}

	/**
	 * Clear submit jobs.
	 */
	public void clearSubmitJobs() {
		this.submitJobList.clear();
	}

	/**
	 * Returns the column rows related to me.
	 * @return the column rows related to me
	 */
	public ColumnRow[] getRelatedColumnRows() {
		// The Set merges cells that several columns reference; the order of the returned array is
		// unspecified.
		Set set = new HashSet();

		for (int i = 0, len = getColumnConfigCount(); i < len; i++) {
			ColumnConfig cc = getColumnConfig(i);

			Object value = cc.getColumnValue();

			if (value instanceof ColumnRowRelated) {
				set.addAll(Arrays.asList(((ColumnRowRelated)value).getRelatedColumnRows()));
			} else if (value instanceof String) {
				String strValue = (String)value;
				// Only strings starting with "=" are parsed as formulas. A parse failure is logged
				// and drops just that column's cells, so the other columns still count.
				if (strValue.startsWith("=")) {
					try {
						set.addAll(Arrays.asList(Calculator.relatedColumnRowArray(strValue)));
					} catch (ANTLRException ae) {
						FRContext.getLogger().log(Level.WARNING, ae.getMessage(), ae);
					}
				}
			}
		}

		ColumnRow[] CRs = new ColumnRow[0];
		return (ColumnRow[])set.toArray(CRs);
	}

	/**
	 * Insert the data to database.
	 *
	 * @param c 数据库connection
	 * @param calculator The calculator
	 *
	 * @throws Exception 提取异常
	 *
	 */
	public void execute(Connection c, Calculator calculator) throws Exception {
		ExtractionSubmitter es = new ExtractionSubmitter(c);
		// The rows are written in ExtractionSubmitter.run, not here.
		calculator.extract(getRelatedColumnRows(), calculator.getCurrentColumnRow(), es);
	}

	/**
	 * Insert the data to database and return DBFeedback.
	 *
	 * @param c 数据库connection
	 * @param calculator The calculator
	 *
	 * @return DBFeedback the feedback of sql running.
	 * @throws Exception 提取异常
	 *
	 */
	public DBFeedback executeAndFeedback(Connection c, Calculator calculator) throws Exception {
		// A non-null feedback makes run create a parameter map for each extraction and add it to
		// this feedback.
		ExtractionSubmitter es = new ExtractionSubmitter(c, new DBFeedback());
		calculator.extract(getRelatedColumnRows(), calculator.getCurrentColumnRow(), es);
		return es.getFeedback();
	}

	/**
	 * Rebuild DMLConfig, the same as extract from DMLConfig.
	 *
	 * @param calculator 计算器
	 * @return An array of DMLColumnValues
	 *
	 */
	private DMLColumnValues[] rebuildDMLConfig(Calculator calculator) throws CloneNotSupportedException {
		// Values are evaluated in column-config order. Index i must line up with
		// getColumnConfig(i), which generateWhere relies on.
		Object[] columnValueArray = new Object[this.getColumnConfigCount()];
		for (int i = 0, len = this.getColumnConfigCount(); i < len; i++) {
			ColumnConfig columnConfig = this.getColumnConfig(i);
			columnValueArray[i] = this.calculateColumnValue2DML(columnConfig.getColumnValue(), calculator);
		}

		return this.extractByValues2Column(columnValueArray);
	}
	
	private Object calculateColumnValue2DML(Object columnValue, Calculator calculator) {
		// An evaluation error is logged and yields null for that column instead of aborting the
		// submit.
		if (columnValue instanceof Parameter) {
			try {
				Parameter param = (Parameter)columnValue;
				return calculator.eval(param.getName());
			} catch (UtilEvalError ee) {
				FRContext.getLogger().log(Level.WARNING, ee.getMessage(), ee);
				return null;
			}
		} else if (columnValue instanceof ColumnRow) {
			return calculator.resolveVariable(columnValue);
		} else if (columnValue instanceof Formula) {
			try {
				return calculator.eval(((Formula)columnValue).getContent());
			} catch (UtilEvalError ee) {
				FRContext.getLogger().log(Level.WARNING, ee.getMessage(), ee);
				return null;
			}
		} else if (columnValue instanceof String && calculator.getAttribute("$$_NEWCHAR") != null && calculator.getAttribute("$$_ORIGINALCHAR") != null) {
			// re-decode the string from the new charset into the original charset
			try {
				// Encodes with the new charset, then decodes those bytes as the original charset.
				// An unknown charset name logs a warning and keeps the string as it is.
				return new String(((String)columnValue).getBytes((String)calculator.getAttribute("$$_NEWCHAR")), (String)calculator.getAttribute("$$_ORIGINALCHAR"));
			} catch (UnsupportedEncodingException e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
				return columnValue;
			}
		}
		
		return columnValue;
	}

	/**
	 * Extract DML column representation by column values.
	 * e.g. INSERT INTO $SELECT {A1}:{A, B, C}$ {B1}，the where representation is 'INSERT INTO table (column) VALUES (A1, B1)',
	 * but if you got a $SELECT {A1}:{A, B, C}$ from NB form, you would have several value in the C you didn't expect,
	 * you need insert 3 entities.
	 *
	 * @param columnValueArray column values
	 *
	 * @return DML configs array
	 *
	 */
	protected DMLColumnValues[] extractByValues2Column(Object[] columnValueArray) throws CloneNotSupportedException {
		// Each FArray value multiplies the rows. Example: [x, {a,b}, {1,2}] gives 4 rows: (x,a,1),
		// (x,a,2), (x,b,1), (x,b,2). Plain values are copied into every row.
		DMLColumnValues release = new DMLColumnValues();
		List list = new ArrayList();
		list.add(release);
		this.addDMLConfig2List(release, 0, columnValueArray, list);
		return (DMLColumnValues[])list.toArray(new DMLColumnValues[list.size()]);
	}

	private void addDMLConfig2List(DMLColumnValues release, int columnIndex, Object[] columnValueArray, List resultList) throws CloneNotSupportedException {
		// Past the last column the row is complete. Zero columns still yield one empty row.
		if (columnIndex >= columnValueArray.length) return;

		Object value = columnValueArray[columnIndex];
		if (value instanceof FArray) {
			// With len 0 the loop does not run, so this column is set to null and the later
			// columns are still filled in.
			int len = ((FArray)value).length();
			if (len == 0) {
				release.set(columnIndex, null);
				this.addDMLConfig2List(release, columnIndex + 1, columnValueArray, resultList);
			}

			for (int j = 0; j < len; j++) {
				DMLColumnValues callerPar = release;
				Object rowData = ((FArray)value).elementAt(j);
				// The first element reuses the incoming row. Later elements clone it before their
				// own value is set. Every deeper column is set again on each path, so values the
				// clone carries from the previous element are overwritten.
				if (j > 0) {
					callerPar = (DMLColumnValues)callerPar.clone();
					resultList.add(callerPar);
				}

				callerPar.set(columnIndex, rowData);
				this.addDMLConfig2List(callerPar, columnIndex + 1, columnValueArray, resultList);
			}
		} else {
			release.set(columnIndex, value);
			this.addDMLConfig2List(release, columnIndex + 1, columnValueArray, resultList);
		}
	}
	
	protected static class DMLColumnValues implements Serializable, Cloneable {
		private ArrayList values = new ArrayList();
		
		protected void set(int index, Object value) {
			// Pads with nulls so any index can be set, even out of order.
			while (index >= values.size()) {
				values.add(null);
			}
			
			values.set(index, value);
		}
		
		protected Object get(int index) {
			return values.get(index);
		}
		
		protected int size() {
			return values.size();
		}
		
		protected Object[] toArray() {
			return values.toArray();
		}
		
		public Object clone() throws CloneNotSupportedException {
			DMLColumnValues des = (DMLColumnValues)super.clone();
			// A new list and cloned elements, so sibling rows never share the list or mutable
			// values.
			des.values = new ArrayList();
			for (int i = 0, len = this.size(); i < len; i++) {
				des.set(i, BaseCoreUtils.cloneObject(this.get(i)));
			}
			
			return des;
		}
	}

	/**
	 * Submit action.
	 */
	private class ExtractionSubmitter implements FormReport.Action {
		private DBFeedback feedback;
		private Connection conn;
		ExtractionSubmitter(Connection c) {
			this(c, null);
		}

		/**
		 * Constructor.
		 *
		 * @param c 数据库connection
		 * @param feedBack DBFeedback
		 */
		ExtractionSubmitter(Connection c, DBFeedback feedBack) {
			this.conn  = c;
			this.feedback = feedBack;
		}

		/**
		 * Returns DBFeedback.
		 *
		 * @return DBFeedback
		 */
		public DBFeedback getFeedback() {
			return this.feedback;
		}

		public void run(int rowIndex, Calculator calculator) throws Exception {
			Map newParaMap = null;
			// The map is created only when the feedback or the submit jobs will read it; otherwise
			// dmlSubmit receives null.
			if (this.feedback != null || getSubmitJobCount() > 0) {
				newParaMap = new HashMap();
			}
			DMLColumnValues[] ccList = rebuildDMLConfig(calculator);
			for (int i = 0; i < ccList.length; i++) {
				// a map of its own for each row, so the feedback keeps every row, not the last one
				newParaMap = newParaMap == null ? null : new HashMap();
				dmlSubmit(conn, calculator, ccList[i].toArray(), newParaMap);

				if (feedback != null) {
					feedback.addFeedback(newParaMap); // 添加每一条记录的反馈,返回还是单条记录
				}

				ParameterMapNameSpace np = ParameterMapNameSpace.create(newParaMap);
				// The new parameters are visible to the jobs only for this row; the namespace is
				// removed before the next row.
				calculator.pushNameSpace(np);
				for (int j = 0, count = getSubmitJobCount(); j < count; j++) {
					NameSubmitJob nameSubmitJob = (NameSubmitJob)getSubmitJob(j);
					SubmitJob submitJob = nameSubmitJob.getSubmitJob();
					submitJob.doJob(calculator);
				}
				calculator.removeNameSpace(np);
			}
		}
	}

	protected abstract void dmlSubmit(Connection conn, Calculator calculator, Object[] columnValues, Map newParaMap)
			throws SQLException;

	public void readXML(XMLableReader reader) {
		// The attribute event starts a config, so the lists are cleared. Re-reading then does not
		// append duplicates. The table is not reset.
		if (reader.isAttr()) {
			this.clearColumnConfigs();
			this.clearSubmitJobs();
		} else if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("Table".equals(tagName)) {
				this.table = new Table();
				reader.readXMLObject(this.table);
			} else if ("ColumnConfig".equals(tagName)) {
				ColumnConfig columnConfig = new ColumnConfig();
				reader.readXMLObject(columnConfig);
				this.addColumnConfig(columnConfig);
			} else if ("NameSubmitJob".equals(tagName)) {
				NameSubmitJob job = new NameSubmitJob();
				reader.readXMLObject(job);
				this.addSubmitJob(job);
			} else if ("SubmitJob".equals(tagName)) { // 兼容旧的提交任务
				SubmitJob job = ReportXMLUtils.readSubmitJob(reader);
				if (job != null) {
					NameSubmitJob nameJob = new NameSubmitJob();
					nameJob.setSubmitJob(job);
					this.addSubmitJob(nameJob);
				}
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		if (this.table != null) {
			this.table.writeXML(writer);
		}

		for (int i = 0, len = this.getColumnConfigCount(); i < len; i++) {
			ColumnConfig columnConfig = this.getColumnConfig(i);
			if (columnConfig != null) {
				columnConfig.writeXML(writer);
			}
		}

		for (int i = 0, len = this.getSubmitJobCount(); i < len; i++) {
			this.getSubmitJob(i).writeXML(writer);
		}
	}

	protected Where generateWhere(Connection conn, Calculator calculator, Object[] columnValueArray) {
		Where where = null;

		for (int i = 0; i < getColumnConfigCount(); i++) {
			ColumnConfig cc = getColumnConfig(i);
			if (!cc.isKey()) continue;
			if (where == null) where = new Where();
			String columnName = cc.getColumnName();
			// columnValueArray must be indexed by column-config position, as rebuildDMLConfig
			// builds it.
			Object expression = columnValueArray[i];
			where.addColumn(columnName, getColumnType(columnName, conn), 0, expression);
		}

		return where;
	}

	/**
	 * Names are matched ignoring case. An unknown column returns 0.
	 */
	protected int getColumnType(String columnName, Connection conn) {
		checkColumnTypes(conn);
		for (int i = 0; i < columnInformations.length; i++) {
			if (columnName.equalsIgnoreCase(columnInformations[i].getColumnName())) {
				return columnInformations[i].getColumnType();
			}
		}

		// column not found
		return 0;
	}

	/**
	 * The metadata is fetched once by selecting from the table, then cached. On failure an empty
	 * array is cached, so later lookups return 0 without retrying.
	 */
	private void checkColumnTypes(Connection conn) {
		if (columnInformations == null) {
			String sql = DataUtils.createSelectSQL(this.table);
			try {
				columnInformations = DBUtils.checkInColumnInformation(conn, sql, 0);
			} catch (Exception e) {
				FRContext.getLogger().warning(e.getMessage());
				this.columnInformations = new ColumnInformation[0];
			}
		}
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Empty when there are no column configs.
		if (this.getColumnConfigCount() > 0) {
			sb.append("(").append(BaseCoreUtils.join(BaseCoreUtils.map(columnConfigList, toName), ", ")).append(") ").append("values").append(
				"(").append(BaseCoreUtils.join(BaseCoreUtils.map(columnConfigList, toValue), ", ")).append(")");
		}

		return sb.toString();
	}

	public Object clone() throws CloneNotSupportedException {
		// Table, column configs and submit jobs are deep-copied, so edits to the clone do not
		// reach this config.
		DMLConfig dmlConfig = (DMLConfig)super.clone();
		if (this.table != null) {
			dmlConfig.table = (Table)this.table.clone();
		}
		
		if (this.columnConfigList != null) {
			dmlConfig.columnConfigList = new ArrayList();
			for (int i = 0; i < this.getColumnConfigCount(); i++) {
				dmlConfig.addColumnConfig((ColumnConfig)this.getColumnConfig(i).clone());
			}
		}
		if (this.submitJobList != null) {
			dmlConfig.submitJobList = new ArrayList();
			for (int i = 0; i < this.submitJobList.size(); i++) {
				dmlConfig.submitJobList.add(this.getSubmitJob(i).clone());
			}
		}
		
		return dmlConfig;
	}
}
