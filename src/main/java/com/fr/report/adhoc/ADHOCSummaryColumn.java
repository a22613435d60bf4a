/*
 * Describes one summary column of an ad hoc report: a function name plus optional week, month and
 * year summary column names, all filled from JSON in parseJSON. getFunction turns the function
 * name into a DataFunction through a per-instance map that is filled on first use. The same name
 * also drives the branch choice in createWMYFormula.
 */
package com.fr.report.adhoc;

import com.fr.base.core.json.JSONObject;
import com.fr.data.util.function.AverageFunction;
import com.fr.data.util.function.CountFunction;
import com.fr.data.util.function.DataFunction;
import com.fr.data.util.function.MaxFunction;
import com.fr.data.util.function.MinFunction;
import com.fr.data.util.function.SumFunction;
import com.fr.report.cellElement.Formula;

import java.util.HashMap;
import java.util.Map;

/**
 * 即席报表汇总字段，用于周期小计
 */
public class ADHOCSummaryColumn extends SimpleADHOCColumn {

	/**
	 * 周、月、年小计所用的字段
	 */
	private String weeklySummaryColumn;
	
	private String monthlySummaryColumn;
	
	private String yearlySummaryColumn;
	
	/**
	 * Used as the key into funMap, so it must match one of the keys added in initMap to resolve to
	 * a function.
	 */
	private String function;
	
	/**
	 * Empty until initMap runs; each instance holds its own function objects.
	 */
	private Map funMap = new HashMap();
	
	
	public ADHOCSummaryColumn() {
		super();
	}
	
	/**
	 * The size check makes repeated calls do nothing once filled. All three period keys map to a
	 * SumFunction, the same as "sum".
	 */
	public void initMap() {
		if(funMap.size() < 1) {
			funMap.put("sum",new SumFunction());
			funMap.put("ave",new AverageFunction());
			funMap.put("max",new MaxFunction());
			funMap.put("min",new MinFunction());
			funMap.put("count",new CountFunction());
			funMap.put("weeksummary",new SumFunction());
			funMap.put("monthsummary",new SumFunction());
			funMap.put("yearsummary",new SumFunction());
		}
		
	}
	
	public Formula createWMYFormula() {
		String value = null;
		if(this.getFunctionString().equals("weeksummary")) {
		}
		else if(this.getFunctionString().equals("monthsummary")) {
		} else if(this.getFunctionString().equals("yearsummary")) {
		}
		return new Formula(value);
	}
	
	/**
	 * 根据函数名取得对应的数据函数
	 * @return 数据函数
	 */
	public DataFunction getFunction() {
		// Fills the map lazily, so callers need not call initMap first.
		if(funMap.size() < 1) {
			this.initMap();
		}
		// A null or unknown function name finds no entry, and null is returned.
		return (DataFunction)funMap.get(this.getFunctionString());
	}


	/**
	 * @return the weeklySummaryColumn
	 */
	public String getWeeklySummaryColumn() {
		return weeklySummaryColumn;
	}


	/**
	 * @param weekSummaryColumn the weeklySummaryColumn to set
	 */
	public void setWeeklySummaryColumn(String weekSummaryColumn) {
		this.weeklySummaryColumn = weekSummaryColumn;
	}


	/**
	 * @return the monthlySummaryColumn
	 */
	public String getMonthlySummaryColumn() {
		return monthlySummaryColumn;
	}


	/**
	 * @param monthSummaryColumn the monthlySummaryColumn to set
	 */
	public void setMonthlySummaryColumn(String monthSummaryColumn) {
		this.monthlySummaryColumn = monthSummaryColumn;
	}


	/**
	 * @return the yearlySummaryColumn
	 */
	public String getYearlySummaryColumn() {
		return yearlySummaryColumn;
	}


	/**
	 * @param yearSummaryColumn the yearlySummaryColumn to set
	 */
	public void setYearlySummaryColumn(String yearSummaryColumn) {
		this.yearlySummaryColumn = yearSummaryColumn;
	}	
	
	/**
	 * Returns the raw name; getFunction resolves it to a function object.
	 */
	public String getFunctionString(){
		return function;
	}

	/**
	 * @param text the function to set
	 */
	public void setFunction(String text) {
		this.function = text;
	}
	/**
	 * JSON方式打包对象数据，目前返回null
	 * @return null
	 * @throws Exception
	 */
	public JSONObject createJSON() throws Exception {
		JSONObject jo = null;
		
		return jo;
	}
	/**
	 * 把JSON数据解析至自己内存
	 * @param jo JSON数据
	 * @throws Exception
	 */
	public void parseJSON(JSONObject jo) throws Exception {
		super.parseJSON(jo);
		// funname is read on every call, but the three period keys are read only when present, so
		// a key missing from the JSON leaves that column's earlier value unchanged.
		this.setFunction(jo.getString("funname"));
		if(jo.has("weeksummary")) {
			this.setWeeklySummaryColumn(jo.getString("weeksummary"));
		}
		if(jo.has("monthsummary")) {
			this.setMonthlySummaryColumn(jo.getString("monthsummary"));
		}
		if(jo.has("yearsummary")) {
			this.setYearlySummaryColumn(jo.getString("yearsummary"));
		}
	}
}
