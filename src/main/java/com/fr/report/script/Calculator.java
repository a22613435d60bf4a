package com.fr.report.script;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.antlr.ANTLRException;
import com.fr.base.file.FunctionManager;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.TableDataSource;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.FormReport;
import com.fr.report.core.ScriptUtils;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.parser.CRAddress;
import com.fr.report.script.core.parser.ColumnRowLiteral;
import com.fr.report.script.core.parser.ColumnRowRange;
import com.fr.report.script.core.parser.Expression;
import com.fr.report.script.core.parser.FormulaParser;
import com.fr.report.script.core.parser.Operators;
import com.fr.report.script.core.parser.UtilEvalError;
import com.fr.report.script.core.parser.Variable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * Evaluates formulas. A variable is looked up in the values given by set, then in the name
 * spaces (the last pushed first; the first answer that is not null wins), then, for a cell
 * reference, in the cells of the current report (a formula cell gives its result, and is
 * evaluated when it has none). A function is looked up in the name spaces, then among the
 * built-in functions (class com.fr.report.script.function.NAME, NAME in upper case), then among
 * the custom functions of the FunctionManager; each call gets a new instance.
 */
public class Calculator {
	private static final String FUNCTION_PACKAGE = "com.fr.report.script.function.";
	private static final int PARSE_CACHE_SIZE = 1024;

	/** Parsed formulas by their text; parsed trees are never changed, so they are shared. */
	private static final Map PARSE_CACHE = new LinkedHashMap(PARSE_CACHE_SIZE, 0.75f, true) {
		protected boolean removeEldestEntry(Map.Entry eldest) {
			return size() > PARSE_CACHE_SIZE;
		}
	};

	/** Built-in function classes by upper-case name; Boolean.FALSE for names that have none. */
	private static final Map FUNCTION_CLASSES = new HashMap();

	/** Calculators made by createStaticCalculator on this thread, the latest last. */
	private static final ThreadLocal STATIC_CALCULATORS = new ThreadLocal();

	private Map variables = new HashMap();
	private Map attributes = new HashMap();
	private List nameSpaces = new ArrayList();
	private Report currentReport;
	private TableDataSource currentTableDataSource;
	private ColumnRow currentColumnRow;
	/** Cells whose formula is being evaluated by a cell reference, to stop cycles. */
	private Set evaluatingCells = new HashSet();

	protected Calculator() {
	}

	public static Calculator createCalculator() {
		return new Calculator();
	}

	/**
	 * A calculator that currentCalculator gives on this thread until it is released.
	 */
	public static Calculator createStaticCalculator() {
		Calculator calculator = new Calculator();
		LinkedList list = (LinkedList) STATIC_CALCULATORS.get();
		if (list == null) {
			list = new LinkedList();
			STATIC_CALCULATORS.set(list);
		}
		list.add(calculator);
		return calculator;
	}

	/**
	 * The latest calculator made by createStaticCalculator on this thread and not yet released,
	 * or null.
	 */
	public static Calculator currentCalculator() {
		LinkedList list = (LinkedList) STATIC_CALCULATORS.get();
		return list == null || list.isEmpty() ? null : (Calculator) list.getLast();
	}

	/**
	 * The cells a formula refers to (an area gives each of its cells), without repeats, in the
	 * order they are written. The formula may start with "=".
	 */
	public static ColumnRow[] relatedColumnRowArray(String formula) throws ANTLRException {
		Set set = new LinkedHashSet();
		if (formula != null && formula.trim().length() > 0 && !"=".equals(formula.trim())) {
			List nodes = new ArrayList();
			parseText(formula).collect(nodes);
			for (int i = 0; i < nodes.size(); i++) {
				Object node = nodes.get(i);
				if (node instanceof ColumnRowRange) {
					ColumnRow[] columnRows = ((ColumnRowRange) node).getColumnRows();
					for (int j = 0; j < columnRows.length; j++) {
						set.add(columnRows[j]);
					}
				} else if (node instanceof CRAddress) {
					set.add(((CRAddress) node).getTarget().getTargetColumnRow());
				}
			}
		}
		return (ColumnRow[]) set.toArray(new ColumnRow[set.size()]);
	}

