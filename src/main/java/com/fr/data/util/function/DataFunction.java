package com.fr.data.util.function;

import java.io.Serializable;

/**
 * 汇总函数: 逐个加入值, 再取结果
 */
public interface DataFunction extends Cloneable, Serializable {
	/**
	 * 加入一个值
	 */
	public void addData(Object value);

	/**
	 * 加入的值的汇总结果
	 */
	public Object getResult();

	/**
	 * 清空加入的值
	 */
	public void reset();

	/**
	 * 同样汇总的报表函数名, 例如SUM
	 */
	public String getFormula();

	public Object clone() throws CloneNotSupportedException;
}
