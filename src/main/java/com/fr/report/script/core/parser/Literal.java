package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;

/**
 * A number, text or true/false written in a formula.
 */
public class Literal extends Expression {
	private Object value;

	Literal(Object value) {
		this.value = value;
	}

	public Object eval(Calculator calculator) {
		return value;
	}
}
