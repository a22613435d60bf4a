package com.fr.report.core;

import com.fr.base.FRContext;
import com.fr.data.TableData;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.report.script.core.parser.UtilEvalError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Parameters in query templates: a template holds "${formula}" parts, evaluated with the
 * parameters, and the older "[?name|default?]" parts, replaced by the parameter's value (or the
 * default when the parameter has none).
 */
public class ParameterHelper {
	private ParameterHelper() {
	}

	public static Parameter[] cloneParameters(Parameter[] parameters) {
		if (parameters == null) {
			return null;
		}
		Parameter[] cloned = new Parameter[parameters.length];
		for (int i = 0; i < parameters.length; i++) {
			if (parameters[i] != null) {
				try {
					cloned[i] = (Parameter) parameters[i].clone();
				} catch (CloneNotSupportedException e) {
					cloned[i] = parameters[i];
				}
			}
		}
		return cloned;
	}

	/**
	 * The parameters a query template uses, in order of first appearance. A "[?name|default?]"
	 * part gives the parameter its default as value.
	 */
	public static Parameter[] analyze4Parameters(String template) {
		List names = new ArrayList();
		Map values = new HashMap();
		if (template != null) {
			int index = 0;
			while (index < template.length()) {
				int formulaStart = template.indexOf("${", index);
				int oldStart = template.indexOf("[?", index);
				if (formulaStart < 0 && oldStart < 0) {
					break;
				}
				if (formulaStart >= 0 && (oldStart < 0 || formulaStart < oldStart)) {
					int end = findFormulaEnd(template, formulaStart + 2);
					if (end < 0) {
						break;
					}
					String expr = template.substring(formulaStart + 2, end);
					try {
						String[] related = Calculator.relatedParameters(expr);
						for (int i = 0; related != null && i < related.length; i++) {
							if (!names.contains(related[i])) {
								names.add(related[i]);
							}
						}
					} catch (Exception e) {
						FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
					}
					addBareNames(expr, names);
					index = end + 1;
				} else {
					int end = template.indexOf("?]", oldStart + 2);
					if (end < 0) {
						break;
					}
					String body = template.substring(oldStart + 2, end);
					int bar = body.indexOf('|');
					String name = (bar < 0 ? body : body.substring(0, bar)).trim();
					if (name.startsWith("$")) {
						name = name.substring(1);
					}
					if (!names.contains(name)) {
						names.add(name);
					}
					if (bar >= 0 && !values.containsKey(name)) {
						values.put(name, body.substring(bar + 1));
					}
					index = end + 2;
				}
			}
		}
		Parameter[] parameters = new Parameter[names.size()];
		for (int i = 0; i < parameters.length; i++) {
			String name = (String) names.get(i);
			parameters[i] = values.containsKey(name) ? new Parameter(name, values.get(name)) : new Parameter(name);
		}
		return parameters;
	}

	/**
	 * Adds the names a "${...}" formula reads as parameters without "$": the names that are no
	 * function, no member, no table data (followed by "."), no cell and no literal.
	 */
	private static void addBareNames(String expr, List names) {
		int n = expr.length();
		int i = 0;
		while (i < n) {
			char c = expr.charAt(i);
			if (c == '"' || c == '\'') {
				int close = expr.indexOf(c, i + 1);
				i = close < 0 ? n : close + 1;
			} else if (Character.isLetter(c) || c == '_' || c == '$') {
				int start = i;
				i++;
				while (i < n && (Character.isLetterOrDigit(expr.charAt(i)) || expr.charAt(i) == '_')) {
					i++;
				}
				String name = expr.substring(start, i);
				int next = i;
				while (next < n && Character.isWhitespace(expr.charAt(next))) {
					next++;
				}
				boolean call = next < n && (expr.charAt(next) == '(' || expr.charAt(next) == '.');
				boolean member = start > 0 && expr.charAt(start - 1) == '.';
				if (name.startsWith("$") || call || member || name.matches("[A-Za-z]+[0-9]+")
						|| "true".equalsIgnoreCase(name) || "false".equalsIgnoreCase(name) || "null".equalsIgnoreCase(name)) {
					continue;
				}
				if (!names.contains(name)) {
					names.add(name);
				}
			} else {
				i++;
			}
		}
	}

	/**
	 * Fills a query template with the given parameters.
	 */
	public static String analyze4Templatee(String template, Parameter[] parameters) {
		if (template == null) {
			return null;
		}
		Calculator calculator = Calculator.createCalculator();
		try {
			return analyze(template, parameters, calculator);
		} finally {
			calculator.release();
		}
	}

