package com.fr.chart.axis;

import com.fr.base.Inter;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.report.cellElement.Formula;
import com.fr.util.Utils;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * Defines the value axis of Chart, the axis lable must be number.
 */
public class ValueAxis extends Axis {
	private static final long serialVersionUID = 6083137730386866219L;
	public static final String XML_TAG = "ValueAxis";
	
	/**
	 * The order defines the divisors in getDivideUnit. Index 0 maps to 1, and index i maps to 100
	 * * 10^(i-1). So index 1 is 100, index 3 is 10000 and index 8 is 10^9.
	 */
	public static final String[] UNIT_STRING =  {Inter.getLocText("DataFunction-None"),
												 Inter.getLocText("Unit_Hundred"),
												 Inter.getLocText("Unit_Thousand"),
												 Inter.getLocText("Unit_Ten_Thousand"),
												 Inter.getLocText("Unit_Ten") + Inter.getLocText("Unit_Ten_Thousand"),
												 Inter.getLocText("Unit_Million"),
												 Inter.getLocText("Unit_Thousand") + Inter.getLocText("Unit_Ten_Thousand"),
												 Inter.getLocText("Unit_Hundred_Million"),
												 Inter.getLocText("Unit_Billion")};
	/**
	 * This map is built on the first call to getDivideUnit and then reused.
	 */
	private static Map unit = null;
	
	/**
	 * Returns the divisor that belongs to a unit name.
	 * @param text the unit name.
	 * @return a double.
	 */
	public static double getDivideUnit(String text) {
		if(unit == null) {
			unit = new HashMap();
			unit.put(UNIT_STRING[0], new Double(1));
			double tmpDouble = 100;
			
			for(int i = 1; i < UNIT_STRING.length; i++) {
				unit.put(UNIT_STRING[i], new Double(tmpDouble));
				tmpDouble *= 10;
			}

			// Plain numeric strings are also accepted as unit names, each mapping to its own
			// value, for example "10000" maps to 10000.
			unit.put("10000", new Double(10000));
			unit.put("100000", new Double(100000));
			unit.put("10000000", new Double(10000000));
			unit.put("100000000", new Double(100000000));
		}
		
		// A text with no entry gives null here, and doubleValue then throws NullPointerException.
		return ((Double) unit.get(text)).doubleValue();
	}

	// customIncrement/increment是配合使用的.customIncrement = true 时使用increment; customIncrement = false时使用默认值 
	/**
	 * Specifies whether use customer style increment.
	 */
	private boolean customIncrement = false;
	
	/**
	 * increments the number axis.
	 */
	private double increment = 0;
	
	/**
	 * Specifies whether use customer style cross axis value.
	 */
	private boolean customCrossValue = false;
	
	/**
	 * Value the axis crosses with. 
	 */
	private double  crossValue = 0;
	
	/**
    * 显示单位
    * <p>
    * 在显示坐标时显示单位，设置1000，则显示的坐标是800等.
    * 为了指明是0000改成字符串
    */
	private String  showUnit = null;
	
	/**
	 * Specifies whether the axis is log style. stands for logarithmic axis scales.
	 */
	private boolean isLog = false;

	private boolean isPercentage = false;
	
	/**
	 * 有告警值的设置
	 */
	private boolean hasAlertValue = false;
	
	private Object alertValue;
    
	/**
	 * 	Constructor. 
	 */
	public ValueAxis() {
		this(2);	
	}
	
	/**
	 * Constructor.
	 * @param position, CENTER, LEFT, TOP, RIGHT, BOTTOM, ROUND.
	 */
	public ValueAxis(int position) {
		super();
		
		this.position = position;
		this.setMainGridStyle(1);
		this.setMainGridColor(new Color(237, 237, 237));
	}

	public void setCustomIncrement(boolean customIncrement) {
		this.customIncrement = customIncrement;
	}

	/**
	 * Judge whether use customer style increment.
	 * @return true if use customer style increment.
	 */
	public boolean isCustomIncrement() {
		return this.customIncrement;
	}

	/**
	 * Set increment of the number axis.
	 * @param increment increments of the number axis.
	 */
	public void setIncrement(double increment) {
		this.increment = increment;
	}
	
	/**
	 * Get increment of the number axis.
	 * @return increments of the number axis.
	 */
	public double getIncrement() {
		return this.increment;
	}

	/**
	 * Set whether use customer style cross axis value.
	 * @param customCrossValue true if using customer style.
	 */
	public void setCustomCrossValue(boolean customCrossValue) {
		this.customCrossValue = customCrossValue;
	}

	/**
	 * Judge whether to use customer style.
	 * @return true if use customer style.
	 */
	public boolean isCustomCrossValue() {
		return this.customCrossValue;
	}

