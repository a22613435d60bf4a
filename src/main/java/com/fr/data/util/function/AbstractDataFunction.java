package com.fr.data.util.function;

import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;
import com.fr.util.Utils;

/**
 * 汇总函数的基类: 空值不计, 数组按元素加入
 */
public abstract class AbstractDataFunction implements DataFunction {

	public void addData(Object value) {
		if (value instanceof FArray) {
			FArray array = (FArray) value;
			for (int i = 0; i < array.length(); i++) {
				addData(array.elementAt(i));
			}
			return;
		}
		if (value == null || value == Primitive.NULL || (value instanceof String && ((String) value).trim().length() == 0)) {
			return;
		}
		addValue(value);
	}

	/**
	 * 加入一个不为空的值
	 */
	protected abstract void addValue(Object value);

	/**
	 * 值的数字, 不是数字时返回null
	 */
	protected static Number toNumber(Object value) {
		return Utils.objectToNumber(value, true);
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String toString() {
		return getClass().getName();
	}
}
