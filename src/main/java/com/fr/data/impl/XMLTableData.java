/*
 * Turns an XML document into a table whose rows are read on the first call that needs them and
 * then kept in memory. Each element reached by following the tag names in xPath from the root
 * becomes one row. Its child elements fill the cells of the columns whose names match their tags,
 * converted by each column's type. The stream comes from the DataSource, given the table's
 * parameters, and is decoded with charSet. readXML and writeXML store and restore that setup
 * (charset, path, columns, source), but not the loaded rows.
 */
package com.fr.data.impl;

import com.fr.base.StringUtils;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.data.AbstractTableData;
import com.fr.data.TableDataException;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.core.define.DataSource;
import com.fr.data.core.define.XMLColumnNameDateType;
import com.fr.data.core.define.XMLColumnNameType;
import com.fr.util.Utils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class XMLTableData extends AbstractTableData implements XMLable {
	private static final long serialVersionUID = 1L;
    private DataSource dataSource = null;
    /**
     * Stays null until init succeeds; each element is an Object[] with one cell per column, in the
     * order of columns.
     */
    protected List row_list = null; //读到内存中的每行
    /**
     * Tag names from the document root down to the row element; index 0 must match the root tag.
     */
    private String[] xPath = null;
    private String charSet = "UTF-8";
    /**
     * Names and types of the output columns; the position in this array is the cell index in every
     * row array.
     */
    private XMLColumnNameType[] columns = new XMLColumnNameType[0];
    
	/**
	 * Type codes returned by column getType(); convertStringValue chooses the conversion from
	 * them.
	 */
	public final static int COLUMN_TYPE_STRING= 0;
	public final static int COLUMN_TYPE_NUMBER= 1;
	public final static int COLUMN_TYPE_DATE= 2;
	public final static int COLUMN_TYPE_BOOLEAN= 3;

    public String[] getXPath() {
    	return this.xPath;
    }

    public void setXPath(String[] path) {
        this.xPath = path;
    }
    
    public String getCharSet() {
    	return this.charSet;
    }
    
    public void setCharSet(String charSet) {
    	this.charSet = charSet;
    }

    public XMLColumnNameType[] getColumns() {
		return this.columns;
	}

	public void setColumns(XMLColumnNameType[] columns) {
		this.columns = columns;
	}

	/**
	 * Comes from the column setup alone, so it does not load the XML.
	 */
	public int getColumnCount() throws TableDataException{
		return columns.length;
    }
	
    public DataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }
    
    /**
     * Returns null, with no exception, for an index outside the columns or for an unset column
     * slot.
     */
    public String getColumnName(int i) throws TableDataException{
    	if(i >= 0 && i < this.columns.length) {
    		return this.columns[i] == null ? null : this.columns[i].getName();
    	}
    	return null;
    }

    /**
     * Triggers the lazy load, so the first call can read the whole source or throw
     * TableDataException.
     */
    public int getRowCount() throws TableDataException{
    	this.init();
    	return row_list.size();
    }

    /**
     * Out-of-range indexes return null rather than throwing; a cell whose element was absent is
     * also null.
     */
    public Object getValueAt(int row, int column) throws TableDataException{
    	this.init();
		if (row >= 0 && row < this.row_list.size()
				&& column >= 0 && column < this.columns.length) {
			return ((Object[]) this.row_list.get(row))[column];
		}
		return null;
	}

    protected void init() throws TableDataException {
		// A non-null row_list means the rows are already loaded, so later calls do no I/O.
		if(this.row_list != null) return;
		
		// Columns are checked before any stream is opened, so a bad column setup fails without
		// reading the source.
		this.checkNameAndType();
		try {
            InputStream input = this.getDataSourceStream();
            this.readerXMLSource(input);
            input.close();
		} catch (Exception ex) {
			// Clearing the partly filled list lets the next call try the whole load again instead
			// of returning partial rows.
			this.row_list = null;
			throw new TableDataException(ex.getMessage(), ex);
		}
    }
    	
    protected InputStream getDataSourceStream() throws Exception {
    	return this.dataSource.getSourceStream(this.getParameters());
    }
    
    protected void readerXMLSource(InputStream input) throws Exception {
    	this.readXMLSource(new InputStreamReader(input, this.charSet));
    }
    
    /**
     * row_list is created only when a reader could be built; if not, it stays null.
     */
    protected void readXMLSource(Reader reader) throws Exception {
		XMLableReader xmlReader = XMLableReader.createXMLableReader(reader);
		if(xmlReader != null) {
			this.row_list = new ArrayList();
			// Parsing starts at layer 0, so the root element is compared against xPath[0].
			xmlReader.readXMLObject(new ReadXMLLayer(0));
		}
    }
    
    /**
     * The date check makes the cast in convertStringValue hold: a column whose type is date must
     * be an XMLColumnNameDateType, which supplies the format.
     */
    protected void checkNameAndType() throws TableDataException {
    	for(int i = 0; i < this.columns.length; i++) {
    		if(this.columns[i] == null) {
    			throw new TableDataException("Column index:" + i + " is null");
    		} else if(StringUtils.isBlank(this.columns[i].getName())) {
    			throw new TableDataException("ColumnName index:" + i + " is null");
    		} else if(this.columns[i].getType() == COLUMN_TYPE_DATE && !(this.columns[i] instanceof XMLColumnNameDateType)) {
    			throw new TableDataException("ColumnType index:" + i + " is not a date");
    		}
    	}
    }
    
    /**
     * The value is already trimmed by the caller; an unknown type code gives null.
     */
    private static Object convertStringValue(String value, XMLColumnNameType column) throws Exception {
    	if(column.getType() == COLUMN_TYPE_STRING) {
    		return value;
    	} else if(column.getType() == COLUMN_TYPE_NUMBER) {
    		return Utils.string2Number(value);
    	} else if(column.getType() == COLUMN_TYPE_BOOLEAN) {
    		// Boolean(String) gives true only for "true" in any letter case, so "yes" or "1"
    		// become false and do not throw.
    		return new Boolean(value);
    	} else if(column.getType() == COLUMN_TYPE_DATE) {
    		// Builds a new SimpleDateFormat on each call from the column's pattern; text that does
    		// not fit the pattern throws ParseException.
    		return new SimpleDateFormat(((XMLColumnNameDateType)column).getFormat()).parse(value);
    	}
    	return null;
    }
    
    /**
     * Walks one level of xPath per nesting, with layer as the index of the element being read.
     * Example: for {"root","items","item"}, the root reader (layer 0) sees child "items" =
     * xPath[1] and descends with layer 1. There each child "item" = xPath[2], and length 3 == 1 +
     * 2, so the item is read as a row.
     */
    private class ReadXMLLayer implements XMLReadable {
    	
		private int layer = -1;
		public ReadXMLLayer(int layer) {
			this.layer = layer;
		}
		
		public void readXML(XMLableReader reader) {
			// A layer of -1 marks a branch that failed to match, so its remaining callbacks are
			// ignored.
			if(this.layer < 0) return;
			
			// On the attribute callback, the current element's tag must equal the path entry for
			// this layer; otherwise the whole branch is switched off.
			if(reader.isAttr() && !xPath[this.layer].equals(reader.getTagName())) {
				this.layer = -1;
			}
			// Descends only into children that match the next path entry; other children are
			// skipped. A path of length one never meets length > layer + 1, so it yields no rows.
			if(reader.isChildNode() && xPath.length > (this.layer+1) && xPath[this.layer + 1].equals(reader.getTagName())) {
				// This child is the last path step, so it is one row: a fresh array is filled by
				// ReadXMLColumn and then appended.
				if(xPath.length == (this.layer + 2)) {
					Object[] values = new Object[columns.length];
					reader.readXMLObject(new ReadXMLColumn(values));
					row_list.add(values);
				} else {
					reader.readXMLObject(new ReadXMLLayer(this.layer + 1));
				}
			}
		}
	}
    
    private class ReadXMLColumn implements XMLReadable {

		private Object[] objects = null;
		public ReadXMLColumn(Object[] objects) {
			this.objects =objects;
		}
		
		/**
		 * Each child tag goes to the first column with an equal name; a repeated tag overwrites
		 * the earlier value in the same cell, and tags with no column are ignored.
		 */
		public void readXML(XMLableReader reader) {
			if(reader.isChildNode()) {
				String tagName = reader.getTagName();
				for(int i = 0; i < columns.length; i++) {
					if(columns[i].getName().equals(tagName)) {
						String str = reader.getElementValue();
						Object value = null;
						// An element with no text leaves the cell null, without calling the
						// conversion.
						if(str != null) {
							try {
								value = XMLTableData.convertStringValue(str.trim(), columns[i]);
							} catch(Exception ex) {
								// Wraps the failure in a RuntimeException with the tag and raw
								// value, because readXML cannot throw checked exceptions; it
								// reaches init as a TableDataException.
								throw new RuntimeException("Exception with ColumnName:" + tagName + ", Value:" + str + ".\n" + ex.getMessage(), ex);
							}
						}
						objects[i] = value;
						break;
					}
				}
			}
		}
	}
    //xml 接口
    public void readXML(XMLableReader reader){
    	// Reads the setup in the form writeXML writes it; for XPath and Columns the length
    	// attribute sizes the array, and each element's idx places it, so slots with no element
    	// stay null.
    	if(reader.isChildNode()) {
    		String tmpV,tagName = reader.getTagName();
    		if("CharSet".equals(tagName)) {
    			if((tmpV = reader.getElementValue()) != null) {
    				charSet = tmpV.trim();
    			}
    		} else if("XPath".equals(tagName)) {
    			if((tmpV = reader.getAttr("length")) != null) {
    				xPath = new String[Integer.parseInt(tmpV.trim())];
    				reader.readXMLObject(new XMLReadable() {
    					String tmpV;
    					public void readXML(XMLableReader reader) {
    			    		if(reader.isChildNode() && "XPathElem".equals(reader.getTagName())) {
    			    			if((tmpV = reader.getAttr("idx")) != null) {
    			    				int idx = Integer.parseInt(tmpV.trim());
    			    				if((tmpV = reader.getElementValue()) != null) {
    			    					xPath[idx] = tmpV.trim();
    			    				}
    			    			}
    			    		}
    			    	}
    				});
    			}
    		} else if("Columns".equals(tagName)) {
    			if((tmpV = reader.getAttr("length")) != null) {
    				columns = new XMLColumnNameType[Integer.parseInt(tmpV.trim())];
    				reader.readXMLObject(new XMLReadable() {
    					String tmpV;
    					public void readXML(XMLableReader reader) {
    			    		if(reader.isChildNode() && "ColumnElem".equals(reader.getTagName())) {
    			    			if((tmpV = reader.getAttr("idx")) != null) {
    			    				int idx = Integer.parseInt(tmpV.trim());
    			    				boolean isDate = false;
    			    				if((tmpV = reader.getAttr("isdate")) != null) {
    			    					isDate = new Boolean(tmpV.trim());
    			    				}
    			    				// The isdate flag chooses the subclass before the column reads
    			    				// itself, so date columns have a place for their format.
    			    				XMLColumnNameType column = isDate ? new XMLColumnNameDateType() : new XMLColumnNameType();
    			    				reader.readXMLObject(column);
    			    				columns[idx] = column;
    			    			}
    			    		}
    			    	}
    				});
    			}
    		} else if("DataSource".equals(tagName)) {
    			this.dataSource = DataXMLUtils.readXMLDataSource(reader);
    		
            }
        }
    }

	public void writeXML(XMLPrintWriter writer) {
		// UTF-8 is the field's initial value, so it is left out and a read back keeps the default.
		if(!"UTF-8".equals(this.charSet)) {
			writer.startTAG("CharSet").textNode(this.charSet).end();
		}
		if(this.xPath != null) {
			writer.startTAG("XPath").attr("length", this.xPath.length);
			for(int i = 0; i < this.xPath.length; i++) {
				if(this.xPath[i] != null) {
					writer.startTAG("XPathElem").attr("idx", i).textNode(this.xPath[i]).end();
				}
			}
			writer.end();
		}
		if(this.columns != null) {
			writer.startTAG("Columns").attr("length", this.columns.length);
			for(int i = 0; i < this.columns.length; i++) {
				if(this.columns[i] != null) {
					// isdate is written so readXML builds an XMLColumnNameDateType again for date
					// columns.
					writer.startTAG("ColumnElem").attr("idx", i).attr("isdate", this.columns[i].getType() == COLUMN_TYPE_DATE);
					this.columns[i].writeXML(writer);
					writer.end();
				}
			}
			writer.end();
		}
		if(this.dataSource != null) {
			DataXMLUtils.writeXMLDataSource(writer, this.dataSource);
		}
	}

    /**
     * Compares only setup fields and super's state, not loaded rows, so two tables with the same
     * setup are equal whatever they have read.
     */
    public boolean equals(Object obj) {
    	if(!(obj instanceof XMLTableData)) {
    		return false;
    	}
        XMLTableData xmlTD =  (XMLTableData) obj;
        return obj instanceof XMLTableData
        		&& super.equals(obj) 
        		&& ComparatorUtils.equals(this.dataSource, xmlTD.dataSource)
        		&& ComparatorUtils.equals(this.charSet, xmlTD.charSet)
        		&& ComparatorUtils.equals(this.columns, xmlTD.columns)
        		&& ComparatorUtils.equals(this.xPath, xmlTD.xPath);
    }
    
	/**
	 * Gives the copy its own column objects, data source and path array, so later edits to these
	 * on one instance do not affect the other.
	 */
	public Object clone() throws CloneNotSupportedException {
		XMLTableData xmlTD = (XMLTableData)super.clone();
		if(this.columns != null) {
			XMLColumnNameType[] columns = new XMLColumnNameType[this.columns.length];
			for(int i = 0; i < this.columns.length; i++) {
				columns[i] = (XMLColumnNameType)this.columns[i].clone();
			}
			xmlTD.setColumns(columns);
		}
		if(this.dataSource != null) {
			xmlTD.setDataSource((DataSource)this.dataSource.clone());
		}
		if(this.xPath != null) {
			xmlTD.setXPath((String[])this.xPath.clone());
		}
		return xmlTD;
	}
}
