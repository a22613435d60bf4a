package com.fr.data;

import com.fr.base.XMLable;

/**
 * 图表数据: 分类 × 系列的值表.
 */
public interface ChartData extends XMLable {

	/**
	 * 分类的个数
	 */
	public int getCategoryLabelCount();

	/**
	 * 第index个分类
	 */
	public Object getCategoryLabel(int index);

	/**
	 * 系列的个数
	 */
	public int getSeriesCount();

	/**
	 * 第index个系列
	 */
	public Object getSeriesLabel(int index);

	/**
	 * 系列series在分类category的值, 没有值时为null
	 */
	public Number getValueAt(int series, int category);
}
