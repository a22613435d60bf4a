/*
 * Extends the base axis with date-unit settings: whether the increment is custom, the increment
 * unit, and the size and type of the main and secondary units. isDateAxis governs how they are
 * stored. writeXML wraps the base tags in a DateAxis or CategoryAxis element and appends a
 * DateAxisAttr element only for date axes. readXML passes every child to the base class first,
 * then treats a DateAxisAttr child as marking a date axis and loads the unit fields from it.
 * toJSONObject adds the date keys only for date axes, while equals compares them in every case.
 */
package com.fr.chart.axis;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * CategoryAxis is the concrete axis using in the CategoryPlot.
 */
public class CategoryAxis extends Axis {

	private static final long serialVersionUID = 1L;
	// xml tag
    public static final String XML_TAG = "CategoryAxis";
    //以天为单位
    public static final int DAY = 1;
    //以月为单位
    public static final int MONTH = 2;
    //以年为单位
    public static final int YEAR = 3;

    //坐标轴的单位增量是否自定义
    private boolean isCustomCrement;

    //坐标轴的增量单位
    private int crementType = 1;

    //是否自定义主单位
    private boolean isCustomMainDate;

    //主单位大小
    private int mainDate;

    //主单位类型
    private int mainType = DAY;

    //是否自定义副单位
    private boolean isCustomSecondDate;

    //副单位大小
    private int secondDate;

    //副单位类型
    private int secondType = DAY;

    //坐标包含的是否为日期类型属性
    private boolean isDateAxis = false;

    /**
     * 设置是否自定义主单位
     * @param isCustomMainDate
     */
    public void setCustomMainDate(boolean isCustomMainDate) {
        // Only persisted in XML and JSON when isDateAxis is true.
        this.isCustomMainDate = isCustomMainDate;
    }

    /**
     * 返回是否自定义主单位
     * @return
     */
    public boolean isCustomMainDate() {
        return this.isCustomMainDate;
    }

    /**
     * 设置主单位
     * @param mainDate
     */
    public void setMainDate(int mainDate) {
        this.mainDate = mainDate;
    }

    /**
     * 返回主单位
     * @return
     */
    public int getMainDate() {
        // Defaults to 0, since the field has no initializer.
        return this.mainDate;
    }

    /**
     * 设置主单位类型
     * @param mainType
     */
    public void setMainType(int mainType) {
        this.mainType = mainType;
    }

    /**
     * 返回主单位类型
     * @return
     */
    public int getMainType() {
        // Starts as DAY. crementType starts at 1 as well, the same number as DAY.
        return this.mainType;
    }

    /**
     * 设置是否自定义副单位
     * @param isCustomSecondDate
     */
    public void setCustomSecondDate(boolean isCustomSecondDate) {
        this.isCustomSecondDate = isCustomSecondDate;
    }

    /**
     * 是否自定义副单位
     * @return
     */
    public boolean isCustomSecondDate() {
        return this.isCustomSecondDate;
    }

    /**
     * 设置副单位
     * @param secondDate
     */
    public void setSecondDate(int secondDate) {
        this.secondDate = secondDate;
    }

    /**
     * 返回副单位
     * @return
     */
    public int getSecondDate() {
        return this.secondDate;
    }

    /**
     * 设置副单位类型
     * @param secondType
     */
    public void setSecondType(int secondType) {
        this.secondType = secondType;
    }

    /**
     * 返回副单位类型
     * @return
     */
    public int getSecondType() {
        // Starts as DAY, like the main type.
        return this.secondType;
    }

    /**
     * 设置坐标轴刻度的递增数是否自定义
     * @param isCustomCrement
     */
    public void setCustomCrement(boolean isCustomCrement) {
        this.isCustomCrement = isCustomCrement;
    }

    /**
     * 坐标轴刻度的递增数是否自定义
     * @return
     */
    public boolean isCustomCrement() {
        return this.isCustomCrement;
    }

    /**
     * 设置坐标轴的刻度类型
     * @param crementType    刻度类型
     */
    public void setCrementType(int crementType) {
        this.crementType = crementType;
    }

    /**
     * 返回坐标轴的刻度类型
     * @return
     */
    public int getCrementType() {
        return this.crementType;
    }

    public void setDateAxis(boolean isDateAxis) {
        this.isDateAxis = isDateAxis;
    }

    public boolean isDateAxis() {
        // Set to true by readXML when a DateAxisAttr child appears; readXML never sets it back to
        // false.
        return isDateAxis;
    }