	/**
	 * Set the axis cross value.
	 * @param crossValue double, axis cross value.
	 */
	public void setCrossValue(double crossValue)	{
		this.crossValue = crossValue;
	}
	
	/**
	 * Returns the axis cross value.
	 * @return crossvalue.
	 */
	public double getCrossValue(){
		return this.crossValue;
	}

	public void setHasAlertValue(boolean hasAlertValue) {
		this.hasAlertValue = hasAlertValue;
	}

	public boolean hasAlertValue() {
		return this.hasAlertValue;
	}
	
	public void setAlertValue(Object value) {
		this.alertValue = value;
	}

	public Object getAlertValue() {
		return this.alertValue;
	}
	
	/**
	 * 设置显示单位
	 * @param showUnit string
	 */
	public void setShowUnit(String showUnit)	{
		this.showUnit = showUnit;
	}
	
	/**
	 * 返回显示单位
	 * @return showUnit
	 */
	public String getShowUnit(){
		return this.showUnit;
	}

	/**
	 * 设置是否log轴属性
	 * @param isLog boolean
	 */
	public void setIsLog(boolean isLog) {
		this.isLog = isLog;
	}

	/**
	 * 返回是否log轴属性
	 * @return boolean
	 */
	public boolean isLog() {
		return this.isLog;
	}

	/**
	 * 设置是否是百分比轴属性
	 * @param isPercentage boolean
	 */
	public void setPercentage(boolean isPercentage) {
		this.isPercentage = isPercentage;
	}

	/**
	 * 返回是否为百分比轴属性
	 * @return boolean
	 */
	public boolean isPercentage() {
		return this.isPercentage;
	}

	
	/**
	 * Compare the object.
	 */
	public boolean equals(Object obj) {
		if(obj instanceof ValueAxis == false) {
			return false;
		}
		
		ValueAxis axis = (ValueAxis)obj;

		// Shared Axis state is compared first.
		if(!super.equals(axis)) {
			return false;
		}

		if(axis.isCustomIncrement() != isCustomIncrement()) {
			return false;
		}

		// The increment is compared even when customIncrement is false, so a stale increment still
		// makes two axes unequal.
		if(axis.getIncrement() != getIncrement()) {
			return false;
		}

		if(axis.isCustomCrossValue() != isCustomCrossValue()) {
			return false;
		}

		if(axis.getCrossValue() != getCrossValue()) {
			return false;
		}

		if(!Equals.equals(axis.getShowUnit(), getShowUnit())) {
			return false;
		}

		if(axis.isLog() != isLog()) {
			return false;
		}
		
		if (axis.hasAlertValue() != this.hasAlertValue()) {
			return false;
		}
		
		// The alert value only counts when alerts are on. Differing leftover values on two axes
		// with alerts off do not make them unequal.
		if (axis.hasAlertValue){
			if(!Equals.equals(axis.getAlertValue(), this.getAlertValue())) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Reads the ValueAxis from the xml searcher element input.
	 * 读取xml.
     * 不是所有属性都要写在xml中，例如crossCategory等属性的设置是根据后台的数据计算的.
	 * @param reader xml读取类
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
            if (tagName.equals("AxisRange")) {
                String minValue = reader.getAttr("minValue");
                if(minValue != null) {
                    // A present minValue or maxValue also switches on the matching custom flag. A
                    // missing one leaves that flag as it was.
                    setCustomMinValue(true);
                    setMinValue(Double.parseDouble(minValue));
                }
                String maxValue = reader.getAttr("maxValue");
                if(maxValue != null) {
                    setCustomMaxValue(true);
                    setMaxValue(Double.parseDouble(maxValue));
                }
            } else if (tagName.equals("AxisRangeIncr")) {
                String incr = reader.getAttr("value");
                if(incr != null) {
                    setIncrement(Double.parseDouble(incr));
                }
                // An increment of 0 or less does not turn on customIncrement. This matches
                // writeXML, which writes only positive custom increments.
                if (getIncrement() > 0) {
                    setCustomIncrement(true);
                }
            } else if ("Cross".equals(tagName)) {
                String crossValue = reader.getAttr("value");
                if (crossValue != null) {
                	this.setCrossValue(Double.parseDouble(crossValue));
                	this.setCustomCrossValue(true);
                }
            } else if ("Log".equals(tagName)) {
                String isLog = reader.getAttr("value");
                if (isLog != null) {
                    this.setIsLog(Boolean.valueOf(isLog));
                }
            } else if (tagName.equals("AxisAlert")) {
//            	对于多系列和单系列
            	String startValue = reader.getAttr("startValue");
                if (startValue != null) {
                	// A leading "=" is stripped and each value is added to a bracketed list. For
                	// example, startValue "10" gives "=[10]", and then endValue "=20" gives
                	// "=[10,20]". Appending assumes the existing formula text has the form
                	// "=[...]"; the substring drops the first two characters and the last one.
                	if(startValue.startsWith("=")){
                		startValue = startValue.substring(1); 
                	}
                	if (this.alertValue == null) {
    					this.alertValue = new Formula("=" + "[" + startValue + "]");
                	} else if(this.alertValue instanceof Formula) {
	                	String old = this.alertValue.toString();
	                	old = old.substring(2, old.length()-1);
						((Formula)(this.alertValue)).setContent("=[" + old + "," + startValue + "]");			
                	}
                }                
				String endValue = reader.getAttr("endValue");
				if (endValue != null ) {
					if(endValue.startsWith("=")){
						endValue = endValue.substring(1); 
                	}
					if (this.alertValue == null) {
						this.alertValue = new Formula("=" + "[" + endValue + "]");
					} else if(this.alertValue instanceof Formula) {
		                	String old = this.alertValue.toString();
		                	old = old.substring(2, old.length()-1);
							((Formula)(this.alertValue)).setContent("=[" + old + "," + endValue + "]");			
					}
				}
				
				// 多系列
				String alertValue = reader.getAttr("alertValue");
				// This attribute is read after startValue and endValue, so it replaces whatever
				// they built.
				if (alertValue != null) {
        				this.alertValue = new Formula(alertValue);
				}
				
				// Any AxisAlert element turns alerts on, even one with no attributes.
				this.hasAlertValue = true;
            } else if (tagName.equals("ShowUnit")) {
                String showUnit = reader.getAttr("value");
                if (showUnit != null) {
                	// Numeric units are mapped to unit names. A number not in this map makes get
                	// return null, and toString then throws NullPointerException. Non-numeric text
                	// is kept as it is.
                	if (Utils.string2Number(showUnit) != null){
                		
                		HashMap hashMap = new HashMap();
                		
                		hashMap.put("10000", "万");
                		hashMap.put("100000", "十万");
                		hashMap.put("10000000", "千万");
                		hashMap.put("100000000", "亿");
                		
                		showUnit = hashMap.get(showUnit).toString();
                	}
                	
                	this.setShowUnit(showUnit);
                }
            } else if (tagName.equals("Percentage")) {
                String showUnit = reader.getAttr("value");
                if (showUnit != null) {
                    this.setPercentage(Boolean.valueOf(showUnit));
                }
            }
		}
		
		// This runs for every child node, including those handled above, so Axis sees every tag.
		super.readXML(reader);
	}

