/*
 * Wraps another ChartData and folds the series or categories past a limit into one "other" entry.
 * topValue limits series and topCate limits categories; each is an index, and -1 means no limit.
 * When a limit is below the wrapped count, the count becomes limit + 1, and the entry at the limit
 * index gets the localized "other" label. Its values are sums over the wrapped entries from that
 * index onward, while other positions pass straight to the wrapped data. readXML and writeXML
 * store the limits in a "Top" element followed by the wrapped data's own element.
 */
package com.fr.data.impl;

import com.fr.base.Inter;
import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.ChartData;
import com.fr.data.util.function.SumFunction;

/**
 * 处理TopN图表的数据
 */
public class TopChartData  implements ChartData,XMLable {
    private static final long serialVersionUID = -897581037476181780L;
    public static final String XML_TAG = "TopChartData";
    /**
     * Every label, count and value not at a limit index is read from this object.
     */
    private ChartData topChartData; //保存的原来的数据
    private int topValue = -1;
    private int topCate = -1;

    public TopChartData(){
    }
    /**
     * 创建一个top数据
     * @param cd
     */
    public TopChartData(ChartData cd, int topCate, int topValue) {
        this.topChartData = cd;
        setTopValue(topValue);
        setTopCate(topCate);
    }

    /**
     * 获得分类的数值
     * @param i
     * @return
     */
    public Object getCategoryLabel(int i) {
    	if(i==this.getTopCate() && this.getTopCate()!=-1){
    		return Inter.getLocText("ParameterD-The_Other");
    	}
        return topChartData.getCategoryLabel(i);
    }
    
    /**
     * 获得分类的个数
     * @return 
     */
    public int getCategoryLabelCount() {
    	if(topChartData == null){
    		return 0;
    	}
        int count = topChartData.getCategoryLabelCount();
        // With 10 wrapped categories and topCate 3, the count is 4: categories 0 to 2 as they are,
        // and 3 as "other".
        if(this.getTopCate()<count && this.getTopCate()!=-1){
            return this.getTopCate()+1;
        }
        return count;
    }

    /**
     * 获得系列的个数
     * @return
     */
    public int getSeriesCount() {//!注意这里是一层合法性检查
        int count = topChartData.getSeriesCount();
        // Same rule as for categories: 6 wrapped series with topValue 2 give a count of 3.
        if(this.getTopValue()<count && this.getTopValue()!=-1){
            return this.getTopValue()+1;
        }
        return count;
    }

    /**
     * 获得系列的标签　
     * @param i
     * @return
     */
    public Object getSeriesLabel(int i) {    	
    	if(i == getTopValue()){
    		return Inter.getLocText("ParameterD-The_Other"); //默认 其他
    	}
        return topChartData.getSeriesLabel(i);
    }
    
