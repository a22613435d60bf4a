/*
 * Holds the chart data settings taken from report cells: a category name string, series name and
 * value strings, where series lie (row or column), a flag for basing on the data value area, and a
 * list of SeriesEntry name/value pairs. The XML reader calls readXML once per node; it first hands
 * the node to the superclass, then fills fields from the child tag it recognises. writeXML emits
 * the same child tags inside a ReportDataDefinition element and appends the superclass content
 * last. clone copies the list and clones each SeriesEntry, so the copy's list can change on its
 * own.
 */
package com.fr.data.core.define;

import com.fr.base.FCloneable;
import com.fr.base.StringUtils;
import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.ReportXMLUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *报表数据数据定义
 */
public class ReportDataDefinition extends TopDefinition implements FilterDefinition{
	

	private static final long serialVersionUID = -7944306985328284088L;

	/**
	 * Element name that writeXML wraps all of this object's content in.
	 */
	public static final String XML_TAG = "ReportDataDefinition";
	
	/***
	 * 系列在列中
	 */
	public static final int SERIES_IN_COLUMN = 0;
	
	/***
	 * 系列在行中
	 */
	public static final int SERIES_IN_ROW = 1;
	
	private boolean baseOnDataValueArea = false;
	
	private String seriesValueString = null;
	private String seriesNameString = null;
	/**
	 * Defaults to SERIES_IN_ROW (1); it is read and written as a plain integer attribute, and
	 * nothing limits it to the two constants.
	 */
	private int seriesPos = SERIES_IN_ROW;
	private String categoryNameString = null;
	
	/**
	 * Meant to hold SeriesEntry objects, because writeXML casts every element to SeriesEntry.
	 */
	private List seriesList = new ArrayList(); 
	
	public ReportDataDefinition(){
		
	}

	public void setSeriesPos(int seriesPos) {
		this.seriesPos = seriesPos;
	}
	
	public int getSeriesPos() {
		return this.seriesPos;
	}
	
	public void setSeriesValueString(String seriesValueString) {
		this.seriesValueString = seriesValueString;
	}

	public String getSeriesValueString() {
		return this.seriesValueString;
	}

	public void setCategoryNameString(String categoryNameString) {
		this.categoryNameString = categoryNameString;
	}


	public String getCategoryNameString() {
		return this.categoryNameString;
	}
	
	public void setSeriesNameString(String seriesNameString){
		this.seriesNameString = seriesNameString;
	}
	
	public String getSeriesNameString(){
		return this.seriesNameString;
	}
	
	public void setSeriesList(List seriesList){
		this.seriesList = seriesList;
	}
	
	public List getSeriesList(){
		return this.seriesList;
	}
	
	public void setBaseOnDataValueArea(boolean baseOnDataValueArea) {
		this.baseOnDataValueArea = baseOnDataValueArea;
	}

	public boolean isBaseOnDataValueArea() {
		return this.baseOnDataValueArea;
	}

