package com.fr.data.condition;

import com.fr.base.ColumnRow;
import com.fr.base.core.ComparatorUtils;
import com.fr.data.core.Compare;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.ScriptUtils;
import com.fr.report.parameter.Parameter;

import java.util.List;

/**
 * 条件的工具: 插入/删除行列时移动条件里的单元格引用, 取出条件里的参数.
 */
public class LiteConditionUtils {
	private static final int REMOVE_ROW = 0;
	private static final int INSERT_ROW = 1;
	private static final int REMOVE_COLUMN = 2;
	private static final int INSERT_COLUMN = 3;

	private LiteConditionUtils() {
	}

	public static void convertLiteConditionWhenRemoveRow(Condition condition, int rowIndex) {
		convert(condition, REMOVE_ROW, rowIndex);
	}

	public static void convertLiteConditionWhenInsertRow(Condition condition, int rowIndex) {
		convert(condition, INSERT_ROW, rowIndex);
	}

	public static void convertLiteConditionWhenRemoveCol(Condition condition, int columnIndex) {
		convert(condition, REMOVE_COLUMN, columnIndex);
	}

	public static void convertLiteConditionWhenInsertCol(Condition condition, int columnIndex) {
		convert(condition, INSERT_COLUMN, columnIndex);
	}

	private static void convert(Condition condition, int mod, int index) {
		if (condition instanceof ListCondition) {
			ListCondition lc = (ListCondition) condition;
			for (int i = 0; i < lc.getJoinConditionCount(); i++) {
				convert(lc.getJoinCondition(i).getCondition(), mod, index);
			}
		} else if (condition instanceof CommonCondition) {
			Compare compare = ((CommonCondition) condition).getCompare();
			if (compare == null) {
				return;
			}
			Object value = compare.getValue();
			if (value instanceof ColumnRow) {
				compare.setValue(moveColumnRow((ColumnRow) value, mod, index));
			} else if (value instanceof Formula) {
				Formula formula = (Formula) value;
				formula.setContent(moveFormula(formula.getContent(), mod, index));
			}
		} else if (condition instanceof FormulaCondition) {
			FormulaCondition fc = (FormulaCondition) condition;
			fc.setFormula(moveFormula(fc.getFormula(), mod, index));
		}
	}

	/**
	 * 删除时只移动后面的引用, 插入时移动该位置及后面的引用
	 */
	private static ColumnRow moveColumnRow(ColumnRow cr, int mod, int index) {
		int column = cr.getColumn();
		int row = cr.getRow();
		switch (mod) {
			case REMOVE_ROW:
				if (row > index) {
					row--;
				}
				break;
			case INSERT_ROW:
				if (row >= index) {
					row++;
				}
				break;
			case REMOVE_COLUMN:
				if (column > index) {
					column--;
				}
				break;
			default:
				if (column >= index) {
					column++;
				}
		}
		return ColumnRow.valueOf(column, row);
	}

	private static String moveFormula(String content, int mod, int index) {
		if (content == null) {
			return null;
		}
		String moved;
		switch (mod) {
			case REMOVE_ROW:
				moved = ScriptUtils.moveRow(content, index, -1);
				break;
			case INSERT_ROW:
				moved = ScriptUtils.moveRow(content, index, 1);
				break;
			case REMOVE_COLUMN:
				moved = ScriptUtils.moveColumn(content, index, -1);
				break;
			default:
				moved = ScriptUtils.moveColumn(content, index, 1);
		}
		// 公式的"="在移动时去掉了, 原来有就加回去
		return content.startsWith("=") && moved != null && !moved.startsWith("=") ? "=" + moved : moved;
	}

	/**
	 * 把条件里用到的参数(按名字不重复)加到list
	 */
	public static void getAllParameters(Condition condition, List list) {
		if (condition instanceof ListCondition) {
			ListCondition lc = (ListCondition) condition;
			for (int i = 0; i < lc.getJoinConditionCount(); i++) {
				getAllParameters(lc.getJoinCondition(i).getCondition(), list);
			}
		} else if (condition instanceof CommonCondition) {
			Compare compare = ((CommonCondition) condition).getCompare();
			if (compare != null && compare.getValue() instanceof Parameter) {
				Parameter p = (Parameter) compare.getValue();
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i) instanceof Parameter && ComparatorUtils.equals(((Parameter) list.get(i)).getName(), p.getName())) {
						return;
					}
				}
				list.add(p);
			}
		}
	}
}
