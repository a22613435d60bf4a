package com.fr.report.core.cal;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.chart.ChartCollection;
import com.fr.data.TableData;
import com.fr.data.core.define.ChartDataDefinition;
import com.fr.data.core.define.FilterDefinition;
import com.fr.data.core.define.ReportDataDefinition;
import com.fr.data.impl.ReportChartData;
import com.fr.report.AbstractReport;
import com.fr.report.CellElement;
import com.fr.report.DefaultCellCase;
import com.fr.report.FloatElement;
import com.fr.report.RWorkSheet;
import com.fr.report.ReportPageAttr;
import com.fr.report.ResultReport;
import com.fr.report.TemplateReport;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.Present;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.Group;
import com.fr.report.cellElement.core.SubReport;
import com.fr.report.core.DeathCycleException;
import com.fr.report.core.FormReport;
import com.fr.report.core.KV;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.ScriptUtils;
import com.fr.report.core.SheetUtils;
import com.fr.report.highlight.Highlight;
import com.fr.report.highlight.HighlightGroup;
import com.fr.report.script.AbstractNameSpace;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.parser.CRAddress;
import com.fr.report.script.core.parser.ColumnRowRange;
import com.fr.report.script.core.parser.Expression;
import com.fr.report.script.core.parser.FormulaParser;
import com.fr.report.script.core.parser.Operators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * The sheet executer: expands a template sheet into its result sheet.
 * <p/>
 * Every template cell starts as one cell copy at its place. The template cells are worked in an
 * order where parents come before their children and cells before the formulas that read them.
 * A data column copy asks its table data for the groups among the records of its parents; the
 * first group stays in the copy, and for every other group the rows (expanding down) or columns
 * (expanding right) of the copy and of the copies below it in the family are repeated after it,
 * those copies being copied along, while its ancestors in the same rows or columns grow over the
 * new ones. Formulas see a template cell as the copies that belong with the formula's copy: its
 * own ancestor copy, else the copies under the same ancestors.
 */
public class SE extends SheetExecuter {
	private static final int DOWN = 0;
	private static final int RIGHT = 1;
	private static final int NONE = 2;
	private static final Object NO_CONTEXT = new Object();

	private TemplateReport report;
	private int reportShrinkMode = 3;

	private Map familyMembers = new IdentityHashMap();
	private List order = new ArrayList();

	private List rowList = new ArrayList();
	private List columnList = new ArrayList();
	private boolean rowIndexDirty = true;
	private boolean columnIndexDirty = true;

	private List instList = new ArrayList();
	private Map instByTemplate = new IdentityHashMap();
	private Map processed = new IdentityHashMap();
	private Map withoutExpandAttr = new IdentityHashMap();

	private Map tableDataCache = new HashMap();
	private SENameSpace nameSpace;

	public SE(TemplateReport report, Map parameterMap) {
		this.report = report;
		this.parameterMap = parameterMap == null ? new HashMap() : parameterMap;

		this.calculator = Calculator.createStaticCalculator();
		this.calculator.setCurrentReport(report);
		this.calculator.setCurrentTableDataSource(report.getTemplateWorkBook());
		this.calculator.setAttribute(ScriptUtils.REC_CE_LIST, new LinkedList());
		this.reportShrinkMode = ReportUtils.getReportSettings(report).getShrinkToFitMode();

		if (report.getTemplateWorkBook() != null) {
			for (Iterator it = report.getTemplateWorkBook().getTableDataNameIterator(); it.hasNext(); ) {
				TableData data = report.getTemplateWorkBook().getTableData((String) it.next());
				if (data != null) {
					__setParameterValues(data.getParameters());
				}
			}
		}

		// The page variables stand for themselves until the pages are made.
		calculator.set("$$totalPage_number", "$$totalPage_number");
		calculator.set("$$page_number", "$$page_number");

		this.calculator.pushNameSpace(ParameterMapNameSpace.create(this.parameterMap));
		this.nameSpace = new SENameSpace();
		this.calculator.pushNameSpace(this.nameSpace);
	}

	/**
	 * Executes the sheet.
	 *
	 * @param sign 0 to show, 1 to write (the result is a FormReport), 2 for a form
	 * @return the result sheet
	 */
	public ResultReport execute(int sign) {
		// a sub-report executes inside its owner's execution on the same thread
		SheetExecuter owner = SynchronizedSEList.getSheetExecuter(Thread.currentThread());
		SynchronizedSEList.put(Thread.currentThread(), this);
		try {
			for (Iterator it = report.cellIterator(); it.hasNext(); ) {
				CellElement ce = (CellElement) it.next();
				if (ce.getCellExpandAttr() == null) {
					withoutExpandAttr.put(ce, ce);
				}
			}
			SheetUtils.calculateDefaultParent(report);
			buildGenealogy();
			buildOrder();
			initGrid();

			for (int i = 0; i < order.size(); i++) {
				CellElement template = (CellElement) order.get(i);
				List insts = new ArrayList((List) instByTemplate.get(template));
				for (int j = 0; j < insts.size(); j++) {
					processInst((Inst) insts.get(j));
				}
				processed.put(template, template);
			}

			RWorkSheet result = sign == 1 ? new FormReport() : new RWorkSheet();
			fill(result, sign);
			return result;
		} finally {
			if (report.getTemplateWorkBook() != null) {
				releaseTableData(report);
			} else {
				for (Iterator it = tableDataCache.values().iterator(); it.hasNext(); ) {
					try {
						((TableData) it.next()).release();
					} catch (Exception e) {
						FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
					}
				}
			}
			calculator.release();
			SynchronizedSEList.removeSheetExecuter(Thread.currentThread());
			if (owner != null) {
				SynchronizedSEList.put(Thread.currentThread(), owner);
			}
		}
	}