	/**
	 * The names of the parameters a formula uses ($name, given without "$"), without repeats.
	 * Names with more than one "$" are the calculator's own ($$page_number, $$$) and are left out.
	 */
	public static String[] relatedParameters(String formula) throws ANTLRException {
		Set set = new LinkedHashSet();
		if (formula != null && formula.trim().length() > 0 && !"=".equals(formula.trim())) {
			List nodes = new ArrayList();
			parseText(formula).collect(nodes);
			for (int i = 0; i < nodes.size(); i++) {
				Object node = nodes.get(i);
				if (node instanceof Variable) {
					String name = ((Variable) node).getName();
					if (name.length() > 1 && name.charAt(0) == '$' && name.charAt(1) != '$') {
						set.add(name.substring(1));
					}
				}
			}
		}
		return (String[]) set.toArray(new String[set.size()]);
	}

	private static String stripEquals(String formula) {
		String text = formula.trim();
		return text.startsWith("=") ? text.substring(1) : formula;
	}

	private static Expression parseText(String formula) throws ANTLRException {
		return parseExact(stripEquals(formula));
	}

	/**
	 * Parses the text as it is; node positions refer to this text.
	 */
	private static Expression parseExact(String text) throws ANTLRException {
		Expression expression;
		synchronized (PARSE_CACHE) {
			expression = (Expression) PARSE_CACHE.get(text);
		}
		if (expression == null) {
			expression = FormulaParser.parse(text);
			synchronized (PARSE_CACHE) {
				PARSE_CACHE.put(text, expression);
			}
		}
		return expression;
	}

	/**
	 * Evaluates a formula, with or without its leading "=". Blank text gives null. A formula
	 * that cannot be parsed, or that fails while it is evaluated, throws UtilEvalError; an
	 * Error thrown inside passes through.
	 */
	public Object eval(String formula) throws UtilEvalError {
		if (formula == null || formula.trim().length() == 0 || "=".equals(formula.trim())) {
			return null;
		}
		Expression expression;
		try {
			expression = parseText(formula);
		} catch (ANTLRException e) {
			throw new UtilEvalError(e.getMessage(), e);
		}
		try {
			return expression.eval(this);
		} catch (RuntimeException e) {
			throw new UtilEvalError("Error in formula " + formula + ": " + e.getMessage(), e);
		}
	}

	/**
	 * An Expression as it is (the unevaluated arguments a DelayedFunction gets), or the parsed
	 * text of any other object.
	 */
	public Expression parse(Object obj) throws ANTLRException {
		if (obj instanceof Expression) {
			return (Expression) obj;
		}
		if (obj == null) {
			throw new ANTLRException("Nothing to parse");
		}
		return parseText(obj.toString());
	}

	/**
	 * Binds a value that is found before anything else, under exactly this name (as written in
	 * formulas, e.g. "$date" or "$$$").
	 */
	public void set(String name, Object value) {
		variables.put(name, value);
	}

	public Object getAttribute(Object key) {
		return attributes.get(key);
	}

	public void setAttribute(Object key, Object value) {
		attributes.put(key, value);
	}

	public void pushNameSpace(NameSpace nameSpace) {
		if (nameSpace != null) {
			nameSpaces.add(nameSpace);
		}
	}

	/**
	 * Removes the name space (the latest push of it).
	 */
	public void removeNameSpace(NameSpace nameSpace) {
		for (int i = nameSpaces.size() - 1; i >= 0; i--) {
			if (nameSpaces.get(i) == nameSpace) {
				nameSpaces.remove(i);
				return;
			}
		}
	}

	public Report getCurrentReport() {
		return currentReport;
	}

	public void setCurrentReport(Report report) {
		this.currentReport = report;
	}

	public TableDataSource getCurrentTableDataSource() {
		return currentTableDataSource;
	}

	public void setCurrentTableDataSource(TableDataSource tableDataSource) {
		this.currentTableDataSource = tableDataSource;
	}

	public ColumnRow getCurrentColumnRow() {
		return currentColumnRow;
	}

	public void setCurrentColumnRow(ColumnRow columnRow) {
		this.currentColumnRow = columnRow;
	}

