package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;
import com.fr.report.script.core.FArray;

/**
 * An array written [a, b, c]; its value is an FArray.
 */
public class ArrayExpression extends Expression {
	private Expression[] items;

	ArrayExpression(Expression[] items) {
		this.items = items;
	}

	public Object eval(Calculator calculator) throws UtilEvalError {
		FArray array = new FArray();
		for (int i = 0; i < items.length; i++) {
			array.add(items[i].eval(calculator));
		}
		return array;
	}

	protected Expression[] children() {
		return items;
	}
}
