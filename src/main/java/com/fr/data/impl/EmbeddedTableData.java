/*
 * Holds a small table in memory as three parallel lists (column names, column classes, and rows
 * that are each a List of cell values) and writes it to and reads it from XML. The column methods
 * keep every row in step with the column lists by adding, removing or converting the matching cell
 * in each row. Values that are missing or fail to convert fall back to a per-type default. The XML
 * form stores names and types as joined strings and all cells as one tab- and newline-separated
 * text encoded as bytes, and embedify builds an instance by copying rows from another TableData.
 */
package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.Mapper;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLEncodeUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.AbstractTableData;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.report.io.xml.SynchronizedVersion;
import com.fr.report.script.Primitive;
import com.fr.util.Utils;

import java.awt.Image;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

/**
 * Cell values are reached by index in both the column lists and each row list, so index i in
 * columnNameList, columnClassList and every row always refers to the same column.
 */
public class EmbeddedTableData extends AbstractTableData implements XMLable {

	/**
	 * 数据结果的所有类型.
	 */
	private List columnClassList = new ArrayList();

	/**
	 * 数据结果的所有列.
	 */
	private List columnNameList = new ArrayList();

	/**
	 * 数据结果的所有行.
	 */
	private List rowData = new ArrayList();

	/**
	 * 添加数据列
	 * @param columnName 数据列名
	 * @param type 数据类型
	 */
	public void addColumn(String columnName, Class type) {
		// The new column goes at the end, so each existing row gets the type's default value
		// appended to keep its width equal to the column count.
		columnNameList.add(columnName);
		columnClassList.add(type);

		for (int i = 0; i < rowData.size(); i++) {
			List r = ((List) rowData.get(i));
			r.add(getDefaultValueOfClass(type));
		}
	}

	/**
	 * 插入数据列
	 * @param columnName 数据列名
	 * @param type 数据类型
	 * @param columnIndex 插入列序号
	 */
	public void insertColumn(String columnName, Class type, int columnIndex) {
		// The new column lands after columnIndex, not at it: columnIndex 0 puts it at position 1,
		// and -1 puts it first. The same shifted index is used for every row.
		columnNameList.add(columnIndex + 1, columnName);
		columnClassList.add(columnIndex + 1, type);

		for (int i = 0; i < rowData.size(); i++) {
			List r = ((List) rowData.get(i));
			r.add(columnIndex + 1, getDefaultValueOfClass(type));
		}
	}

	/**
	 * 设置列属性
	 * @param column 要设置的列的序号
	 * @param columnName 数据列名
	 * @param type 数据类型
	 */
	public void setColumn(int column, String columnName, Class type) {
		if ((column < 0) || (column >= columnNameList.size())) {
			return;
		}

		columnNameList.set(column, columnName);
		columnClassList.set(column, type);

		// Existing non-null cells are converted to the new type. For example, the text "2.6" in a
		// column changed to Integer becomes 3. Null cells are left as they are.
		for (int i = 0; i < rowData.size(); i++) {
			List r = (List) rowData.get(i);
			Object value = r.get(column);

			if (value != null) {
				r.set(column, getValueOfClass(value, type));
			}
		}
	}

	/**
	 * 删除列
	 * @param column 要删除的列序号
	 */
	public void removeColumn(int column) {
		if ((column < 0) || (column >= columnNameList.size())) {
			return;
		}

		columnNameList.remove(column);
		columnClassList.remove(column);

		int rowCount = rowData.size();

		// Each row list drops its cell at the same index, so later cells shift left together with
		// the names and classes.
		for (int row = 0; row < rowCount; row++) {
			List r = (List) rowData.get(row);

			r.remove(column);
		}
	}

	/**
	 * 添加一行数据.
	 * @param row 要添加的数据行
	 */
	public void addRow(List row) {
		// Passing the current row count as the index makes the two-argument method take its append
		// branch.
		addRow(getRowCount(), row);
	}

