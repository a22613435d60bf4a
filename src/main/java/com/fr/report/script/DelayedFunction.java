package com.fr.report.script;

/**
 * A function that evaluates its arguments itself: it gets the value of the first argument and
 * the parsed expressions of the others (an Expression, turned into something to evaluate by
 * Calculator.parse), for example to evaluate one of them once per array item.
 */
public abstract class DelayedFunction implements Function {
	private Calculator calculator;

	public void setCalculator(Calculator calculator) {
		this.calculator = calculator;
	}

	public Calculator getCalculator() {
		return calculator;
	}
}
