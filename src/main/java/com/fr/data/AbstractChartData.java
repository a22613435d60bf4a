package com.fr.data;

/**
 * 图表数据的基类.
 */
public abstract class AbstractChartData implements ChartData {

	private static final long serialVersionUID = -2193604216347937373L;

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