	protected TableData __s_name2TableData(String name) {
		if (calculator.getCurrentTableDataSource() != null) {
			return super.__s_name2TableData(name);
		}
		TableData data = FRContext.getDatasourceManager().getTableData(name);
		if (data == null) {
			FRContext.getLogger().log(Level.INFO, name + ":" + Inter.getLocText("Utils-Can_not_find_the_corresponding_TableData"));
			return TableData.EMPTY_TABLEDATA;
		}
		__setParameterValues(data.getParameters());
		return data;
	}

	private TableData tableData(String name) {
		if (name == null) {
			return TableData.EMPTY_TABLEDATA;
		}
		TableData data = (TableData) tableDataCache.get(name);
		if (data == null) {
			data = __us_name2TableData(name);
			tableDataCache.put(name, data);
		}
		return data;
	}

	// ---------------------------------------------------------------- family tree and order

	private void buildGenealogy() {
		List path = new ArrayList();
		for (Iterator it = report.cellIterator(); it.hasNext(); ) {
			buildFamilyMember((CellElement) it.next(), path);
		}
	}

	private FamilyMember buildFamilyMember(CellElement ce, List path) {
		if (ce == null) {
			return null;
		}
		FamilyMember fm = (FamilyMember) familyMembers.get(ce);
		if (fm != null) {
			return fm;
		}
		if (path.contains(ce)) {
			path.add(ce);
			throw new DeathCycleException("Death cycle exists when calculate parent: " + path);
		}
		path.add(ce);
		CellExpandAttr cea = ce.getCellExpandAttr();
		FamilyMember left = null;
		FamilyMember up = null;
		if (cea != null) {
			ColumnRow cr;
			if ((cr = cea.getLeftParentColumnRow()) != null) {
				left = buildFamilyMember(templateCell(cr.getColumn(), cr.getRow(), ce), path);
			}
			if ((cr = cea.getUpParentColumnRow()) != null) {
				up = buildFamilyMember(templateCell(cr.getColumn(), cr.getRow(), ce), path);
			}
		}
		fm = new FamilyMember(ce, left, up);
		familyMembers.put(ce, fm);
		path.remove(ce);
		if (left != null) {
			addSon(left, fm);
		}
		if (up != null && up != left) {
			addSon(up, fm);
		}
		return fm;
	}

	private static void addSon(FamilyMember parent, FamilyMember son) {
		if (parent.sons == null) {
			parent.sons = new ArrayList();
		}
		parent.sons.add(son);
	}

	/**
	 * The template cell at or over the position, never the asking cell itself.
	 */
	private CellElement templateCell(int column, int row, CellElement asking) {
		CellElement ce = report.getCellElement(column, row);
		if (ce == null) {
			Iterator it = report.intersect(column, row, 1, 1);
			ce = it != null && it.hasNext() ? (CellElement) it.next() : null;
		}
		return ce == asking ? null : ce;
	}

	/**
	 * Parents before children, and the cells a formula reads before the formula when that makes
	 * no cycle.
	 */
	private void buildOrder() {
		Map state = new IdentityHashMap();
		for (Iterator it = report.cellIterator(); it.hasNext(); ) {
			visit((CellElement) it.next(), state);
		}
	}

	private void visit(CellElement ce, Map state) {
		if (ce == null || state.containsKey(ce)) {
			return;
		}
		state.put(ce, Boolean.FALSE);
		FamilyMember fm = (FamilyMember) familyMembers.get(ce);
		if (fm != null) {
			if (fm.leftParent != null) {
				visit(fm.leftParent.current, state);
			}
			if (fm.upParent != null) {
				visit(fm.upParent.current, state);
			}
		}
		Object value = ce.getValue();
		if (value instanceof Formula) {
			String content = ((Formula) value).getContent();
			try {
				ColumnRow[] refs = Calculator.relatedColumnRowArray(content);
				for (int i = 0; refs != null && i < refs.length; i++) {
					CellElement ref = templateCell(refs[i].getColumn(), refs[i].getRow(), ce);
					if (ref != null && !state.containsKey(ref) && !isAncestor(ce, ref)) {
						visit(ref, state);
					}
				}
			} catch (Exception e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			}
		}
		state.put(ce, Boolean.TRUE);
		order.add(ce);
	}

