/*
 * Holds one comparison rule, an operator code from the constants below plus a comparison value,
 * and tests targets against it in eval. Before comparing, eval resolves a Parameter value to its
 * current value and a Formula target to its result, and maps nulls to Primitive.NULL. A NOFILTER
 * marker on either side always passes. Equality and relational checks go through ComparatorUtils,
 * and text checks work on toString forms. The rule is persisted as a Compare XML element and can
 * be filled from a JSON object whose "op" is a Chinese operator name.
 */
package com.fr.data.core;

import com.fr.base.ColumnRow;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.DateUtils;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.report.adhoc.TransJSON;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.AnDSColumn;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  A Compare defines
 *          a comparison for FReport engine to calculate.
 */
public class Compare implements XMLReadable, Serializable, Cloneable, TransJSON {
	
	public static final int EQUALS = 0;
	public static final int NOT_EQUAL = 1;
	
	public static final int GREATER_THAN = 2;//大于
	public static final int GREATER_THAN_OR_EQUAL = 3;//大于或等于
	public static final int LESS_THAN = 4;//小于
	public static final int LESS_THAN_OR_EQUAL = 5;//小于或等于
	
	public static final int BEGINS_WITH = 6;//以...开始
	public static final int NOT_BEGIN_WITH = 7;//不以...开始
	
	public static final int ENDS_WITH = 8;//以...结束
	public static final int NOT_END_WITH = 9;//不以...结束
	
	public static final int CONTAINS = 10;//包含
	public static final int NOT_CONTAIN = 11;//不包含
	
	public static final int IN = 12;//包含在
	public static final int NOT_IN = 13;//不包含在
	
	public static final String XML_TAG = "Compare";
	
    /**
     * One of the operator constants above; an unrecognised code makes eval accept every target.
     */
    private int op;
    
	/**
	 * Normally assigned through setValue, which swaps null for Primitive.NULL; the no-argument
	 * constructor leaves it null, and eval maps that null to Primitive.NULL as well.
	 */
	private Object value;
	
    public Compare(){
    	
    }
    
    /**
     * 构造函数
     * @param op 判断规则 
     * @param value 判断值
     */
    public Compare(int op, Object value) {
        setOp(op);
        setValue(value);
    }
    
    
    /**
     *  返回判断规则
     * @return 判断规则
     */
    public int getOp() {
        return op;
    }

    /**
	 * 设置判断规则
	 * @param op
	 */
    public void setOp(int op) {
        this.op = op;
    }

    /**
     * 返回值
     * @return 值
     */
    public Object getValue() {
        return value;
    }

    /**
     *  设置值
     * @param value 值
     */
    public void setValue(Object value) {
    	// A null becomes Primitive.NULL, and any value whose toString equals "nofilter" ignoring
    	// case (for example "NoFilter") becomes Primitive.NOFILTER, which makes eval pass every
    	// target.
    	if(value == null) {
    		this.value = Primitive.NULL;
    	} else if(value.toString().equalsIgnoreCase("nofilter")) {
    		this.value = Primitive.NOFILTER;
    	} else {
    		this.value = value;
    	}
    }

    /**
     *  判断是否相等
     * @param o 判断对象
     * @return 是则返回true，否则返回false
     */
    public boolean equals(Object o){
		if(o == null || 
		   !(o instanceof Compare))
			return false;
		
		Compare compare = (Compare)o;
		
		// Two rules are equal only when their operator codes match and ComparatorUtils considers
		// their values equal.
		return compare.getOp() == getOp() &&
			ComparatorUtils.equals(compare.getValue(), getValue());
	}
    