	/**
	 * 添加指定的行，并设置其内容
	 * @param rowIndex 指定添加的行的序号
	 * @param row 要添加的行对应的内容
	 */
	public void addRow(int rowIndex, List row) {
		// The caller's list is padded in place and then stored itself, so a short row like [a] in
		// a three-column table becomes [a, default, default].
		int columnCount = getColumnCount();

		if (row.size() < columnCount) {
			for (int i = row.size(); i < columnCount; i++) {
				row.add(getDefaultValueOfClass(getColumnClass(i)));
			}
		}

		// Any index at or past the end appends rather than failing, so addRow(100, row) on a
		// five-row table adds the row as the sixth.
		if (rowIndex >= rowData.size()) {
			rowData.add(row);
		} else {
			rowData.add(rowIndex, row);
		}
	}

	/**
	 * 添加一空的行
	 * @param rowIndex 指定添加的行的序号
	 */
	public void addNewRow(int rowIndex) {
		int columnCount = getColumnCount();

		// With no columns there is nothing to fill, so no empty row is added at all.
		if (columnCount <= 0) {
			return;
		}

		List row = new ArrayList(columnCount);

		for (int i = 0; i < columnCount; i++) {
			row.add(getDefaultValueOfClass(getColumnClass(i)));
		}

		addRow(rowIndex, row);
	}

	/**
	 * 删除指定的行
	 * @param row 要删除的行序号
	 */
	public void removeRow(int row) {
		if ((row < 0) || (row >= rowData.size())) {
			return;
		}

		rowData.remove(row);
	}

	/**
	 * Float columns share the Double default (0.0). Image columns get the text "Image" rather than
	 * an image, Date columns get the current time, and any other type gets an empty string.
	 */
	private Object getDefaultValueOfClass(Class type) {
		if (type == (integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass)) {
			return new Integer(0);
		} else if (type == (doubleClass == null ? (doubleClass = loadClass("java.lang.Double")) : doubleClass)
				|| type == (floatClass == null ? (floatClass = loadClass("java.lang.Float")) : floatClass)) {
			return new Double(0.0);
		} else if (type == (dateClass == null ? (dateClass = loadClass("java.util.Date")) : dateClass)) {
			return new Date();
		} else if (type == (booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass)) {
			return Boolean.TRUE;
		} else if (type == (imageClass == null ? (imageClass = loadClass("java.awt.Image")) : imageClass)) {
			return "Image";
		} else {
			return "";
		}
	}

	/**
	 * 列的数量.
	 * @return 列的数量
	 */
	public int getColumnCount() {
		return columnNameList.size();
	}

	/**
	 * 获取在指定的列上的名称
	 * @param col 指定的列
	 * @return 列名
	 */
	public String getColumnName(int col) {
		return (String) columnNameList.get(col);
	}

	/**
	 * 获取指定的某一列的数据类型
	 * @param col 指定列的序号
	 * @return 数据类型
	 */
	public Class getColumnClass(int col) {
		// An index outside the known columns is treated as a String column. This is why row
		// padding and defaults still work when the class list is shorter than the name list.
		if ((col < 0) || (col >= columnClassList.size())) {
			return stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass;
		}

		return (Class) columnClassList.get(col);
	}

	/**
	 * 行的数量.
	 * @return 内嵌数据集中所有行的数量
	 */
	public int getRowCount() {
		return rowData.size();
	}

	/**
	 * 获取指定的某一格子的值
	 * @param row 数据格子所在的行
	 * @param col 数据格子所在的列
	 * @return 数据格子的值
	 */
	public Object getValueAt(int row, int col) {
		List r = (List) rowData.get(row);

		// A column past the row's own length returns null, but a null stored in the cell is
		// returned as Primitive.NULL, so callers can tell the two cases apart.
		if ((col < 0) || (col >= r.size())) {
			return null;
		}

		Object value = r.get(col);
		return (value == null) ? Primitive.NULL : value;
	}