	public void readXML(XMLableReader reader){
    	super.readXML(reader);
    	if(reader.isChildNode()){
    		String tmpName = reader.getTagName();
    		// Both spellings of the tag are accepted when reading, but writeXML only ever writes
    		// "CategoryDefinition".
    		if(tmpName.equals("CategoryDefinition") || tmpName.equals("CategoryDefintion")){
    			String categoryName;
    			if((categoryName = reader.getAttr("value")) != null){
    				this.setCategoryNameString(categoryName);
    			}
    		}else if(tmpName.equals("SeriesDefinition")){
    			String seriesName;
    			if((seriesName = reader.getAttr("name")) != null){
    				this.setSeriesNameString(seriesName);
    			}
    			
    			String seriesValue;
    			if((seriesValue = reader.getAttr("value")) != null){
    				this.setSeriesValueString(seriesValue);
    			}
    		}else if(tmpName.equals("SeriesPos")){
    			String seriesPos;
    			if((seriesPos = reader.getAttr("value")) != null){
    				// Integer.parseInt throws NumberFormatException on a non-numeric attribute,
    				// and that exception leaves readXML.
    				this.setSeriesPos(Integer.parseInt(seriesPos));
    			}
    		}else if(tmpName.equals("BaseOn")){
    			String baseOn;
    			if((baseOn = reader.getAttr("value")) != null){
    				// Boolean.valueOf gives true only for "true" in any letter case, so any other
    				// text reads as false.
    				this.setBaseOnDataValueArea(Boolean.valueOf(baseOn));
    			}
    		}else if(tmpName.equals("SeriesList")){
    			// Each SeriesEntry child is read into a new SeriesEntry and appended; entries
    			// already in the list stay, so reading into the same object twice adds duplicates.
    			reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if(reader.isChildNode() && "SeriesEntry".equals(reader.getTagName())){
							ReportDataDefinition.this.getSeriesList().add(reader.readXMLObject(new SeriesEntry()));
						}
					}
    			});
    		}
    	}
    }


    public void writeXML(XMLPrintWriter writer){
        writer.startTAG(XML_TAG);
        if(StringUtils.isNotBlank(this.getCategoryNameString())){
        	writer.startTAG("CategoryDefinition").attr("value", getCategoryNameString()).end();
        }
        
        // The SeriesDefinition tag is written only when the value is non-blank, so a series name
        // with no value is lost on write even though readXML accepts a name alone.
        if(StringUtils.isNotBlank(this.getSeriesValueString())){
        	writer.startTAG("SeriesDefinition");
        	if(StringUtils.isNotBlank(this.getSeriesNameString())){
        		writer.attr("name", this.getSeriesNameString());
        	}
        	writer.attr("value", this.getSeriesValueString()).end();
        }
        
        writer.startTAG("SeriesPos").attr("value", getSeriesPos()).end();

        writer.startTAG("BaseOn").attr("value", isBaseOnDataValueArea()).end();
        
        // An empty list writes no SeriesList tag; reading the file back then leaves the list as
        // the constructor made it, an empty ArrayList.
        if(this.getSeriesList() != null && this.getSeriesList().size() > 0){
        	writer.startTAG("SeriesList");
            for(int i = 0; i < this.getSeriesList().size(); i++){
                ((SeriesEntry) this.getSeriesList().get(i)).writeXML(writer);
            }
            writer.end();
        }
        
        // Superclass content goes inside this element after this class's children, matching
        // readXML, which offers every node to the superclass first.
        super.writeXML(writer);
        
        writer.end();
    }
    
    public Object clone() throws CloneNotSupportedException{
        ReportDataDefinition definition = (ReportDataDefinition)super.clone();
        definition.setCategoryNameString(getCategoryNameString());
        definition.setSeriesValueString(this.getSeriesValueString());
        definition.setSeriesNameString(this.getSeriesNameString());
        definition.setSeriesPos(this.getSeriesPos());
        // The entries are copied too, so that moving the clone's references leaves these alone.
        definition.seriesList = new ArrayList();
        for (int i = 0; i < seriesList.size(); i++) {
            Object entry = seriesList.get(i);
            // Elements that are not SeriesEntry are added unchanged and shared between original
            // and copy.
            definition.seriesList.add(entry instanceof SeriesEntry ? ((SeriesEntry) entry).clone() : entry);
        }
        return definition;
    }
    
    public static class SeriesEntry implements XMLable{
    	
    	private String seriesName;
    	private Object value;
    	
    	public SeriesEntry(){
    		
    	}
    	
    	public SeriesEntry(String seriesName, Object value){
    		this.seriesName = seriesName;
    		this.value = value;
    	}
    	
    	public void setSeriesName(String seriesName) {
			this.seriesName = seriesName;
		}

		public String getSeriesName() {
			return this.seriesName;
		}

		public void setValue(Object value) {
			this.value = value;
		}

		public Object getValue() {
			return this.value;
		}

		public void readXML(XMLableReader reader) {
			String tmpName;
    		// The name comes from the element's attributes; the value comes from a nested "O"
    		// child decoded by ReportXMLUtils, the same helper writeXML uses to encode it.
    		if(reader.isAttr() && ((tmpName = reader.getAttr("name")) != null)){
    			this.seriesName = tmpName;
    		}
    		
    		if(reader.isChildNode() && "O".equals(reader.getTagName())){
    			this.value = ReportXMLUtils.readObject(reader);
    		}
		}

		public void writeXML(XMLPrintWriter writer) {
			writer.startTAG("SeriesEntry").attr("name", this.seriesName);
			ReportXMLUtils.writeObject(writer, this.value);
			writer.end();
		}
    	
	    public Object clone() throws CloneNotSupportedException{
	    	SeriesEntry ctd = (SeriesEntry)super.clone();
	    	// Only FCloneable values get their own copy; any other value is shared by the original
	    	// entry and the clone.
	    	if( this.value instanceof FCloneable ){
	    		ctd.value = ((FCloneable)this.value).clone();
	    	}
	    	return ctd;
	    }
    	
    }

}
