package com.fr.data.util.function;

/**
 * 求和, 不是数字的值不计
 */
public class SumFunction extends AbstractDataFunction {
	private double sum = 0;

	protected void addValue(Object value) {
		Number n = toNumber(value);
		if (n != null) {
			sum += n.doubleValue();
		}
	}

	public Object getResult() {
		return new Double(sum);
	}

	public void reset() {
		sum = 0;
	}

	public String getFormula() {
		return "SUM";
	}
}