	/**
	 * Whether the template cell a is an ancestor of b (so b cannot come first).
	 */
	private boolean isAncestor(CellElement a, CellElement b) {
		FamilyMember fm = (FamilyMember) familyMembers.get(b);
		List stack = new ArrayList();
		if (fm != null) {
			stack.add(fm);
		}
		Map seen = new IdentityHashMap();
		while (!stack.isEmpty()) {
			FamilyMember m = (FamilyMember) stack.remove(stack.size() - 1);
			if (seen.put(m, m) != null) {
				continue;
			}
			if (m.leftParent != null) {
				if (m.leftParent.current == a) {
					return true;
				}
				stack.add(m.leftParent);
			}
			if (m.upParent != null) {
				if (m.upParent.current == a) {
					return true;
				}
				stack.add(m.upParent);
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- the growing grid

	/**
	 * A result row or column: the template row or column it repeats.
	 */
	private static class Line {
		private int template;
		private int index;
		// the copies made of this line: {context, copy number, line}
		private List copies;

		private Line(int template) {
			this.template = template;
		}

		private void addCopy(Object context, int k, Line line) {
			if (copies == null) {
				copies = new ArrayList(2);
			}
			copies.add(new Object[]{context, new Integer(k), line});
		}

		private Line getCopy(Object context, int k) {
			for (int i = 0; copies != null && i < copies.size(); i++) {
				Object[] copy = (Object[]) copies.get(i);
				if (copy[0] == context && ((Integer) copy[1]).intValue() == k) {
					return (Line) copy[2];
				}
			}
			return null;
		}
	}

	/**
	 * The k-th copy block made of all these lines under the context, or null.
	 */
	private static List copyBlock(List originals, Object context, int k) {
		List block = new ArrayList(originals.size());
		for (int j = 0; j < originals.size(); j++) {
			Line copy = ((Line) originals.get(j)).getCopy(context, k);
			if (copy == null) {
				return null;
			}
			block.add(copy);
		}
		return block;
	}

	/**
	 * A copy of a template cell in the result.
	 */
	private static class Inst {
		private CellElement template;
		private Inst left;
		private Inst up;
		private List children = new ArrayList();

		private Object value;
		private boolean dataColumn = false;
		private String dsName;
		private int[] rows;

		private Line top;
		private int rowSpan;
		private Line leftColumn;
		private int columnSpan;

		private boolean evaluating = false;
		private CellElement result;
	}

	private void initGrid() {
		int rowCount = report.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			rowList.add(new Line(i));
		}
		int columnCount = report.getColumnCount();
		for (int i = 0; i < columnCount; i++) {
			columnList.add(new Line(i));
		}

		Map protoByTemplate = new IdentityHashMap();
		for (Iterator it = report.cellIterator(); it.hasNext(); ) {
			CellElement ce = (CellElement) it.next();
			Inst inst = new Inst();
			inst.template = ce;
			inst.value = ce.getValue();
			inst.top = line(rowList, ce.getRow());
			inst.rowSpan = Math.max(1, ce.getRowSpan());
			inst.leftColumn = line(columnList, ce.getColumn());
			inst.columnSpan = Math.max(1, ce.getColumnSpan());
			protoByTemplate.put(ce, inst);
			register(inst);
		}
		for (int i = 0; i < instList.size(); i++) {
			Inst inst = (Inst) instList.get(i);
			FamilyMember fm = (FamilyMember) familyMembers.get(inst.template);
			if (fm == null) {
				continue;
			}
			if (fm.leftParent != null) {
				inst.left = (Inst) protoByTemplate.get(fm.leftParent.current);
			}
			if (fm.upParent != null) {
				inst.up = (Inst) protoByTemplate.get(fm.upParent.current);
			}
			linkToParents(inst);
		}
	}

	private static Line line(List lines, int index) {
		while (lines.size() <= index) {
			lines.add(new Line(lines.size()));
		}
		return (Line) lines.get(index);
	}

	private void register(Inst inst) {
		instList.add(inst);
		List list = (List) instByTemplate.get(inst.template);
		if (list == null) {
			list = new ArrayList();
			instByTemplate.put(inst.template, list);
		}
		list.add(inst);
	}

	private static void linkToParents(Inst inst) {
		if (inst.left != null) {
			inst.left.children.add(inst);
		}
		if (inst.up != null && inst.up != inst.left) {
			inst.up.children.add(inst);
		}
	}

	private int rowIndex(Line line) {
		if (rowIndexDirty) {
			renumber(rowList);
			rowIndexDirty = false;
		}
		return line.index;
	}

	private int columnIndex(Line line) {
		if (columnIndexDirty) {
			renumber(columnList);
			columnIndexDirty = false;
		}
		return line.index;
	}

	private static void renumber(List lines) {
		for (int i = 0, len = lines.size(); i < len; i++) {
			((Line) lines.get(i)).index = i;
		}
	}

	// ---------------------------------------------------------------- expansion

	/**
	 * A cell the template gave no expand attributes expands only when it is a data column (down).
	 */
	private int direction(CellElement ce) {
		if (withoutExpandAttr.containsKey(ce)) {
			return ce.getValue() instanceof DSColumn ? DOWN : NONE;
		}
		CellExpandAttr cea = ce.getCellExpandAttr();
		return cea == null ? DOWN : cea.getDirection();
	}

	private void processInst(Inst inst) {
		CellElement template = inst.template;
		Object value = template.getValue();
		nameSpace.current = inst;
		calculator.setCurrentColumnRow(ColumnRow.valueOf(template.getColumn(), template.getRow()));

		if (value instanceof DSColumn) {
			DSColumn ds = (DSColumn) value;
			inst.dataColumn = true;
			inst.dsName = ds.getDSName();
			TableData data = tableData(ds.getDSName());
			int column = ds.getColumn() == null ? -1 : ds.getColumn().getColumnIndex(data, null);
			int[] parentRows = effectiveRows(inst, inst.dsName);
			List values = new ArrayList();
			List rowsList = new ArrayList();
			try {
				for (Iterator it = ds.dataIterator(data, column, parentRows, calculator); it.hasNext(); ) {
					Group group = (Group) it.next();
					values.add(group.getValue());
					rowsList.add(group.getArray());
				}
			} catch (RuntimeException e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			}
			expand(inst, values, rowsList, direction(template));
		} else if (value instanceof Formula) {
			Object result = evaluate(inst);
			int dir = direction(template);
			if (result instanceof FArray && (dir == DOWN || dir == RIGHT) && ((FArray) result).length() != 1) {
				List values = ((FArray) result).toList();
				expand(inst, new ArrayList(values), null, dir);
			}
		} else {
			// sub-reports and charts are worked out in the result cell
			inst.value = value;
		}
	}

	/**
	 * The records a copy is limited to by its ancestors of the same table data; null for no limit.
	 */
	private int[] effectiveRows(Inst inst, String dsName) {
		int[] result = null;
		Inst[] parents = new Inst[]{inst.left, inst.up == inst.left ? null : inst.up};
		for (int i = 0; i < parents.length; i++) {
			Inst p = parents[i];
			if (p == null) {
				continue;
			}
			int[] rows = (p.dataColumn && p.rows != null && dsName != null && dsName.equals(p.dsName))
					? p.rows : effectiveRows(p, dsName);
			if (rows != null) {
				result = result == null ? rows : intersect(result, rows);
			}
		}
		return result;
	}

	private static int[] intersect(int[] a, int[] b) {
		Set set = new HashSet();
		for (int i = 0; i < b.length; i++) {
			set.add(new Integer(b[i]));
		}
		int[] tmp = new int[a.length];
		int n = 0;
		for (int i = 0; i < a.length; i++) {
			if (set.contains(new Integer(a[i]))) {
				tmp[n++] = a[i];
			}
		}
		int[] result = new int[n];
		System.arraycopy(tmp, 0, result, 0, n);
		return result;
	}

	/**
	 * Gives the copy the first value, and makes a new block of rows (or columns) for each other
	 * value. Without expansion several values stay together in the copy.
	 */
	private void expand(Inst inst, List values, List rowsList, int dir) {
		int n = values.size();
		if (n == 0) {
			inst.value = null;
			if (inst.dataColumn) {
				inst.rows = new int[0];
			}
			return;
		}
		if (n == 1 || (dir != DOWN && dir != RIGHT)) {
			if (n == 1) {
				inst.value = values.get(0);
				inst.rows = rowsList == null ? null : (int[]) rowsList.get(0);
			} else {
				inst.value = inst.dataColumn ? values.get(0) : new FArray(values);
				if (rowsList != null) {
					int[] all = new int[0];
					for (int i = 0; i < rowsList.size(); i++) {
						all = union(all, (int[]) rowsList.get(i));
					}
					inst.rows = all;
				}
			}
			return;
		}

		inst.value = values.get(0);
		inst.rows = rowsList == null ? null : (int[]) rowsList.get(0);

		boolean down = dir == DOWN;
		List lines = down ? rowList : columnList;
		List descendants = descendants(inst);

		int start = position(inst, down);
		int end = start + span(inst, down);
		for (int i = 0; i < descendants.size(); i++) {
			Inst d = (Inst) descendants.get(i);
			int s = position(d, down);
			if (s >= start) {
				end = Math.max(end, s + span(d, down));
			}
		}

		List inBlock = new ArrayList();
		for (int i = 0; i < descendants.size(); i++) {
			Inst d = (Inst) descendants.get(i);
			int s = position(d, down);
			if (s >= start && s + span(d, down) <= end) {
				inBlock.add(d);
			}
		}

		// Side by side copies under the same parent (or without one) expand in parallel: the
		// k-th block of this copy goes into the lines of a k-th block another such copy made
		// over the same lines, as long as there is one; the other blocks are new lines.
		Object context = down ? inst.left : inst.up;
		if (context == null) {
			context = NO_CONTEXT;
		}
		List originals = new ArrayList(lines.subList(start, end));
		int insertAt = end;
		boolean reusing = true;
		List newLines = new ArrayList();
		for (int k = 1; k < n; k++) {
			List block = reusing ? copyBlock(originals, context, k) : null;
			if (block != null) {
				insertAt = (down ? rowIndex((Line) block.get(block.size() - 1)) : columnIndex((Line) block.get(block.size() - 1))) + 1;
			} else {
				reusing = false;
				block = new ArrayList();
				for (int j = 0; j < originals.size(); j++) {
					Line original = (Line) originals.get(j);
					Line line = new Line(original.template);
					original.addCopy(context, k, line);
					block.add(line);
					newLines.add(line);
				}
			}

			Map copies = new IdentityHashMap();
			Inst copy = copyInst(inst, block, start, down);
			copy.value = values.get(k);
			copy.rows = rowsList == null ? null : (int[]) rowsList.get(k);
			copies.put(inst, copy);
			for (int i = 0; i < inBlock.size(); i++) {
				Inst d = (Inst) inBlock.get(i);
				copies.put(d, copyInst(d, block, start, down));
			}
			for (Iterator it = copies.entrySet().iterator(); it.hasNext(); ) {
				Map.Entry entry = (Map.Entry) it.next();
				Inst original = (Inst) entry.getKey();
				Inst c = (Inst) entry.getValue();
				c.left = original.left == null ? null : mapped(copies, original.left);
				c.up = original.up == null ? null : mapped(copies, original.up);
			}
			// registered in the order of the originals, so that parents come first
			register((Inst) copies.get(inst));
			linkToParents((Inst) copies.get(inst));
			for (int i = 0; i < inBlock.size(); i++) {
				Inst c = (Inst) copies.get(inBlock.get(i));
				register(c);
				linkToParents(c);
			}
		}
		if (newLines.isEmpty()) {
			return;
		}
		lines.addAll(insertAt, newLines);
		if (down) {
			rowIndexDirty = true;
		} else {
			columnIndexDirty = true;
		}

		// the ancestors over the block grow over the new lines
		int added = newLines.size();
		List ancestors = ancestors(inst, false);
		for (int i = 0; i < ancestors.size(); i++) {
			Inst a = (Inst) ancestors.get(i);
			int s = position(a, down);
			int e = s + span(a, down);
			if (s <= start && e >= end) {
				if (down) {
					a.rowSpan += added;
				} else {
					a.columnSpan += added;
				}
			}
		}
	}

	private static Inst mapped(Map copies, Inst inst) {
		Inst c = (Inst) copies.get(inst);
		return c == null ? inst : c;
	}

	private Inst copyInst(Inst original, List block, int start, boolean down) {
		Inst c = new Inst();
		c.template = original.template;
		// a formula worked out ahead of its turn is worked out again in the copy
		c.value = original.value instanceof Formula ? original.template.getValue() : original.value;
		c.dataColumn = original.dataColumn;
		c.dsName = original.dsName;
		c.rows = original.rows;
		c.rowSpan = original.rowSpan;
		c.columnSpan = original.columnSpan;
		if (down) {
			c.top = (Line) block.get(rowIndex(original.top) - start);
			c.leftColumn = original.leftColumn;
		} else {
			c.top = original.top;
			c.leftColumn = (Line) block.get(columnIndex(original.leftColumn) - start);
		}
		return c;
	}

	private int position(Inst inst, boolean down) {
		return down ? rowIndex(inst.top) : columnIndex(inst.leftColumn);
	}

	private static int span(Inst inst, boolean down) {
		return down ? inst.rowSpan : inst.columnSpan;
	}

	private static int[] union(int[] a, int[] b) {
		Set set = new HashSet();
		List list = new ArrayList();
		for (int i = 0; i < a.length; i++) {
			if (set.add(new Integer(a[i]))) {
				list.add(new Integer(a[i]));
			}
		}
		for (int i = 0; i < b.length; i++) {
			if (set.add(new Integer(b[i]))) {
				list.add(new Integer(b[i]));
			}
		}
		int[] result = new int[list.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ((Integer) list.get(i)).intValue();
		}
		return result;
	}

	private static List descendants(Inst inst) {
		List list = new ArrayList();
		Map seen = new IdentityHashMap();
		List stack = new ArrayList(inst.children);
		while (!stack.isEmpty()) {
			Inst d = (Inst) stack.remove(stack.size() - 1);
			if (seen.put(d, d) != null) {
				continue;
			}
			list.add(d);
			stack.addAll(d.children);
		}
		return list;
	}

	private static List ancestors(Inst inst, boolean includeSelf) {
		List list = new ArrayList();
		Map seen = new IdentityHashMap();
		List stack = new ArrayList();
		if (includeSelf) {
			stack.add(inst);
		} else {
			if (inst.left != null) {
				stack.add(inst.left);
			}
			if (inst.up != null) {
				stack.add(inst.up);
			}
		}
		while (!stack.isEmpty()) {
			Inst a = (Inst) stack.remove(stack.size() - 1);
			if (seen.put(a, a) != null) {
				continue;
			}
			list.add(a);
			if (a.left != null) {
				stack.add(a.left);
			}
			if (a.up != null) {
				stack.add(a.up);
			}
		}
		return list;
	}

	// ---------------------------------------------------------------- formulas

	/**
	 * Evaluates the formula of the copy (once) and keeps a formula holding the result as its
	 * value.
	 */
	private Object evaluate(Inst inst) {
		if (inst.value instanceof Formula && ((Formula) inst.value).getResult() != null && inst.value != inst.template.getValue()) {
			return ((Formula) inst.value).getResult();
		}
		Object tv = inst.template.getValue();
		if (!(tv instanceof Formula)) {
			return inst.value;
		}
		if (inst.evaluating) {
			return null;
		}
		inst.evaluating = true;
		Inst before = nameSpace.current;
		ColumnRow crBefore = calculator.getCurrentColumnRow();
		nameSpace.current = inst;
		try {
			Formula formula;
			try {
				formula = (Formula) ((Formula) tv).clone();
			} catch (CloneNotSupportedException e) {
				formula = new Formula(((Formula) tv).getContent());
			}
			Object result = ScriptUtils.executeFormula(calculator, formula, report, report.getTemplateWorkBook(),
					ColumnRow.valueOf(inst.template.getColumn(), inst.template.getRow()));
			formula.setResult(result);
			inst.value = formula;
			return result;
		} finally {
			inst.evaluating = false;
			nameSpace.current = before;
			calculator.setCurrentColumnRow(crBefore);
		}
	}

	private Object evalInContext(Object value, Inst inst) {
		String expr = null;
		if (value instanceof Formula) {
			expr = ((Formula) value).getContent();
		} else if (value instanceof String && ((String) value).startsWith("=")) {
			expr = (String) value;
		}
		if (expr == null) {
			return value;
		}
		if (expr.startsWith("=")) {
			expr = expr.substring(1);
		}
		Inst before = nameSpace.current;
		nameSpace.current = inst;
		try {
			return calculator.eval(expr);
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			return null;
		} finally {
			nameSpace.current = before;
		}
	}

	/**
	 * The value a copy shows to formulas.
	 */
	private Object referenceValue(Inst inst) {
		Object value = inst.value;
		if (value instanceof Formula) {
			Formula formula = (Formula) value;
			if (formula.getResult() == null || value == inst.template.getValue()) {
				// worked out ahead of its turn only when its ancestors are already expanded
				List ancestors = ancestors(inst, false);
				for (int i = 0; i < ancestors.size(); i++) {
					if (!processed.containsKey(((Inst) ancestors.get(i)).template)) {
						return null;
					}
				}
				return evaluate(inst);
			}
			return formula.getResult();
		}
		if (value instanceof DSColumn) {
			// a data column not worked out yet
			return null;
		}
		return value;
	}

	/**
	 * The copies of the template cell that belong with the current copy.
	 */
	private List relatedInsts(CellElement template, Inst current) {
		List all = (List) instByTemplate.get(template);
		if (all == null) {
			return new ArrayList();
		}
		if (current == null) {
			return all;
		}
		List ancestors = ancestors(current, true);
		Map byTemplate = new IdentityHashMap();
		for (int i = 0; i < ancestors.size(); i++) {
			Inst a = (Inst) ancestors.get(i);
			if (a.template == template) {
				List one = new ArrayList(1);
				one.add(a);
				return one;
			}
			if (!byTemplate.containsKey(a.template)) {
				byTemplate.put(a.template, a);
			}
		}
		List result = new ArrayList();
		for (int i = 0; i < all.size(); i++) {
			Inst candidate = (Inst) all.get(i);
			List candidateAncestors = ancestors(candidate, false);
			boolean consistent = true;
			for (int j = 0; j < candidateAncestors.size() && consistent; j++) {
				Inst q = (Inst) candidateAncestors.get(j);
				Inst a = (Inst) byTemplate.get(q.template);
				if (a != null && a != q) {
					consistent = false;
				}
			}
			if (consistent) {
				result.add(candidate);
			}
		}
		return result;
	}

	/**
	 * The copies by their place in the result: by row, then by column.
	 */
	private List inSheetOrder(List insts) {
		if (insts.size() < 2) {
			return insts;
		}
		List sorted = new ArrayList(insts);
		Collections.sort(sorted, new Comparator() {
			public int compare(Object o1, Object o2) {
				Inst i1 = (Inst) o1;
				Inst i2 = (Inst) o2;
				int r1 = rowIndex(i1.top), r2 = rowIndex(i2.top);
				if (r1 != r2) {
					return r1 < r2 ? -1 : 1;
				}
				int c1 = columnIndex(i1.leftColumn), c2 = columnIndex(i2.leftColumn);
				return c1 < c2 ? -1 : (c1 == c2 ? 0 : 1);
			}
		});
		return sorted;
	}

	/**
	 * Resolves template cell references to the values of the copies that belong with the copy
	 * being worked on.
	 */
	private class SENameSpace extends AbstractNameSpace {
		private Inst current;

		protected Object resolveColumnRowIntersect(Calculator calculator, int column, int row, int width, int height) {
			List templates = new ArrayList();
			Iterator it = report.intersect(column, row, width, height);
			while (it != null && it.hasNext()) {
				templates.add(it.next());
			}
			if (templates.isEmpty()) {
				return width == 1 && height == 1 ? Primitive.NULL : new FArray();
			}
			// the copies of all the cells of the area, row by row as the result shows them
			List insts = new ArrayList();
			for (int i = 0; i < templates.size(); i++) {
				insts.addAll(relatedInsts((CellElement) templates.get(i), current));
			}
			insts = inSheetOrder(insts);
			List values = new ArrayList();
			for (int j = 0; j < insts.size(); j++) {
				Object v = referenceValue((Inst) insts.get(j));
				if (v instanceof FArray && insts.size() > 1) {
					values.addAll(((FArray) v).toList());
				} else {
					values.add(v);
				}
			}
			if (values.size() == 1) {
				Object v = values.get(0);
				return v == null ? Primitive.NULL : v;
			}
			if (values.isEmpty()) {
				return Primitive.NULL;
			}
			return new FArray(values);
		}
	}

	// ---------------------------------------------------------------- the result sheet

	private void fill(RWorkSheet result, int sign) {
		try {
			if (report instanceof WorkSheet) {
				((WorkSheet) report).convertWithoutCellCaseToResultReport(result);
			} else {
				result.setReportSettings(report.getReportSettings());
				result.setReportPageAttr(report.getReportPageAttr());
			}
		} catch (CloneNotSupportedException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}
		result.setCellCase(new DefaultCellCase());

		renumber(rowList);
		renumber(columnList);
		rowIndexDirty = false;
		columnIndexDirty = false;

		result.rowHeightList_DEC.reset();
		for (int i = 0; i < rowList.size(); i++) {
			result.setRowHeight(i, report.getRowHeight(((Line) rowList.get(i)).template));
		}
		result.columnWidthList_DEC.reset();
		for (int i = 0; i < columnList.size(); i++) {
			result.setColumnWidth(i, report.getColumnWidth(((Line) columnList.get(i)).template));
		}

		// the cells
		for (int i = 0; i < instList.size(); i++) {
			Inst inst = (Inst) instList.get(i);
			try {
				CellElement ce = inst.template.clone(inst.leftColumn.index, inst.top.index, inst.columnSpan, inst.rowSpan);
				Object value = inst.value;
				if (value instanceof DSColumn) {
					value = null;
				}
				ce.setValue(value);
				inst.result = ce;
				result.addCellElement(ce);
			} catch (CloneNotSupportedException e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			}
		}

		// values worked out in place: sub-reports, charts, presents, highlights, hyperlinks
		for (int i = 0; i < instList.size(); i++) {
			Inst inst = (Inst) instList.get(i);
			CellElement ce = inst.result;
			if (ce == null) {
				continue;
			}
			nameSpace.current = inst;
			ColumnRow templateCR = ColumnRow.valueOf(inst.template.getColumn(), inst.template.getRow());
			calculator.setCurrentReport(report);
			calculator.setCurrentColumnRow(templateCR);

			Object value = ce.getValue();
			if (value instanceof Formula) {
				Formula formula = (Formula) value;
				boolean reserve = sign == 1 ? formula.isReserveOnWrite() : formula.isReserveInResult();
				if (reserve) {
					// the kept formula reads the result cells it was worked out with
					Formula kept = formula;
					if (kept == inst.template.getValue()) {
						try {
							kept = (Formula) formula.clone();
						} catch (CloneNotSupportedException e) {
							kept = new Formula(formula.getContent());
						}
					}
					kept.setContent(keptContent(inst, kept.getContent()));
					kept.setResult(formula.getResult());
					ce.setValue(kept);
				} else {
					ce.setValue(formula.getResult());
				}
			} else if (value instanceof SubReport) {
				ce.setValue(executeSubReport((SubReport) value, inst));
			} else if (value instanceof ChartCollection) {
				ce.setValue(createChartPainter((ChartCollection) value, inst));
			}

			dealWithPresent(ce);
			dealWithHighlight(ce, result);
			SEAssist.preprocessorJavaScriptParameter(ce, calculator, sign != 0);
			dealWithRowHeight(ce, result);
		}
		nameSpace.current = null;

		dealWithFloatElements(result);
		dealWithRepeat(result);

		if (result instanceof FormReport) {
			Map nodes = new IdentityHashMap();
			for (int i = 0; i < instList.size(); i++) {
				Inst inst = (Inst) instList.get(i);
				if (inst.result != null) {
					nodes.put(inst, new FormReport.Node(
							ColumnRow.valueOf(inst.template.getColumn(), inst.template.getRow()), inst.result));
				}
			}
			for (int i = 0; i < instList.size(); i++) {
				Inst inst = (Inst) instList.get(i);
				FormReport.Node node = (FormReport.Node) nodes.get(inst);
				if (node == null) {
					continue;
				}
				node.setParents(inst.left == null ? null : (FormReport.Node) nodes.get(inst.left),
						inst.up == null ? null : (FormReport.Node) nodes.get(inst.up));
				((FormReport) result).addNode(node);
			}
		}
	}

	/**
	 * The formula kept in a result cell: a template reference whose copies that belong with the
	 * cell fill a block of the result refers to that block; any other reference is replaced by
	 * its value.
	 */
	private String keptContent(Inst inst, String content) {
		if (content == null || content.trim().length() == 0) {
			return content;
		}
		String prefix = content.trim().startsWith("=") ? "=" : "";
		String text = prefix.length() > 0 ? content.trim().substring(1) : content;
		List nodes = new ArrayList();
		try {
			FormulaParser.parse(text).collect(nodes);
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			return content;
		}
		// the outermost references, left to right (a location reference holds others)
		List spans = new ArrayList();
		int end = -1;
		for (int i = 0; i < nodes.size(); i++) {
			Expression node = (Expression) nodes.get(i);
			if ((node instanceof ColumnRowRange || node instanceof CRAddress) && node.getStart() >= end) {
				spans.add(node);
				end = node.getEnd();
			}
		}
		StringBuffer sb = new StringBuffer(text);
		for (int i = spans.size() - 1; i >= 0; i--) {
			Expression node = (Expression) spans.get(i);
			String replacement = node instanceof ColumnRowRange ? resultReference((ColumnRowRange) node, inst) : null;
			if (replacement == null) {
				replacement = Operators.literal(evalInContext("=" + text.substring(node.getStart(), node.getEnd()), inst));
			}
			sb.replace(node.getStart(), node.getEnd(), replacement);
		}
		return prefix + sb.toString();
	}

	/**
	 * The block of result cells the referenced template cells became for the copy, null when
	 * they do not fill one block.
	 */
	private String resultReference(ColumnRowRange range, Inst inst) {
		ColumnRow[] crs = range.getColumnRows();
		int c1 = Integer.MAX_VALUE, r1 = Integer.MAX_VALUE, c2 = -1, r2 = -1, area = 0;
		Set seen = new HashSet();
		for (int i = 0; i < crs.length; i++) {
			CellElement template = report.getCellElement(crs[i].getColumn(), crs[i].getRow());
			if (template == null) {
				return null;
			}
			if (!seen.add(template)) {
				continue;
			}
			List insts = relatedInsts(template, inst);
			for (int j = 0; j < insts.size(); j++) {
				CellElement ce = ((Inst) insts.get(j)).result;
				if (ce == null) {
					return null;
				}
				c1 = Math.min(c1, ce.getColumn());
				r1 = Math.min(r1, ce.getRow());
				c2 = Math.max(c2, ce.getColumn() + ce.getColumnSpan() - 1);
				r2 = Math.max(r2, ce.getRow() + ce.getRowSpan() - 1);
				area += ce.getColumnSpan() * ce.getRowSpan();
			}
		}
		if (c2 < 0 || area != (c2 - c1 + 1) * (r2 - r1 + 1)) {
			return null;
		}
		String from = ColumnRow.valueOf(c1, r1).toString();
		return c1 == c2 && r1 == r2 && range.getTo() == null ? from : from + ":" + ColumnRow.valueOf(c2, r2);
	}

	private Object executeSubReport(SubReport subReport, Inst inst) {
		Map parameters = new HashMap();
		if (subReport.isExtendOwnerParameters()) {
			parameters.putAll(parameterMap);
		}
		KV[] kvs = subReport.getParameterKVS();
		for (int i = 0; kvs != null && i < kvs.length; i++) {
			if (kvs[i] == null || kvs[i].getKey() == null) {
				continue;
			}
			Object value = evalInContext(kvs[i].getValue(), inst);
			if (value == Primitive.NULL) {
				value = null;
			}
			parameters.put(kvs[i].getKey(), value);
		}
		try {
			return subReport.execute(parameters);
		} catch (RuntimeException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			return null;
		}
	}

	/**
	 * The chart painter of a chart cell: a table-data definition makes its own data; a report
	 * definition gives the categories, the series names and the series values as formulas over
	 * the template cells.
	 */
	private Object createChartPainter(ChartCollection cc, Inst inst) {
		FilterDefinition definition = cc.getFilterDefinition();
		if (definition instanceof ChartDataDefinition) {
			Inst before = nameSpace.current;
			nameSpace.current = inst;
			try {
				return cc.createChartPainter(((ChartDataDefinition) definition).createChartData(calculator));
			} catch (RuntimeException e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
				return cc;
			} finally {
				nameSpace.current = before;
			}
		}
		if (!(definition instanceof ReportDataDefinition)) {
			return cc;
		}
		ReportDataDefinition rdd = (ReportDataDefinition) definition;
		Object[] categories = toArray(evalInContext(rdd.getCategoryNameString(), inst));
		List seriesNames = new ArrayList();
		List seriesValues = new ArrayList();
		List entries = rdd.getSeriesList();
		if (entries != null && !entries.isEmpty()) {
			for (int i = 0; i < entries.size(); i++) {
				ReportDataDefinition.SeriesEntry entry = (ReportDataDefinition.SeriesEntry) entries.get(i);
				Object name = evalInContext(entry.getSeriesName(), inst);
				seriesNames.add(name);
				seriesValues.add(toArray(evalInContext(entry.getValue(), inst)));
			}
		} else {
			Object[] names = toArray(evalInContext(rdd.getSeriesNameString(), inst));
			Object[] values = toArray(evalInContext(rdd.getSeriesValueString(), inst));
			int categoryCount = Math.max(categories.length, 1);
			for (int s = 0; s < names.length; s++) {
				seriesNames.add(names[s]);
				Object[] row = new Object[categoryCount];
				for (int c = 0; c < categoryCount; c++) {
					int index = s * categoryCount + c;
					row[c] = index < values.length ? values[index] : null;
				}
				seriesValues.add(row);
			}
		}
		Object[][] values2D = (Object[][]) seriesValues.toArray(new Object[seriesValues.size()][]);
		ReportChartData data = new ReportChartData(categories, seriesNames.toArray(), values2D);
		try {
			return cc.createChartPainter(data);
		} catch (RuntimeException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			return cc;
		}
	}

	private static Object[] toArray(Object value) {
		if (value == null || value == Primitive.NULL) {
			return new Object[0];
		}
		if (value instanceof FArray) {
			return ((FArray) value).toList().toArray();
		}
		return new Object[]{value};
	}

	/**
	 * A cell with a present keeps its value and its present; the presented value goes into its
	 * PRESENT_VALUE attribute, which the pages show.
	 */
	private void dealWithPresent(CellElement ce) {
		Present present = ce.getPresent();
		if (present == null) {
			return;
		}
		Object value = ce.getValue();
		if (value instanceof Formula) {
			value = ((Formula) value).getResult();
		}
		try {
			ce.setAttribute(CellElementAttribute.PRESENT_VALUE, present.present(value, calculator));
		} catch (RuntimeException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			ce.setAttribute(CellElementAttribute.PRESENT_VALUE, value);
		}
	}

	private void dealWithHighlight(CellElement ce, RWorkSheet result) {
		HighlightGroup hg = ce.getHighlightGroup();
		if (hg == null) {
			return;
		}
		calculator.setCurrentReport(result);
		calculator.setCurrentColumnRow(ColumnRow.valueOf(ce.getColumn(), ce.getRow()));
		for (int i = 0; i < hg.size(); i++) {
			Highlight highlight = hg.getHighlight(i);
			if (highlight.eval(ce, calculator)) {
				highlight.action(ce, calculator);
			}
		}
		ce.setHighlightGroup(null);
		calculator.setCurrentReport(report);
	}

	private void dealWithRowHeight(CellElement ce, RWorkSheet result) {
		CellGUIAttr guiAttr = ce.getCellGUIAttr();
		if (guiAttr == null) {
			guiAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
		}
		if ((reportShrinkMode == 1 && guiAttr.getAdjustMode() == 3) || guiAttr.getAdjustMode() == 1) {
			((AbstractReport) result).shrinkTOFitRowHeightForCellElement(ce);
		}
	}

	/**
	 * Floats move to the first copy of their template row and column, and their formulas are
	 * worked out over the whole sheet.
	 */
	private void dealWithFloatElements(RWorkSheet result) {
		for (Iterator it = result.floatIterator(); it.hasNext(); ) {
			FloatElement fe = (FloatElement) it.next();
			fe.setColumn(firstLine(columnList, fe.getColumn()));
			fe.setRow(firstLine(rowList, fe.getRow()));
			Object value = fe.getValue();
			if (value instanceof Formula) {
				Formula formula = (Formula) value;
				formula.setResult(ScriptUtils.executeFormula(calculator, formula, report,
						report.getTemplateWorkBook(), calculator.getCurrentColumnRow()));
			} else if (value instanceof ChartCollection) {
				fe.setValue(createChartPainter((ChartCollection) value, null));
			}
		}
		calculator.setCurrentReport(result);
		SEAssist.preprocessorFloatElementHyperlink(result, calculator);
		calculator.setCurrentReport(report);
	}

	private static int firstLine(List lines, int template) {
		for (int i = 0; i < lines.size(); i++) {
			if (((Line) lines.get(i)).template == template) {
				return i;
			}
		}
		return template;
	}

	private static int lastLine(List lines, int template) {
		for (int i = lines.size() - 1; i >= 0; i--) {
			if (((Line) lines.get(i)).template == template) {
				return i;
			}
		}
		return template;
	}

	/**
	 * The repeated rows and columns move to the result rows and columns that repeat them.
	 */
	private void dealWithRepeat(RWorkSheet result) {
		ReportPageAttr rpa = result.getReportPageAttr();
		if (rpa == null) {
			return;
		}
		if (rpa.getRepeatHeaderRowFrom() >= 0) {
			int from = firstLine(rowList, rpa.getRepeatHeaderRowFrom());
			int to = lastLine(rowList, rpa.getRepeatHeaderRowTo());
			rpa.setRepeatHeaderRowFrom(from);
			rpa.setRepeatHeaderRowTo(to);
		}
		if (rpa.getRepeatFooterRowFrom() >= 0) {
			int from = firstLine(rowList, rpa.getRepeatFooterRowFrom());
			int to = lastLine(rowList, rpa.getRepeatFooterRowTo());
			rpa.setRepeatFooterRowFrom(from);
			rpa.setRepeatFooterRowTo(to);
		}
		if (rpa.getRepeatHeaderColumnFrom() >= 0) {
			int from = firstLine(columnList, rpa.getRepeatHeaderColumnFrom());
			int to = lastLine(columnList, rpa.getRepeatHeaderColumnTo());
			rpa.setRepeatHeaderColumnFrom(from);
			rpa.setRepeatHeaderColumnTo(to);
		}
		if (rpa.getRepeatFooterColumnFrom() >= 0) {
			int from = firstLine(columnList, rpa.getRepeatFooterColumnFrom());
			int to = lastLine(columnList, rpa.getRepeatFooterColumnTo());
			rpa.setRepeatFooterColumnFrom(from);
			rpa.setRepeatFooterColumnTo(to);
		}
	}
}