	/**
	 * The value of a variable: a name (String), a cell reference (ColumnRowRange), a cell
	 * (ColumnRow) or a cell address (CRAddress). Null when nothing knows it.
	 */
	public Object resolveVariable(Object key) {
		if (key == null) {
			return null;
		}
		if (key instanceof String && variables.containsKey(key)) {
			return variables.get(key);
		}
		Object value = resolveFromNameSpaces(key);
		if (value != null) {
			return value;
		}
		if (key instanceof ColumnRowRange || key instanceof ColumnRow) {
			return resolveReportCell(key);
		}
		return null;
	}

	private Object resolveFromNameSpaces(Object key) {
		for (int i = nameSpaces.size() - 1; i >= 0; i--) {
			Object value = ((NameSpace) nameSpaces.get(i)).getVariable(key, this);
			if (value != null) {
				return value;
			}
		}
		return null;
	}

	/**
	 * The value of a cell or an area of the current report; an area gives an FArray of the
	 * values of its cells, row by row.
	 */
	private Object resolveReportCell(Object key) {
		if (currentReport == null) {
			return null;
		}
		if (key instanceof ColumnRow) {
			return cellValue(((ColumnRow) key).getColumn(), ((ColumnRow) key).getRow());
		}
		ColumnRowRange range = (ColumnRowRange) key;
		if (range.getTo() == null) {
			ColumnRowLiteral from = range.getFrom();
			return cellValue(from.getColumn(), from.getRow());
		}
		ColumnRow[] columnRows = range.getColumnRows();
		FArray array = new FArray();
		for (int i = 0; i < columnRows.length; i++) {
			if (currentReport.getCellElement(columnRows[i].getColumn(), columnRows[i].getRow()) != null) {
				array.add(cellValue(columnRows[i].getColumn(), columnRows[i].getRow()));
			}
		}
		return array;
	}

	private Object cellValue(int column, int row) {
		CellElement cellElement = currentReport.getCellElement(column, row);
		if (cellElement == null) {
			return null;
		}
		Object value = cellElement.getValue();
		if (!(value instanceof Formula)) {
			return value;
		}
		Formula formula = (Formula) value;
		if (formula.getResult() != null) {
			return formula.getResult();
		}

		Report report = currentReport;
		TableDataSource tableDataSource = currentTableDataSource;
		ColumnRow columnRow = currentColumnRow;
		try {
			if (getAttribute(ScriptUtils.REC_CE_LIST) instanceof LinkedList) {
				// recalculation: the result is kept in the cell, and ScriptUtils stops cycles
				ScriptUtils.executeCellElementFormula(this, formula, report, tableDataSource, cellElement);
				return formula.getResult();
			}
			ColumnRow target = ColumnRow.valueOf(column, row);
			if (!evaluatingCells.add(target)) {
				FRContext.getLogger().log(Level.WARNING, "Death cycle exists when calculate : " + target);
				return Primitive.ERROR_VALUE;
			}
			try {
				return ScriptUtils.executeFormula(this, formula, report, tableDataSource, target);
			} finally {
				evaluatingCells.remove(target);
			}
		} finally {
			currentReport = report;
			currentTableDataSource = tableDataSource;
			currentColumnRow = columnRow;
		}
	}

	/**
	 * The attribute key of the cell at columnRow: asked of the name spaces (the last pushed
	 * first), then of the current report's cell, unless that is a form report, whose template
	 * cells only the record name space maps to result cells. Null when nothing knows it.
	 */
	public Object getCellElementAttribute(ColumnRow columnRow, Object key) {
		for (int i = nameSpaces.size() - 1; i >= 0; i--) {
			Object value = ((NameSpace) nameSpaces.get(i)).getCellElementAttribute(columnRow, key, this);
			if (value != null) {
				return value;
			}
		}
		if (currentReport != null && columnRow != null && !(currentReport instanceof FormReport)) {
			CellElement cellElement = currentReport.getCellElement(columnRow.getColumn(), columnRow.getRow());
			if (cellElement != null) {
				return cellElement.getAttribute(key);
			}
		}
		return null;
	}