    public void writeXML(XMLPrintWriter writer) {		
		writeXML(writer,XML_TAG); 
    }

	/**
	 * Writes current object to the xml writer.
	 * 保存xml.
     * 不是所有属性都要写在xml中，例如crossCategory等属性的设置是根据后台的数据计算的.
	 * @param writer xml输出类
	 */
	public void writeXML(XMLPrintWriter writer, String tagName) {
		// The class attribute holds the runtime class name, so a subclass writing through this
		// method is recorded under its own class.
		writer.startTAG(tagName).attr("class", this.getClass().getName());
		super.writeXML(writer);
        if (isPercentage) {
            writer.startTAG("Percentage").attr("value", isPercentage).end();
        }
		if(isCustomIncrement() && getIncrement() > 0) {
            writer.startTAG("AxisRangeIncr").attr("value", getIncrement()).end();
        }

		// This is written only when custom. readXML sets the custom flag whenever this element has
		// a value.
		if(isCustomCrossValue()) {
            writer.startTAG("Cross").attr("value", getCrossValue()).end();
		}

		if(getShowUnit() != null) {
            writer.startTAG("ShowUnit").attr("value", getShowUnit()).end();
		}
	
		if(isLog()) {
            writer.startTAG("Log").attr("value", isLog).end();
        }
		
		//保存xml时，若不应该显示，启动状态也不会保存。
		if (hasAlertValue()) {
            // getAlertValue must be non-null whenever hasAlertValue is true, or toString throws.
            // Only the alertValue form is written, and on read it replaces any start or end
            // values.
            writer.startTAG("AxisAlert").attr("alertValue", this.getAlertValue().toString()).end();
        }
		// This closes the element opened with tagName.
		writer.end();
	}

	public JSONObject toJSONObject() throws JSONException{
		JSONObject jo = super.toJSONObject();
		
		jo.put("crossValue", this.crossValue);
		jo.put("customCrossValue", this.customCrossValue);
		jo.put("customIncrement", this.customIncrement);
		jo.put("alertValue", this.alertValue);
		jo.put("hasAlertValue", this.hasAlertValue);
	
		jo.put("increment", this.increment);
		jo.put("isLog", this.isLog);
		jo.put("isPercentage", this.isPercentage);
		jo.put("showUnit", this.showUnit);
		return jo;
	}


}
