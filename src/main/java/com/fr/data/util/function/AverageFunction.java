package com.fr.data.util.function;

/**
 * 平均值, 不是数字的值不计; 没有值时为0
 */
public class AverageFunction extends AbstractDataFunction {
	private double sum = 0;
	private int count = 0;

	protected void addValue(Object value) {
		Number n = toNumber(value);
		if (n != null) {
			sum += n.doubleValue();
			count++;
		}
	}

	public Object getResult() {
		return new Double(count == 0 ? 0 : sum / count);
	}

	public void reset() {
		sum = 0;
		count = 0;
	}

	public String getFormula() {
		return "AVERAGE";
	}
}