	/**
	 * Fills the query of a table data with its parameters, whose values the executing sheet has
	 * set (a value that is a formula is evaluated first). Inside an execution the formulas of the
	 * query also see what the executing calculator knows (the report parameters).
	 */
	public static String analyzeCurrentContextTableData4Templatee(String template, Parameter[] parameters) {
		Calculator current = Calculator.currentCalculator();
		if (current == null || template == null) {
			return analyze4Templatee(template, parameters);
		}
		return analyze(template, parameters, current);
	}

	private static String analyze(String template, Parameter[] parameters, Calculator calculator) {
		Map valueMap = new HashMap();
		for (int i = 0; parameters != null && i < parameters.length; i++) {
			Parameter parameter = parameters[i];
			if (parameter == null || parameter.getName() == null) {
				continue;
			}
			Object value = parameter.getValue();
			if (value instanceof Formula) {
				try {
					String content = ((Formula) value).getContent();
					value = calculator.eval(content.startsWith("=") ? content.substring(1) : content);
				} catch (UtilEvalError e) {
					FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
					value = null;
				}
			}
			valueMap.put(parameter.getName(), value);
		}
		ParameterMapNameSpace nameSpace = ParameterMapNameSpace.create(valueMap);
		calculator.pushNameSpace(nameSpace);
		try {
			return fill(template, valueMap, calculator);
		} finally {
			calculator.removeNameSpace(nameSpace);
		}
	}

	private static String fill(String template, Map valueMap, Calculator calculator) {
		StringBuffer sb = new StringBuffer();
		int index = 0;
		while (index < template.length()) {
			int formulaStart = template.indexOf("${", index);
			int oldStart = template.indexOf("[?", index);
			if (formulaStart < 0 && oldStart < 0) {
				break;
			}
			if (formulaStart >= 0 && (oldStart < 0 || formulaStart < oldStart)) {
				int end = findFormulaEnd(template, formulaStart + 2);
				if (end < 0) {
					break;
				}
				sb.append(template.substring(index, formulaStart));
				String expr = template.substring(formulaStart + 2, end);
				try {
					Object value = calculator.eval(expr);
					sb.append(valueToString(value));
				} catch (UtilEvalError e) {
					FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
				}
				index = end + 1;
			} else {
				int end = template.indexOf("?]", oldStart + 2);
				if (end < 0) {
					break;
				}
				sb.append(template.substring(index, oldStart));
				String body = template.substring(oldStart + 2, end);
				int bar = body.indexOf('|');
				String name = (bar < 0 ? body : body.substring(0, bar)).trim();
				if (name.startsWith("$")) {
					name = name.substring(1);
				}
				Object value = valueMap.get(name);
				if (value == null || valueToString(value).length() == 0) {
					value = bar < 0 ? "" : body.substring(bar + 1);
				}
				sb.append(valueToString(value));
				index = end + 2;
			}
		}
		sb.append(template.substring(Math.min(index, template.length())));
		return sb.toString();
	}

	/**
	 * The index of the "}" closing a "${" part, skipping braces and quoted text inside it.
	 */
	private static int findFormulaEnd(String template, int from) {
		int depth = 0;
		char quote = 0;
		for (int i = from; i < template.length(); i++) {
			char c = template.charAt(i);
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				}
			} else if (c == '"' || c == '\'') {
				quote = c;
			} else if (c == '{') {
				depth++;
			} else if (c == '}') {
				if (depth == 0) {
					return i;
				}
				depth--;
			}
		}
		return -1;
	}

	private static String valueToString(Object value) {
		if (value == null || ReportHelper.isNull(value)) {
			return "";
		}
		if (value instanceof Number) {
			double d = ((Number) value).doubleValue();
			if (d == Math.floor(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
				return String.valueOf((long) d);
			}
		}
		return value.toString();
	}

	/**
	 * Adds to the map (name to table data) the server table data a cell value reads and the map
	 * does not hold yet.
	 */
	public static void collectValueTableData(Object value, Map tableDatas) {
		if (tableDatas == null) {
			return;
		}
		if (value instanceof DSColumn) {
			String name = ((DSColumn) value).getDSName();
			if (name == null || name.startsWith("=") || tableDatas.containsKey(name)) {
				return;
			}
			TableData data = FRContext.getDatasourceManager().getTableData(name);
			if (data != null) {
				tableDatas.put(name, data);
			}
		}
	}
}
