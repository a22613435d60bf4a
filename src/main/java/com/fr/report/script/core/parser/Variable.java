package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;

/**
 * A name such as $para, $$page_number, $$$ or item; it is looked up as written.
 */
public class Variable extends Expression {
	private String name;

	Variable(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Object eval(Calculator calculator) throws UtilEvalError {
		return calculator.resolveVariable(name);
	}

	public String toString() {
		return name;
	}
}
