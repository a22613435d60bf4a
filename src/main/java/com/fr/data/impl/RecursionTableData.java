/*
 * Configures a database query whose rows are arranged as a tree by a SpecialTreeDataAdapter, using
 * mark fields, parent mark fields, tree fields and a generation limit. All row and column access
 * goes to one lazily built adapter, created from the settings as they stand at first access. Later
 * setter calls reach it only after release discards it. The tree settings are stored in XML
 * alongside the inherited database settings, with field arrays written as separator-joined text.
 * Sharing and the in-memory row cap are fixed: their setters ignore input and their getters report
 * false and -1.
 */
package com.fr.data.impl;

import com.fr.base.ArrayUtils;
import com.fr.base.StringUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableDataException;
import com.fr.report.core.ParameterHelper;
import com.fr.util.Utils;

public class RecursionTableData extends DBTableData {
	private String[] markFields;
	private String[] parentmarkFields;
	private String[] treeFields;
	private String fieldName;
	
	/**
	 * Built on first access by createAdapter. It is transient, so a deserialized instance builds a
	 * new one.
	 */
	private transient SpecialTreeDataAdapter adapter;
	
	/**
	 * Joins field arrays when writing XML and splits them when reading.
	 */
	private String separator = ",";
	
	/**
	 * Passed to the adapter; written to XML only when positive.
	 */
	private int limitGeneration = -1;
			
    public RecursionTableData() {
    }
	
	private TableDataAdapter createAdapter(){
		if(adapter == null){
			// The adapter captures the fields and limit as they are at this moment.
			adapter = new SpecialTreeDataAdapter(getDatabase(), getNewQuery(), markFields,parentmarkFields, treeFields, limitGeneration);
			// A blank field name leaves the adapter's default in place.
			if (StringUtils.isNotBlank(fieldName)) {
				adapter.setDefaultFieldName(fieldName);
			}
		}
		
		return adapter;
	}
    
    public int getLimitGeneration() {
        return limitGeneration;
    }
    public void setLimitGeneration(int limitGeneration) {
        this.limitGeneration = limitGeneration;
    }
	public int getColumnCount() throws TableDataException {
		return createAdapter().getColumnCount();
	}
	
	public String getColumnName(int x) throws TableDataException {
		return createAdapter().getColumnName(x);
	}
	
	public boolean hasRow(int x) throws TableDataException {
		return createAdapter().hasRow(x);
	}
	
	public int getRowCount() throws TableDataException {
		return createAdapter().getRowCount();
	}
	
	public Object getValueAt(int y, int x) throws TableDataException {
		return createAdapter().getValueAt(y, x);
	}
	
	public String[] getMarkFields(){
		return this.markFields;
	}
	
	public void setMarkFields(String[] fields){
		this.markFields = fields;
	}
		
	public String[] getParentmarkFields(){
		return this.parentmarkFields;
	}
		
	public void setParentmarkFields(String[] parentFields){
		this.parentmarkFields = parentFields;
	}
		
	public String[] getTreeFields(){
		return this.treeFields;
	}
		
	public void setTreeFields(String[] _treeFields){
		this.treeFields = _treeFields;
	}
	
	public String getFieldName(){
		return this.fieldName;
	}
	
	public void setFieldName(String fieldName){
		this.fieldName = fieldName;
	}
	
	public void setShare(boolean share){
	    
	}
	
	public boolean isShare(){
	    return false;
	}
	
	public void setMaxMemRowCount(int maxMemRowCount){
	    
	}
	
	public int getMaxMemRowCount(){
	    return -1;
	}
	
	public int getRealColumnCount() throws TableDataException{
		// createAdapter only ever builds a SpecialTreeDataAdapter, so this cast holds.
		return ((SpecialTreeDataAdapter)createAdapter()).getRealColumnCount();
	}
	
	public String getRealColumnName(int col) throws TableDataException{
		return ((SpecialTreeDataAdapter)createAdapter()).getRealColumnName(col);
	}
		
