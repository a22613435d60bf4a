/*
 * Holds an ordered list of report Parameters and converts it to and from a JSON array of objects
 * with name, value and type. createJSON writes the value's simple class name as the type, and
 * parseJSON uses that name to rebuild the value, so both depend on the six type constants. Dates
 * pass through DateUtils.DATEFORMAT2 in both directions. The list can also be read and edited by
 * index, compared, and deep-cloned.
 */
package com.fr.web.platform;

import com.fr.base.FCloneable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.DateUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.report.cellElement.Formula;
import com.fr.report.parameter.Parameter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TransmitParameters implements FCloneable {
	/**
	 * Each name equals the simple class name createJSON writes, e.g. java.lang.Integer becomes
	 * Integer.
	 */
	public static final String STRING = "String";
	
	public static final String INTEGER = "Integer";
	public static final String DOUBLE = "Double";
	public static final String DATE = "Date";
	public static final String BOOLEAN = "Boolean";
	public static final String FORMULA = "Formula";
	
	private List parameterList = new ArrayList();

	public TransmitParameters() {
		super();
	}

	public TransmitParameters(Parameter[] pars) {
		for(int i=0;i<pars.length;i++){
			this.add(pars[i]);
		}
	}

	public JSONArray createJSON() throws JSONException{
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < this.size(); i++) {
			JSONObject jo = new JSONObject();
			Parameter pa = this.get(i);
			String name = pa.getName();
			jo.put("name", name);
			if(pa.getValue() instanceof Date){
				jo.put("value", DateUtils.DATEFORMAT2.format(pa.getValue()));
			}else{
				jo.put("value", pa.getValue());
			}
			// The type is the part after the last dot; a name with no dot gives index 0 and is
			// kept whole.
			String className = pa.getValue().getClass().getName();
			int index = className.lastIndexOf('.') + 1;
			if(index > 0){
				className = className.substring(index);
			}
			jo.put("type", className);
			jsonArray.put(jo);
		}
		
		return jsonArray;
	}
	
	public static TransmitParameters parseJSON(JSONArray jsonArray) throws JSONException{
		TransmitParameters parameterList = new TransmitParameters();
		for(int i=0;i<jsonArray.length();i++){
			JSONObject jo = jsonArray.getJSONObject(i);
			Parameter pa = new Parameter();
			pa.setName(jo.getString("name"));
			String type = jo.getString("type");
			// A type outside the six constants still adds the parameter, with no value set; an
			// unparseable date does the same after printing the stack trace.
			if(STRING.equals(type)){
				pa.setValue(jo.getString("value"));
			}else if(INTEGER.equals(type)){
				// Numbers are read as strings and then parsed, so a malformed number throws
				// NumberFormatException.
				pa.setValue( Integer.valueOf(jo.getString("value")));
			}else if(DOUBLE.equals(type)){
				pa.setValue(Double.valueOf(jo.getString("value")));
			}else if(DATE.equals(type)){
				String value = jo.getString("value");
				try {
					pa.setValue(DateUtils.DATEFORMAT2.parse(value));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}else if(BOOLEAN.equals(type)){
				pa.setValue(jo.getBoolean("value"));
			}else if(FORMULA.equals(type)){
				pa.setValue(new Formula(jo.getString("value")));
			}
			parameterList.add(pa);
		}
		
		return parameterList;
	}
	
	public int size() {
		return parameterList.size();
	}
	
	public Parameter[] toArray() {
		return (Parameter[]) this.parameterList.toArray(new Parameter[this.parameterList.size()]);
	}
	
	public Parameter get(int index) {
		return (Parameter) this.parameterList.get(index);
	}
	
	public void add(Parameter par) {
		this.parameterList.add(par);
	}
	
	public void set(int index, Parameter par) {
		this.parameterList.set(index, par);
	}
	
	public void clear() {
		this.parameterList.clear();
	}
	
	/**
	 * Equality depends only on the parameter lists, compared with ComparatorUtils.
	 */
	public boolean equals(Object obj) {
		if(!(obj instanceof TransmitParameters)) {
			return false;
		}
		TransmitParameters cmp = (TransmitParameters)obj;
		return ComparatorUtils.equals(parameterList, cmp.parameterList);
	}
	
	public Object clone() throws CloneNotSupportedException {
		TransmitParameters cloned = (TransmitParameters) super.clone();
		if (this.parameterList != null) {
			// A new list is built so the clone shares no list with this object. FCloneable
			// elements are cloned, and others are shared by reference.
			cloned.parameterList = new ArrayList();
			for (int i = 0; i < this.parameterList.size(); i++) {
				Object obj = this.parameterList.get(i);
				if (obj instanceof FCloneable) {
					obj = ((FCloneable) obj).clone();
				}
				cloned.parameterList.add(obj);
			}
    	}
		
		return cloned;
	}
}
