/*
 * Date-input field editor that adds to the direct-write editor a display format, optional start
 * and end bounds kept as strings, and a flag asking for a date rather than a string.
 * createJSONConfig builds on the parent configuration and adds only the keys whose values are set.
 * readXML and writeXML carry the same four settings through one DateAttr element. Every override
 * calls its superclass version first, so parent keys and elements come before this class's own.
 */
package com.fr.report.web.ui;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.DateUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.web.Repository;

import java.util.Date;

/**
 * 报表填报中日期编辑器.
 */
public class DateEditor extends DirectWriteEditor {
	/** 
	 * 格式化
	 */
	private String formatText = "yyyy-MM-dd";
	//控制最大日期和最小日期
	private String startDate;
	/**
	 * Upper bound kept as raw text; like startDate it reaches the JSON through value2Config and is
	 * written as the end attribute only when non-null.
	 */
	private String endDate;
	/**
	 * False by default and expressed in XML by absence: writeXML emits the attribute only when
	 * true, and readXML sets true on mere presence.
	 */
	private boolean returnDate = false;
	
	public DateEditor() {
		
	}
	
	public String getXType() {
		return "datetime";
	}
	
	/**
	 * 返回格式
	 * @return 格式
	 */
	public String getFormatText() {
		return this.formatText;
	}

	/**
	 * 设置格式.
	 * @param formatText 格式.
	 */
	public void setFormatText(String formatText) {
		this.formatText = formatText;
	}

	
	/**
	 * 返回起始日期
	 * @return 起始日期
	 */
	public String getStartDate() {
		return startDate;
	}

	/**
	 * 设置起始日期
	 * @param startDate 起始日期
	 */
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	/**
	 * 返回结束日期
	 * @return 结束日期
	 */
	public String getEndDate() {
		return endDate;
	}

	/**
	 * 设置结束日期
	 * @param endDate 结束日期
	 */
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	/**
	 * 判断是否返回数据源格式的值,默认为字符串
	 * @return 是日期格式返回true,否则返回false
	 */
	public boolean isReturnDate() {
		return returnDate;
	}
	
	/**
	 * 设置是否返回数据源格式的值，默认为字符串
	 * @param returnDate 是返回日期格式的值为true，否则为false
	 */
	public void setReturnDate(boolean returnDate) {
		this.returnDate = returnDate;
	}
	
	/**
     * 创建 ExtJS 前台配置.
     * @param model 数据对象
     * @param repo 资源库
     * @return ExtJS 配置
     */
	public JSONObject createJSONConfig(Object model, Repository repo) throws JSONException {
		// Parent keys first; each key below is added only when its field is set, so an unset bound
		// leaves that key absent rather than empty.
		JSONObject jo = super.createJSONConfig(model, repo);
		
		// formatText starts as yyyy-MM-dd, so this key is present unless setFormatText was given
		// null.
		if (formatText != null) {
			jo.put("format", formatText);
		}
		
		if (startDate != null) {
			// Bounds are Strings here, so value2Config hands them back through toString unchanged.
			jo.put("startDate", value2Config(startDate));
		}
		
		if (endDate != null) {
			jo.put("endDate", value2Config(endDate));
		}
		
		// Only true is sent; false is conveyed by the missing key.
		if (returnDate) {
			jo.put("returnDate", true);
		}
		return jo;
	}
	
	/**
	 * 转换参数
	 * @param value 参数
	 * @return 日期的格式化
	 */
	protected Object value2Config(Object value) {
		// A Date is formatted with DateUtils.DATEFORMAT1, any other object becomes its toString,
		// and null becomes an empty string.
		Object result;
		
		if (value instanceof Date) {
			result = DateUtils.DATEFORMAT1.format((Date) value);
		} else {
			result = value == null ? "" : value.toString();
		}
		
		return result;
	}

	/**
	 * 日期编辑器支持的事件.
	 * @return 支持的事件数组.
	 */
	public String[] supportedEvents() {
		// Does not extend the parent list: only AFTEREDIT is reported, so click, afterinit,
		// beforeedit and stopedit are not offered by this editor.
		String[] ses = new String[] {
				AFTEREDIT,
		};
		
		return ses;
	}


	/**
	 * 判断是否相等
	 * @param obj 比较对象
	 * @return 相等返回true，否则为false
	 */
	public boolean equals(Object obj) {
		return obj instanceof DateEditor && super.equals(obj)
				&& ComparatorUtils.equals(this.startDate, ((DateEditor)obj).startDate)
				&& ComparatorUtils.equals(this.endDate, ((DateEditor)obj).endDate)
				&& (this.returnDate == ((DateEditor)obj).returnDate);
	}

	/**
	 * 从xml中读取出日期格式编辑器
	 * @param reader	xml读取器
	 */
	public void readXML(XMLableReader reader) {
		// Runs once per child node; the superclass chain sees the node first, then this method
		// handles DateAttr and the Attribute element, which can only supply a format.
		super.readXML(reader);
		Object nodeValue = null;
		if (reader.isChildNode()) {
			if (reader.getTagName().equals("DateAttr")) {
				if ((nodeValue = reader.getAttr("format")) != null) {
					setFormatText((String) nodeValue);
				}
				if ((nodeValue = reader.getAttr("start")) != null) {
					this.startDate = (String) nodeValue;
				}
				if ((nodeValue = reader.getAttr("end")) != null) {
					this.endDate = (String) nodeValue;
				}
				if ((nodeValue = reader.getAttr("returnDate")) != null) {
					// Only the attribute's presence is checked, its text is never read; since
					// writeXML writes it only when true, saved files read back the same value.
					this.returnDate = true;
				}
			}
			// Both tags can set the format; if both appear, whichever node is read later wins.
			if (reader.getTagName().equals("Attribute")) {
				if ((nodeValue = reader.getAttr("format")) != null) {
					setFormatText((String) nodeValue);
				}
			}
		}
		
	}

	/**
	 * 将日期格式编辑器写入到xml中
	 * @param writer	xml输出器
	 */
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		writer.startTAG("DateAttr");
		// The default pattern is left out and restored by the field initializer on read;
		// yyyy/MM/dd would be written, yyyy-MM-dd is not.
		if (!ComparatorUtils.equals(getFormatText(), "yyyy-MM-dd")) {
			writer.attr("format", getFormatText());
		}
		if (startDate != null) {
			writer.attr("start", startDate);
		}
		if (endDate != null) {
			writer.attr("end", endDate);
		}
		if (returnDate) {
			writer.attr("returnDate", returnDate);
		}
		// DateAttr is written even with no attributes, so every saved date editor has the element.
		writer.end();
	}
	
}
