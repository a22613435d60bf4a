package com.fr.report.script;

/**
 * A function whose arguments are all evaluated before it runs.
 */
public abstract class NormalFunction implements Function {
	private Calculator calculator;

	public void setCalculator(Calculator calculator) {
		this.calculator = calculator;
	}

	public Calculator getCalculator() {
		return calculator;
	}
}
