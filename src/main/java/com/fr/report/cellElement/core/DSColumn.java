package com.fr.report.cellElement.core;

import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.list.IntList;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.condition.Condition;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.cellElement.TableDataColumn;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.script.AbstractNameSpace;
import com.fr.report.script.Calculator;
import com.fr.report.script.CurrentValueNameSpace;
import com.fr.report.script.Primitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/**
 * A data column in a template cell: the column of a named table data that the cell expands into,
 * with the filter condition, the grouping, the sort, the choice of groups and the formula for the
 * shown value.
 */
public class DSColumn implements XMLable {
	public static final String XML_TAG = "DSColumn";

	/** no sort */
	public static final int ORDER_NONE = 0;
	/** ascending sort */
	public static final int ORDER_ASC = 1;
	/** descending sort */
	public static final int ORDER_DESC = 2;

	private String dsName;
	private TableDataColumn column;
	private Condition condition;
	private RecordGrouper grouper;
	private int order = ORDER_NONE;
	private String sortFormula;
	private SelectCount selectCount;
	private String result;

	public DSColumn() {
	}

	public String getDSName() {
		return dsName;
	}

	public void setDSName(String dsName) {
		this.dsName = dsName;
	}

	public TableDataColumn getColumn() {
		return column;
	}

	public void setColumn(TableDataColumn column) {
		this.column = column;
	}

	public String getColumnName() {
		return column == null ? null : TableDataColumn.getColumnName(column);
	}

	public void setColumnName(String columnName) {
		this.column = TableDataColumn.createColumn(columnName);
	}

	public Condition getCondition() {
		return condition;
	}

	public void setCondition(Condition condition) {
		this.condition = condition;
	}

	/**
	 * The grouper; a data column without one groups equal values together.
	 */
	public RecordGrouper getGrouper() {
		return grouper;
	}