	public void readXML(XMLableReader reader) {	 
		// Inherited settings are read first; then each child tag is checked against the tree
		// settings.
		super.readXML(reader);
		if (reader.isChildNode()) {
			
			String tagName = reader.getTagName();
			
			if ("markFields".equals(tagName)) {
				markFields = readArray(reader);
			}
		
			if ("parentmarkFields".equals(tagName)) {
				parentmarkFields = readArray(reader);
			}			
		
			if ("treeFields".equals(tagName)) {
				treeFields = readArray(reader);
			}
			
			if ("fieldName".equals(tagName)) {
				// The field name is stored in the defaultName attribute, not as element text.
				fieldName = reader.getAttr("defaultName");
			}
			
			 if ("limitGeneration".equals(tagName)) {
             	// A non-numeric value attribute throws NumberFormatException here.
             	limitGeneration = Integer.valueOf(reader.getAttr("value")).intValue();
			 }
		}
	}
	
	private String[] readArray(XMLableReader reader) {
		String value = reader.getElementValue();
		String[] array = null;
		// An empty element leaves the array null, matching writeXML, which omits empty arrays.
		if (StringUtils.isNotEmpty(value)) {
			array = Utils.splitString(value, separator);
		}
		
		return array;
	}
		
	public void writeXML(XMLPrintWriter writer){
	    super.writeXML(writer);
		
		if (!ArrayUtils.isEmpty(markFields)) {
			writer.startTAG("markFields");
			writeArray(writer, markFields);
			writer.end();
		}
		
		if (!ArrayUtils.isEmpty(parentmarkFields)) {
			writer.startTAG("parentmarkFields");
			writeArray(writer, parentmarkFields);
			writer.end();
		}
		
		if (!ArrayUtils.isEmpty(treeFields)) {
			writer.startTAG("treeFields");
			writeArray(writer, treeFields);
			writer.end();
		}
		
		if (StringUtils.isNotBlank(fieldName)) {
			writer.startTAG("fieldName")
				.attr("defaultName", fieldName)
				.end();
		}
		// Zero or negative limits are not written, so reading the XML back leaves the field at -1.
		if(limitGeneration>0){
			writer.startTAG("limitGeneration")
				.attr("value",limitGeneration).end();
		}
	}
	
	private void writeArray(XMLPrintWriter writer, String[] array) {
		StringBuffer sb = new StringBuffer();
		
		// For example, {"id", "pid"} becomes "id,pid". readArray splits on the same separator, so
		// a field name containing it would not come back intact.
		int len = array.length;
		for (int i = 0; i < len; i++) {
			sb.append(array[i]);
			if (i != len - 1) {
				sb.append(separator);
			}
		}
		
		writer.textNode(sb.toString());
	}
		
	/**
	 * The adapter is not copied, so the clone builds its own on first access.
	 */
	public Object clone() throws CloneNotSupportedException {
		RecursionTableData rtd = new RecursionTableData();
		
		rtd.setDatabase(this.getDatabase());
		// Parameters are cloned, but the field arrays below are shared with this instance by
		// reference.
		rtd.parameters = ParameterHelper.cloneParameters(this.getParameters());
		rtd.setQuery(this.getQuery());
		rtd.setPageQuerySql(this.getPageQuerySql());
        
		rtd.setFieldName(this.getFieldName());
		rtd.setMarkFields(this.markFields);
		rtd.setParentmarkFields(this.parentmarkFields);
		rtd.setTreeFields(this.treeFields);
        rtd.separator = this.separator;
        rtd.limitGeneration = this.limitGeneration;

		return rtd;
	}
	
	public void release() throws Exception {
		if(adapter != null){
			// Detaches this table from the adapter, asks the adapter to destroy itself, then drops
			// the reference so the next access builds a fresh adapter from the current settings.
			adapter.unRegister(this);
			adapter.tryDestroy();
			adapter = null;
		}
		
	}
}