    /**
     * xml config load
     */
    public void readXML(XMLableReader reader) {
        // The base class has no branch for DateAxisAttr and this method handles no base tag, so
        // both can see every child without one overriding the other.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("DateAxisAttr")) {
                // Finding the tag is what marks the axis as holding dates, matching writeXML,
                // which writes the tag only for date axes.
                isDateAxis = true;
                //坐标轴的最小值是否自定义，该方法只对category axis起作用
                String isCustomMinValue = reader.getAttr("isCustomMinValue");
                // Unlike the base AxisRange branch, the flag here is set from the attribute text,
                // so "false" clears it. writeXML in this class writes no such attribute; the range
                // it saves travels in the base AxisRange tag.
                if (isCustomMinValue != null) {
                    this.setCustomMinValue(Boolean.valueOf(isCustomMinValue));
                }
                //坐标轴的最小值，该方法只对category axis起作用
                String minValue = reader.getAttr("minValue");
                if (minValue != null) {
                    // Double.valueOf is unboxed into the setter and throws NumberFormatException
                    // on malformed text.
                    this.setMinValue(Double.valueOf(minValue));
                }
                //坐标轴的最大值是否自定义，该方法只对category axis起作用
                String isCustomMaxValue = reader.getAttr("isCustomMaxValue");
                if (isCustomMaxValue != null) {
                    this.setCustomMaxValue(Boolean.valueOf(isCustomMaxValue));
                }
                //坐标轴的最大值，该方法只对category axis起作用
                String maxValue = reader.getAttr("maxValue");
                if (maxValue != null) {
                    this.setMaxValue(Double.valueOf(maxValue));
                }
                //坐标轴的单位增量是否自定义，该方法只对category axis起作用
                String isCustomCrement = reader.getAttr("isCustomCrement");
                if (isCustomCrement != null) {
                    // Fields from here on are assigned directly instead of through their setters,
                    // with the same effect.
                    this.isCustomCrement = Boolean.valueOf(isCustomCrement).booleanValue();
                }
                //坐标轴的增量单位，该方法只对category axis起作用
                String crementType = reader.getAttr("crementType");
                if (crementType != null) {
                    // Integer.valueOf is unboxed into the int field and throws on malformed text,
                    // leaving the fields after it unread.
                    this.crementType = Integer.valueOf(crementType);
                }
                //是否自定义主单位
                String isCustomMainDate = reader.getAttr("isCustomMainDate");
                if (isCustomMainDate != null) {
                    this.isCustomMainDate = Boolean.valueOf(isCustomMainDate);
                }
                //主单位大小
                String mainDate = reader.getAttr("mainDate");
                if (mainDate != null) {
                    this.mainDate = Integer.valueOf(mainDate);
                }
                //坐标轴的主单位，该方法只对category axis起作用
                String mainType = reader.getAttr("mainType");
                if (mainType != null) {
                    this.mainType = Integer.valueOf(mainType);
                }
                //是否自定义副单位
                String isCustomSecondDate = reader.getAttr("isCustomSecondDate");
                if (isCustomSecondDate != null) {
                    this.isCustomSecondDate = Boolean.valueOf(isCustomSecondDate);
                }
                //副单位大小
                String secondDate = reader.getAttr("secondDate");
                if (secondDate != null) {
                    this.secondDate = Integer.valueOf(secondDate);
                }
                //坐标轴的副单位，该方法只对category axis起作用
                String secondType = reader.getAttr("secondType");
                if (secondType != null) {
                    this.secondType = Integer.valueOf(secondType);
                }
            }
        }
    }

    /**
     * xml config save
     */
    public void writeXML(XMLPrintWriter writer) {
    	// The element name depends on isDateAxis, and the class attribute records the runtime
    	// class, so a subclass writes its own name.
    	if(isDateAxis()) {
    		writer.startTAG("DateAxis").attr("class", this.getClass().getName());
    	}else {
    		writer.startTAG("CategoryAxis").attr("class", this.getClass().getName());
    	}
        // The base tags are nested inside the element opened above, because the base writeXML
        // emits no enclosing element of its own.
        super.writeXML(writer);

    	//如果该axis属于日期类型，就去持久化日期属性
        if (isDateAxis()) {
        	// DateAxisAttr follows the base tags and carries the unit fields; the custom min and
        	// max flags are not among its attributes.
        	writer.startTAG("DateAxisAttr")
        .attr("isCustomCrement", isCustomCrement)
        .attr("crementType", crementType)
        .attr("isCustomMainDate", isCustomMainDate)
	        .attr("mainDate", mainDate)
	        .attr("mainType", mainType)
	        .attr("isCustomSecondDate", isCustomSecondDate)
	        .attr("secondDate", secondDate)
	        .attr("secondType", secondType).end();
    	}

        // Closes the DateAxis or CategoryAxis element and must stay last so that every child
        // written above lands inside it.
        writer.end();
    }

    /**
     * equals比较
     *
     * @param o 坐标轴对象
     * @return 是否相等
     */
    public boolean equals(Object o) {
        // Requires a CategoryAxis on the other side before running the base comparison.
        if (!(o instanceof CategoryAxis)) {
            return false;
        }
        CategoryAxis categoryAxis = (CategoryAxis) o;
        if (!super.equals(categoryAxis)) {
            return false;
        }
        
        // The date fields are compared even for non-date axes, whose XML and JSON never carry
        // them.
        if(categoryAxis.isCustomCrement == isCustomCrement
        		&& categoryAxis.crementType == crementType
        		&& categoryAxis.isCustomMainDate == isCustomMainDate
        		&& categoryAxis.mainDate == mainDate
        		&& categoryAxis.mainType == mainType
        		&& categoryAxis.isCustomSecondDate == isCustomSecondDate
        		&& categoryAxis.secondDate == secondDate
        		&& categoryAxis.secondType == secondType 
        		&& categoryAxis.isDateAxis == isDateAxis){
        	return true;
        }
        
        return false;
    }

	/**
	 * direction to json
	 * 
	 * @return json
	 * @throws JSONException
	 */
	public JSONObject toJSONObject() throws JSONException {
		// Builds on the base JSON, adding date keys only for date axes, so isDateAxis is absent
		// rather than false for other axes.
		JSONObject jo = super.toJSONObject();
        if (isDateAxis()) {
        	jo.put("isCustomCrement", isCustomCrement);
        	jo.put("crementType", crementType);
        	jo.put("isCustomMainDate", isCustomMainDate);
        	jo.put("mainDate", mainDate);
        	jo.put("mainType", mainType);
        	jo.put("isCustomSecondDate", isCustomSecondDate);
        	jo.put("secondDate", secondDate);
        	jo.put("secondType", secondType);
        	jo.put("isDateAxis", isDateAxis);
        }

        return jo;
	}
}
