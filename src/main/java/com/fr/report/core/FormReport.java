package com.fr.report.core;

import com.fr.base.ColumnRow;
import com.fr.report.CellElement;
import com.fr.report.RWorkSheet;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.script.AbstractNameSpace;
import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;
import com.fr.report.web.ui.FieldEditor;
import com.fr.report.write.ValueVerifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The result of a sheet executed for writing: besides its cells it knows which template cell each
 * result cell comes from and the parent cells it was expanded under, so that the submitters can
 * walk its records (one record per expanded copy of the related cells).
 */
public class FormReport extends RWorkSheet {

	/**
	 * What is done with each record.
	 */
	public interface Action {
		void run(int rowIndex, Calculator calculator) throws Exception;
	}

	/**
	 * A result cell with the template cell it comes from and the result cells it was expanded
	 * under.
	 */
	public static class Node {
		private ColumnRow templateColumnRow;
		private CellElement cell;
		private Node leftParent;
		private Node upParent;

		public Node(ColumnRow templateColumnRow, CellElement cell) {
			this.templateColumnRow = templateColumnRow;
			this.cell = cell;
		}

		public ColumnRow getTemplateColumnRow() {
			return templateColumnRow;
		}

		public CellElement getCell() {
			return cell;
		}

		public Node getLeftParent() {
			return leftParent;
		}

		public Node getUpParent() {
			return upParent;
		}

		public void setParents(Node leftParent, Node upParent) {
			this.leftParent = leftParent;
			this.upParent = upParent;
		}
	}

	private List nodes = new ArrayList();
	private Map nodesByTemplate = new HashMap();

	public FormReport() {
		super();
	}

	public void addNode(Node node) {
		nodes.add(node);
		List list = (List) nodesByTemplate.get(node.getTemplateColumnRow());
		if (list == null) {
			list = new ArrayList();
			nodesByTemplate.put(node.getTemplateColumnRow(), list);
		}
		list.add(node);
	}

	/**
	 * Adds an empty record below the given result row: the row's expanded cells are copied (style
	 * and widget, no value) into a row inserted after it, marked INSERT_NEW, under the same parents
	 * as the cells they copy. Gives the number of cells added.
	 */
	public int insertRecord(int row) throws CloneNotSupportedException {
		List rowNodes = new ArrayList();
		for (int i = 0; i < nodes.size(); i++) {
			Node node = (Node) nodes.get(i);
			if (node.getCell().getRow() == row) {
				rowNodes.add(node);
			}
		}
		insertRow(row + 1);
		Map copies = new IdentityHashMap();
		for (int i = 0; i < rowNodes.size(); i++) {
			Node node = (Node) rowNodes.get(i);
			CellElement cell = (CellElement) node.getCell().clone();
			cell.setRow(row + 1);
			cell.setValue(null);
			cell.removeAttribute(CellElementAttribute.ORIGINAL);
			cell.removeAttribute(CellElementAttribute.DEL);
			cell.setAttribute(CellElementAttribute.INSERT_NEW, Boolean.TRUE);
			addCellElement(cell, true);
			copies.put(node, new Node(node.getTemplateColumnRow(), cell));
		}
		for (int i = 0; i < rowNodes.size(); i++) {
			Node node = (Node) rowNodes.get(i);
			Node copy = (Node) copies.get(node);
			Node left = node.leftParent != null && copies.containsKey(node.leftParent) ? (Node) copies.get(node.leftParent) : node.leftParent;
			Node up = node.upParent != null && copies.containsKey(node.upParent) ? (Node) copies.get(node.upParent) : node.upParent;
			copy.setParents(left, up);
			addNode(copy);
		}
		return rowNodes.size();
	}

	/**
	 * Checks the written values: a cell whose editor does not allow blank values must not be
	 * blank. Gives one invalid verifier per failing cell (none when all pass).
	 */
	public ValueVerifier[] checkValueVerifiers() {
		List verifiers = new ArrayList();
		for (Iterator it = cellIterator(); it.hasNext(); ) {
			CellElement ce = (CellElement) it.next();
			if (!(ce.getWidget() instanceof FieldEditor)) {
				continue;
			}
			FieldEditor editor = (FieldEditor) ce.getWidget();
			Object value = cellValue(ce);
			if (!editor.isAllowBlank() && (ReportHelper.isNull(value) || "".equals(value))) {
				String message = editor.getErrorMessage();
				ColumnRow cr = ColumnRow.valueOf(ce.getColumn(), ce.getRow());
				verifiers.add(new ValueVerifier(ValueVerifier.TYPE_INVALID, cr,
						message.length() > 0 ? message : cr + ": the value can not be blank"));
			}
		}
		return (ValueVerifier[]) verifiers.toArray(new ValueVerifier[verifiers.size()]);
	}

