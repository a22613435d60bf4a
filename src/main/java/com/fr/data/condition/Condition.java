package com.fr.data.condition;

import com.fr.base.XMLable;
import com.fr.data.TableData;
import com.fr.report.script.Calculator;

/**
 * 过滤条件
 */
public interface Condition extends XMLable {
	public static final String XML_TAG = "Condition";

	/**
	 * 条件依赖的参数和单元格
	 */
	public String[] getDependence();

	/**
	 * 一个值是否满足条件
	 */
	public boolean eval(Object value, Calculator calculator);

	/**
	 * 数据集的给定行中满足条件的行, 次序不变
	 * @param tableData 数据集
	 * @param rows 要过滤的行
	 * @param columnIndex 当前列, 没有名字的条件比较这一列的值
	 * @param calculator 算子
	 * @return 满足条件的行
	 */
	public int[] evalTableData(TableData tableData, int[] rows, int columnIndex, Calculator calculator);
}