    /**
	 * 获得值, 超出TopN的系列或分类汇总到"其他"中
	 */
    public Number getValueAt(int seriesIndex, int categoryIndex) {//!注意这里是TopN的关键方法的变压器方法
    	// One summing function gathers the folded values; its result is converted through its
    	// string form into a Double.
    	SumFunction sf = new SumFunction();
        Object obj = null;
        if(getTopCate() == -1 && getTopValue()!=-1){//同时判断了合法输入
            // Example with topCate -1, topValue 2 and 5 wrapped series: series 2 in a category is
            // the sum of series 2, 3 and 4 in that category.
            if(seriesIndex == getTopValue()){
            	for(int i = getTopValue(); i<topChartData.getSeriesCount(); i++){
            		sf.addData(topChartData.getValueAt(i, categoryIndex));
            	}
            	return Double.valueOf(sf.getResult().toString());
            }
        } else if(getTopCate() != -1 && getTopValue()==-1){
        	if(categoryIndex == getTopCate()){
            	for(int i = getTopCate(); i<topChartData.getCategoryLabelCount(); i++){
            		sf.addData(topChartData.getValueAt(seriesIndex, i));
            	}
            	return Double.valueOf(sf.getResult().toString());
            }            
        } else if(getTopCate()!=-1 && getTopValue()!=-1){
        	sf.reset();
        	// With both limits set, the corner cell sums the whole block of folded series across
        	// the folded categories.
        	if(seriesIndex == getTopValue() && categoryIndex == getTopCate()){
    			for(int li = getTopValue(); li<topChartData.getSeriesCount(); li++){
                	for(int i = getTopCate(); i<topChartData.getCategoryLabelCount(); i++){
                		sf.addData(topChartData.getValueAt(li, i));
                	}
                }
    			return Double.valueOf(sf.getResult().toString());
    		} else if(seriesIndex == getTopValue() && categoryIndex < getTopCate()){
    			for(int i = getTopValue(); i<topChartData.getSeriesCount(); i++){
            		sf.addData(topChartData.getValueAt(i, categoryIndex));
            	}
            	return Double.valueOf(sf.getResult().toString());
            } else if(seriesIndex < getTopValue() && categoryIndex == getTopCate()){
            	for(int i = getTopCate(); i<topChartData.getCategoryLabelCount(); i++){
            		sf.addData(topChartData.getValueAt(seriesIndex, i));
            	}
            	return Double.valueOf(sf.getResult().toString());
            }
        }
        // Reached for every position that is not folded, including cells below both limits; the
        // wrapped value is cast to Number, so a non-numeric value throws ClassCastException.
        obj = topChartData.getValueAt(seriesIndex, categoryIndex);
        return (Number)obj;
    }


 
    public void setTopValue(int newValue) {
        topValue = newValue;
    }

    public int getTopValue() {
        return topValue;
    }
    public void setTopCate(int newValue) {
        this.topCate = newValue;
    }

   

    public int getTopCate() {
        return topCate;
    }

	public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
        	String tagName = reader.getTagName();            
            if (tagName.equals("Top")) {
            	String topCate = reader.getAttr("topCate");
            	if (topCate != null) {
                    // Integer.parseInt throws NumberFormatException on a non-integer attribute.
                    setTopCate(Integer.parseInt(topCate));
                }
            	String topValue = reader.getAttr("topValue");
                if (topValue != null) {                   
                    setTopValue(Integer.parseInt(topValue));
                }
            } else if (tagName.equals("ReportChartData")) {
            	// Only these two data types are recognized; any other child leaves the wrapped
            	// data unchanged.
            	topChartData = (ChartData) reader.readXMLObject(new ReportChartData());
            } else if (tagName.equals("TableChartData")) {
            	topChartData = (ChartData) reader.readXMLObject(new TableChartData());
            }
        }
		
	}

	public void writeXML(XMLPrintWriter w) {
        w.startTAG(XML_TAG);
        w.startTAG("Top")
        .attr("topCate", getTopCate())
        .attr("topValue", getTopValue())
        .end();
        // With no wrapped data only the limits are written, and reading that back leaves the
        // wrapped data null.
        if(topChartData != null){
            topChartData.writeXML(w);
        }
		w.end();
		
	}
    public boolean equals(Object obj) {
        if (!(obj instanceof TopChartData)) {
            return false;
        }
        TopChartData ref = (TopChartData) obj;
        // Equal only when both limits match and the wrapped data are equal.
        if (ref.getTopCate() != this.getTopCate()) {
            return false;
        }  
        if (ref.getTopValue() != this.getTopValue()) {
            return false;
        }
        // Two instances without wrapped data are equal in this respect.
        if(ref.topChartData == null ? this.topChartData != null : !ref.topChartData.equals(this.topChartData)){
            return false;
        }
        return true;
    }


	public Object clone() throws CloneNotSupportedException {
		// The copy keeps both limits and a clone of the wrapped data.
		TopChartData tcd = (TopChartData) super.clone();
		if (topChartData != null) {
			tcd.topChartData = (ChartData) topChartData.clone();
		}
		return tcd;
	}
}
