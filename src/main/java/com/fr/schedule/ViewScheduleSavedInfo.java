package com.fr.schedule;

import com.fr.base.xml.XMLFileReader;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.parameter.Parameter;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 一次查看类调度的输出信息, 存为输出文件夹中的info.xml: 有多个取值的参数, 以及每组取值输出的文件名.
 */
public class ViewScheduleSavedInfo implements XMLWriter, XMLFileReader {
	public static final String XML_TAG = "ViewScheduleSavedInfo";

	/**
	 * 有多个取值的参数, 各组输出按它们的取值区分
	 */
	private Parameter[] fArrayParameters = new Parameter[0];
	/**
	 * SavedResult的列表
	 */
	private List results = new ArrayList();

	public ViewScheduleSavedInfo() {
	}

	public void setFArrayParameters(Parameter[] parameters) {
		this.fArrayParameters = parameters == null ? new Parameter[0] : parameters;
	}

	public Parameter[] getFArrayParameters() {
		return this.fArrayParameters;
	}

	/**
	 * 记下一组参数取值输出的文件
	 * @param parameterMap 这组参数的取值
	 * @param fileName 文件名
	 */
	public void addMapTemplateFileName(Map parameterMap, String fileName) {
		Map key = createKey(parameterMap);
		SavedResult result = null;
		for (int i = 0; i < results.size(); i++) {
			SavedResult r = (SavedResult)results.get(i);
			if (r.values.equals(key)) {
				result = r;
				break;
			}
		}
		if (result == null) {
			result = new SavedResult();
			result.values = key;
			results.add(result);
		}
		result.fileNames.add(fileName);
	}

	public String getCptName(Map parameterMap) {
		return getFileName(parameterMap, ".cpt");
	}

	public String getExcelName(Map parameterMap) {
		return getFileName(parameterMap, ".xls");
	}

	public String getWordName(Map parameterMap) {
		return getFileName(parameterMap, ".doc");
	}

	public String getPDFName(Map parameterMap) {
		return getFileName(parameterMap, ".pdf");
	}

	/**
	 * 与这组参数取值对应的, 以suffix结尾的文件名; 没有时为null
	 */
	private String getFileName(Map parameterMap, String suffix) {
		for (int i = 0; i < results.size(); i++) {
			SavedResult r = (SavedResult)results.get(i);
			if (!matches(r.values, parameterMap)) {
				continue;
			}
			for (int j = 0; j < r.fileNames.size(); j++) {
				String name = (String)r.fileNames.get(j);
				if (name != null && name.toLowerCase().endsWith(suffix)) {
					return name;
				}
			}
		}
		return null;
	}

	private Map createKey(Map parameterMap) {
		Map key = new LinkedHashMap();
		for (int i = 0; i < fArrayParameters.length; i++) {
			String name = fArrayParameters[i].getName();
			key.put(name, valueToString(parameterMap == null ? null : parameterMap.get(name)));
		}
		return key;
	}

	/**
	 * 保存的取值与请求中的取值是否一致; 都是数字时按数值比较
	 */
	private static boolean matches(Map values, Map parameterMap) {
		java.util.Iterator it = values.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();
			if (parameterMap == null || !parameterMap.containsKey(entry.getKey())) {
				return false;
			}
			String saved = (String)entry.getValue();
			String given = valueToString(parameterMap.get(entry.getKey()));
			if (saved.equals(given)) {
				continue;
			}
			try {
				if (new BigDecimal(saved.trim()).compareTo(new BigDecimal(given.trim())) == 0) {
					continue;
				}
			} catch (NumberFormatException e) {
				// not numbers
			}
			return false;
		}
		return true;
	}

	private static String valueToString(Object value) {
		if (value == null) {
			return "";
		}
		if (value instanceof Date) {
			return new SimpleDateFormat("yyyy-MM-dd").format((Date)value);
		}
		return value.toString();
	}

	public Object readFileContent(XMLableReader reader) {
		this.fArrayParameters = new Parameter[0];
		this.results.clear();
		reader.readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader reader) {
				if (!reader.isChildNode()) {
					return;
				}
				String tagName = reader.getTagName();
				if ("FArrayParameters".equals(tagName)) {
					final List list = new ArrayList();
					reader.readXMLObject(new XMLReadable() {
						public void readXML(XMLableReader reader) {
							if (reader.isChildNode() && "Parameter".equals(reader.getTagName())) {
								list.add(new Parameter(reader.getAttr("name")));
							}
						}
					});
					fArrayParameters = (Parameter[])list.toArray(new Parameter[list.size()]);
				} else if ("Result".equals(tagName)) {
					final SavedResult result = new SavedResult();
					reader.readXMLObject(new XMLReadable() {
						public void readXML(XMLableReader reader) {
							if (!reader.isChildNode()) {
								return;
							}
							if ("Para".equals(reader.getTagName())) {
								String value = reader.getAttr("value");
								result.values.put(reader.getAttr("name"), value == null ? "" : value);
							} else if ("File".equals(reader.getTagName())) {
								result.fileNames.add(reader.getAttr("name"));
							}
						}
					});
					results.add(result);
				}
			}
		});
		return this;
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		writer.startTAG("FArrayParameters");
		for (int i = 0; i < fArrayParameters.length; i++) {
			writer.startTAG("Parameter").attr("name", fArrayParameters[i].getName()).end();
		}
		writer.end();
		for (int i = 0; i < results.size(); i++) {
			SavedResult r = (SavedResult)results.get(i);
			writer.startTAG("Result");
			java.util.Iterator it = r.values.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry)it.next();
				writer.startTAG("Para").attr("name", (String)entry.getKey()).attr("value", (String)entry.getValue()).end();
			}
			for (int j = 0; j < r.fileNames.size(); j++) {
				writer.startTAG("File").attr("name", (String)r.fileNames.get(j)).end();
			}
			writer.end();
		}
		writer.end();
	}

	/**
	 * 一组参数取值(参数名到取值文本)与它输出的文件名
	 */
	private static class SavedResult {
		private Map values = new LinkedHashMap();
		private List fileNames = new ArrayList();
	}
}