	/**
	 * Converts through the value's text form. A value already of exactly the target class is
	 * returned unchanged. Any parse failure returns the type's default instead of throwing.
	 */
	private Object getValueOfClass(Object value, Class type) {
		if (value == null) {
			return Primitive.NULL;
		} else if (value.getClass() == type) {
			return value;
		}

		String string = value.toString();

		try {
			if (type == (integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass)) {
				// Parsing as Float first lets decimal text fill an Integer column: "3.5" rounds to
				// 4 and "-1.5" rounds to -1.
				Float f = Float.valueOf(string);
				return new Integer(Math.round(f.floatValue()));
			} else if (type == (doubleClass == null ? (doubleClass = loadClass("java.lang.Double")) : doubleClass)
					|| type == (floatClass == null ? (floatClass = loadClass("java.lang.Float")) : floatClass)) {
				return new Double(string);
			} else if (type == (dateClass == null ? (dateClass = loadClass("java.util.Date")) : dateClass)) {
				// Date conversion expects the text to be milliseconds since the epoch. Formatted
				// date text fails to parse and falls back to the current time.
				return new Date(Long.parseLong(string));
			} else if (type == (booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass)) {
				return Boolean.valueOf(string);
			} else if (type == (imageClass == null ? (imageClass = loadClass("java.awt.Image")) : imageClass)) {
				return "Image";
			} else {
				return string;
			}
		} catch (Exception e) {
			return getDefaultValueOfClass(type);
		}
	}

	/**
	 * 设置某一指定的格子的值
	 * @param value 要设置的值
	 * @param row 数据格子的行
	 * @param col 数据格子的列
	 */
	public void setValueAt(Object value, int row, int col) {
		// Cells can only be set inside the declared column count and existing rows; out-of-range
		// calls are silently ignored.
		if ((col < 0) || (col >= getColumnCount()) || (row < 0) || (row >= getRowCount())) {
			return;
		}

		List r = (List) rowData.get(row);

		if (r == null) {
			r = new ArrayList();
		}

		if (r.size() > col) {
			r.set(col, value);
		} else {
			// A row shorter than col is padded with empty strings up to col, and then the value is
			// appended at col.
			for (int i = r.size(); i < col; i++) {
				r.add(i, "");
			}

			r.add(col, value);
		}
	}

	/**
	 * 返回EmbeddedTableData的字符串描述.
	 * @return 内嵌数据集的字符串描述
	 */
	public String toString() {
		return "EmbeddedTableData[" + "ColumnCount:" + getColumnCount() + "," + "RowCount" + getRowCount() + "]";
	}

	/**
	 * 克隆.
	 * @return 克隆
	 * @throws CloneNotSupportedException 若克隆不支持.
	 */
	public Object clone() throws CloneNotSupportedException {
		// The clone gets fresh lists for names, classes and every row, so structural edits on
		// either copy do not affect the other. The cell objects themselves are shared.
		EmbeddedTableData loop = (EmbeddedTableData) super.clone();

		List cnl = loop.columnNameList = new ArrayList();

		for (int i = 0; i < columnNameList.size(); i++) {
			cnl.add(columnNameList.get(i));
		}

		List ccl = loop.columnClassList = new ArrayList();

		for (int i = 0; i < columnClassList.size(); i++) {
			ccl.add(columnClassList.get(i));
		}

		List rd = loop.rowData = new ArrayList();

		for (int i = 0; i < rowData.size(); i++) {
			List r = new ArrayList();
			rd.add(r);

			List row = (List) rowData.get(i);

			// A null row is copied as an empty list, not as null.
			if (row == null) {
				continue;
			}

			for (int c = 0; c < row.size(); c++) {
				r.add(row.get(c));
			}
		}

		return loop;
	}

