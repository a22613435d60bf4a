package com.fr.data.util.function;

/**
 * 计数: 不为空的值的个数
 */
public class CountFunction extends AbstractDataFunction {
	private int count = 0;

	protected void addValue(Object value) {
		count++;
	}

	public Object getResult() {
		return new Integer(count);
	}

	public void reset() {
		count = 0;
	}

	public String getFormula() {
		return "COUNT";
	}
}