	/**
	 * The function called name, or null when there is none.
	 */
	public Function resolveMethod(String name) {
		for (int i = nameSpaces.size() - 1; i >= 0; i--) {
			Function function = ((NameSpace) nameSpaces.get(i)).getMethod(name, this);
			if (function != null) {
				return function;
			}
		}

		Function function = builtInFunction(name);
		if (function == null) {
			function = customFunction(name);
		}
		return function;
	}

	private static Function builtInFunction(String name) {
		String upper = name.toUpperCase(Locale.ENGLISH);
		Object cls;
		synchronized (FUNCTION_CLASSES) {
			cls = FUNCTION_CLASSES.get(upper);
			if (cls == null) {
				try {
					Class c = Class.forName(FUNCTION_PACKAGE + upper);
					cls = Function.class.isAssignableFrom(c) ? (Object) c : Boolean.FALSE;
				} catch (ClassNotFoundException e) {
					cls = Boolean.FALSE;
				} catch (LinkageError e) {
					cls = Boolean.FALSE;
				}
				FUNCTION_CLASSES.put(upper, cls);
			}
		}
		if (!(cls instanceof Class)) {
			return null;
		}
		try {
			return (Function) ((Class) cls).newInstance();
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			return null;
		}
	}

	private static Function customFunction(String name) {
		try {
			FunctionManager functionManager = FRContext.getFunctionManager();
			String className = functionManager == null ? null : functionManager.getFunctionClassName(name);
			if (className == null) {
				return null;
			}
			Object obj = FRCoreContext.classForName(className).newInstance();
			if (obj instanceof Function) {
				return (Function) obj;
			}
			FRContext.getLogger().log(Level.WARNING, className + " is not a formula function.");
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		} catch (LinkageError e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Replaces each ${expression} in the text by the text of its value; an expression that
	 * fails gives "" (and is logged).
	 */
	public String renderTpl(String tpl) {
		if (tpl == null || tpl.indexOf("${") < 0) {
			return tpl;
		}
		StringBuffer sb = new StringBuffer();
		int i = 0;
		while (i < tpl.length()) {
			int open = tpl.indexOf("${", i);
			if (open < 0) {
				sb.append(tpl.substring(i));
				break;
			}
			int close = closingBrace(tpl, open + 2);
			if (close < 0) {
				sb.append(tpl.substring(i));
				break;
			}
			sb.append(tpl.substring(i, open));
			String expression = tpl.substring(open + 2, close);
			try {
				sb.append(Operators.text(eval(expression)));
			} catch (UtilEvalError e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			}
			i = close + 1;
		}
		return sb.toString();
	}

	/**
	 * The index of the "}" that closes an expression starting at from, skipping quoted text;
	 * -1 when there is none.
	 */
	private static int closingBrace(String text, int from) {
		char quote = 0;
		for (int i = from; i < text.length(); i++) {
			char c = text.charAt(i);
			if (quote != 0) {
				if (c == '\\') {
					i++;
				} else if (c == quote) {
					quote = 0;
				}
			} else if (c == '"' || c == '\'') {
				quote = c;
			} else if (c == '}') {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The formula to keep in a result cell: each cell reference that the name spaces answer at
	 * columnRow (values of the executed report) is replaced by its value written as formula
	 * text; everything else stays as written. A formula that cannot be parsed is returned as it
	 * is.
	 */
	public String exStatement(ColumnRow columnRow, String statement) {
		if (statement == null || statement.trim().length() == 0) {
			return statement;
		}
		String prefix = statement.trim().startsWith("=") ? "=" : "";
		String text = stripEquals(statement);
		List nodes = new ArrayList();
		try {
			parseExact(text).collect(nodes);
		} catch (ANTLRException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			return statement;
		}

		ColumnRow old = currentColumnRow;
		currentColumnRow = columnRow;
		List replacements = new ArrayList();
		try {
			for (int i = 0; i < nodes.size(); i++) {
				Expression node = (Expression) nodes.get(i);
				if (node instanceof ColumnRowRange || node instanceof CRAddress) {
					Object value = resolveFromNameSpaces(node);
					if (value != null) {
						replacements.add(new Object[]{new Integer(node.getStart()), new Integer(node.getEnd()),
								Operators.literal(value)});
					}
				}
			}
		} finally {
			currentColumnRow = old;
		}
		return prefix + replace(text, replacements);
	}

	/**
	 * The formula (without "=") with its cell references moved for rows inserted (insertOrDelete
	 * rows greater than 0) or deleted (less than 0) at row, and likewise columns at column. A
	 * position of -1 leaves that direction alone. References after the change move by the
	 * count; references to deleted rows or columns point at the position of the change. A
	 * formula that cannot be parsed is returned as it is.
	 */
	public String onAddDeleteColumnOrRow(String formula, int row, int insertOrDeleteRow,
	                                     int column, int insertOrDeleteColumn) {
		if (formula == null || formula.trim().length() == 0) {
			return formula;
		}
		String text = stripEquals(formula);
		List nodes = new ArrayList();
		try {
			parseExact(text).collect(nodes);
		} catch (ANTLRException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			return text;
		}
		List replacements = new ArrayList();
		for (int i = 0; i < nodes.size(); i++) {
			Object node = nodes.get(i);
			ColumnRowLiteral[] literals;
			if (node instanceof ColumnRowRange) {
				ColumnRowRange range = (ColumnRowRange) node;
				literals = range.getTo() == null ? new ColumnRowLiteral[]{range.getFrom()}
						: new ColumnRowLiteral[]{range.getFrom(), range.getTo()};
			} else if (node instanceof CRAddress) {
				literals = new ColumnRowLiteral[]{((CRAddress) node).getTarget()};
			} else {
				continue;
			}
			for (int j = 0; j < literals.length; j++) {
				int newColumn = shift(literals[j].getColumn(), column, insertOrDeleteColumn);
				int newRow = shift(literals[j].getRow(), row, insertOrDeleteRow);
				if (newColumn != literals[j].getColumn() || newRow != literals[j].getRow()) {
					replacements.add(new Object[]{new Integer(literals[j].getStart()), new Integer(literals[j].getEnd()),
							new ColumnRowLiteral(newColumn, newRow).toString()});
				}
			}
		}
		return replace(text, replacements);
	}

	private static int shift(int index, int at, int count) {
		if (at < 0 || count == 0) {
			return index;
		}
		if (count > 0) {
			return index >= at ? index + count : index;
		}
		if (index >= at - count) {
			return index + count;
		}
		return index >= at ? at : index;
	}

	/**
	 * Replaces the spans {start, end, text} (in text order, not overlapping) in the text.
	 */
	private static String replace(String text, List replacements) {
		StringBuffer sb = new StringBuffer(text);
		for (int i = replacements.size() - 1; i >= 0; i--) {
			Object[] r = (Object[]) replacements.get(i);
			sb.replace(((Integer) r[0]).intValue(), ((Integer) r[1]).intValue(), (String) r[2]);
		}
		return sb.toString();
	}

	/**
	 * Write-back: runs the action once per record of the related cells. A FormReport (the
	 * current report of a write-mode result) walks its records itself; any other report gives
	 * one record, number 0.
	 */
	public void extract(ColumnRow[] related, ColumnRow current, FormReport.Action action) throws Exception {
		Report report = getCurrentReport();
		if (report instanceof FormReport) {
			((FormReport) report).extract(this, related, current, action);
		} else {
			action.run(0, this);
		}
	}

	/**
	 * Frees the name spaces, values and attributes, and ends currentCalculator for this
	 * calculator.
	 */
	public void release() {
		for (int i = nameSpaces.size() - 1; i >= 0; i--) {
			Object nameSpace = nameSpaces.get(i);
			if (nameSpace instanceof AbstractNameSpace) {
				((AbstractNameSpace) nameSpace).release();
			}
		}
		nameSpaces.clear();
		variables.clear();
		attributes.clear();
		evaluatingCells.clear();

		LinkedList list = (LinkedList) STATIC_CALCULATORS.get();
		if (list != null) {
			list.remove(this);
			if (list.isEmpty()) {
				STATIC_CALCULATORS.remove();
			}
		}
	}
}
