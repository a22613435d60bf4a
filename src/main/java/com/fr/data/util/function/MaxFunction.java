package com.fr.data.util.function;

import com.fr.base.core.ComparatorUtils;

/**
 * 最大值; 数字按大小比较, 其它值按ComparatorUtils比较. 没有值时为0
 */
public class MaxFunction extends AbstractDataFunction {
	private Object result = null;

	protected void addValue(Object value) {
		Number n = toNumber(value);
		Object v = n == null ? value : (Object) new Double(n.doubleValue());
		if (result == null || ComparatorUtils.compare(v, result) > 0) {
			result = v;
		}
	}

	public Object getResult() {
		return result == null ? new Integer(0) : result;
	}

	public void reset() {
		result = null;
	}

	public String getFormula() {
		return "MAX";
	}
}
