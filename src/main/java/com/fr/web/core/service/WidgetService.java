package com.fr.web.core.service;

import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.script.AbstractNameSpace;
import com.fr.report.script.Calculator;
import com.fr.report.web.ui.Widget;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WebUtils;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 控件取数据(op=widget): 按widgetname里的位置(reportIndex, column, row)找到报表会话里单元格的控件,
 * 回复它的数据(如下拉框的选项, JSON数组). 所依赖的控件的值在参数dependence里(JSON对象).
 */
public class WidgetService extends NoOPService {
	private static WidgetService WIDGET_SERVICE = new WidgetService();

	private WidgetService() {
	}

	public static WidgetService getInstance() {
		return WIDGET_SERVICE;
	}

	public boolean accept(String op) {
		return "widget".equals(op);
	}

	public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		SessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(sessionID);
		if (sessionIDInfor == null) {
			return;
		}
		JSONArray data = new JSONArray();
		Widget widget = findWidget(sessionIDInfor, WebUtils.getHTTPRequestParameter(req, "widgetname"),
				WebUtils.getHTTPRequestParameter(req, "ftype"));
		if (widget != null) {
			Calculator calculator = Calculator.createCalculator();
			data = widget.createJSONData(sessionIDInfor, calculator, req);
		}
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.print(data == null ? "[]" : data.toString());
		writer.flush();
		writer.close();
	}

	private static Widget findWidget(SessionIDInfor sessionIDInfor, String location, String fType) throws JSONException {
		if (location == null) {
			return null;
		}
		JSONObject jo = new JSONObject(location);
		if ("parameter".equals(fType)) {
			// 参数面板的控件在RTypeService放进会话的参数表单里
			Object paramSheet = sessionIDInfor.getAttribute("paramsheet");
			CellElement cellElement = paramSheet instanceof Report
					? ((Report) paramSheet).getCellElement(jo.optInt("column", -1), jo.optInt("row", -1)) : null;
			return cellElement == null ? null : cellElement.getWidget();
		}
		int reportIndex = jo.optInt("reportIndex", 0);
		if (reportIndex < 0 || reportIndex >= sessionIDInfor.getReportCount()) {
			return null;
		}
		Report report = sessionIDInfor.getReport2Show(reportIndex);
		if (report == null) {
			return null;
		}
		CellElement cellElement = report.getCellElement(jo.optInt("column", -1), jo.optInt("row", -1));
		return cellElement == null ? null : cellElement.getWidget();
	}

	/**
	 * 控件数据里的值写成文本: null为空字符串, 日期为yyyy-MM-dd HH:mm:ss(零点时只有日期), 整数值的小数不带".0".
	 */
	public static String toJSONString(Object value, HttpServletRequest req) {
		if (value == null) {
			return "";
		}
		if (value instanceof Date) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String text = format.format((Date) value);
			return text.endsWith(" 00:00:00") ? text.substring(0, 10) : text;
		}
		if ((value instanceof Double || value instanceof Float)) {
			double d = ((Number) value).doubleValue();
			if (!Double.isInfinite(d) && !Double.isNaN(d) && d == Math.rint(d) && Math.abs(d) < 1e15) {
				return String.valueOf((long) d);
			}
		}
		return String.valueOf(value);
	}

	/**
	 * 所依赖的控件的值: 控件名 -> 值. 名字不分大小写, 可以带开头的"$".
	 */
	public static class DependenceNameSpace extends AbstractNameSpace {
		private JSONObject dependence;

		/**
		 * @param dependence JSON对象的文本, 可以为null
		 */
		public DependenceNameSpace(String dependence) {
			try {
				this.dependence = dependence == null || dependence.trim().length() == 0 ? new JSONObject() : new JSONObject(dependence);
			} catch (JSONException e) {
				this.dependence = new JSONObject();
			}
		}

		public Object getVariable(Object key, Calculator calculator) {
			if (!(key instanceof String)) {
				return super.getVariable(key, calculator);
			}
			String name = (String) key;
			if (name.startsWith("$")) {
				name = name.substring(1);
			}
			for (Iterator it = this.dependence.keys(); it.hasNext();) {
				String dependenceName = (String) it.next();
				if (dependenceName.equalsIgnoreCase(name)) {
					return this.dependence.opt(dependenceName);
				}
			}
			return null;
		}
	}
}