	/**
	 * 读取XML.
	 * @param reader
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);

		// The attribute pass resets the class list, so types from an earlier read do not
		// accumulate before the ColumnTypes node adds its entries.
		if (reader.isAttr()) {
			columnClassList = new ArrayList();
		}

		if (!reader.isChildNode()) {
			return;
		}

		String tagName = reader.getTagName();

		if (tagName.equals("XMLVersion")) {
			String tmpStr = reader.getElementValue();
			if (tmpStr != null){
				// The version stored on the current thread decides below how RowData bytes are
				// decoded, so it only affects RowData read after this node.
				SynchronizedVersion.getSynchronizedVersion(Thread.currentThread()).setXmlVersionByString(tmpStr);
			}
		} else if ("ColumnNames".equals(tagName)) {
			String tmpStr = reader.getElementValue();

			if (tmpStr != null) {
				columnNameList.clear();

				// The separator ",,.,," matches what writeXML joins with, so names that contain a
				// single comma survive the round trip.
				String[] splitString = Utils.splitString(tmpStr, ",,.,,");

				for (int i = 0; i < splitString.length; i++) {
					columnNameList.add(splitString[i]);
				}
			}
		} else if ("ColumnTypes".equals(tagName)) {
			String tmpStr = reader.getElementValue();

			if (tmpStr != null) {
				String[] splitString = Utils.splitString(tmpStr, ",");

				for (int i = 0; i < splitString.length; i++) {
					try {
						// A type name that cannot be resolved becomes a String column, so the
						// class list keeps one entry per listed type.
						Class clazz = FRCoreContext.classForName(splitString[i]);
						columnClassList.add(clazz);
					} catch (Exception ex) {
						columnClassList.add(stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass);
					}
				}
			}
		} else if ("RowData".equals(tagName)) {
			String string = null;
			// Newer files hold UTF-8 bytes, which matches what writeXML produces. Older ones are
			// decoded with the platform's default charset.
			if (SynchronizedVersion.isAfterEM_CODE_XML_VERSION()){
				try {
					string = new String(BaseXMLUtils.readByteArray(reader), "utf-8");
				} catch (UnsupportedEncodingException e) {
					FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
				}
			}else{
				string = new String(BaseXMLUtils.readByteArray(reader));
			}
			
			// Row data is only parsed once column types are known, because each cell is converted
			// according to its column's class.
			if (columnClassList.size() <= 0 || string == null) {
				return;
			}

			rowData.clear();

			String[] splitRow = Utils.splitString(string, '\n');

			for (int r = 0; r < splitRow.length; r++) {
				String[] splitColumn = Utils.splitString(splitRow[r], '\t');
				List row = new ArrayList();
				rowData.add(row);

				for (int i = 0; i < splitColumn.length; i++) {
					// This reverses writeXML's escaping: "&t;" and "&n;" turn back into the tab
					// and newline that would otherwise have split the cell.
					String tmpString = Utils.replaceAllString(splitColumn[i], new String[] { "&t;", "&n;" },
							new String[] { "\t", "\n" });
					Class type = (Class) columnClassList.get(i);
					if (ComparatorUtils.equals((doubleClass == null ? (doubleClass = loadClass("java.lang.Double")) : doubleClass),
							type)) {
						try {
							row.add(Double.valueOf(tmpString));
						} catch (NumberFormatException ex) {
							// Unparseable numbers become 0 rather than aborting the load. The
							// Integer branch below does the same.
							row.add(new Double(0));
						}
					} else if (ComparatorUtils.equals((integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass),
							type)) {
						try {
							row.add(Integer.valueOf(tmpString));
						} catch (NumberFormatException ex) {
							row.add(new Integer(0));
						}
					} else if (ComparatorUtils.equals((booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass),
							type)) {
						row.add(Boolean.valueOf(tmpString));
					} else if (ComparatorUtils.equals((dateClass == null ? (dateClass = loadClass("java.util.Date")) : dateClass),
							type)) {
						try {
							// Dates are parsed with the same default date-time format writeXML
							// uses. Text that does not parse is kept as a String in the Date
							// column.
							row.add(FRContext.getDefaultValues().getDateTimeFormat().parse(tmpString));
						} catch (ParseException ex) {
							row.add(tmpString);
						}
					} else if (ComparatorUtils.equals((imageClass == null ? (imageClass = loadClass("java.awt.Image")) : imageClass),
							type)) {
						String[] splitColumnValue = Utils.splitString(tmpString, ",;,");
						// An image cell must be exactly "width,;,height,;,encodedBytes". Otherwise
						// a warning is logged and no value is added for that cell.
						if (splitColumnValue != null && splitColumnValue.length == 3) {
							Image i0 = BaseXMLUtils.decodeImage(Integer.parseInt(splitColumnValue[0]),
									Integer.parseInt(splitColumnValue[1]), XMLEncodeUtils.decodeStringAsBytes(splitColumnValue[2]));
							row.add(i0);
						} else {
							FRContext.getLogger().log(Level.WARNING, "Error to load embbed image object");
						}
					} else {
						row.add(tmpString);
					}
				}
			}
		}
	}

	/**
	 * 写成XML.
	 */
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);

		// Names and class names are written in column order, so readXML can rebuild the parallel
		// lists by position.
		writer.startTAG("ColumnNames").textNode(BaseCoreUtils.join(columnNameList, ",,.,,")).end();
		writer.startTAG("ColumnTypes").textNode(BaseCoreUtils.join(BaseCoreUtils.map(columnClassList, CLASS2NAME), ",")).end();

		// With no rows, the RowData element is omitted entirely.
		if (rowData.size() <= 0) {
			return;
		}

		StringBuffer sb = new StringBuffer();

		for (int row = 0; row < rowData.size(); row++) {
			if (row != 0) {
				sb.append('\n');
			}

			List r = (List) rowData.get(row);

			for (int col = 0; col < r.size(); col++) {
				if (col != 0) {
					sb.append('\t');
				}

				Object o = r.get(col);

				// A null cell is written as empty text. Reading it back gives an empty string or a
				// type default, not null.
				if (o == null) {
					sb.append("");

					continue;
				}

				Class type = (Class) columnClassList.get(col);

				if (type == (integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass)
						|| type == (doubleClass == null ? (doubleClass = loadClass("java.lang.Double")) : doubleClass)
						|| type == (floatClass == null ? (floatClass = loadClass("java.lang.Float")) : floatClass)
						|| type == (booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass)) {
					sb.append(Utils.objectToString(o));
				} else if (type == (dateClass == null ? (dateClass = loadClass("java.util.Date")) : dateClass)
						&& o instanceof Date) {
					sb.append(FRContext.getDefaultValues().getDateTimeFormat().format(o));
				} else if (type == (imageClass == null ? (imageClass = loadClass("java.awt.Image")) : imageClass)) {
					Image i = (Image) o;
					// Waiting for the image ensures its width and height are known. Before loading
					// finishes they can be -1.
					GraphHelper.waitForImage(i);
					int w = i.getWidth(null);
					int h = i.getHeight(null);

					sb.append(w).append(",;,").append(h).append(",;,").append(XMLEncodeUtils.encodeBytesAsString(BaseXMLUtils.encodeImage(i)));
				} else {
					// Tabs and newlines inside text are escaped as "&t;" and "&n;", so they cannot
					// be confused with the cell and row separators.
					sb.append(BaseCoreUtils.encodeString(Utils.objectToString(o), new String[][] { { "&t;", "&n;" }, { "\t", "\n" } }));
				}
			}
		}
		
		writer.startTAG("RowData");

		try {
			// The whole text is always written as UTF-8. This is the encoding readXML expects once
			// the XML version is new enough.
			byte[] contents = sb.toString().getBytes("utf-8");
			BaseXMLUtils.writeByteArray(writer, contents);
		} catch (UnsupportedEncodingException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}
		
		writer.end();
	}

	/**
	 *  Class to string.
	 */
	private static final Mapper CLASS2NAME = new Mapper() {
		@Override
		public Object map(int index, Object elem, List originCollection) {
			// Anything in the class list that is not a Class maps to null.
			return elem instanceof Class ? ((Class) elem).getName() : null;
		}
	};

	/**
	 * 把结果集的全部行转换为内嵌数据集.
	 * @param tableData 要转换的数据集
	 * @exception TableDataException 释放原数据集出错时，抛此异常
	 * @return 转换后的内嵌数据集
	 */
	public static EmbeddedTableData embedify(TableData tableData) throws TableDataException {
		// A row limit of -1 means every row is copied.
		return embedify(tableData, -1);
	}

	public void clear() {
		this.columnClassList.clear();
		this.columnNameList.clear();
		this.rowData.clear();
	}

	/**
	 * 把结果集的前若干行转换为内嵌数据集.
	 * @param tableData 要转换的数据集
	 * @param row 要转换的行数，小于0时转换全部行
	 * @exception TableDataException 释放原数据集出错时，抛此异常
	 * @return 转换后的内嵌数据集
	 */
	public static EmbeddedTableData embedify(TableData tableData, int row) throws TableDataException {
		// A null source yields an empty table with no columns.
		EmbeddedTableData dataModel = new EmbeddedTableData();

		if (tableData != null) {
			int columnCount = tableData.getColumnCount();
			Class[] columnClasses = new Class[columnCount];
			String[] columnNames = new String[columnCount];

			for (int i = 0; i < columnCount; i++) {
				columnNames[i] = tableData.getColumnName(i);
			}

			// A negative limit, or a positive limit the source cannot reach, copies all rows. For
			// example, asking for 10 rows from a source with only 4 copies those 4. A limit of 0
			// copies none.
			if (row < 0) {
				row = tableData.getRowCount();
			} else if (row != 0 && !tableData.hasRow(row - 1)) {
				// 数据不足要求的行数时，取出全部行
				row = tableData.getRowCount();
			}
			
			for (int i = 0; i < row; i++) {
				List rowL = new ArrayList();

				for (int ii = 0; ii < columnCount; ii++) {
					Object value = tableData.getValueAt(i, ii);

					// Each column's class is taken from its first non-null value. A column that is
					// null in every copied row is left with a null class.
					if (columnClasses[ii] == null && value != null) {
						/*
						 * 查找第一个非空的值，确定究竟是什么类型的数据
						 */
						columnClasses[ii] = value.getClass();
					}

					rowL.add(value);
				}

				// The column lists are still empty at this point, so addRow does no padding and
				// each row keeps exactly the source's column count.
				dataModel.addRow(rowL);
			}

			/*
			 * embed好的结果集，也要对其进行初始化
			 */
			dataModel.columnClassList = new ArrayList();
			// The class and name lists are set only after all rows are copied, so they replace the
			// empty lists that were in place while the rows were added.
			dataModel.columnClassList.addAll(Arrays.asList(columnClasses));

			dataModel.columnNameList = new ArrayList();
			dataModel.columnNameList.addAll(Arrays.asList(columnNames));

			try {
				// The source is released after copying, and any failure is rethrown as
				// TableDataException.
				tableData.release();
			} catch (Exception ex) {
				throw new TableDataException(ex.getMessage(), ex);
			}
		}

		return dataModel;
	}

	public boolean equals(Object o) {
		// Equality compares the column classes, the column names and all row contents.
		return o instanceof EmbeddedTableData
				&& ComparatorUtils.equals(columnClassList, ((EmbeddedTableData) o).columnClassList)
				&& ComparatorUtils.equals(columnNameList, ((EmbeddedTableData) o).columnNameList)
				&& ComparatorUtils.equals(rowData, ((EmbeddedTableData) o).rowData);
	}

	/**
	 * Each class is cached lazily on first use by the ternary checks throughout this class and
	 * then compared by identity.
	 */
	static Class integerClass;
	static Class doubleClass;
	static Class floatClass;
	static Class dateClass;
	static Class booleanClass;
	static Class imageClass;
	static Class stringClass;

	static Class loadClass(String name) {
		try {
			// A missing class here is reported as NoClassDefFoundError, an unchecked error, so
			// callers need no exception handling.
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
