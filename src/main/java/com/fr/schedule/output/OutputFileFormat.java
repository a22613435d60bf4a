package com.fr.schedule.output;

import com.fr.base.XMLable;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * 调度结果输出的文件格式, 按位组合: CPT, EXCEL, PDF, WORD.
 * 存入数据库的是format的整数值.
 */
public class OutputFileFormat implements XMLable {
	public static final String XML_TAG = "OutputFileFormat";

	public static final int CPT = 1;
	public static final int EXCEL = 2;
	public static final int PDF = 4;
	public static final int WORD = 8;

	private int format = CPT;

	public OutputFileFormat() {
	}

	public void setFormat(int format) {
		this.format = format;
	}

	public int getFormat() {
		return format;
	}

	public boolean isConvertToCpt() {
		return (format & CPT) != 0;
	}

	public boolean isConvertToExcel() {
		return (format & EXCEL) != 0;
	}

	public boolean isConvertToPdf() {
		return (format & PDF) != 0;
	}

	public boolean isConvertToWord() {
		return (format & WORD) != 0;
	}

	/**
	 * 由json生成: 有"format"时用它的整数值, 否则按布尔值"cpt", "excel", "pdf", "word"组合
	 */
	public static OutputFileFormat analyzeJSON(JSONObject jo) throws JSONException {
		OutputFileFormat off = new OutputFileFormat();
		if (jo.has("format")) {
			off.setFormat(jo.getInt("format"));
			return off;
		}
		int f = 0;
		if (jo.optBoolean("cpt")) {
			f |= CPT;
		}
		if (jo.optBoolean("excel")) {
			f |= EXCEL;
		}
		if (jo.optBoolean("pdf")) {
			f |= PDF;
		}
		if (jo.optBoolean("word")) {
			f |= WORD;
		}
		off.setFormat(f);
		return off;
	}

	public JSONObject createJSONConfig() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("format", getFormat());
		jo.put("cpt", isConvertToCpt());
		jo.put("excel", isConvertToExcel());
		jo.put("pdf", isConvertToPdf());
		jo.put("word", isConvertToWord());
		return jo;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			String tmp = reader.getAttr("format");
			if (tmp != null) {
				try {
					setFormat(Integer.parseInt(tmp));
				} catch (NumberFormatException e) {
					// keep the default
				}
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG).attr("format", format).end();
	}

	public boolean equals(Object other) {
		return other instanceof OutputFileFormat && ((OutputFileFormat)other).format == this.format;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