	public void setGrouper(RecordGrouper grouper) {
		this.grouper = grouper;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getSortFormula() {
		return sortFormula;
	}

	public void setSortFormula(String sortFormula) {
		this.sortFormula = sortFormula;
	}

	public SelectCount getSelectCount() {
		return selectCount;
	}

	public void setSelectCount(SelectCount selectCount) {
		this.selectCount = selectCount;
	}

	/**
	 * The formula (over $$$, the group value) giving the value shown, null to show the group value.
	 */
	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	/**
	 * The groups this data column gives among the given records: the records are filtered by the
	 * condition, grouped by the grouper, sorted, chosen by the select count, and each group value
	 * is passed through the result formula.
	 *
	 * @param data the table data
	 * @param columnIndex the index of the column in the data
	 * @param rows the records of the parent group, null for all
	 * @param calculator the calculator of the sheet
	 * @return an Iterator of Group
	 */
	public Iterator dataIterator(TableData data, int columnIndex, int[] rows, Calculator calculator) {
		if (data == null) {
			return new ArrayList().iterator();
		}
		if (condition != null) {
			rows = RecordGrouper.allRowsIfNull(data, rows);
			rows = condition.evalTableData(data, rows, columnIndex, calculator);
			if (rows == null) {
				rows = new int[0];
			}
		}
		RecordGrouper rg = grouper == null ? new FunctionGrouper() : grouper;
		Group[] groups = rg.group(data, columnIndex, rows, calculator);
		if (groups == null) {
			groups = new Group[0];
		}

		if (order == ORDER_ASC || order == ORDER_DESC) {
			groups = sort(groups, data, calculator);
		}

		if (selectCount != null) {
			groups = selectCount.select(groups, calculator);
		}

		if (result != null && result.trim().length() > 0) {
			for (int i = 0; i < groups.length; i++) {
				groups[i].setValue(evalWithCurrentValue(result, groups[i].getValue(), calculator));
			}
		}
		return Arrays.asList(groups).iterator();
	}

	private Group[] sort(Group[] groups, TableData data, Calculator calculator) {
		final Object[] keys = new Object[groups.length];
		boolean byFormula = sortFormula != null && sortFormula.trim().length() > 0;
		for (int i = 0; i < groups.length; i++) {
			if (!byFormula) {
				keys[i] = groups[i].getValue();
				continue;
			}
			// the formula sees the group value as $$$ and the columns of the group's first record
			int[] rows = groups[i].getArray();
			RecordNameSpace ns = rows == null || rows.length == 0 ? null : new RecordNameSpace(data, rows[0]);
			if (ns != null) {
				calculator.pushNameSpace(ns);
			}
			try {
				keys[i] = evalWithCurrentValue(sortFormula, groups[i].getValue(), calculator);
			} finally {
				if (ns != null) {
					calculator.removeNameSpace(ns);
				}
			}
		}
		Integer[] indexes = new Integer[groups.length];
		for (int i = 0; i < indexes.length; i++) {
			indexes[i] = new Integer(i);
		}
		final boolean desc = order == ORDER_DESC;
		Arrays.sort(indexes, new Comparator() {
			public int compare(Object o1, Object o2) {
				Object k1 = keys[((Integer) o1).intValue()];
				Object k2 = keys[((Integer) o2).intValue()];
				int c = compareKeys(k1, k2);
				return desc ? -c : c;
			}
		});
		Group[] sorted = new Group[groups.length];
		for (int i = 0; i < indexes.length; i++) {
			sorted[i] = groups[indexes[i].intValue()];
		}
		return sorted;
	}

	/**
	 * The columns of one record, by name (case ignored).
	 */
	private static class RecordNameSpace extends AbstractNameSpace {
		private TableData data;
		private int row;

		RecordNameSpace(TableData data, int row) {
			this.data = data;
			this.row = row;
		}

		public Object getVariable(Object key, Calculator calculator) {
			if (!(key instanceof String)) {
				return null;
			}
			try {
				for (int i = 0, len = data.getColumnCount(); i < len; i++) {
					if (((String) key).equalsIgnoreCase(data.getColumnName(i))) {
						return data.getValueAt(row, i);
					}
				}
			} catch (TableDataException e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			}
			return null;
		}
	}

	/**
	 * Empty values sort first.
	 */
	private static int compareKeys(Object k1, Object k2) {
		boolean n1 = k1 == null || k1 == Primitive.NULL;
		boolean n2 = k2 == null || k2 == Primitive.NULL;
		if (n1 || n2) {
			return n1 == n2 ? 0 : (n1 ? -1 : 1);
		}
		try {
			return ComparatorUtils.compare(k1, k2);
		} catch (RuntimeException e) {
			return k1.toString().compareTo(k2.toString());
		}
	}

	static Object evalWithCurrentValue(String formula, Object value, Calculator calculator) {
		String expr = formula.trim();
		if (expr.startsWith("=")) {
			expr = expr.substring(1);
		}
		CurrentValueNameSpace ns = new CurrentValueNameSpace(value);
		calculator.pushNameSpace(ns);
		try {
			return calculator.eval(expr);
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			return value;
		} finally {
			calculator.removeNameSpace(ns);
		}
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			String attr;
			if ("Attributes".equals(tagName)) {
				if ((attr = reader.getAttr("dsName")) != null) {
					this.dsName = attr;
				}
				if ((attr = reader.getAttr("columnName")) != null) {
					this.setColumnName(attr);
				}
			} else if ("Condition".equals(tagName)) {
				this.condition = DataXMLUtils.readCondition(reader);
			} else if ("Complex".equals(tagName)) {
				if ((attr = reader.getAttr("order")) != null) {
					this.order = Integer.parseInt(attr);
				}
			} else if ("RG".equals(tagName)) {
				this.grouper = (RecordGrouper) ReportXMLUtils.readXMLable(reader);
			} else if ("SortFormula".equals(tagName)) {
				String text = reader.getElementValue();
				this.sortFormula = text == null || text.length() == 0 ? null : text;
			} else if ("Result".equals(tagName)) {
				String text = reader.getElementValue();
				this.result = text == null || text.length() == 0 ? null : text;
			} else if ("SelectCount".equals(tagName)) {
				SelectCount sc = new SelectCount();
				reader.readXMLObject(sc);
				this.selectCount = sc;
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("Attributes");
		if (dsName != null) {
			writer.attr("dsName", dsName);
		}
		if (column != null) {
			writer.attr("columnName", TableDataColumn.getColumnName(column));
		}
		writer.end();
		if (condition != null) {
			DataXMLUtils.writeXMLCondition(writer, condition);
		}
		if (order != ORDER_NONE) {
			writer.startTAG("Complex").attr("order", order).end();
		}
		if (grouper != null) {
			ReportXMLUtils.writeXMLable(writer, grouper, "RG");
		}
		if (sortFormula != null) {
			writer.startTAG("SortFormula").textNode(sortFormula).end();
		}
		if (result != null) {
			writer.startTAG("Result").textNode(result).end();
		}
		if (selectCount != null) {
			selectCount.writeXML(writer);
		}
	}

	public Object clone() throws CloneNotSupportedException {
		DSColumn cloned = (DSColumn) super.clone();
		if (condition != null) {
			cloned.condition = (Condition) condition.clone();
		}
		if (grouper != null) {
			cloned.grouper = (RecordGrouper) grouper.clone();
		}
		if (selectCount != null) {
			cloned.selectCount = (SelectCount) selectCount.clone();
		}
		return cloned;
	}

	public String toString() {
		return dsName + "." + (column == null ? "" : TableDataColumn.getColumnName(column));
	}

	/**
	 * Which of the groups are kept: the first N, the last N, the odd or the even ones, or those
	 * whose 1-based positions a formula lists. N is given by the count formula.
	 */
	public static class SelectCount implements XMLable {
		public static final int UNDEFINE = 0;
		public static final int TOP = 1;
		public static final int BOTTOM = 2;
		public static final int ODD = 3;
		public static final int EVEN = 4;
		public static final int SPECIFY = 5;

		private int type = UNDEFINE;
		private String formulaCount;

		public SelectCount() {
		}

		public SelectCount(int type, String formulaCount) {
			this.type = type;
			this.formulaCount = formulaCount;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getFormulaCount() {
			return formulaCount;
		}

		public void setFormulaCount(String formulaCount) {
			this.formulaCount = formulaCount;
		}

		Group[] select(Group[] groups, Calculator calculator) {
			List kept = new ArrayList();
			switch (type) {
				case TOP:
				case BOTTOM: {
					int n = countValue(calculator);
					if (n < 0) {
						return groups;
					}
					n = Math.min(n, groups.length);
					int from = type == TOP ? 0 : groups.length - n;
					for (int i = from; i < from + n; i++) {
						kept.add(groups[i]);
					}
					break;
				}
				case ODD:
				case EVEN:
					for (int i = type == ODD ? 0 : 1; i < groups.length; i += 2) {
						kept.add(groups[i]);
					}
					break;
				case SPECIFY: {
					IntList positions = specifiedPositions(calculator);
					for (int i = 0; i < positions.size(); i++) {
						int p = positions.get(i) - 1;
						if (p >= 0 && p < groups.length) {
							kept.add(groups[p]);
						}
					}
					break;
				}
				default:
					return groups;
			}
			return (Group[]) kept.toArray(new Group[kept.size()]);
		}

		private int countValue(Calculator calculator) {
			Object value = evalCount(calculator);
			if (value instanceof Number) {
				return ((Number) value).intValue();
			}
			try {
				return value == null ? -1 : Integer.parseInt(value.toString().trim());
			} catch (NumberFormatException e) {
				return -1;
			}
		}

		/**
		 * The positions given as "1,3,5-7" or as an array.
		 */
		private IntList specifiedPositions(Calculator calculator) {
			IntList list = new IntList();
			Object value = evalCount(calculator);
			if (value instanceof com.fr.report.script.core.FArray) {
				com.fr.report.script.core.FArray array = (com.fr.report.script.core.FArray) value;
				for (int i = 0; i < array.length(); i++) {
					Object o = array.elementAt(i);
					if (o instanceof Number) {
						list.add(((Number) o).intValue());
					}
				}
				return list;
			}
			if (value instanceof Number) {
				list.add(((Number) value).intValue());
				return list;
			}
			String text = value == null ? "" : value.toString();
			String[] parts = text.split(",");
			for (int i = 0; i < parts.length; i++) {
				String part = parts[i].trim();
				try {
					int dash = part.indexOf('-');
					if (dash > 0) {
						int from = Integer.parseInt(part.substring(0, dash).trim());
						int to = Integer.parseInt(part.substring(dash + 1).trim());
						for (int p = from; p <= to; p++) {
							list.add(p);
						}
					} else if (part.length() > 0) {
						list.add(Integer.parseInt(part));
					}
				} catch (NumberFormatException e) {
					// a part that is no number is skipped
				}
			}
			return list;
		}

		private Object evalCount(Calculator calculator) {
			if (formulaCount == null) {
				return null;
			}
			String expr = formulaCount.trim();
			if (expr.startsWith("=")) {
				expr = expr.substring(1);
			}
			try {
				return calculator.eval(expr);
			} catch (Exception e) {
				return formulaCount;
			}
		}

		public void readXML(XMLableReader reader) {
			if (reader.isAttr()) {
				String attr;
				if ((attr = reader.getAttr("type")) != null) {
					this.type = Integer.parseInt(attr);
				}
				if ((attr = reader.getAttr("count")) != null) {
					this.formulaCount = attr;
				}
			}
		}

		public void writeXML(XMLPrintWriter writer) {
			writer.startTAG("SelectCount").attr("type", type);
			if (formulaCount != null) {
				writer.attr("count", formulaCount);
			}
			writer.end();
		}

		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
	}
}