    /**
     *  判断值target是否满足Compare内部定义的比较规则
     * @param target 值
     * @return 是则返回true，否则返回false
     */
    public boolean eval(Object target) {
        // The local copy is rewritten below (parameter resolution, null mapping, array unwrapping)
        // without changing the stored value.
        Object value = this.getValue();
        if (value instanceof Parameter) {
            value = ((Parameter) value).getValue();
        }

        if (target instanceof Formula) {
        	target = ((Formula) target).getResult();
        }

        if (target == null) {
        	target = Primitive.NULL;
        }
        if (value == null) {
        	value = Primitive.NULL;
        }
        // NOFILTER on either side short-circuits before any operator is applied.
        if (value == Primitive.NOFILTER ||
		    target == Primitive.NOFILTER) {
        	return true;
        }
        switch (getOp()) {
            case EQUALS: {
            	// For an array value, EQUALS passes when any element equals the target: value [1,
            	// 2] with target 2 returns true here. A non-empty array with no match falls
            	// through and compares the target with the array object itself.
            	if(value instanceof FArray){
            		FArray array = (FArray)value;
            		int size = array.length();
            		if(size > 0){
            			List list = array.toList();
            			if(list.contains(target)){
            				return true;
            			}
            		}
            		else {
            			// An empty array is treated as null, so only a null-like target can be
            			// equal.
            			value = null;
            		}
            	}
                return ComparatorUtils.equals(target, value);
            }
            case NOT_EQUAL: {
            	// For an array value, NOT_EQUAL checks only against the first element: value [1,
            	// 2] with target 2 returns true.
            	if(value instanceof FArray){
            		FArray array = (FArray)value;
            		if(array.length() > 0){
            			value = array.elementAt(0);
            		}
            		else {
            			value = null;
            		}
            	}
                return !ComparatorUtils.equals(target, value);
            }
            // The four relational operators use the sign of ComparatorUtils.compare(target,
            // value), so ordering follows that utility's rules for mixed types.
            case GREATER_THAN:
                return ComparatorUtils.compare(target, value) > 0;
            case GREATER_THAN_OR_EQUAL:
                return ComparatorUtils.compare(target, value) >= 0;
            case LESS_THAN:
                return ComparatorUtils.compare(target, value) < 0;
            case LESS_THAN_OR_EQUAL:
                return ComparatorUtils.compare(target, value) <= 0;
            // The six text operators compare toString forms, so target 123 BEGINS_WITH value "12"
            // is true.
            case BEGINS_WITH: {
                if (target == null || value == null) {
                    return false;
                } else {
                    return target.toString().startsWith(value.toString());
                }
            }
            case NOT_BEGIN_WITH: {
                if (target == null || value == null) {
                    return false;
                } else {
                    return !target.toString().startsWith(value.toString());
                }
            }
            case ENDS_WITH: {
                if (target == null || value == null) {
                    return false;
                } else {
                    return target.toString().endsWith(value.toString());
                }
            }
            case NOT_END_WITH: {
                if (target == null || value == null) {
                    return false;
                } else {
                    return !target.toString().endsWith(value.toString());
                }
            }
            case CONTAINS: {
                if (target == null || value == null) {
                    return false;
                } else {
                    return target.toString().indexOf(value.toString()) != -1;
                }
            }
            case NOT_CONTAIN: {
                if (target == null || value == null) {
                    return false;
                } else {
                    return target.toString().indexOf(value.toString()) == -1;
                }
            }
            case IN: {
            	// With an array value, IN is true as soon as one element equals the target.
            	if(value instanceof FArray) {
            		FArray array = (FArray)value;
					boolean in = false;
					int len = array.length();
					for(int i = 0; i < len; i++){
						if(ComparatorUtils.equals(target, array.elementAt(i))){
							in = true;
							break;
						}
					}
					return in;
            	}
            	
            	else if((target instanceof String) && (value instanceof String)) {
            		// With two strings, IN means the target is a substring of the value: target
            		// "b" is IN "a,b,c".
            		return ((String)value).indexOf((String)target) >= 0;
            	}
            	
				// Any other value or target type is never IN.
				return false;
            }
            case NOT_IN: {
            	if(value instanceof FArray) {
            		FArray array = (FArray)value;
					int len = array.length();
					for(int i = 0; i < len; i++){
						if(ComparatorUtils.equals(target, array.elementAt(i))){
							return false;
						}
					}
					return true;
            	}
            	
            	else if((target instanceof String) && (value instanceof String)) {
            		// With two strings, NOT_IN is true when the target does not occur anywhere
            		// inside the value.
            		return ((String)value).indexOf((String)target) < 0;
            	}
            	
            	// For non-array, non-string combinations NOT_IN also returns false, so it is not
            	// simply the negation of IN.
            	return false;
            }
            default:
            	// Unknown operator codes accept every target.
            	return true;
        }
    }
    