	/**
	 * Runs the action once per record of the related template cells: the template cell with the
	 * most copies drives the records, and for each of its copies the other related cells resolve
	 * to their copies under the same parents (several copies give an array). While the action runs
	 * the related template cells resolve, in formulas and attributes, to the record's cells.
	 */
	public void extract(Calculator calculator, ColumnRow[] related, ColumnRow current, Action action) throws Exception {
		if (related == null || related.length == 0) {
			action.run(0, calculator);
			return;
		}
		ColumnRow driver = null;
		int max = -1;
		for (int i = 0; i < related.length; i++) {
			List list = (List) nodesByTemplate.get(related[i]);
			int size = list == null ? 0 : list.size();
			if (size > max) {
				max = size;
				driver = related[i];
			}
		}
		List driverNodes = (List) nodesByTemplate.get(driver);
		if (driverNodes == null || driverNodes.isEmpty()) {
			action.run(0, calculator);
			return;
		}
		// records in sheet order: by row, then by column
		driverNodes = new ArrayList(driverNodes);
		Collections.sort(driverNodes, new Comparator() {
			public int compare(Object o1, Object o2) {
				CellElement c1 = ((Node) o1).getCell();
				CellElement c2 = ((Node) o2).getCell();
				if (c1.getRow() != c2.getRow()) {
					return c1.getRow() < c2.getRow() ? -1 : 1;
				}
				return c1.getColumn() < c2.getColumn() ? -1 : (c1.getColumn() == c2.getColumn() ? 0 : 1);
			}
		});
		RecordNameSpace ns = new RecordNameSpace();
		calculator.pushNameSpace(ns);
		try {
			for (int index = 0; index < driverNodes.size(); index++) {
				Node driverNode = (Node) driverNodes.get(index);
				ns.clear();
				for (int i = 0; i < related.length; i++) {
					List record = related[i].equals(driver) ? single(driverNode) : relatedNodes(related[i], driverNode);
					ns.put(related[i], record);
				}
				action.run(index, calculator);
			}
		} finally {
			calculator.removeNameSpace(ns);
		}
	}

	private static List single(Node node) {
		List list = new ArrayList(1);
		list.add(node);
		return list;
	}

	/**
	 * The copies of the template cell that belong with the given node: an ancestor copy when the
	 * template cell is an ancestor, else the copies whose ancestors agree with the node's.
	 */
	private List relatedNodes(ColumnRow template, Node node) {
		List all = (List) nodesByTemplate.get(template);
		if (all == null) {
			return new ArrayList();
		}
		List ancestors = ancestors(node, true);
		Map byTemplate = new HashMap();
		for (int i = 0; i < ancestors.size(); i++) {
			Node a = (Node) ancestors.get(i);
			if (template.equals(a.getTemplateColumnRow())) {
				return single(a);
			}
			if (!byTemplate.containsKey(a.getTemplateColumnRow())) {
				byTemplate.put(a.getTemplateColumnRow(), a);
			}
		}
		List result = new ArrayList();
		for (int i = 0; i < all.size(); i++) {
			Node candidate = (Node) all.get(i);
			List candidateAncestors = ancestors(candidate, false);
			boolean consistent = true;
			for (int j = 0; j < candidateAncestors.size() && consistent; j++) {
				Node q = (Node) candidateAncestors.get(j);
				Node a = (Node) byTemplate.get(q.getTemplateColumnRow());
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

	private static List ancestors(Node node, boolean includeSelf) {
		List list = new ArrayList();
		Map seen = new IdentityHashMap();
		List stack = new ArrayList();
		if (includeSelf) {
			stack.add(node);
		} else {
			if (node.leftParent != null) {
				stack.add(node.leftParent);
			}
			if (node.upParent != null) {
				stack.add(node.upParent);
			}
		}
		while (!stack.isEmpty()) {
			Node n = (Node) stack.remove(stack.size() - 1);
			if (seen.put(n, n) != null) {
				continue;
			}
			list.add(n);
			if (n.leftParent != null) {
				stack.add(n.leftParent);
			}
			if (n.upParent != null) {
				stack.add(n.upParent);
			}
		}
		return list;
	}

	private static Object cellValue(CellElement cell) {
		Object value = cell.getValue();
		if (value instanceof Formula) {
			value = ((Formula) value).getResult();
		}
		return value;
	}

	/**
	 * Resolves the related template cells to the cells of the current record.
	 */
	private static class RecordNameSpace extends AbstractNameSpace {
		private Map record = new HashMap();

		void clear() {
			record.clear();
		}

		void put(ColumnRow columnRow, List recordNodes) {
			record.put(columnRow, recordNodes);
		}

		protected Object resolveColumnRowIntersect(Calculator calculator, int column, int row, int width, int height) {
			List values = new ArrayList();
			boolean known = false;
			for (int r = row; r < row + height; r++) {
				for (int c = column; c < column + width; c++) {
					List list = (List) record.get(ColumnRow.valueOf(c, r));
					if (list == null) {
						continue;
					}
					known = true;
					for (int i = 0; i < list.size(); i++) {
						values.add(cellValue(((Node) list.get(i)).getCell()));
					}
				}
			}
			if (!known) {
				return null;
			}
			if (values.size() == 1) {
				return values.get(0) == null ? Primitive.NULL : values.get(0);
			}
			return values.isEmpty() ? Primitive.NULL : new FArray(values);
		}

		public Object getCellElementAttribute(ColumnRow columnRow, Object key, Calculator calculator) {
			List list = (List) record.get(columnRow);
			if (list == null || list.size() != 1) {
				return null;
			}
			return ((Node) list.get(0)).getCell().getAttribute(key);
		}
	}
}