    /**
     * Reads the op attribute when positioned on attributes, then builds the value from a child
     * node: a ColumnRow cell reference, an AnDSColumn, a Parameter, or a generic object.
     */
    public void readXML(XMLableReader reader) {
        String attr;
        if(reader.isAttr() && (attr = reader.getAttr("op")) != null) {
			setOp(Integer.parseInt(attr));
		}

        if(reader.isChildNode()) {
        	String tag = reader.getTagName();
        	if(tag.equals("ColumnRow")) {
        		// A missing column or row attribute defaults to 0.
        		int column = 0, row = 0;
        		if((attr = reader.getAttr("column")) != null) {
        			column = Integer.parseInt(attr);
        		}
        		if((attr = reader.getAttr("row")) != null) {
        			row = Integer.parseInt(attr);
        		}
            	setValue(ColumnRow.valueOf(column, row));
            } else if (tag.equals("AnDSColumn") ){
				AnDSColumn ds = new AnDSColumn();
				reader.readXMLObject(ds);
				setValue(ds);
            } else if ("Parameter".equals(tag)) {
               setValue(ReportXMLUtils.readParameter(reader));
            } else if ("Object".equals(tag) || "O".equals(tag)) {
               // Both the long tag "Object" and the short tag "O" are accepted for a generic
               // value.
               setValue(ReportXMLUtils.readObject(reader));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Writes the value in the form readXML expects: ColumnRow, Parameter and AnDSColumn get
        // their own writers, and everything else goes through the generic object writer.
        writer.startTAG(XML_TAG).attr("op", getOp());
        Object v = getValue();
        if (v instanceof ColumnRow)
            BaseXMLUtils.writeColumnRow(writer, (ColumnRow) v);
        else if (v instanceof Parameter)
            ReportXMLUtils.writeParameter(writer, (Parameter) v);
        else if (v instanceof AnDSColumn) {
        	((AnDSColumn)v).writeXML(writer);
        }
        else
           ReportXMLUtils.writeObject(writer, getValue());
        writer.end();
    }
    
    /**
     *  克隆
     * @return 克隆对象
     * @throws CloneNotSupportedException 不支持克隆
     * @see Object#clone()
     */
    public Object clone() throws CloneNotSupportedException {
        // A shallow copy: the clone shares the same value object and name map as the original.
        return super.clone();
    }

	public JSONObject createJSON() throws Exception {
		return null;
	}

	/**
	 * Built on first use per instance and maps the Chinese names of the six relational operators
	 * to their codes.
	 */
	private Map nameMap = null;; 
	private int stringOP2Int(String s){
		if(nameMap == null){
			nameMap = new HashMap();
			nameMap.put("等于", new Integer(EQUALS));
			nameMap.put("不等于", new Integer(NOT_EQUAL));
			nameMap.put("大于", new Integer(GREATER_THAN));
			nameMap.put("小于等于", new Integer(LESS_THAN_OR_EQUAL));
			nameMap.put("小于", new Integer(LESS_THAN));
			nameMap.put("大于等于", new Integer(GREATER_THAN_OR_EQUAL));
		}
		Object o = nameMap.get(s);
		// A name not in the map returns null here, and the cast and unboxing then throw a
		// NullPointerException.
		return ((Integer)o).intValue();
		
	}
	
	public void parseJSON(JSONObject jo) throws Exception {
		// The operator is changed only when "op" is present and is a string; otherwise the current
		// op is kept.
		if(jo.has("op") && jo.get("op") instanceof String){
			String s = jo.getString("op");
			setOp(stringOP2Int(s));
		}
		
		if(jo.has("value")) {
			// The "type" field selects how "value" is converted, so "int" with 5 stores Integer 5;
			// an unrecognised type leaves the current value unchanged.
			if (jo.getString("type").equals("string")) {
				String s = jo.getString("value");
				setValue(s);
			} else if (jo.getString("type").equals("int")) {
				setValue(new Integer(jo.getInt("value")));
			} else if (jo.getString("type").equals("double")) {
				setValue(new Double((double)jo.getDouble("value")));
			} else if (jo.getString("type").equals("date")){
				// Dates must be in the DateUtils.DATEFORMAT2 pattern; any parse failure propagates
				// out of parseJSON.
				setValue(DateUtils.DATEFORMAT2.parse(jo.getString("value")));
			} else if (jo.getString("type").equals("boolean")){
				setValue(new Boolean(jo.getBoolean("value")));
			}

		}
	}
}
